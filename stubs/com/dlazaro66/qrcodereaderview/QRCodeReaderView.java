// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview, a camera preview that reads QR
// codes), which no registry here serves. It shows the back camera's preview, decodes its frames
// with ZXing (com.google.zxing:core) and reports each code read with its corner points in view
// coordinates. The members are those the app calls: i() prepares the back camera and turns
// reading on, j() starts the camera, k() stops it.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private static final Map<DecodeHintType, Object> HINTS =
            Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "QRCodeReaderView");
        thread.setDaemon(true);
        return thread;
    });
    private OnQRCodeReadListener listener;
    private long autofocusInterval = 0L;
    private int cameraId = -1;
    private boolean decoding = false;
    private boolean wanted = false;
    private boolean surfaceReady = false;
    private volatile boolean busy = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    private final Runnable autofocus = new Runnable() {
        @Override
        public void run() {
            if (camera == null) return;
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // focus modes without autofocus
            }
            if (autofocusInterval > 0) mainHandler.postDelayed(this, autofocusInterval);
        }
    };

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    /** Focus is asked for again every interval (ms) while the camera runs. */
    public void setAutofocusInterval(long interval) {
        autofocusInterval = interval;
    }

    /** Chooses the back camera and turns reading on. */
    public void i() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = id;
                break;
            }
        }
        decoding = true;
    }

    /** Starts the camera, now or as soon as the preview surface exists. */
    public void j() {
        wanted = true;
        open();
    }

    /** Stops the camera; j() starts it again. */
    public void k() {
        wanted = false;
        close();
    }

    private void open() {
        if (!wanted || !surfaceReady || camera != null) return;
        try {
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            if (camera == null) return;
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            mainHandler.post(autofocus);
        } catch (Exception e) {
            close();
        }
    }

    private void close() {
        mainHandler.removeCallbacks(autofocus);
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        close();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
    }

    /** Frames that arrive while one is being decoded are skipped. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || busy || listener == null) return;
        busy = true;
        final int width = previewWidth;
        final int height = previewHeight;
        decoder.execute(() -> {
            Result result = decode(data, width, height);
            busy = false;
            if (result == null) return;
            PointF[] points = toView(result.getResultPoints(), width, height);
            mainHandler.post(() -> {
                if (listener != null && decoding) listener.onQRCodeRead(result.getText(), points);
            });
        });
    }

    /** Reads a QR code from a camera frame (its luminance plane comes first), or null. */
    static Result decode(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Frame points to view points; in portrait the preview is shown turned by 90 degrees. */
    private PointF[] toView(ResultPoint[] found, int width, int height) {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        PointF[] points = new PointF[found == null ? 0 : found.length];
        for (int n = 0; n < points.length; n++) {
            float x = found[n].getX();
            float y = found[n].getY();
            points[n] = portrait
                    ? new PointF((height - y) * getWidth() / height, x * getHeight() / width)
                    : new PointF(x * getWidth() / width, y * getHeight() / height);
        }
        return points;
    }
}
