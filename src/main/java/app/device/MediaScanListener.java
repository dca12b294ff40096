/*
 * Media scanner completion callback that only writes a log line with the scanned path and the
 * resulting URI. Variant 0 logs a generic media-scan message, and every other variant logs a video
 * message.
 */
package app.device;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.logging.RenderRegistry;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final int variant;

    public MediaScanListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The URI is null when the scan did not add the file, so the log line then shows null.
        switch (this.variant) {
            case 0:
                RenderRegistry.helper.debug("Media scan completed for: " + path + ", URI: " + uri);
                break;
            default:
                RenderRegistry.helper.debug("Video scanned to media store: " + path + " -> " + uri);
                break;
        }
    }
}
