package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonts live in four static slots filled once by init(); a slot stays null when its image or
 * descriptor fails to load, and get() returns that null unchanged.
 */
public final class BitmapFont {

    /* --------------------------------------------------------------------- */
    /* Loaded fonts, indexed by slot.                                        */
    /*                                                                       */
    /* Each BitmapFont holds N character cells packed into a single image.   */
    /* The cells are organised into ROWS of GLYPHS.                          */
    /* --------------------------------------------------------------------- */
    private static BitmapFont[] fonts;

    /* --------------------------------------------------------------------- */
    /* Per-font metrics/data loaded from the .dsc file                       */
    /* --------------------------------------------------------------------- */
    /** Number of horizontal rows inside the source image. */
    private int rowCount;

    /** Baseline offset (vertical). */
    private int baseline;

    /** Inter-glyph gap subtracted when laying out. */
    private int charGap;

    /** Pixels trimmed from the top of each glyph. */
    private int topPad;

    /** Pixels trimmed from each glyph's advance. */
    private int rightTrim;

    /** Image containing the bitmap font glyphs. */
    private Image image;

    /** Per-row character array: glyph codes used in this row. */
    private char[][] chars;

    /** Per-row advance widths; index mirrors {@code chars[i]}. */
    private int[][] advances;

    /** Glyph count per row. */
    private int[] glyphCounts;

    /** Height of each row in the source image. */
    private int lineHeight;

    /** Maximum advance width found across all loaded glyphs. */
    public int maxAdvance;

    /* --------------------------------------------------------------------- */
    /* Digit strip                                                           */
    /* --------------------------------------------------------------------- */
    private static Image digitImage;

    /** Digit cell width (image width / 10). */
    private static int digitWidth;

    /** Digit cell height. */
    private static int digitHeight;

    /** Fallback font to draw digits when {@link #digitImage} missing. */
    private static BitmapFont fallbackFont;

    /* --------------------------------------------------------------------- */
    /* Loading                                                               */
    /* --------------------------------------------------------------------- */

    private boolean load(int resId, String dscPath) {
        image = ResourceManager.getImage(resId);
        if (image == null) return false;
        String resolved = TaskRunner.toResourcePath(dscPath, true);
        DataInputStream in = new DataInputStream(TaskRunner.openResource(resolved));
        try {
            // The descriptor is a sequence of big-endian ints; the first value is read only to
            // advance the stream, so these reads must keep this order.
            in.readInt();                               // skip leading int
            rowCount = in.readInt();                    // number of rows
            charGap = in.readInt();
            baseline = in.readInt();
            topPad = in.readInt();
            rightTrim = in.readInt();
            lineHeight = in.readInt();

            // All three arrays are sized from rowCount, and glyphCounts[row] sizes the inner
            // arrays of the same row, so drawing and measuring can index them in parallel.
            chars = new char[rowCount][];
            advances = new int[rowCount][];
            glyphCounts = new int[rowCount];

            for (int row = 0; row < rowCount; row++) {
                glyphCounts[row] = in.readInt();
                chars[row] = new char[glyphCounts[row]];
                advances[row] = new int[glyphCounts[row]];
                for (int g = 0; g < glyphCounts[row]; g++) {
                    chars[row][g] = in.readChar();
                    advances[row][g] = in.readInt();
                    // maxAdvance is never reset, so it depends on each instance being loaded only
                    // once.
                    if (maxAdvance < advances[row][g]) {
                        maxAdvance = advances[row][g];
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            // Any read failure, including a truncated descriptor or a null stream, drops the whole
            // font; the caller then clears its slot.
            try {
                in.close();
            } catch (Exception ignored) {
            }
            ScreenController.collectGarbage();
            return false;
        }
        ScreenController.collectGarbage();
        return true;
    }

    /* Loads the font whose glyph image has the given resource id; its .dsc
     * descriptor has the image's name with a .dsc extension. */
    private static void loadFont(int id, int imgResId) {
        String imgPath = ResourceManager.getPath(imgResId);
        if (imgPath == null) return;
        // Assumes the image path ends in a four-character extension; "/a/b.png" becomes
        // "/a/b.dsc".
        String dscPath = imgPath.substring(0, imgPath.length() - ".png".length()) + ".dsc";

        // Use the "/rff_" descriptor when the mode requires it or the
        // plain descriptor is missing.
        if (TaskRunner.getMode() >= TaskRunner.alternateMode) {
            // The "/rff_" name is built with the '/' characters removed from the plain path, e.g.
            // "/a/b.dsc" gives "/rff_" plus the path with its slashes stripped.
            dscPath = "/rff_" + TaskRunner.removeChar(dscPath, '/');
        } else if (!GameUtils.hasResource(TaskRunner.toResourcePath(dscPath, true))) {
            dscPath = "/rff_" + TaskRunner.removeChar(dscPath, '/');
        }

        fonts[id] = new BitmapFont();
        if (!fonts[id].load(imgResId, dscPath)) {
            fonts[id] = null;
        }
    }

    public static BitmapFont get(int id) {
        return fonts[id];
    }

    public static void init() {
        if (fonts == null) {
            // The null check makes init() run once; the digit setup comes last because its
            // fallback reads slot 1.
            fonts = new BitmapFont[4];

            loadFont(0, 20);
            loadFont(1, 21);
            loadFont(2, 22);
            // Slot 3 is requested with id -1; if no path resolves, loadFont returns early and the
            // slot stays null.
            loadFont(3, -1);
            loadDigits();
        }
    }

    /* --------------------------------------------------------------------- */
    /* Drawing primitives                                                   */
    /* --------------------------------------------------------------------- */

    /**
     * Draws a string at the given (x, y) using this font.
     */
    public final void drawString(Graphics g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            boolean drawn = false;
            for (int r = 0; r < rowCount; r++) {
                int xOff = 0;
                int yOff = r * lineHeight;
                // The glyph's x offset within its row plus this y shift place the cell at (x, y)
                // in the source image; the baseline/charGap term aligns rows vertically.
                int clipY = yOff + (baseline - charGap + 1);
                for (int gi = 0; gi < glyphCounts[r]; gi++) {
                    if (chars[r][gi] == ch) {
                        drawn = true;
                        ScreenController.pushClip(g);
                        // The clip exposes only the glyph's trimmed advance and the height below
                        // topPad, so neighbouring cells in the strip are hidden.
                        g.clipRect(x, y + topPad, advances[r][gi] - rightTrim, lineHeight - topPad);
                        ScreenController.drawImageSafe(g, image, x - xOff, y - clipY, 0);
                        ScreenController.popClip(g);
                        break;
                    }
                    xOff += advances[r][gi];
                }
                if (drawn) break;
            }
            // A character found in no row still moves x by -charGap, because charWidth gives 0;
            // this matches stringWidth.
            x += charWidth(ch) - charGap;
        }
    }

    /**
     * Returns the rendered pixel width of the supplied string at this font.
     */
    public final int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each character subtracts charGap, so the total here matches the advance used by
            // drawString.
            width += charWidth(s.charAt(i)) - charGap;
        }
        return width;
    }

    /**
     * Returns the line-height (visual glyph height) for this font.
     */
    public final int getHeight() {
        return lineHeight - topPad;
    }

    /**
     * Returns rendered pixel width for a single character.
     */
    private int charWidth(char ch) {
        for (int r = 0; r < rowCount; r++) {
            for (int gi = 0; gi < glyphCounts[r]; gi++) {
                if (chars[r][gi] == ch) {
                    return advances[r][gi] - rightTrim;
                }
            }
        }
        // Characters missing from the font measure as zero width.
        return 0;
    }

    /**
     * Returns the horizontal start that centers the string onscreen.
     */
    public final int centeredX(String s) {
        // Can be negative when the string is wider than the screen.
        return (ScreenController.getScreenWidth() - stringWidth(s)) >> 1;
    }

    /**
     * Returns pixel width of a substring clamped to the source string.
     */
    public final int substringWidth(String s, int start, int length) {
        // Unlike stringWidth, charGap is not subtracted here. A negative start or start beyond the
        // string is not clamped.
        int width = 0;
        int n = s.length();
        int end = start + length;
        if (end > n) end = n;
        for (int i = start; i < end; i++) {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    /* --------------------------------------------------------------------- */
    /* Digits drawn from a strip image, or with the fallback font.           */
    /* --------------------------------------------------------------------- */

    private static void loadDigits() {
        digitImage = ResourceManager.getImage(9);
        if (digitImage == null) {
            // Fallback to in-font glyphs (no separate strip resource).
            fallbackFont = get(1);
            return;
        }
        // The strip is treated as ten equal cells side by side, e.g. width 80 gives 8-pixel
        // digits.
        digitWidth = ResourceManager.getWidth(9) / 10;
        digitHeight = ResourceManager.getHeight(9);
    }

    public static void drawNumber(Graphics g, String s, int x, int y) {
        if (digitImage != null) {
            for (int i = 0; i < s.length(); i++) {
                int digit = s.charAt(i) - 48;
                // Non-digit characters are skipped and take no space, yet getNumberWidth counts
                // every character.
                if (digit < 0 || digit > 9) continue;
                drawDigit(g, digit, x, y);
                x += digitWidth;
            }
        } else {
            fallbackFont.drawString(g, s, x, y);
        }
    }

    public static int getDigitHeight() {
        return (digitImage != null) ? digitHeight : fallbackFont.getHeight();
    }

    public static int getDigitWidth() {
        // Half the widest glyph serves as an estimate of one digit's width.
        return (digitImage != null) ? digitWidth : fallbackFont.maxAdvance >> 1;
    }

    public static int getCenteredNumberX(String s) {
        return (digitImage != null)
                ? (ScreenController.getScreenWidth() - getNumberWidth(s)) >> 1
                : (ScreenController.getScreenWidth() - fallbackFont.stringWidth(s)) >> 1;
    }

    public static int getNumberWidth(String s) {
        return (digitImage != null)
                ? digitWidth * s.length()
                : fallbackFont.stringWidth(s);
    }

    private static void drawDigit(Graphics g, int digit, int x, int y) {
        if (digitImage != null) {
            // The strip holds 1..9 followed by 0, so 0 is the last cell.
            int cell = digit > 0 ? digit - 1 : 9;
            ScreenController.pushClip(g);
            // Shifting the image left by the cell offset, with the clip set at (x, y), shows only
            // the chosen cell; e.g. digit 3 uses cell 2, so sx = 2 * digitWidth.
            int sx = cell * digitWidth;
            g.clipRect(x, y, digitWidth, digitHeight);
            ScreenController.drawImageSafe(g, digitImage, x - sx, y, 0);
            ScreenController.popClip(g);
        } else {
            String s = "" + digit;
            fallbackFont.drawString(g, s, x, y);
        }
    }
}
