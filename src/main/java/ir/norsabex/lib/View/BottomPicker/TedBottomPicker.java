/*
 * Lets the user choose an image from the gallery, the camera or the currently kept one, and hands
 * it to the listener. The Builder writes the options straight into one fragment instance.
 * onCreateView shows the tiles those options allow, and a tile tap starts the system activity from
 * this fragment. onActivityResult has write fill a new cache file and passes that file's Uri to
 * deliver, which calls the listener and closes the sheet.
 */
package ir.norsabex.lib.View.BottomPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ir.norsabex.lib.R;

/**
 * A bottom sheet to pick one image: a gallery tile (the system picker), a camera tile when
 * showCameraTile is on, and the current image (setSelectedUri) to keep it. The chosen image is
 * copied into the app's cache folder and handed over as a file:// Uri, so uri.getPath() is a
 * readable file (with the original's EXIF data for a gallery image).
 */
public class TedBottomPicker extends BottomSheetDialogFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    /**
     * These request codes send each activity result to its branch in write.
     */
    private static final int REQUEST_GALLERY = 0x7e01;
    private static final int REQUEST_CAMERA = 0x7e02;

    private OnImageSelectedListener listener;
    private int peekHeight;
    private Uri selectedUri;
    private boolean showCameraTile = true;

    public void show(FragmentManager manager) {
        show(manager, TedBottomPicker.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_bottom_picker, container, false);
        view.findViewById(R.id.lib_picker_gallery).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY));
        if (showCameraTile) {
            View camera = view.findViewById(R.id.lib_picker_camera);
            camera.setVisibility(View.VISIBLE);
            // Started without an output Uri, the camera app returns only a small Bitmap in the
            // result's "data" extra, which write reads.
            camera.setOnClickListener(v -> startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        }
        if (selectedUri != null) {
            ImageView selected = view.findViewById(R.id.lib_picker_selected);
            selected.setImageURI(selectedUri);
            selected.setVisibility(View.VISIBLE);
            // The kept image is delivered as its own Uri, unchanged and not copied into the cache.
            selected.setOnClickListener(v -> deliver(selectedUri));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet's dialog exists by onStart; a peek height of 0 or less leaves the behaviour's
        // default.
        if (peekHeight > 0 && getDialog() instanceof BottomSheetDialog) {
            ((BottomSheetDialog) getDialog()).getBehavior().setPeekHeight(peekHeight);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result does nothing, and the sheet stays open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The millisecond timestamp gives each pick its own file name, so a later pick does not
        // overwrite an earlier file.
        File file = new File(requireContext().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        boolean written = false;
        try (OutputStream out = new FileOutputStream(file)) {
            written = write(requestCode, data, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is already closed here, so the file is complete before its Uri is delivered.
        // A failed or partial write is deleted instead.
        if (written) {
            deliver(Uri.fromFile(file));
        } else {
            file.delete();
        }
    }

    /** Copies the gallery image, or writes the camera's picture, to out. */
    private boolean write(int requestCode, Intent data, OutputStream out) throws IOException {
        if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
                if (in == null) {
                    return false;
                }
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; each pass copies
                // up to 8 KB.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return true;
            }
        }
        // A gallery result without a Uri falls through to here and yields null, so write returns
        // false.
        Object picture = requestCode == REQUEST_CAMERA && data.getExtras() != null
                ? data.getExtras().get("data") : null;
        return picture instanceof Bitmap
                && ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 95, out);
    }

    private void deliver(Uri uri) {
        if (listener != null) {
            listener.onImageSelected(uri);
        }
        // Unlike dismiss, this does not throw if the fragment's state has already been saved.
        dismissAllowingStateLoss();
    }

    public static class Builder {
        /**
         * Every setter writes into this one fragment, and create returns it as it is, so a second
         * create gives the same instance.
         */
        private final TedBottomPicker picker = new TedBottomPicker();

        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setPeekHeight(int peekHeight) {
            picker.peekHeight = peekHeight;
            return this;
        }

        public Builder setSelectedUri(Uri uri) {
            picker.selectedUri = uri;
            return this;
        }

        public Builder showCameraTile(boolean show) {
            picker.showCameraTile = show;
            return this;
        }

        public TedBottomPicker create() {
            return picker;
        }
    }
}
