/*
 * A title-less dialog that asks for a file name and saves the byte array it was built with, using
 * AppUtils.SaveFileString. Yes with a blank name, or a failed save, shows a toast and keeps the
 * dialog open so the user can try again. A successful save or No closes it.
 */
package belvabex.he.remote868MHz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import belvabex.he.remote868MHz.utils.AppUtils;

public class DialogFileSaveName extends Dialog implements
        android.view.View.OnClickListener {

    public Activity callerActivity;
    public Dialog d;
    public Button yes, no;
    EditText etFileName;

    /**
     * Held from construction until the user confirms; the dialog never changes these bytes.
     */
    byte[] bytesFile;

    public DialogFileSaveName(Activity a, byte[] bytes_File) {
        super(a);

        callerActivity = a;
        bytesFile = bytes_File;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_file);

        yes = (Button) findViewById(R.id.btn_yes);

        no = (Button) findViewById(R.id.btn_no);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        etFileName = (EditText) findViewById(R.id.et_fileSaveName);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_yes:
                // A name made only of whitespace counts as empty, but the untrimmed text is what
                // gets passed to the save call.
                if(!etFileName.getText().toString().trim().isEmpty()) {
                    // hide the keyboard
                    View focus = getCurrentFocus();

                    // getCurrentFocus returns null when no view has focus, and the keyboard then
                    // needs no hiding.
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) callerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }

                    // On failure the method returns before any dismiss, so the dialog and its
                    // bytes stay available for a different name.
                    if(!AppUtils.SaveFileString(callerActivity,
                            etFileName.getText().toString(), bytesFile)) {
                        ActivityUtil.MakeToast("There was an error saving the file. Provide a valid file name.",
                                callerActivity);
                        return;
                    }
                    ActivityUtil.MakeToast("Saved successfully", callerActivity);
                    dismiss();

                } else {
                    // Returns so the dialog stays open with the bytes just read.
                    ActivityUtil.MakeToast("Enter a file name: ", callerActivity);
                    return;
                }
                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Reached after No, after a successful save and for any other view id; in the first two
        // cases it follows the dismiss() already called.
        dismiss();
    }
}
