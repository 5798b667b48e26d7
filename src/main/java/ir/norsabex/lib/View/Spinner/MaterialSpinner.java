/*
 * Subclasses the library spinner only to offer a listener type of its own, whose callback receives
 * this subclass rather than the base class. The setter wraps each listener in a lambda and
 * registers that lambda with the base spinner.
 */
package ir.norsabex.lib.View.Spinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drop-down spinner of com.jaredrummler:material-spinner under the library's name; its
 * selection listener hands back this view.
 */
public class MaterialSpinner extends com.jaredrummler.materialspinner.MaterialSpinner {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        // A null listener clears the base listener directly, since wrapping it would give a lambda
        // that calls through null.
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        // The cast fixes the lambda to the base listener interface; the wrapper ignores the base
        // view argument and passes this instead.
        super.setOnItemSelectedListener((com.jaredrummler.materialspinner.MaterialSpinner.OnItemSelectedListener<T>)
                (view, position, id, item) -> listener.onItemSelected(this, position, id, item));
    }
}
