/*
 * Maps a level string of either shelf to its icon resource by position. A level's index in
 * jzLevels or dsnLevels picks the drawable at the same index in the matching icon array, so each
 * list and its array must keep the same order and length.
 */
package com.syridex.picbook.config;

import com.syridex.picbook.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The levels of the guided-reading shelf and the categories of the Disney shelf, with their icons.
 */
public class LevelCatalog {
    public static final ArrayList<String> jzLevels = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
    public static final ArrayList<String> dsnLevels = new ArrayList<>(Arrays.asList("1", "2", "3"));

    private static final int[] JZ_ICONS = {R.drawable.pb_level_a, R.drawable.pb_level_b, R.drawable.pb_level_c,
            R.drawable.pb_level_d};
    private static final int[] DSN_ICONS = {R.drawable.pb_dsn_level_1, R.drawable.pb_dsn_level_2,
            R.drawable.pb_dsn_level_3};

    public static int jzIconRes(String level) {
        // "C" gives index 2 and so pb_level_c. A level missing from the list gives indexOf -1,
        // which throws ArrayIndexOutOfBoundsException.
        return JZ_ICONS[jzLevels.indexOf(level)];
    }

    public static int dsnIconRes(String level) {
        return DSN_ICONS[dsnLevels.indexOf(level)];
    }
}
