package com.valdeza.ehealth.network.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Receives a file download started by {@link HttpClient}: the body is written to destDir/destFileName.
 * All callbacks run on the main thread: onBefore when the request starts, onProgress each time
 * another whole percent of the body is written (progress 0..1 of total bytes; not called when the
 * server gives no length), then onResponse with the file or onError.
 */
public abstract class DownloadCallback {

    private final String destDir;
    private final String destFileName;

    public DownloadCallback(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    public void onBefore(Request request, int id) {
    }

    public void onProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    /** Writes the response body to the destination file; called on the download thread. */
    File saveFile(Response response, final int id, HttpClient client) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response body");
        }
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        final long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long written = 0;
            long lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (total <= 0 || written * 100 / total == lastPercent) {
                    continue;
                }
                lastPercent = written * 100 / total;
                final float progress = written * 1f / total;
                client.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress, total, id);
                    }
                });
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
