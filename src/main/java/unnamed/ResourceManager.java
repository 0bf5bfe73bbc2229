/*
 * Caches images for the entries of AssetTable by index, together with their widths and heights,
 * and holds the language text tables. Images load either on demand, when getImage, getWidth or
 * getHeight finds a slot empty, or step by step through loadNext. The cursor of loadNext visits
 * one table entry per call and loads it when its flags fit the given mask. init sizes the arrays
 * and reads the language list; loadLang then reads one language's strings and drops that list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;

public final class ResourceManager {

    private static Image[] images;
    /**
     * Sizes are -1 until the matching image loads, and they stay cached after unloadImage clears
     * the image.
     */
    private static int[] widths;
    private static int[] heights;
    private static String[] langNames;
    private static String[] langValues;
    private static String[] strings;
    /**
     * Cursor for loadNext into AssetTable; it moves on by one per call whether or not that entry
     * loads.
     */
    private static int loadDepth;

    private static Image loadImage(String imagename) {
        Image loadedImage = null;

        try {
            loadedImage = Image.createImage(TaskRunner.toResourcePath(imagename, true));
        } catch (Exception e) {
            loadedImage = null;
        }

        return loadedImage;
    }

    private static int count() {
        return AssetTable.names.length;
    }

    public static void init() {
        resetDepth();
        // When ScreenController.running is false, only the cursor is reset and the arrays stay
        // null.
        if (ScreenController.running) {
            int i, n;

            n = count();

            images = new Image[n];
            widths = new int[n];
            heights = new int[n];

            for (i = 0; i < n; ++i) {
                widths[i] = heights[i] = -1;
            }
            loadLangTable();
        }
    }

    public static void release() {
        int i, n;

        resetDepth();

        if (images != null) {

            for (i = 0, n = images.length; i < n; ++i) {

                // Each image is dropped without a collection; the single collectGarbage at the end
                // covers them all.
                unloadImage(i, false);

            }

            images = null;

        }

        heights = null;
        // With the size arrays gone, isReady is false, so the next getter calls init and starts
        // again from empty arrays.
        widths = null;

        ScreenController.collectGarbage();
    }

    public static void resetDepth() {
        loadDepth = 0;
    }

    private static int depth() {
        return loadDepth;
    }

    private static void incrementDepth() {
        ++loadDepth;
    }

    private static boolean isLoaded(int index) {
        if (index == -1) {
            return false;
        }

        if (images == null) {
            return false;
        }

        if (images[index] == null) {
            return false;
        }

        return true;
    }

    private static boolean isReady() {
        if (images != null && widths != null && heights != null) {
            return true;
        }
        return false;
    }

    private static int flagAt(int i) {
        if (i != -1) {
            return AssetTable.flags[i];
        } else {
            return -1;
        }
    }

    private static String path(int i) {
        return "/" + AssetTable.names[i];
    }

    private static void ensureLoaded(int index) {
        if (index != -1) {
            if (!isReady()) {
                init();
            }

            Image img = null;
            if (images[index] == null) {
                // A failed load leaves the slot null and its size at -1, so getWidth and getHeight
                // then return -1 for it.
                if ((img = loadImage(path(index))) != null) {
                    images[index] = img;
                    widths[index] = img.getWidth();
                    heights[index] = img.getHeight();
                }
            }

            img = null;
        }
    }

    public static void unloadImage(int index, boolean garbageCollect) {
        if (index != -1) {
            if (isReady()) {
                images[index] = null;
                if (garbageCollect) {
                    ScreenController.collectGarbage();
                }
            }
        }
    }

    public static boolean loadNext(int flags, int gameState) {
        // Once the cursor has passed every entry, the game moves to gameState and true is
        // returned; until then each call handles one entry and returns false.
        if (depth() >= count()) {
            GameManager.setState(gameState);
            return true;
        }
        checkAndLoad(flags);
        return false;
    }

    public static int countFlags(int flags) {
        int val = 0;

        for (int i = 0; i < AssetTable.flags.length; ++i) {
            // An entry matches when all of its flag bits lie within the mask. Example: mask 6
            // matches entries flagged 0, 2, 4 or 6, but not 3.
            if ((flags & flagAt(i)) == flagAt(i)) {
                ++val;
            }
        }

        return val;
    }

    public static int[] matchingIndices(int flags) {
        // Works in two passes: countFlags sizes the array, then the same test fills it with the
        // matching indices in table order.
        int sz = countFlags(flags);

        // No match returns null.
        if (sz > 0) {
            int[] indices = new int[sz];
            int pos = 0;

            for (int i = 0; i < AssetTable.flags.length; ++i) {
                if ((flags & flagAt(i)) == flagAt(i)) {
                    indices[pos++] = i;
                }
            }
            return indices;
        }

        return null;
    }

    public static void unloadFlags(int flags) {
        for (int i = 0; i < count(); ++i) {
            if ((flags & flagAt(i)) == flagAt(i)) {
                unloadImage(i, false);
            }
        }
        ScreenController.collectGarbage();
    }

    private static boolean checkAndLoad(int flag) {
        // A depth equal to count() would overrun the flag table; loadNext prevents this.
        boolean ret = (flag & flagAt(depth())) == flagAt(depth());

        // Only matching entries step the loading bar and load; the cursor moves on either way.
        if (ret) {
            GameManager.stepLoadingBar();
            ensureLoaded(depth());
        }
        incrementDepth();
        return ret;
    }

    public static Image getImage(int i) {
        if (i != -1) {
            if (!isReady()) {
                init();
            }
            if (!isLoaded(i)) {
                ensureLoaded(i);
            }
            return images[i];
        }
        return null;
    }

    public static int getWidth(int i) {
        if (i != -1) {
            if (!isReady()) {
                init();
            }
            if (!isLoaded(i)) {
                ensureLoaded(i);
            }
            return widths[i];
        }
        return 0;
    }

    public static int getHeight(int i) {
        if (i != -1) {
            if (!isReady()) {
                init();
            }
            if (!isLoaded(i)) {
                ensureLoaded(i);
            }
            return heights[i];
        }
        return 0;
    }

    public static String getPath(int i) {
        if (i != -1) {
            if (!isReady()) {
                init();
            }
            return path(i);
        }
        return null;
    }

    public static final int centerX(int imageID) {
        // Example: a screen width of 176 and an image width of 40 give x 68.
        return (ScreenController.getScreenWidth() - getWidth(imageID)) >> 1;
    }

    public static final int langCount() {
        if (langNames != null) {
            return langNames.length;
        }
        return 0;
    }

    public static final String[] langNames() {
        return langNames;
    }

    private static void loadLangTable() {
        String resPath = TaskRunner.toResourcePath("/langs.lng", false);
        // The format is an int count, then count UTF names, then count UTF values, in two separate
        // blocks. A short file leaves the later slots null, any read error is ignored, and the
        // stream is closed in finally.
        DataInputStream dis = new DataInputStream(TaskRunner.openResource(resPath));
        try {
            // Read language entries count
            int count = dis.readInt();

            // Read name and resource language name pairs
            langNames = new String[count];
            langValues = new String[count];
            for (int i = 0; i < count; ++i) {
                langNames[i] = dis.readUTF();
            }
            for (int i = 0; i < count; ++i) {
                langValues[i] = dis.readUTF();
            }
        } catch (EOFException eofe) {
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    public static final String getLangName(int index) {
        // Valid only before loadLang, which clears langValues.
        return langValues[index];
    }

    public static final String getString(int index) {
        if (strings != null) {
            // An index outside the table, or no language loaded yet, gives the empty literal.
            if (index > -1 && index < strings.length) {
                return strings[index];
            }
        }
        return "";
    }

    private static void setString(int i, String val) {
        strings[i] = val;
    }

    public static void loadLang(String lang) {
        // The new table replaces strings only once the count has been read; if that read fails,
        // the old strings stay.
        String resPath = TaskRunner.toResourcePath("/lang_" + lang + ".lng", false);
        DataInputStream dis = new DataInputStream(TaskRunner.openResource(resPath));
        try {
            // Read keys count
            int count = dis.readInt();

            // Read strings
            strings = new String[count];
            for (int i = 0; i < count; ++i) {
                setString(i, dis.readUTF());
            }
        } catch (EOFException eofe) {
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }

        // The language list is cleared after loading, so from here on langCount returns 0 and
        // langNames returns null; choose names before this call.
        clearLang();
    }

    private static void clearLang() {
        clearArray(langValues);
        langValues = null;
        clearArray(langNames);
        langNames = null;
    }

    private static void clearArray(String[] array) {
        if (array != null) {
            for (int i = 0, size = array.length; i < size; ++i) {
                array[i] = null;
            }
        }
        ScreenController.collectGarbage();
    }
}
