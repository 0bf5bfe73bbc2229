package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Utility class for image manipulation operations.
 * Provides methods for creating colors, making transparent images and rotating images.
 */
public final class ImageUtil {

    /**
      * Constructs a 32-bit ARGB pixel value.
      */
    private static int packArgb(int alpha, int red, int green, int blue) {
        // Components are not masked, so each must already be in 0..255; a larger red would spill
        // into the alpha byte.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Create an RGB color from components.
     */
    public static final int rgb(int r, int g, int b) {
        // Alpha is always 0xFF, so the result is opaque; rgb(255, 0, 0) gives 0xFFFF0000.
        return packArgb(0xFF, r, g, b);
    }

    /**
     * Rotation helpers using Trig tables.
     * These compute the width/height of a width x height box rotated by the given angle.
     */
    private static final int rotateX(int x, int y, int angle) {
        if (angle == -90 || angle == 90 || angle == 270 || angle == -270) {
            return y;
        }
        if (angle == 360 || angle == 180 || angle == 0) {
            return x;
        }
        // For angles in the second and fourth quadrants the box sides swap before the in-quadrant
        // angle is applied.
        if ((angle > 90 && angle < 180) || angle > 270) {
            int temp = x;
            x = y;
            y = temp;
        }
        // Trig tables are indexed by degrees and scaled by 1024, hence the shift by 10; a negative
        // angle other than the listed ones gives a negative index.
        angle = angle % 90;
        // Example: a 100x50 box at 45 degrees gives about (724*100 >> 10) + (724*50 >> 10) = 70 +
        // 35 = 105.
        return ((Trig.cos[angle] * x) >> 10) + ((Trig.sin[angle] * y) >> 10);
    }

    /**
     * Mirror of rotateX for the other side of the rotated box.
     */
    private static final int rotateY(int x, int y, int angle) {
        if (angle == -90 || angle == 90 || angle == 270 || angle == -270) {
            return x;
        }
        if (angle == 360 || angle == 180 || angle == 0) {
            return y;
        }
        if ((angle > 90 && angle < 180) || angle > 270) {
            int temp = x;
            x = y;
            y = temp;
        }
        angle = angle % 90;
        return ((Trig.cos[angle] * y) >> 10) + ((Trig.sin[angle] * x) >> 10);
    }

    /**
      * Create a new image where pixels matching the key color are transparent.
      * A key color of -1 takes the top-left pixel of the image.
      * Replaces the matching color with ARGB(0,0,0,0).
      */
    public static final Image makeTransparent(Image src, int keyColor) {
        // Reads only the single top-left pixel to pick the key colour.
        if (keyColor == -1) {
            int[] rgb = new int[1];
            src.getRGB(rgb, 0, 1, 0, 0, 1, 1);
            keyColor = rgb[0];
        }
        final int[] data = getPixels(src);
        for (int i = 0; i < data.length; i++) {
            // Matching ignores alpha, so a key read with any alpha still matches pixels of the
            // same RGB.
            if ((data[i] & 0xFFFFFF) == (keyColor & 0xFFFFFF) || data[i] == keyColor) {
                // Zero is fully transparent black, which createRGBImage keeps because alpha
                // processing is enabled.
                data[i] = 0;
            }
        }
        return Image.createRGBImage(data, src.getWidth(), src.getHeight(), true);
    }

    /**
     * Extract ARGB pixel data from an image into an int array.
     */
    private static int[] getPixels(Image img) {
        // Row-major, scanlength equals width, so pixel (x, y) sits at y * width + x.
        final int[] data = new int[img.getHeight() * img.getWidth()];
        img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return data;
    }

    /**
     * Rotate an image by the specified angle (degrees).
     */
    public static Image rotateImage(Image src, int angle) {
        final int[] data = getPixels(src);
        final int height = src.getHeight();
        final int width = src.getWidth();
        final int outW = rotateX(width, height, angle);
        final int outH = rotateY(width, height, angle);
        // Allocates four times the output area although only outW * outH entries are filled.
        final int[] result = new int[(outW << 1) * (outH << 1)];
        final int oX = width / 2;
        final int oY = height / 2;
        final int oRX = outW / 2;
        final int oRY = outH / 2;
        int offset;
        // Index is abs(angle % 360), so -30 and 30 read the same table entry.
        final int c = Trig.cos[Math.abs(angle % 360)];
        final int s = Trig.sin[Math.abs(angle % 360)];
        final int[] rX = new int[outH];
        final int[] rY = new int[outH];
        final int[] rXr = new int[outW];
        final int[] rYr = new int[outW];
        // Per-row and per-column rotation terms are precomputed so the inner loop only adds.
        for (int i = 0; i < outH; i += 1) {
            rX[i] = ((i - oRY) * s) >> 10;
            rY[i] = ((i - oRY) * c) >> 10;
        }
        for (int i = 0; i < outW; i += 1) {
            rXr[i] = ((i - oRX) * s) >> 10;
            rYr[i] = ((i - oRX) * c) >> 10;
        }
        int x, y;
        offset = width * height;
        for (int j = 0; j < outW; j += 1) {
            for (int i = 0; i < outH; i += 1) {
                // Maps each output pixel back to a source pixel; out-of-range sources are skipped
                // and stay transparent zero.
                if ((x = rYr[j] + rX[i] + oX) < 0 || x >= width ||
                        (y = (rY[i] - rXr[j] + oY) * width + x) < 0 ||
                        y >= offset) {
                    continue;
                }
                // Output is indexed row-major with row length outW.
                result[j + i * outW] = data[y];
            }
        }
        return Image.createRGBImage(result, outW, outH, true);
    }

    /**
     * Calculate a centered offset for an axis (0 = x, 1 = y).
     * Used for placing small images centered inside larger ones.
     */
    public static int centerOffset(int axis, Image container, Image centered) {
        switch (axis) {
            case 0:
                // Halves by arithmetic shift, so a larger centred image gives a negative offset.
                return (container.getWidth() - centered.getWidth()) >> 1;
            case 1:
                return (container.getHeight() - centered.getHeight()) >> 1;
            default:
                return 0;
        }
    }
}
