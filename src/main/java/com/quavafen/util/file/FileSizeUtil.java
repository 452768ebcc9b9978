package com.quavafen.util.file;

import java.util.Locale;

public class FileSizeUtil {

    /** e.g. 512B, 1.50KB, 2.00MB, 1.00GB */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}
