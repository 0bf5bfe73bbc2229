/*
 * Draws one cell of a sprite sheet cut into a grid of columns by rows. The cell size is computed
 * once from the loaded image, and paint clips to that cell through
 * ScreenController.drawSpriteFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite implements Drawable { private Image image;
  private int width;
  private int height;
  private int columns;
  private int rows;

  private int frame;

  public ImageSprite(int imageId, int frame, int columns, int rows)
  {
    this.image = ResourceManager.getImage(imageId);
    this.columns = columns;
    this.rows = rows;
    this.frame = frame;
    computeSize();
  }
  private void computeSize() {
    // When the image id yields no image, width and height stay 0.
    if (this.image != null) {
      this.width = ScreenController.getFrameWidth(this.image, this.columns);
      this.height = ScreenController.getFrameHeight(this.image, this.rows);
    }
  }

  public final int getWidth()
  {
    return this.height;
  }

  public final int getHeight() {
    return this.width;
  }

  public final void paint(Graphics g, int x, int y) {
    ScreenController.drawSpriteFrame(g, this.image, this.columns, this.rows, this.frame, x, y);
  }
}
