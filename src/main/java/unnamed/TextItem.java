/*
 * Draws one string in a bitmap font and caches its width and the font height when built. Text
 * comes either directly or from ResourceManager by id, and the font either directly or from
 * BitmapFont by id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem implements Drawable {
   private BitmapFont font;
   private String text;
   private int textWidth;
   private int textHeight;

   public TextItem(String text) {
      // Uses font id 2 when no font is given.
      this.font = BitmapFont.get(2);
      this.text = text;
      this.measure();
   }

   public TextItem(String text, BitmapFont font) {
      this.font = font;
      this.text = text;
      this.measure();
   }

   public TextItem(int textId, BitmapFont font) {
      this.font = font;
      this.text = ResourceManager.getString(textId);
      this.measure();
   }

   public TextItem(int textId, int fontId) {
      this.font = BitmapFont.get(fontId);
      this.text = ResourceManager.getString(textId);
      this.measure();
   }

   public TextItem(String text, int fontId) {
      this.font = BitmapFont.get(fontId);
      this.text = text;
      this.measure();
   }

   /**
    * Leaves both sizes at 0 when text or font is null.
    */
   private void measure() {
      if(this.text != null && this.font != null) {
         this.textWidth = this.font.stringWidth(this.text);
         this.textHeight = this.font.getHeight();
      }
   }

   public final int getWidth() {
      return this.textHeight;
   }

   public final int getHeight() {
      return this.textWidth;
   }

   public final void paint(Graphics g, int x, int y) {
      this.font.drawString(g, this.text, x, y);
   }
}
