package ir.norsabex.lib.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * The same dialog as {@link BottomDialog}, in the middle of the screen. Its callers give it only a
 * custom view, which then carries its own buttons and calls dismiss() on the returned dialog.
 */
public class CenterDialog extends BottomDialog {

    CenterDialog(BottomDialog.Builder builder) {
        super(builder, Gravity.CENTER);
    }

    public static class Builder {
        private final BottomDialog.Builder base;

        public Builder(Context context) {
            base = new BottomDialog.Builder(context);
        }

        public Builder setCustomView(View view) {
            base.setCustomView(view);
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            base.autoDismiss(autoDismiss);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            base.setCancelable(cancelable);
            return this;
        }

        public CenterDialog show() {
            CenterDialog dialog = new CenterDialog(base);
            dialog.show();
            return dialog;
        }
    }
}
