/*
 * Static helpers shared by the game for random numbers, resource text, colour gradients, rectangle
 * hit tests, fixed-point maths, record-store saving, sorting and word-wrapped bitmap text.
 * Rectangles are int arrays laid out as left, top, right, bottom, filled by setRect and read by
 * the contains and size methods. saveRecord, loadRecord and closeStore share the static
 * recordStore field, so a store opened by loadRecord stays open there until closeStore runs.
 * wrapText fills a Vector of lines that drawLines or drawLinesCentered then paint one font height
 * apart.
 */
package unnamed;

import game.XMASShooter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
   /**
    * Created by the static initializer, so seedRandom works before any randomRange call.
    */
   private static Random random;
   /**
    * Hold the colour of the last column drawn by the horizontal branch of drawGradient.
    */
   private static int tintRed;
   private static int tintGreen;
   private static int tintBlue;
   /**
    * Holds the open store between loadRecord and closeStore; null when nothing is open.
    */
   private static RecordStore recordStore;

   public static void seedRandom(long seed) {
      random.setSeed(seed);
   }

   /**
    * Takes the absolute value of nextInt and folds it into max - min slots above min, e.g. min 10,
    * max 20, nextInt -37 gives 37 % 10 = 7 and returns 17.
    */
   public static int randomRange(int min, int max) {
      if(random == null) {
         random = new Random();
      }

      if (max == min) {
         return min;
      }

      int value;
      if((value = random.nextInt()) < 0) {
         value = -value;
      }

      return min + value % (max - min);
   }

   /**
    * Opens the resource only to test it exists, closing it at once.
    */
   public static boolean hasResource(String name) {
      InputStream in;
      if((in = TaskRunner.openResource(name)) != null) {
         try {
            in.close();
         } catch (Exception e) {
         }
         return true;
      }

      return false;
   }

   /**
    * Reads the whole resource byte by byte, each byte becoming one char, so it suits single-byte
    * text.
    */
   public static String readTextResource(String name) {
      String path = TaskRunner.toResourcePath(name, false);
      String text = "";
      DataInputStream in = new DataInputStream(TaskRunner.openResource(path));

      try {
         // The loop has no exit of its own; running off the end throws EOFException, which is the
         // normal way out.
         while(true) {
            text = new StringBuffer().append(text).append((char)in.readByte()).toString();
         }
      } catch (EOFException eof) {
         // End of data: the collected text is returned unless closing the stream fails.
         try {
            in.close();
            return text;
         } catch (Exception e) {
            return null;
         }
      } catch (Exception e) {
         // Any other read failure returns null.
         try {
            in.close();
            return null;
         } catch (Exception e2) {
            return null;
         }
      }
   }

   /**
    * Linear steps from fromColor towards toColor that stop one step short of toColor, e.g. count 4
    * on a red channel from 0 to 255 gives 0, 63, 127, 191.
    */
   public static int[] gradientColors(int count, int fromColor, int toColor) {
      int[] colors = new int[count];
      // Masks 0xFF0000, 0xFF00 and 0xFF pull out the 8-bit red, green and blue channels.
      int fromRed = (fromColor & 16711680) >> 16;
      int fromGreen = (fromColor & '\uff00') >> 8;
      int fromBlue = fromColor & 255;
      int toRed = (toColor & 16711680) >> 16;
      int toGreen = (toColor & '\uff00') >> 8;
      int toBlue = toColor & 255;

      for(int i = 0; i < count; ++i) {
         colors[i] = ImageUtil.rgb(fromRed + (toRed - fromRed) * i / count, fromGreen + (toGreen - fromGreen) * i / count, fromBlue + (toBlue - fromBlue) * i / count);
      }

      return colors;
   }

   // flags 4 and 8 draw a horizontal bar, 16 and 32 vertical columns
   public static void drawGradient(Graphics g, int x, int y, int width, int height, int fromColor, int toColor, int percent, int flags) {
      // Values over 100 are capped; a negative percent is not changed.
      if(percent > 100) {
         percent = 100;
      }

      int fromRed = (fromColor & 16711680) >> 16;
      int fromGreen = (fromColor & '\uff00') >> 8;
      int fromBlue = fromColor & 255;
      int toRed = (toColor & 16711680) >> 16;
      int toGreen = (toColor & '\uff00') >> 8;
      int toBlue = toColor & 255;
      // With neither 4 nor 8 set, only the column modes can draw; with no mode flag nothing is
      // drawn.
      if((flags & 4) == 0 && (flags & 8) == 0) {
         if((flags & 16) != 0 || (flags & 32) != 0) {
            for(int column = 0; column < width; ++column) {
               // The column colour is scaled by width, so the gradient spans all the columns.
               g.setColor(fromRed + (toRed - fromRed) * column / width, fromGreen + (toGreen - fromGreen) * column / width, fromBlue + (toBlue - fromBlue) * column / width);
               // Flag 32 grows each column down from y; flag 16 grows it up so it ends at y.
               // Percent scales the height, never the width.
               if((flags & 32) != 0) {
                  g.fillRect(x + column, y, 1, height * percent / 100);
               } else {
                  g.fillRect(x + column, y - height * percent / 100, 1, height * percent / 100);
               }
            }
         }

         return;
      }

      int startX;
      int endX;
      int step;
      // Flag 8 starts at x and grows right with step counting up from 0, so the left edge is
      // fromColor; flag 4 ends at x and grows left with step counting down from width. E.g. width
      // 100, percent 50, flag 8 draws steps 0 to 49, reaching only halfway to toColor.
      if((flags & 8) != 0) {
         startX = x;
         endX = x + width * percent / 100;
         step = 0;
      } else {
         startX = x - width * percent / 100;
         endX = x;
         step = width;
      }

      for(int px = startX; px < endX; ++px) {
         tintRed = fromRed + (toRed - fromRed) * step / width;
         tintGreen = fromGreen + (toGreen - fromGreen) * step / width;
         tintBlue = fromBlue + (toBlue - fromBlue) * step / width;
         if((flags & 8) != 0) {
            ++step;
         } else {
            --step;
         }

         // XOR of a value with itself is zero, so a negative channel is clamped to 0.
         if(tintRed < 0) {
            tintRed ^= tintRed;
         }

         if(tintGreen < 0) {
            tintGreen ^= tintGreen;
         }

         if(tintBlue < 0) {
            tintBlue ^= tintBlue;
         }

         g.setColor(tintRed, tintGreen, tintBlue);
         g.fillRect(px, y, 1, height);
      }
   }

   /**
    * Integer percentage, truncated, e.g. value 200 and percent 15 give 30.
    */
   public static int percentOf(int value, int percent) {
      return value * percent / 100;
   }

   /**
    * Stores the rectangle as left, top, right, bottom, e.g. x 10, y 20, size 5 by 5 gives 10, 20,
    * 15, 25.
    */
   public static final void setRect(int[] rect, int x, int y, int width, int height) {
      rect[0] = x;
      rect[2] = x + width;
      rect[1] = y;
      rect[3] = y + height;
   }

   /**
    * Edges count as inside, so with 10, 20, 15, 25 the point (15, 25) is contained.
    */
   public static final boolean containsPoint(int[] rect, int x, int y) {
      if(x < rect[0]) {
         return false;
      } else if(x > rect[2]) {
         return false;
      } else if(y < rect[1]) {
         return false;
      } else if(y > rect[3]) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Grows every side by margin before testing, so a positive margin widens the hit area.
    */
   public static final boolean containsPointMargin(int[] rect, int margin, int x, int y) {
      if(x < rect[0] - margin) {
         return false;
      } else if(x > rect[2] + margin) {
         return false;
      } else if(y < rect[1] - margin) {
         return false;
      } else if(y > rect[3] + margin) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Reads four ints starting at offset from an array packing several rectangles, e.g. offset 4
    * tests the second one.
    */
   public static final boolean containsPointOffset(int[] rects, int offset, int x, int y) {
      return x >= rects[offset + 0] && x <= rects[offset + 2] && y >= rects[offset + 1] && y <= rects[offset + 3];
   }

   public static final int rectWidth(int[] rect) {
      return rect[2] - rect[0];
   }

   public static final int rectHeight(int[] rect) {
      return rect[3] - rect[1];
   }

   // fixed-point multiply with 10 fractional bits
   public static final int fixedMultiply(int a, int b) {
      // The product is formed in a long so large operands do not overflow before the shift, e.g.
      // 1536 times 2048 (1.5 and 2.0) gives 3072, which is 3.0.
      return (int)(((long)a * (long)b) >> 10);
   }

   /**
    * Stores data under the app name plus name; failures are silently dropped.
    */
   public static void saveRecord(String name, ByteArrayOutputStream data) {
      recordStore = null;

      try {
         recordStore = RecordStore.openRecordStore(XMASShooter.getAppName() + name, true);
         if(recordStore.getNumRecords() > 0) {
            // Deletes the newest record (the last id handed out) so the new bytes take its place.
            recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
         }

         byte[] bytes = data.toByteArray();
         recordStore.addRecord(bytes, 0, bytes.length);
         recordStore.closeRecordStore();
         recordStore = null;
      } catch (Exception e) {
         return;
      } finally {
         // Runs after errors too, so the store is not left open.
         closeStore();
      }

   }

   /**
    * Returns the newest record as a stream, or null if the store is empty or fails; on success the
    * store stays open in recordStore until closeStore.
    */
   public static DataInputStream loadRecord(String name) {
      try {
         recordStore = RecordStore.openRecordStore(XMASShooter.getAppName() + name, true);
         if(recordStore != null && recordStore.getNumRecords() > 0) {
            byte[] record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
            return new DataInputStream(new ByteArrayInputStream(record));
         }

         recordStore.closeRecordStore();
         recordStore = null;
         return null;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Can be called whether or not a store is open.
    */
   public static void closeStore() {
      try {
         if(recordStore != null) {
            recordStore.closeRecordStore();
         }

         recordStore = null;
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Bubble sort in place, largest first, e.g. 3, 9, 5 becomes 9, 3, 5 then 9, 5, 3 after the
    * first pass.
    */
   public static void sortDescending(int[] values) {
      int limit = values.length;

      for(int pass = 0; pass < values.length - 1; ++pass) {
         for(int j = 0; j < limit - 1; ++j) {
            if(values[j] < values[j + 1]) {
               int tmp = values[j];
               values[j] = values[j + 1];
               values[j + 1] = tmp;
            }
         }

         // Each pass sinks the smallest unsorted value to index limit - 1, so the next pass can
         // stop one place earlier.
         --limit;
      }

   }

   /**
    * Appends wrapped lines to lines and returns its total size, counting elements already there.
    * E.g. "AB CD" with 5-pixel glyphs and maxWidth 12 yields "AB " and "CD".
    */
   public static int wrapText(Vector lines, BitmapFont font, String source, int maxWidth) {
      StringBuffer unescaped = new StringBuffer();

      for(int i = 0; i < source.length(); ++i) {
         // turn the two characters "\n" into a real line break
         if(source.charAt(i) == '\\' && source.charAt(i + 1) == 'n') {
            unescaped.append("\n");
            ++i;
         } else {
            unescaped.append(source.charAt(i));
         }
      }

      String text = unescaped.toString();
      int start = 0;

      while(true) {
         int end;
         // findLineBreak returns -1 once the text is used up, which ends the loop.
         if(start < 0 || (end = findLineBreak(start, text, font, maxWidth)) < 0) {
            return lines.size();
         }

         // end lies one past the break character, so a line keeps its trailing blank.
         String line = text.substring(start, end);
         if(line.length() > 0) {
            // Char 147 keeps words together during wrapping and is shown as a plain space.
            lines.addElement(line.replace((char)147, ' '));
         }

         start = end;
      }
   }

   /**
    * Returns the index just past where the line from start should break, or -1 past the end.
    * Blanks before '!', '?' or ':' are not break points.
    */
   private static int findLineBreak(int start, String text, BitmapFont font, int maxWidth) {
      int pos = start;
      int length = text.length();
      if(start >= length) {
         return -1;
      }

      int lineStart = start;

      // start is reused as the last position where the line may be broken
      while(true) {
         if(pos < length) {
            char ch;
            // Characters above a space, and char 0x93, count as part of a word.
            if((ch = text.charAt(pos)) > ' ' || ch == '\u0093') {
               ++pos;
               continue;
            }

            if(pos < length - 1) {
               char next;
               // a blank followed by '!', '?' or ':' does not break the line
               if((next = text.charAt(pos + 1)) == '!' || next == '?' || next == ':') {
                  pos += 2;
                  continue;
               }

               if(pos > 0) {
                  text.charAt(pos - 1);
               }
            }
         }

         // Measures the whole candidate line from its first character up to pos.
         int width = font.substringWidth(text, lineStart, pos - lineStart);
         if(start == lineStart && width > maxWidth) {
            // the first word alone is too wide: cut it where it fits
            while(true) {
               --pos;
               if(font.substringWidth(text, lineStart, pos - lineStart) < maxWidth) {
                  break;
               }

               if(pos < 0) {
                  return -1;
               }

               char ch;
               if((ch = text.charAt(pos)) == '.' || ch == ',' || ch == '\u3002') {
                  --pos;
               }
            }

            start = pos;
            break;
         }

         // The line still fits, so this blank becomes the latest break point.
         if(width <= maxWidth) {
            start = pos;
         }

         // Stops at a newline, at the end of the text, or once the width is exceeded, keeping the
         // last break that fit.
         if(width > maxWidth || pos >= length || text.charAt(pos) == '\n') {
            break;
         }

         ++pos;
      }

      // Steps past the break character so the returned end includes it.
      if(start < length) {
         ++start;
      }

      return start;
   }

   /**
    * Draws each line at the x from font.centeredX; with g null it only measures. Returns the y
    * just below the last line.
    */
   public static int drawLines(Graphics g, Vector lines, BitmapFont font, int y) {
      if(lines != null && font != null) {
         for(int i = 0; i < lines.size(); ++i) {
            String line = (String)lines.elementAt(i);
            if(g != null) {
               font.drawString(g, line, font.centeredX(line), y);
            }

            y += font.getHeight();
         }
      }

      return y;
   }

   public static int drawLinesCentered(Graphics g, Vector lines, BitmapFont font, int y, int x, int width) {
      if(lines != null && font != null) {
         for(int i = 0; i < lines.size(); ++i) {
            String line = (String)lines.elementAt(i);
            // Centres inside the box: subtraction binds before the shift, e.g. width 100 and a
            // 40-pixel line give x + 30.
            int lineX = x + (width - font.stringWidth(line) >> 1);
            if(g != null) {
               font.drawString(g, line, lineX, y);
            }

            y += font.getHeight();
         }
      }

      return y;
   }

   static {
      // Ready before any static method runs, so seedRandom can be the first call.
      random = new Random();
   }
}
