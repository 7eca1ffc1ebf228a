/*
 * Stand-in for the cast API's route categories (Google Play services, not here).
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /** Cast routes carry this category; each receiver app adds its id to it. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return CATEGORY_CAST + "/" + applicationId;
    }
}
