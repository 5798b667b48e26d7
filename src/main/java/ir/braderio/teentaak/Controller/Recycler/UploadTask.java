/*
 * Uploads a tus upload on a background thread in 1 MiB chunks and reports progress as a
 * percentage, then reports the final upload URL through an UploadListener. The listener must be
 * set with setListener before the task runs, because doInBackground, onProgressUpdate and
 * onPostExecute all call it without a null check.
 */
package ir.braderio.teentaak.Controller.Recycler;

import android.os.AsyncTask;

import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.net.URL;

public class UploadTask extends AsyncTask<Void, Long, URL> {
    private TusClient upload;
    private TusUpload info;
    private UploadListener listener;

    public UploadTask(TusClient upload, TusUpload info) {
        this.upload = upload;
        this.info = info;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected URL doInBackground(Void... params) {

        TusUploader uploader = null;
        try {
            uploader = upload.createUpload(info);

            long totalBytes = info.getSize();
            uploader.getOffset();

            // Upload the file in chunks of 1 MiB.
            uploader.setChunkSize(1024 * 1024);

            // The loop stops once the task is cancelled or uploadChunk returns no positive count.
            while (!isCancelled() && uploader.uploadChunk() > 0) {
                publishProgress(uploader.getOffset(), totalBytes);
            }

            uploader.finish();

            return uploader.getUploadURL();
        } catch (Exception ex) {
            if (uploader != null) {
                try {
                    uploader.finish();
                } catch (Exception ignored) {
                }
            }
           // Cancelling here means AsyncTask runs onCancelled instead of onPostExecute, so
           // onComplete is not called after an error.
           listener.onError(ex.getMessage());
            cancel(true);
            return null;
        }
    }

    public UploadTask setListener(UploadListener listener2) {
        this.listener = listener2;
        return this;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // The percentage is the offset over the total: 512 KiB of 2 MiB gives 0.25 * 100 = 25.
        listener.onProgress((int) (((double) values[0] / values[1]) * 100));
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(URL uploadURL) {
       listener.onComplete(uploadURL);
    }

    public interface UploadListener {
        public void onProgress(int progress);
        public void onComplete(URL url);
        public void onError(String error);
    }

}
