/*
 * Universal Image Loader displayer that paints a loaded bitmap in one solid color, keeping its
 * alpha, and hands the copy to the view.
 */
package com.quavafen.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 用指定颜色着色后显示图片（保留原图的透明度），用于选中状态的图标。
 */
public class TintBitmapDisplayer implements BitmapDisplayer {

    private final int color;

    public TintBitmapDisplayer(int color) {
        this.color = color;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A new ARGB_8888 bitmap gives the tint an alpha channel even when the source has none;
        // the source bitmap is left unchanged.
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the bitmap's alpha and replaces its color: with an opaque tint, a pixel of
        // alpha 128 becomes the tint color at alpha 128.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        imageAware.setImageBitmap(tinted);
    }
}
