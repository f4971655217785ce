package com.rentelin.puzzleblast.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util {

    /**
     * Decodes a picture and scales it to fit a box of width x height, or with crop to fill the
     * box and cuts it to the box around the centre. Null when there are no bytes or they hold
     * no picture.
     */
    public static Bitmap extractThumbNailWithData(byte[] data, int length, int height, int width, boolean crop) {
        if (data == null || length <= 0) {
            return null;
        }
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, length);
        if (picture == null) {
            return null;
        }
        double scaleX = (double) width / picture.getWidth();
        double scaleY = (double) height / picture.getHeight();
        double scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int scaledWidth = Math.max(1, (int) Math.round(picture.getWidth() * scale));
        int scaledHeight = Math.max(1, (int) Math.round(picture.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(picture, scaledWidth, scaledHeight, true);
        if (!crop) {
            return scaled;
        }
        int cutWidth = Math.min(width, scaledWidth);
        int cutHeight = Math.min(height, scaledHeight);
        return Bitmap.createBitmap(scaled, (scaledWidth - cutWidth) / 2, (scaledHeight - cutHeight) / 2, cutWidth, cutHeight);
    }
}
