// Stand-in for the material-dialogs library (its served release is built on the pre-androidx
// support library). A dialog that its Builder builds is an android.app.AlertDialog underneath.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

/**
 * Unlike the library's MaterialDialog, which is itself a Dialog, this class is not a Dialog. It
 * only forwards show, dismiss, cancel and findViewById to the AlertDialog that build creates.
 */
public class MaterialDialog {
    private AlertDialog alertDialog;

    private MaterialDialog() {
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public void cancel() {
        alertDialog.cancel();
    }

    public <T extends View> T findViewById(int id) {
        return alertDialog.findViewById(id);
    }

    /** Callback of the three buttons. */
    public static class ButtonCallback {
        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }

        public void onPositive(MaterialDialog dialog) {
        }
    }

    /** Callback of one button: the dialog and the DialogInterface button that was pressed. */
    public interface SingleButtonCallback {
        /**
         * The library passes a DialogAction to this callback. This stub passes the DialogInterface
         * button int from the AlertDialog.
         */
        void onClick(MaterialDialog dialog, int which);
    }

    /** Callback of a list: the dialog, the item's view, its position and its text. */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View view, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private int icon;
        private boolean cancelable = true;
        private CharSequence[] items;
        private ListCallback listCallback;
        private SingleButtonCallback positiveCallback;
        private ButtonCallback callback = new ButtonCallback();
        private Theme theme;
        private int layout;
        private boolean wrapInScrollView;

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
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder iconRes(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback listCallback) {
            this.listCallback = listCallback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        /** Custom view from a layout, optionally wrapped in a ScrollView. */
        public Builder customView(int layout, boolean wrapInScrollView) {
            this.layout = layout;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Builds the dialog; its views exist from here on. */
        public MaterialDialog build() {
            final MaterialDialog dialog = new MaterialDialog();
            final CharSequence[] listItems = items;
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    theme == Theme.LIGHT ? android.R.style.Theme_Material_Light_Dialog_Alert : 0)
                    .setTitle(title)
                    .setMessage(content)
                    .setIcon(icon)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, (di, which) -> {
                        callback.onPositive(dialog);
                        if (positiveCallback != null) {
                            positiveCallback.onClick(dialog, which);
                        }
                    })
                    .setNegativeButton(negativeText, (di, which) -> callback.onNegative(dialog))
                    .setNeutralButton(neutralText, (di, which) -> callback.onNeutral(dialog));
            if (listItems != null) {
                builder.setItems(listItems, (di, which) -> {
                    if (listCallback != null) {
                        listCallback.onSelection(dialog, dialog.alertDialog.getListView().getChildAt(which), which, listItems[which]);
                    }
                });
            }
            if (layout != 0) {
                View view = LayoutInflater.from(builder.getContext()).inflate(layout, null);
                if (wrapInScrollView) {
                    ScrollView scrollView = new ScrollView(builder.getContext());
                    scrollView.addView(view);
                    view = scrollView;
                }
                builder.setView(view);
            }
            dialog.alertDialog = builder.create();
            dialog.alertDialog.create();
            return dialog;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
