package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal run of drawables. totalWidth is the sum of their horizontal extents and maxHeight the
 * tallest vertical extent.
 */
public final class DrawableRow {
    private Vector items = new Vector();
    public int totalWidth;
    public int maxHeight = 0;

    public DrawableRow() {
        totalWidth = 0;
    }

    // add one drawable to the row
    public final void addItem(Drawable item) {
        if (items != null) {
            items.addElement(item);

            // a Drawable's getHeight() reports its horizontal extent
            totalWidth += item.getHeight();

            // a Drawable's getWidth() reports its vertical extent
            int maxX = 0;
            for (int i = 0; i < items.size(); i++) {
                Drawable d = (Drawable) items.elementAt(i);
                if (maxX < d.getWidth()) {
                    maxX = d.getWidth();
                }
            }
            maxHeight = maxX;
        }
    }

    // draw all items, vertically centered
    public final void paint(Graphics g, int originX, int originY) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Drawable d = (Drawable) items.elementAt(i);
                // center each item vertically within row
                int startY = originY + (maxHeight - d.getWidth() >> 1);
                d.paint(g, originX, startY);
                originX += d.getHeight(); // advance by the item's horizontal extent
            }
        }
    }

    // compute left X to center row on screen
    public final int getStartX() {
        return ScreenController.getScreenWidth() - totalWidth >> 1;
    }

    // null-out all drawables from the array
    public static void clear(Drawable[] toClear) {
        if (toClear != null) {
            for (int i = 0; i < toClear.length; i++) {
                toClear[i] = null;
            }
        }
    }

    // push all non-null drawables into the row
    public static void addAll(DrawableRow row, Drawable[] items) {
        // Null entries are skipped; a null row or array does nothing.
        if (row != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    row.addItem(items[i]);
                }
            }
        }
    }
}
