package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Simple container for an image loaded by resource id and how its sheet is cut into frames.
 */
public final class Sprite {

    public Image image;
    public int columns;
    public int rows;
    public int frameCount;
    public int frameIndex;

    /**
     * Only the image is set; the sheet layout and frame stay 0 until assigned.
     */
    public Sprite(int resourceId) {
        this.image = ResourceManager.getImage(resourceId);
    }
}
