/*
 * Wraps one image, loaded by id, as a Drawable for DrawableRow; getWidth returns the image height
 * and getHeight the image width, matching DrawableRow's use of getWidth as vertical extent and
 * getHeight as horizontal extent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem implements Drawable {

    private Image image;
    private int width;
    private int height;

    public ImageItem(int imageId) {
        image = ResourceManager.getImage(imageId);
        loadSize();
    }

    private void loadSize() {
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public final int getWidth() {
        return height;
    }

    public final int getHeight() {
        return width;
    }

    public final void paint(Graphics g, int x, int y) {
        ScreenController.drawImageSafe(g, image, x, y, 0);
    }
}
