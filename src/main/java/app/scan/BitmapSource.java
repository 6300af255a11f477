/*
 * Turns a Bitmap into the grayscale bytes that ZXing decodes. The constructor converts every pixel
 * once, and getRow and getMatrix serve slices of that single array.
 */
package app.scan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/** The luminance of a picture's pixels. */
public final class BitmapSource extends LuminanceSource {
    public final byte[] luminances;

    public BitmapSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[getWidth() * getHeight()];
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        luminances = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            // The weighted average (r + 2g + b) / 4 stays within 0..255. White gives 255, which is
            // stored as the byte -1 and read back unsigned.
            luminances[i] = (byte) ((r + 2 * g + b) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (row == null || row.length < getWidth()) {
            row = new byte[getWidth()];
        }
        // Row y starts at y * width, so in a 10-wide picture row 3 is bytes 30 to 39. A null or
        // too-short row buffer is replaced with a new one.
        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}
