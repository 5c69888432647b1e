/*
 * Formats a count of seconds as MM:SS under an hour and HH:MM:SS otherwise; zero or negative input
 * gives 00:00.
 */
package com.nordavan.camera.utils;

public final class TimeFormatter {

    public static String formatDuration(long total_secs) {
        if (total_secs <= 0) {
            return "00:00";
        }

        String formatted;
        int secs = (int) total_secs;
        int mins = secs / 60;
        if (mins < 60) {
            secs = secs % 60;
            formatted = padTwoDigits(mins) + ":" + padTwoDigits(secs);
        } else {
            int hours = mins / 60;
            // From 100 hours upward the result is capped.
            if (hours > 99) {
                return "99:59:59";
            }
            mins = mins % 60;
            // For 3725 seconds: 62 minutes gives 1 hour and 2 minutes, and 3725 - 3600 - 120
            // leaves 5 seconds, so the result is 01:02:05.
            secs = (int) (total_secs - hours * 3600 - mins * 60);
            formatted = padTwoDigits(hours) + ":" + padTwoDigits(mins) + ":" + padTwoDigits(secs);
        }
        return formatted;
    }

    private static String padTwoDigits(int i) {
        return i >= 0 && i < 10 ? "0" + Integer.toString(i) : i + "";
    }

}
