/*
 * Finds a display name for the player. getNameFromStorageOrProfile first reads a name saved in the
 * private "prefs" SharedPreferences under "username". Only when none is stored does it fall back
 * to the display name in the device owner's profile. The profile lookup runs only on API 14 or
 * later and only when both READ_PROFILE and READ_CONTACTS are granted; otherwise it yields null.
 * writeToSharedPrefs stores a name, so later lookups skip the profile.
 */
package net.jallenex.doodlecast;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

public class UserUtil {

    /**
     * Returns a name only when the profile query gives exactly one row and the cursor sits on it
     * after moveToFirst. With zero rows or several rows, it returns null.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static String getFullNameFromProfile(ContentResolver cr, Context context) {
        String fullName = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkReadProfilePermissions(context)) {
            Cursor c = cr.query(ContactsContract.Profile.CONTENT_URI,
                    null, null, null, null);

            int count = c.getCount();
            String[] columnNames = c.getColumnNames();
            c.moveToFirst();
            int position = c.getPosition();
            if (count == 1 && position == 0) {
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNames[i];
                    // The column name is matched ignoring case. The loop stops at the first match,
                    // so only one display name is read.
                    if (ContactsContract.Profile.DISPLAY_NAME.equalsIgnoreCase(columnName)) {
                        fullName = c.getString(c.getColumnIndex(columnName));
                        break;
                    }
                }
            }
            c.close();
        }

        return fullName;
    }

    /**
     * READ_CONTACTS is checked only after READ_PROFILE is granted, so the result is true only when
     * both are held.
     */
    private static boolean checkReadProfilePermissions(Context context) {
        String permission = "android.permission.READ_PROFILE";
        int res = context.checkCallingOrSelfPermission(permission);
        boolean canReadProfile = (res == PackageManager.PERMISSION_GRANTED);
        if (canReadProfile) {
            permission = "android.permission.READ_CONTACTS";
            res = context.checkCallingOrSelfPermission(permission);
            canReadProfile = (res == PackageManager.PERMISSION_GRANTED);
        }
        return canReadProfile;
    }

    private static String readFromSharedPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        return sharedPref.getString("username", null);
    }

    public static void writeToSharedPrefs(Context context, String username)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("username", username);
        // commit writes synchronously before returning, so an immediate
        // getNameFromStorageOrProfile sees the new name.
        editor.commit();
    }

    /**
     * Returns null when no name is stored and the profile gives none, so callers must handle a
     * missing name.
     */
    public static String getNameFromStorageOrProfile(ContentResolver cr, Context context) {
        String userName = readFromSharedPrefs(context);

        if (userName == null) {
            userName = getFullNameFromProfile(cr, context);
        }

        return userName;
    }
}
