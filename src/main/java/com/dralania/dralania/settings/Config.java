/*
 * Mutable static settings read at runtime, with PLAYER_SUBTITLE overwritten by RadioService from
 * stream metadata.
 */
package com.dralania.dralania.settings;

public class Config {
    public static String PLAYER_TITLE = "Dralania Radio";
    public static String PLAYER_SUBTITLE = "Live";
    public static boolean PLAYER_PREV_NEXT = true;
    public static String[] STREAMS = {"http://localhost:8765/one.wav", "http://localhost:8765/two.wav"};
}
