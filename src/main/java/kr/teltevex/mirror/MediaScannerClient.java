/*
 * Scans one file into the media store. Once the connection is up it requests a scan of the stored
 * path and MIME type, and it disconnects when the scan completes. The connection field must be set
 * before connecting.
 */
package kr.teltevex.mirror;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String path, mimeType;
    MediaScannerConnection connection;

    MediaScannerClient(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public final void onScanCompleted(String path, Uri url) {
        this.connection.disconnect();
    }

    @Override
    public final void onMediaScannerConnected() {
        this.connection.scanFile(path, mimeType);
    }

}
