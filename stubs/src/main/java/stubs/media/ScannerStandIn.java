// Part of the media store stand-in (see MediaStoreStandIn): the phone's media scanner. Robolectric's
// own MediaScannerConnection shadow only notes the paths it is asked to scan. This shadow, listed in
// robolectric.properties in its place, replaces none of the class's code, so Android's own scanFile
// runs: on its background thread it asks the media provider to scan each file (MediaStore.scanFile)
// and reports the file's uri to the caller's listener.
package stubs.media;

import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ScannerStandIn {
}
