package belvabex.he.remote868MHz;

/**
 * Receives the answer of a Yes/No dialog.
 */
public interface MyDialogResultListener {
    void onPositiveResult();
    void onNegativeResult();
}
