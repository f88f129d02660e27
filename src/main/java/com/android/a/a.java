package com.android.a;

/**
 * The app's log tag.
 */
public class a {
    public static String a = "ModernMaps";
}
