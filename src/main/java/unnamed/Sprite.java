package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Simple container for an image loaded by resource id and its placement values.
 */
public final class Sprite {

    public Image image;
    public int x;
    public int y;
    public int frameWidth;
    public int frameHeight;

    /**
     * Only the image is set; position and frame size stay 0 until assigned.
     */
    public Sprite(int resourceId) {
        this.image = ResourceManager.getImage(resourceId);
    }
}
