/*
 * Extracts a file name's extension, e.g. "a.tar.gz" gives "gz" and "name." gives an empty string.
 */
package com.quavafen.kit.util;

/**
 * File name helpers.
 */
public class FileUtils {

    /** The text after the last dot, or null when there is no dot. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1);
    }
}
