package belvabex.he.remote868MHz.utils.compass;

import android.content.Context;

/**
 * Formats an azimuth as whole degrees and its side of the world, e.g. 90 as "90° E".
 */
public class SOTWFormatter {
    private static final String[] SIDES = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public SOTWFormatter(Context context) {
    }

    public String format(float azimuth) {
        int degrees = Math.round(azimuth) % 360;
        // Each side covers 45 degrees centred on its direction: N is 337.5 to 22.5.
        String side = SIDES[(int) (((degrees + 22.5) % 360) / 45)];
        return degrees + "° " + side;
    }
}
