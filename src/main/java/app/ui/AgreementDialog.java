package app.ui;

import android.content.Context;

/**
 * The privacy-agreement dialog: an InputDialog without input that must be answered with one of
 * its buttons (back and outside touches do not close it).
 */
public class AgreementDialog extends InputDialog {

    public AgreementDialog(Context context, String content, ConfirmListener listener) {
        super(context, content, listener, "");
        setCancelable(false);
    }
}
