package ir.braderio.teentaak.Controller.Core;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import app.util.ImageResizer;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Writes a smaller copy of a picked image for upload: scaled down toward maxWidth by maxHeight
 * (by a power of two, never below them), turned upright by its EXIF orientation, in the given
 * format and quality, into subdirectory under the source file's name. The source is left as it
 * is.
 */
public class ImageCompressor {

    private int maxWidth = 612;
    private int maxHeight = 816;
    private int quality = 80;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String subdirectory;

    public ImageCompressor(Context context) {
        subdirectory = context.getCacheDir().getPath() + File.separator + "images";
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * 0 to 100; PNG ignores it.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public String getSubdirectory() {
        return subdirectory;
    }

    /**
     * A folder path; it is made when missing.
     */
    public void setSubdirectory(String subdirectory) {
        this.subdirectory = subdirectory;
    }

    /**
     * The compression runs on an I/O thread when subscribed, and the one item is the written
     * file; a failure (an unreadable image, a full disk) ends the stream with its error.
     */
    public Flowable<File> compressAsync(final File imageFile) {
        final String destination = subdirectory + File.separator + imageFile.getName();
        final int width = maxWidth;
        final int height = maxHeight;
        final Bitmap.CompressFormat compressFormat = format;
        final int compressQuality = quality;
        return Flowable.fromCallable(() -> ImageResizer.Companion.compressToFile(
                        imageFile, width, height, compressFormat, compressQuality, destination))
                .subscribeOn(Schedulers.io());
    }
}
