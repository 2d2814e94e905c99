// Stand-in for the dialog builder library (its served release is built on the pre-androidx
// support library). A dialog built by f.d is an android.app.AlertDialog underneath.
package c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class f {
    private AlertDialog a;

    private f() {
    }

    public void show() {
        a.show();
    }

    public void dismiss() {
        a.dismiss();
    }

    public void cancel() {
        a.cancel();
    }

    public <T extends View> T findViewById(int id) {
        return a.findViewById(id);
    }

    /** Button callback: b negative, c neutral, d positive. */
    public static class e {
        public void b(f dialog) {
        }

        public void c(f dialog) {
        }

        public void d(f dialog) {
        }
    }

    /** Callback of one button: the dialog and the DialogInterface button that was pressed. */
    public interface m {
        void a(f dialog, int which);
    }

    /** Callback of a list: the dialog, the item's view, its position and its text. */
    public interface h {
        void a(f dialog, View view, int which, CharSequence text);
    }

    /** Builder. */
    public static class d {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private int icon;
        private boolean cancelable = true;
        private CharSequence[] items;
        private h listCallback;
        private m positiveCallback;
        private e callback = new e();
        private p theme;
        private int layout;
        private boolean wrapInScrollView;

        public d(Context context) {
            this.context = context;
        }

        /** Title. */
        public d e(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Content text. */
        public d a(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Positive button text. */
        public d d(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** Negative button text. */
        public d b(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /** Neutral button text. */
        public d c(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        /** Icon. */
        public d a(int icon) {
            this.icon = icon;
            return this;
        }

        public d a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** List items. */
        public d a(CharSequence... items) {
            this.items = items;
            return this;
        }

        public d a(h listCallback) {
            this.listCallback = listCallback;
            return this;
        }

        /** Positive button callback. */
        public d a(m positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        public d a(e callback) {
            this.callback = callback;
            return this;
        }

        public d a(p theme) {
            this.theme = theme;
            return this;
        }

        /** Custom view from a layout, optionally wrapped in a ScrollView. */
        public d a(int layout, boolean wrapInScrollView) {
            this.layout = layout;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Builds the dialog; its views exist from here on. */
        public f a() {
            final f dialog = new f();
            final CharSequence[] listItems = items;
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    theme == p.LIGHT ? android.R.style.Theme_Material_Light_Dialog_Alert : 0)
                    .setTitle(title)
                    .setMessage(content)
                    .setIcon(icon)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, (di, which) -> {
                        callback.d(dialog);
                        if (positiveCallback != null) {
                            positiveCallback.a(dialog, which);
                        }
                    })
                    .setNegativeButton(negativeText, (di, which) -> callback.b(dialog))
                    .setNeutralButton(neutralText, (di, which) -> callback.c(dialog));
            if (listItems != null) {
                builder.setItems(listItems, (di, which) -> {
                    if (listCallback != null) {
                        listCallback.a(dialog, dialog.a.getListView().getChildAt(which), which, listItems[which]);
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
            dialog.a = builder.create();
            dialog.a.create();
            return dialog;
        }

        /** Builds and shows the dialog. */
        public f c() {
            f dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
