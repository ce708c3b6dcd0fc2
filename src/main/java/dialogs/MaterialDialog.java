package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

/** A dialog with a title, content or a custom view, and buttons, over Android's AlertDialog. */
public class MaterialDialog {
    private final AlertDialog dialog;
    private final View customView;

    private MaterialDialog(Builder b) {
        Context context = b.context;
        AlertDialog.Builder ab = new AlertDialog.Builder(context, b.theme == DialogTheme.DARK
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(b.title).setMessage(b.content).setCancelable(b.cancelable);
        if (b.layout != 0) {
            customView = LayoutInflater.from(context).inflate(b.layout, null);
            View view = customView;
            if (b.scroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(customView);
                view = scrollView;
            }
            ab.setView(view);
        } else {
            customView = null;
        }
        if (b.positiveText != null) {
            ab.setPositiveButton(b.positiveText, (d, w) -> b.callback.onPositive(this));
        }
        if (b.negativeText != null) {
            ab.setNegativeButton(b.negativeText, (d, w) -> b.callback.onNegative(this));
        }
        dialog = ab.create();
        if (b.backgroundColor != 0) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(b.backgroundColor)));
        }
        if (b.positiveColor != null) {
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(b.positiveColor));
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private Integer positiveColor;
        private int backgroundColor, layout;
        private boolean scroll, cancelable = true;
        private ButtonCallback callback = new ButtonCallback();
        private DialogTheme theme = DialogTheme.LIGHT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        /** The dialog's background, a colour resource. */
        public Builder backgroundColor(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public Builder customView(int layout, boolean scroll) {
            this.layout = layout;
            this.scroll = scroll;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder theme(DialogTheme theme) {
            this.theme = theme;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
