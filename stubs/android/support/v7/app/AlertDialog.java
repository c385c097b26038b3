// Stand-in for the support library's AlertDialog and its Builder (members under obfuscated names):
// the platform's AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        /** setTitle */
        public Builder a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        /** setMessage */
        public Builder b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        /** setNegativeButton */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /** setCancelable */
        public Builder a(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        /** create */
        public AlertDialog b() {
            // Every call returns the one dialog the builder made up front, unlike the support
            // library, whose create builds a new dialog each time.
            return dialog;
        }
    }
}
