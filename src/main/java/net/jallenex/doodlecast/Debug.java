/*
 * Holds the one log tag used by the cast and message classes.
 */
package net.jallenex.doodlecast;

public class Debug {

    public static final String TAG = "DoodleCast";
}
