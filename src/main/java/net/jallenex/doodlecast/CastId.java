/*
 * Keeps a running integer counter in SecurePreferences under the key CAST_ID. getId returns 0 when
 * nothing is stored, and increaseId adds its argument and writes the sum back as a decimal string.
 */
package net.jallenex.doodlecast;

import android.content.Context;

public class CastId {

    private static final String CAST_ID = "CAST_ID";
    private final SecurePreferences securePreferences;

    public CastId(Context context) {

        securePreferences = new SecurePreferences(context, "data", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

    }

    public int getId() {
        int castId;
        String castIdString = securePreferences.getString(CAST_ID);
        if (castIdString == null) {
            castId = 0;
        } else {
            // A stored value that is not a decimal integer makes parseInt throw
            // NumberFormatException to the caller.
            castId = Integer.parseInt(castIdString);
        }

        return castId;
    }

    public void increaseId(int count) {
        int id = getId();

        id = id + count;

        securePreferences.put(CAST_ID, "" + id);
    }
}
