/*
 * Builds a Glide ModelLoader from the multi-model loader factory it is given.
 */
package loader

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory

interface ResourceTransformer {
    fun build(multiModelLoaderFactory: MultiModelLoaderFactory): ModelLoader<*, *>
}
