/*
 * Holds string constants shared by the activities and the tests: a storage folder name and an
 * intent extra key.
 */
package com.mitatec.statusmaker;

public class AppConstants {
    /** The app's folder under the external storage root. */
    public static final String APP_FOLDER = "StatusMaker";
    /** Tells MainActivity that a conversion has just completed. */
    public static final String EXTRA_CONVERTED = "converted";
}
