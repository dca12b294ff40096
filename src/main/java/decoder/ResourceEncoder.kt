package decoder

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import java.io.IOException

/** Points a retriever or an extractor at a video source of the implementation's type. */
interface ResourceEncoder {
    fun setRetrieverSource(retriever: MediaMetadataRetriever, source: Any)

    @Throws(IOException::class)
    fun setExtractorSource(extractor: MediaExtractor, source: Any)
}
