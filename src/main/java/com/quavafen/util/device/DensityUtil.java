package com.quavafen.util.device;

import android.content.res.Resources;

public class DensityUtil {

    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
