package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawable object.
 */
public interface Drawable {

   /**
    * Gets a width of object.
    * @return width in pixels
    */
   int getWidth();

   /**
    * Gets a height of object.
    * @return height in pixels
    */
   int getHeight();

   /**
    * Draws the object on screen at the given position.
    * @param graphics graphics context
    * @param x x screen coordinate
    * @param y y screen coordinate
    */
   void paint(Graphics graphics, int x, int y);
}
