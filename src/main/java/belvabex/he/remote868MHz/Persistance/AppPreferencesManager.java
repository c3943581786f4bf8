/*
 * Keeps app settings in static fields that act as an in-memory cache over the default
 * SharedPreferences. Each setter updates its field and then writes the matching key, and most
 * getters return the field without touching storage. LoadPreferences fills the map type, history
 * map type, auto-rotate and pet-name fields from storage, with localized pet-name resources as
 * defaults, so it must run before those getters return stored values. Pet colors are read from
 * storage on every call instead, with a fixed default per color key. Pet names are addressed by
 * index 0..8, pet colors by number 1..9.
 */
package belvabex.he.remote868MHz.Persistance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import belvabex.he.remote868MHz.R;

public class AppPreferencesManager {
    /**
     * Zero until LoadPreferences runs, which reads it with Default_MapType as the fallback.
     */
    static int Value_HistoryMapType;
    static int Value_MapType;
    static boolean Value_AutoRotateLiveMap;
    static String Value_LanguageName;

    /**
     * Starting values for the last command settings. LoadPreferences reads none of these keys, so
     * each keeps its starting value until its setter runs.
     */
    static int Value_LastIntensity = 5;
    static int Value_LastNoMoveInterval = 0;
    static int Value_LastIntervalSecs = 10;
    static String Value_LastSubCommand = "Ring";
    static int Value_LastPetNumberCommanded = 1;

    /**
     * Names for pets 1..9, which GetPetName and SetPetName address by indexes 0..8; null until
     * LoadPreferences runs.
     */
    static String Value_Pet1Name;
    static String Value_Pet2Name;
    static String Value_Pet3Name;
    static String Value_Pet4Name;
    static String Value_Pet5Name;
    static String Value_Pet6Name;
    static String Value_Pet7Name;
    static String Value_Pet8Name;
    static String Value_Pet9Name;

    /**
     * Empty until LoadPreferences replaces them with the string resources pet1..pet9, which then
     * act as fallbacks when a name key is missing.
     */
    static String Default_Pet1Name = "";
    static String Default_Pet2Name = "";
    static String Default_Pet3Name = "";
    static String Default_Pet4Name = "";
    static String Default_Pet5Name = "";
    static String Default_Pet6Name = "";
    static String Default_Pet7Name = "";
    static String Default_Pet8Name = "";
    static String Default_Pet9Name = "";
    static String Default_LanguageName = "English";

    /**
     * Fallback for both the live and the history map type when nothing is stored.
     */
    static final int Default_MapType= 1;

    static final String Key_MapType = "MapType";
    final static String Key_AutoRotateLiveMap = "AutoRotateLiveMap";
    static final String Key_HistoryMapType = "HistoryMapType";
    static final String Key_LastIntensity = "LastIntensity";
    static final String Key_LastNoMoveInterval = "LastNoMoveInterval";
    static final String Key_LastInterval = "LastInterval";
    static final String Key_LastSubCommandSent = "LastSubCommandSent";
    static final String Key_LastPetNumberCommanded = "LastPetNumberCommanded";
    static final String Key_LanguageName = "LanguageName";

    static final String Key_Pet1Name = "Pet1Name";    public static final String Default_Color_PET1 = "";
    static final String Key_Pet2Name = "Pet2Name";    public static final String Default_Color_PET2 = "";
    static final String Key_Pet3Name = "Pet3Name";    public static final String Default_Color_PET3 = "";
    static final String Key_Pet4Name = "Pet4Name";    public static final String Default_Color_PET4 = "";
    static final String Key_Pet5Name = "Pet5Name";    public static final String Default_Color_PET5 = "";
    static final String Key_Pet6Name = "Pet6Name";    public static final String Default_Color_PET6 = "";
    static final String Key_Pet7Name = "Pet7Name";    public static final String Default_Color_PET7 = "";
    static final String Key_Pet8Name = "Pet8Name";    public static final String Default_Color_PET8 = "";
    static final String Key_Pet9Name = "Pet9Name";    public static final String Default_Color_PET9 = "";


    /**
     * Keys callers pass to SetPetColor and GetPetColor; GetPetColor pairs each with its own
     * default hex color.
     */
    public static final String Key_Pet1Color = "Key_Pet1Color";
    public static final String Key_Pet2Color = "Key_Pet2Color";
    public static final String Key_Pet3Color = "Key_Pet3Color";
    public static final String Key_Pet4Color = "Key_Pet4Color";
    public static final String Key_Pet5Color = "Key_Pet5Color";
    public static final String Key_Pet6Color = "Key_Pet6Color";
    public static final String Key_Pet7Color = "Key_Pet7Color";
    public static final String Key_Pet8Color = "Key_Pet8Color";
    public static final String Key_Pet9Color = "Key_Pet9Color";


    /**
     * Returns the cached value only, so it reflects storage only after LoadPreferences or
     * SetMapPreference has run.
     */
    public static int GetMapPreference() {
        return Value_MapType;
    }
    public static int GetHistoryMapPreference() {
        return Value_HistoryMapType;
    }

    /**
     * The index is zero-based: 0 returns pet 1's name and 8 returns pet 9's. Any other index
     * returns an empty string, while an in-range slot returns null if LoadPreferences has not run.
     */
    public static String GetPetName(int petnumber) {
        if(petnumber == 0)
            return Value_Pet1Name;
        else if(petnumber == 1)
            return Value_Pet2Name;
        else if(petnumber == 2)
            return Value_Pet3Name;
        else if(petnumber == 3)
            return Value_Pet4Name;
        else if(petnumber == 4)
            return Value_Pet5Name;
        else if(petnumber == 5)
            return Value_Pet6Name;
        else if(petnumber == 6)
            return Value_Pet7Name;
        else if(petnumber == 7)
            return Value_Pet8Name;
        else if(petnumber == 8)
            return Value_Pet9Name;
        return "";
    }

    /**
     * Updates the cache before writing so a following GetMapPreference sees the new value at once;
     * commit writes synchronously.
     */
    public static void SetMapPreference(Activity activity,int newValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        AppPreferencesManager.Value_MapType = newValue;
        editor.putInt(Key_MapType, AppPreferencesManager.Value_MapType);
        editor.commit();
    }

    /**
     * Same cache-then-commit pattern as SetMapPreference, for the history map type.
     */
    public static void SetHistoryMapPreference(Activity activity,int newValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        AppPreferencesManager.Value_HistoryMapType = newValue;
        editor.putInt(Key_HistoryMapType, AppPreferencesManager.Value_HistoryMapType);
        editor.commit();
    }

    /**
     * Stores a name under a zero-based index, so 2 sets pet 3's field and key. An index outside
     * 0..8 changes nothing, and commit then writes an empty edit.
     */
    public static void SetPetName(Activity activity, int petnumber,String newValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        if(petnumber == 0) {
            AppPreferencesManager.Value_Pet1Name = newValue;
            editor.putString(Key_Pet1Name, AppPreferencesManager.Value_Pet1Name);
        }
        if(petnumber == 1) {
            AppPreferencesManager.Value_Pet2Name = newValue;
            editor.putString(Key_Pet2Name, AppPreferencesManager.Value_Pet2Name);
        }
        if(petnumber == 2) {
            AppPreferencesManager.Value_Pet3Name = newValue;
            editor.putString(Key_Pet3Name, AppPreferencesManager.Value_Pet3Name);
        }
        if(petnumber == 3) {
            AppPreferencesManager.Value_Pet4Name = newValue;
            editor.putString(Key_Pet4Name, AppPreferencesManager.Value_Pet4Name);
        }
        if(petnumber == 4) {
            AppPreferencesManager.Value_Pet5Name = newValue;
            editor.putString(Key_Pet5Name, AppPreferencesManager.Value_Pet5Name);
        }
        if(petnumber == 5) {
            AppPreferencesManager.Value_Pet6Name = newValue;
            editor.putString(Key_Pet6Name, AppPreferencesManager.Value_Pet6Name);
        }
        if(petnumber == 6) {
            AppPreferencesManager.Value_Pet7Name = newValue;
            editor.putString(Key_Pet7Name, AppPreferencesManager.Value_Pet7Name);
        }
        if(petnumber == 7) {
            AppPreferencesManager.Value_Pet8Name = newValue;
            editor.putString(Key_Pet8Name, AppPreferencesManager.Value_Pet8Name);
        }
        if(petnumber == 8) {
            AppPreferencesManager.Value_Pet9Name = newValue;
            editor.putString(Key_Pet9Name, AppPreferencesManager.Value_Pet9Name);
        }

        editor.commit();
    }

    /**
     * Stores whatever key is given, but only the Key_PetNColor keys get per-pet defaults when read
     * back. apply updates the in-memory preferences at once and writes to disk in the background,
     * so a following GetPetColor already sees the value.
     */
    public static void SetPetColor(Activity activity, String colorKey, String colorHex)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(colorKey, colorHex);
        editor.apply();
    }

    /**
     * Unlike the other getters, this reads storage on each call. The default is picked from the
     * key before the lookup, so an unsaved Key_Pet3Color returns "#2196f3" and an unknown key
     * returns "#9e9e9e". A null key throws NullPointerException in the string switch.
     */
    public static String GetPetColor(Context context, String colorKey)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String hex = "#9e9e9e";
        switch (colorKey) {
            case Key_Pet1Color: {hex = "#f44336"; break;}
            case Key_Pet2Color: {hex = "#9c27b0"; break;}
            case Key_Pet3Color: {hex = "#2196f3"; break;}
            case Key_Pet4Color: {hex = "#e91e63"; break;}
            case Key_Pet5Color: {hex = "#009688"; break;}
            case Key_Pet6Color: {hex = "#3f51b5"; break;}
            case Key_Pet7Color: {hex = "#4caf50"; break;}
            case Key_Pet8Color: {hex = "#ffeb3b"; break;}
            case Key_Pet9Color: {hex = "#795548"; break;}
        }

        String colorRetrieved = sharedPrefs.getString(colorKey, hex);
        return colorRetrieved;
    }

    /**
     * Pet numbers here are one-based, unlike the zero-based name index, so 1 maps to
     * Key_Pet1Color. Any number outside 1..9 leaves the key empty, and the lookup then uses key ""
     * with the "#9e9e9e" fallback.
     */
    public static String GetPetColorByPetNumber(Context context, int petNumber)
    {
        String colorKey = "";
        switch (petNumber) {
            case 1: {colorKey = Key_Pet1Color; break;}
            case 2: {colorKey = Key_Pet2Color; break;}
            case 3: {colorKey = Key_Pet3Color; break;}
            case 4: {colorKey = Key_Pet4Color; break;}
            case 5: {colorKey = Key_Pet5Color; break;}
            case 6: {colorKey = Key_Pet6Color; break;}
            case 7: {colorKey = Key_Pet7Color; break;}
            case 8: {colorKey = Key_Pet8Color; break;}
            case 9: {colorKey = Key_Pet9Color; break;}
        }
        return GetPetColor(context, colorKey);
    }

    /**
     * Accepts any Context; the cache is set before the background apply, so GetAutoRotateLiveMap
     * returns the new value at once.
     */
    public static void SetAutoRotateLiveMap(Context applicationContext, boolean isChecked) {
        SharedPreferences mapPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = mapPrefs.edit();
        AppPreferencesManager.Value_AutoRotateLiveMap = isChecked;
        editor.putBoolean(Key_AutoRotateLiveMap, AppPreferencesManager.Value_AutoRotateLiveMap);
        editor.apply();
    }
    public static boolean GetAutoRotateLiveMap() {
        return Value_AutoRotateLiveMap;
    }

    public static int getValue_LastIntensity() {
        return Value_LastIntensity;
    }

    /**
     * Cache first, then persisted with apply; the setters below follow the same order.
     */
    public static void setValue_LastIntensity(Context context, int value_LastIntensity) {
        AppPreferencesManager.Value_LastIntensity = value_LastIntensity;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mapPrefsEditor = sharedPrefs.edit();
        mapPrefsEditor.putInt(Key_LastIntensity, AppPreferencesManager.Value_LastIntensity);
        mapPrefsEditor.apply();
    }

    public static int getValue_LastNoMoveInterval() {
        return Value_LastNoMoveInterval;
    }

    public static void setValue_LastNoMoveInterval(Context context,int noMoveInterval) {
        AppPreferencesManager.Value_LastNoMoveInterval = noMoveInterval;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mapPrefsEditor = sharedPrefs.edit();
        mapPrefsEditor.putInt(Key_LastNoMoveInterval, AppPreferencesManager.Value_LastNoMoveInterval);
        mapPrefsEditor.apply();
    }

    public static int getValue_LastIntervalSecs() {
        return Value_LastIntervalSecs;
    }

    public static void setValue_LastInterval(Context context,int value_LastInterval) {
        AppPreferencesManager.Value_LastIntervalSecs = value_LastInterval;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mapPrefsEditor = sharedPrefs.edit();
        mapPrefsEditor.putInt(Key_LastInterval, AppPreferencesManager.Value_LastIntervalSecs);
        mapPrefsEditor.apply();
    }

    public static String getValue_LastSubCommand() {
        return Value_LastSubCommand;
    }

    public static void setValue_LastSubCommand(Context context, String value_LastSubCommand) {
        AppPreferencesManager.Value_LastSubCommand = value_LastSubCommand;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mapPrefsEditor = sharedPrefs.edit();
        mapPrefsEditor.putString(Key_LastSubCommandSent, AppPreferencesManager.Value_LastSubCommand);
        mapPrefsEditor.apply();
    }

    public static int getValue_LastPetNumberCommanded() {
        return Value_LastPetNumberCommanded;
    }

    /**
     * Stores the number as given without checking its range.
     */
    public static void setValue_LastPetNumberCommanded(Context context, int value_LastPetNumberCommanded) {
        AppPreferencesManager.Value_LastPetNumberCommanded = value_LastPetNumberCommanded;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mapPrefsEditor = sharedPrefs.edit();
        mapPrefsEditor.putInt(Key_LastPetNumberCommanded, AppPreferencesManager.Value_LastPetNumberCommanded);
        mapPrefsEditor.apply();
    }

    /**
     * Must run before names, map types or auto-rotate are read. The resource defaults are loaded
     * first because the name reads below use them as fallbacks. Auto-rotate falls back to false
     * and both map types to Default_MapType, while last-command values and pet colors are not
     * loaded here.
     */
    public static void LoadPreferences(Activity activity) {
        Default_Pet1Name = activity.getResources().getString(R.string.pet1);
        Default_Pet2Name = activity.getResources().getString(R.string.pet2);
        Default_Pet3Name = activity.getResources().getString(R.string.pet3);
        Default_Pet4Name = activity.getResources().getString(R.string.pet4);
        Default_Pet5Name = activity.getResources().getString(R.string.pet5);
        Default_Pet6Name = activity.getResources().getString(R.string.pet6);
        Default_Pet7Name = activity.getResources().getString(R.string.pet7);
        Default_Pet8Name = activity.getResources().getString(R.string.pet8);
        Default_Pet9Name = activity.getResources().getString(R.string.pet9);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Value_AutoRotateLiveMap = sharedPrefs.getBoolean(Key_AutoRotateLiveMap, false);
        Value_MapType = sharedPrefs.getInt(Key_MapType, Default_MapType);
        Value_HistoryMapType = sharedPrefs.getInt(Key_HistoryMapType, Default_MapType);
        // A stored name, even an empty one, takes precedence over the resource default.
        Value_Pet1Name = sharedPrefs.getString(Key_Pet1Name, Default_Pet1Name);
        Value_Pet2Name = sharedPrefs.getString(Key_Pet2Name, Default_Pet2Name);
        Value_Pet3Name = sharedPrefs.getString(Key_Pet3Name, Default_Pet3Name);
        Value_Pet4Name = sharedPrefs.getString(Key_Pet4Name, Default_Pet4Name);
        Value_Pet5Name = sharedPrefs.getString(Key_Pet5Name, Default_Pet5Name);
        Value_Pet6Name = sharedPrefs.getString(Key_Pet6Name, Default_Pet6Name);
        Value_Pet7Name = sharedPrefs.getString(Key_Pet7Name, Default_Pet7Name);
        Value_Pet8Name = sharedPrefs.getString(Key_Pet8Name, Default_Pet8Name);
        Value_Pet9Name = sharedPrefs.getString(Key_Pet9Name, Default_Pet9Name);
    }
}
