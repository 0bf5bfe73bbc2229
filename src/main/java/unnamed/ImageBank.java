/*
 * Builds and holds, in a static list, one array of images per row of the pairs table, so an
 * animation index is a row position. load walks the rows in order: findImageIds matches a row's
 * first column and passes its second column to ResourceManager.matchingIndices as a flag mask, and
 * loadImages fetches those assets in table order. load must run before any getter or draw call.
 * clear nulls every frame slot before dropping the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageBank is an indexed array of arrays of frames for animation. It supports
 * loading and unloading frame data.
 */
public final class ImageBank extends PairTable {

    /**
     * Entries are Image arrays, or null for a row whose lookup or loading failed; the getters then
     * throw a NullPointerException for that index.
     */
    private static Vector banks;

    public static final Image[] getFrames(int anim) {
        return (Image[]) banks.elementAt(anim);
    }

    public static int getFrameCount(int anim) {
        return getFrames(anim).length;
    }

    public static Image getFrame(int anim, int frame) {
        return getFrames(anim)[frame];
    }

    /**
     * The banks must be loaded before to draw or get his properties.
     */
    public static void load() {
        if (banks == null) {
            banks = new Vector();
        }

        // Each call appends one entry per row, so indices line up with rows only when the list
        // starts empty, as after clear.
        if (banks != null) {
            for (int i = 0; i < pairs.length; ++i) {
                banks.addElement(createBank(pairs[i][0]));
            }
        }
    }

    public static void drawFrame(Graphics g, int anim, int frame, int x, int y) {
        ScreenController.drawImageSafe(g, ImageBank.getFrame(anim, frame), x, y, 0);
    }

    public static void drawFrameAt(Graphics g, int anim, int frame, int x, int y, int transform) {
        ScreenController.drawImageRegion(g, ImageBank.getFrame(anim, frame), x, y, transform);
    }

    /**
     * Frame 0 stands for the whole animation, so every frame is taken to share its size.
     */
    public static int getFrameHeight(int anim) {
        return ImageBank.getFrame(anim, 0).getHeight();
    }

    public static int getFrameWidth(int anim) {
        return ImageBank.getFrame(anim, 0).getWidth();
    }

    public static void clear() {
        if (banks != null) {
            // No collection runs per bank; the single collectGarbage below covers them all.
            for (int i = 0; i < banks.size(); ++i) {
                ImageBank.releaseImages(getFrames(i), false);
            }
            banks.removeAllElements();
            banks = null;
        }
        ScreenController.collectGarbage();
    }

    /**
     * Fetches the images for the given resource indices.
     */
    private static Image[] loadImages(int[] array) {
        Image[] vec = new Image[array.length];
        for (int j = 0; j < array.length; ++j) {
            vec[j] = ResourceManager.getImage(array[j]);
        }
        return vec;
    }

    private static void releaseImages(Image[] vec, boolean gc) {
        if (vec != null) {
            for (int i = 0; i < vec.length; ++i) {
                vec[i] = null;
            }
            if (gc) {
                ScreenController.collectGarbage();
            }
        }
    }

    private static int[] findImageIds(int id) {
        for (int i = 0; i < pairs.length; ++i) {
            if (id == pairs[i][0]) {
                return ResourceManager.matchingIndices(pairs[i][1]);
            }
        }
        return null;
    }

    private static Image[] createBank(int resourceId) {
        Image[] vec = null;
        int[] indices = null;
        try {
            // The first row whose key equals resourceId decides the mask; an exception while
            // fetching leaves vec null rather than half-filled.
            if ((indices = findImageIds(resourceId)) != null) {
                vec = loadImages(indices);
            }
        } catch (Exception e) {
        }

        return vec;
    }
}
