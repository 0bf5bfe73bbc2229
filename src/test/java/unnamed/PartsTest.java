package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The drawing parts the screens are built from: gradients, image widgets and the path line.
 */
public class PartsTest {

    @BeforeClass
    public static void started() throws Exception {
        Game.boot();
    }

    @Test
    public void gradientColumnsSpanTheWidth() {
        Image strip = Image.createImage(40, 10);
        GameUtils.drawGradient(strip.getGraphics(), 0, 0, 40, 10, 0x000000, 0xffffff, 100, 32);
        int[] pixel = new int[1];
        // Reads the single pixel at x 39, the last of the 40 columns, halfway down the strip.
        strip.getRGB(pixel, 0, 1, 39, 5, 1, 1);
        // 255 * 39 / 40 in each channel.
        assertEquals(0xf8f8f8, pixel[0] & 0xffffff);
    }

    @Test
    public void aWidgetWithAHiddenImageButNoPressedOneTakesTheLargerSize() {
        // The -1 stands where a pressed image would go, so the width comes from the larger of
        // images 51 and 52.
        Widget widget = new Widget(0, 0, 51, -1, 52, 1);
        assertEquals(Math.max(ResourceManager.getWidth(51), ResourceManager.getWidth(52)), widget.getWidth());
    }

    @Test
    public void lineDrawerStoresALaterLineWhole() {
        LineDrawer drawer = new LineDrawer();
        int[] x = new int[40];
        int[] y = new int[40];
        drawer.plotLine(false, x, y, 0, 0, 20, 10);
        // The first line stored 21 points; the second one follows them to its end point.
        drawer.plotLine(false, x, y, 1, 1, 3, 2);
        // The second line's three points follow the first line's 21 at indices 21 to 23, so its
        // end point lands at 23.
        assertEquals(3, x[23]);
        assertEquals(2, y[23]);
    }
}
