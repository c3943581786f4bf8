/*
 * Wraps Android's toast call so any screen can show a short message through one static call with a
 * text and a context.
 */
package belvabex.he.remote868MHz;

import android.content.Context;
import android.widget.Toast;

public class ActivityUtil {
    /**
     * Shows a short toast.
     */
    public static void MakeToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
