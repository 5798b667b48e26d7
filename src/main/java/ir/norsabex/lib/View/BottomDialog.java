/*
 * Builds a bottom or centred dialog from the values a Builder collected. The Builder only stores
 * fields; its show() passes itself to the package-private constructor. The constructor inflates
 * the layout, reveals the content text and custom view when they are set, wires both buttons
 * through bindButton and then sizes the window from the gravity. CenterDialog reuses that
 * constructor with Gravity.CENTER. Each show() builds a new dialog from the builder's values at
 * that moment.
 */
package ir.norsabex.lib.View;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.norsabex.lib.R;

/**
 * A dialog at the bottom of the screen: a content text, an optional custom view under it and up
 * to two buttons. A button shows only when it has a non-empty text, so setPositiveText("") leaves
 * a one-button dialog. A button runs its callback and then, when autoDismiss is on (the default),
 * closes the dialog; with autoDismiss(false) the callback must call dismiss() itself.
 */
public class BottomDialog extends Dialog {

    /** Called with the dialog whose button was pressed; usable as a Kotlin lambda. */
    public interface ButtonCallback {
        void onClick(BottomDialog dialog);
    }

    BottomDialog(Builder builder, int gravity) {
        super(builder.context);
        // This has to come before setContentView, because Android rejects window features that are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_bottom_dialog);
        setCancelable(builder.cancelable);

        TextView content = findViewById(R.id.lib_dialog_content);
        // The content text is made visible only when it is non-empty; otherwise it keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(builder.content)) {
            content.setText(builder.content);
            content.setVisibility(View.VISIBLE);
        }
        if (builder.customView != null) {
            FrameLayout holder = findViewById(R.id.lib_dialog_custom_view);
            // A view can have only one parent, so the custom view is first taken out of any
            // earlier parent. That parent can be the dialog from an earlier show() of the same
            // builder.
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            holder.addView(builder.customView);
            holder.setVisibility(View.VISIBLE);
        }
        // Both buttons share the builder's autoDismiss. A button with a null or empty text is left
        // as the layout has it.
        bindButton(findViewById(R.id.lib_dialog_positive), builder.positiveText,
                builder.positiveTextColor, builder.onPositive, builder.autoDismiss);
        bindButton(findViewById(R.id.lib_dialog_negative), builder.negativeText,
                builder.negativeTextColor, builder.onNegative, builder.autoDismiss);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the layout's own background show.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(gravity);
            // At the bottom the window spans the full width; at any other gravity, as with
            // CenterDialog, it wraps the content. The height always wraps.
            window.setLayout(gravity == Gravity.BOTTOM ? WindowManager.LayoutParams.MATCH_PARENT
                    : WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindButton(Button button, String text, Integer color, ButtonCallback callback,
                            boolean autoDismiss) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        button.setText(text);
        // A null colour keeps the button colour from the layout. The builder stores colours as
        // Integer so that an unset colour differs from every int colour.
        if (color != null) {
            button.setTextColor(color);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // The callback runs while the dialog is still showing, so it can read the custom
            // view's fields before the dismiss below.
            if (callback != null) {
                callback.onClick(this);
            }
            if (autoDismiss) {
                dismiss();
            }
        });
    }

    public static class Builder {
        /**
         * The fields are package-private so the dialog constructor, and CenterDialog through its
         * own builder, can read them directly.
         */
        final Context context;
        String content;
        View customView;
        String positiveText;
        String negativeText;
        Integer positiveTextColor;
        Integer negativeTextColor;
        ButtonCallback onPositive;
        ButtonCallback onNegative;
        /**
         * Both flags default to true, so a dialog closes on a button press and on back or an
         * outside touch unless told otherwise.
         */
        boolean autoDismiss = true;
        boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Same as setContent.
         */
        public Builder setDialogContent(String content) {
            return setContent(content);
        }

        public Builder setContent_2(String content) {
            return setContent(content);
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setDialogCustomView(View view) {
            return setCustomView(view);
        }

        public Builder setCustomView_2(View view) {
            return setCustomView(view);
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveTextColor(int color) {
            this.positiveTextColor = color;
            return this;
        }

        public Builder setNegativeTextColor(int color) {
            this.negativeTextColor = color;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Whether back and a touch outside close the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDialogCancelable(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCancelable_2(boolean cancelable) {
            return setCancelable(cancelable);
        }

        /**
         * Builds and shows the dialog in one step and returns it, so the caller can dismiss it
         * later, as it must with autoDismiss(false).
         */
        public BottomDialog show() {
            BottomDialog dialog = new BottomDialog(this, Gravity.BOTTOM);
            dialog.show();
            return dialog;
        }
    }
}
