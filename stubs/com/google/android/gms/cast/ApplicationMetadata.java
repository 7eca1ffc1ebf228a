/*
 * Stand-in for the cast API's description of a receiver app (Google Play services, not here).
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String name;

    ApplicationMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
