/*
 * Reusable dialog built from dialog_input. The constructor finds the views, routes the cancel,
 * confirm and close clicks to one onClick, and shows itself, so setters called afterwards restyle
 * a dialog that is already visible. Each button first dismisses, then calls the ConfirmListener
 * once. AgreementDialog passes an empty hint to hide the input box.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvotra.lovechat.R;

/**
 * Message dialog with an optional input box (shown when a hint is given), cancel/confirm buttons
 * and a close control. It shows itself when built. Confirm hands the typed text to the listener;
 * cancel and close call onCancel.
 */
public class InputDialog extends Dialog implements View.OnClickListener {

    public TextView titleText, contentText, cancelText, confirmText;
    public EditText inputEdit;
    public View buttonsLayout, closeView;
    public ConfirmListener listener;

    public InputDialog(Context context, String content, ConfirmListener listener, String hint) {
        super(context, R.style.normal_theme_dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_input);
        // Width is four fifths of the display width, e.g. 1080 px gives 864 px; height follows the
        // content.
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText = findViewById(R.id.input_dialog_title);
        contentText = findViewById(R.id.input_dialog_content);
        inputEdit = findViewById(R.id.input_dialog_edit);
        buttonsLayout = findViewById(R.id.input_dialog_buttons);
        cancelText = findViewById(R.id.input_dialog_cancel);
        confirmText = findViewById(R.id.input_dialog_confirm);
        closeView = findViewById(R.id.input_dialog_close);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        contentText.setText(content);
        show(hint);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any view other than confirm, that is cancel or close, ends in onCancel. Confirm passes
        // the trimmed text of the box even when the box is hidden.
        if (v == confirmText) {
            listener.onConfirm(inputEdit.getText().toString().trim());
        } else {
            listener.onCancel();
        }
    }

    /**
     * Shows the dialog; a non-empty hint shows the input box with that hint.
     */
    public void show(String hint) {
        inputEdit.setHint(hint);
        // A null or empty hint hides the box with GONE, so it takes no space in the layout.
        inputEdit.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        show();
    }

    /**
     * Shows the dialog again as it was, keeping the current hint and the input box's visibility.
     */
    public void reshow() {
        show();
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * Writes to the layout's title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    /**
     * Takes a colour resource id, resolved through the dialog's context, not a colour value.
     */
    public void setConfirmTextColor(int colorRes) {
        confirmText.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setCancelTextColor(int colorRes) {
        cancelText.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setButtonsVisibility(int visibility) {
        buttonsLayout.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancelText.setVisibility(visibility);
    }

    public void setCloseVisibility(int visibility) {
        closeView.setVisibility(visibility);
    }

    public void setButtonsBold() {
        cancelText.setTypeface(Typeface.DEFAULT_BOLD);
        confirmText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Both methods are called after the dialog has been dismissed.
     */
    public interface ConfirmListener {
        void onConfirm(String input);

        void onCancel();
    }
}
