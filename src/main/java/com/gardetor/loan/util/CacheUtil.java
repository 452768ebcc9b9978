/*
 * Both methods walk GlobalConsts.Path.IMAGE_CACHE_DIR recursively. clearCache empties the folder
 * but keeps the folder itself, then measures again.
 */
package com.gardetor.loan.util;

import com.quavafen.common.GlobalConsts;

import java.io.File;

/** Size and clearing of the image disk cache. */
public class CacheUtil {

    /** Bytes held in the image cache dir. */
    public static long getCacheSize() {
        return size(new File(GlobalConsts.Path.IMAGE_CACHE_DIR));
    }

    /** Deletes the files in the image cache dir and returns the size left. */
    public static long clearCache() {
        File[] children = new File(GlobalConsts.Path.IMAGE_CACHE_DIR).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return getCacheSize();
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, so its length counts; a missing path also lands here
        // and counts 0. For example, a.jpg of 100 bytes plus sub/b.jpg of 50 bytes gives 150.
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because File.delete fails on a non-empty directory. Failures are
        // ignored and show up as a non-zero result from clearCache.
        file.delete();
    }
}
