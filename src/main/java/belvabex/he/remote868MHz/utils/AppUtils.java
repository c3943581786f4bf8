/*
 * Static helpers for several screens: capturing logcat into a file, checking and requesting
 * location services, keeping pairing files in one private directory, and drawing a pet's map
 * marker. Every pairing-file method resolves names against the directory from getPairingDir. A
 * name saved by SaveFileString is therefore the same name that GetSavedFileList returns and that
 * GetFileContents and DeleteFile accept. Marker colours come from preferences through
 * GetColorKeys, indexed by pet index 0 to 8.
 */
package belvabex.he.remote868MHz.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import belvabex.he.remote868MHz.Persistance.AppPreferencesManager;

public class AppUtils {
    private static final String TAG = AppUtils.class.getName();
    private static final String LOG_FILE_NAME = "remote868MHz_logcat.txt";
    private static final String PAIRING_DIR = "pairing";
    private static final int MARKER_SIZE_PX = 48;
    /**
     * One logcat process per app process; the null check in startWritingLogcat stops a second call
     * from starting another writer, and nothing in this class stops it.
     */
    private static Process m_LogcatProcess = null;

    /**
     * Writes this app's logcat into a file in its own storage. A failure is logged, never thrown.
     */
    public static void startWritingLogcat(Context context) {
        if (m_LogcatProcess != null)
            return;
        try {
            File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
            // logcat -f keeps writing into the file for as long as the process runs; a failed exec
            // leaves the field null, so a later call tries again.
            m_LogcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f", logFile.getAbsolutePath()});
        } catch (Exception e) {
            Log.e(TAG, "Could not start writing logcat: " + e.toString());
        }
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks the user to turn location on; Yes opens the location settings.
     */
    public static void askLocationSettingsRequest(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Location is off")
                .setMessage("Scanning needs location services. Open the location settings?")
                .setPositiveButton("Yes", (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", null)
                .show();
    }

    private static File getPairingDir(Context context) {
        // getDir creates the directory when it is missing, inside the app's private data area.
        return context.getDir(PAIRING_DIR, Context.MODE_PRIVATE);
    }

    /**
     * Saves a pairing file under the given name. Returns false when it cannot be written.
     */
    public static boolean SaveFileString(Context context, String fileName, byte[] bytes) {
        // try-with-resources closes the stream even when write throws; a file with the same name
        // is truncated and replaced.
        try (FileOutputStream fos = new FileOutputStream(new File(getPairingDir(context), fileName))) {
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not save file " + fileName + ": " + e.toString());
            return false;
        }
    }

    /**
     * Returns the bytes of a saved pairing file, or null when it cannot be read.
     */
    public static byte[] GetFileContents(Context context, String fileName) {
        File file = new File(getPairingDir(context), fileName);
        // A missing file makes the stream constructor throw, which lands in the catch and returns
        // null.
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized to the file length read before the loop.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends; copyOf then trims to what was read, e.g. 10 expected and 7 read
            // gives 7 bytes.
            while (read < bytes.length) {
                int n = fis.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return Arrays.copyOf(bytes, read);
        } catch (Exception e) {
            Log.e(TAG, "Could not read file " + fileName + ": " + e.toString());
            return null;
        }
    }

    /**
     * The names of the saved pairing files, sorted.
     */
    public static ArrayList<String> GetSavedFileList(Context context) {
        ArrayList<String> names = new ArrayList<>();
        String[] files = getPairingDir(context).list();
        // list returns null when the directory cannot be read, and an empty list is returned then.
        if (files != null)
            names.addAll(Arrays.asList(files));
        // Natural String order is case-sensitive, so "B" sorts before "a".
        Collections.sort(names);
        return names;
    }

    public static boolean DeleteFile(Context context, String fileName) {
        // False when the file does not exist or cannot be deleted.
        return new File(getPairingDir(context), fileName).delete();
    }

    /**
     * A marker icon in the colour of the pet (index 0 to 8), with a box around it when asked.
     */
    public static Bitmap createPetMarkerIcon(Context context, int petIndex, boolean bMarkerBox) {
        // A 48 by 48 pixel bitmap; the circle is centred at 24, 24 with radius 16, which leaves
        // room for the optional box.
        Bitmap bmp = Bitmap.createBitmap(MARKER_SIZE_PX, MARKER_SIZE_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // A petIndex outside 0 to 8 throws ArrayIndexOutOfBoundsException from the key array.
        paint.setColor(Color.parseColor(AppPreferencesManager.GetPetColor(context, GetColorKeys()[petIndex])));
        canvas.drawCircle(MARKER_SIZE_PX / 2f, MARKER_SIZE_PX / 2f, MARKER_SIZE_PX / 3f, paint);
        if (bMarkerBox) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.BLACK);
            // The 4 px stroke is centred on a rectangle inset by 2 px, so it covers 0 to 4 px in
            // from each edge and stays inside the bitmap.
            canvas.drawRect(2, 2, MARKER_SIZE_PX - 2, MARKER_SIZE_PX - 2, paint);
        }
        return bmp;
    }

    /**
     * The nine pet colour keys, in pet order.
     */
    public static String[] GetColorKeys() {
        // A new array on each call, so callers may change it; index 0 is pet 1.
        return new String[]{AppPreferencesManager.Key_Pet1Color, AppPreferencesManager.Key_Pet2Color,
                AppPreferencesManager.Key_Pet3Color, AppPreferencesManager.Key_Pet4Color,
                AppPreferencesManager.Key_Pet5Color, AppPreferencesManager.Key_Pet6Color,
                AppPreferencesManager.Key_Pet7Color, AppPreferencesManager.Key_Pet8Color,
                AppPreferencesManager.Key_Pet9Color};
    }
}
