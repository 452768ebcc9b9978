/*
 * Storage paths under one folder on external storage.
 */
package com.quavafen.common;

import android.os.Environment;

/**
 * App-wide constants.
 */
public class GlobalConsts {

    public static class Path {
        /**
         * Computed once when Path is first loaded, so a later change of the storage path is not
         * reflected.
         */
        private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/GardeTor";

        public static final String IMAGE_CACHE_DIR = ROOT + "/image_cache";

        public static final String IMAGE_DIR = ROOT + "/image";
    }
}
