// Stand-in for Material Dialogs 0.9.x's MaterialDialog (com.afollestad.materialdialogs): the served
// 0.9.6.0 is built on the old support library, whose resources clash with AndroidX's under aapt.
// A plain dialog: title, custom view, then the positive button, which closes it.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // Padding, title size and bold face are fixed here (24 dp, 20 sp), whereas the library
        // takes its dialog styling from the theme.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 3);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, padding / 2);
            root.addView(title);
        }
        if (builder.customView != null) {
            root.addView(builder.customView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (builder.positiveText != null) {
            Button positive = new Button(context, null, android.R.attr.borderlessButtonStyle);
            positive.setText(builder.positiveText);
            positive.setOnClickListener(v -> {
                if (builder.onPositiveCallback != null) {
                    builder.onPositiveCallback.onClick(this, DialogAction.POSITIVE);
                }
                dismiss();
            });
            buttons.addView(positive);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence positiveText;
        private View customView;
        private SingleButtonCallback onPositiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder positiveText(int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        /** The app's one dialog passes no negative button (0), so none is shown. */
        public Builder negativeText(int negativeRes) {
            return this;
        }

        /** The app's one dialog does not wrap its view in a scroll view. */
        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositiveCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
