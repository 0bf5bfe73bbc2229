package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the MIDlet reads at start: the key table with k.txt, the strings and the fonts.
 */
public class LoadersTest {

    /**
     * Boots once; later boots in this JVM return at once.
     */
    @BeforeClass
    public static void started() throws Exception {
        Game.boot();
    }

    @Test
    public void keyTableMapsThePhoneKeys() {
        assertEquals(4, ScreenController.keyToBitmask(Game.LEFT));
        assertEquals(8, ScreenController.keyToBitmask(Game.RIGHT));
        assertEquals(1, ScreenController.keyToBitmask(Game.UP));
        assertEquals(2, ScreenController.keyToBitmask(Game.DOWN));
        assertEquals(16, ScreenController.keyToBitmask(Game.FIRE));
        // The digit 5 gives the same bit as FIRE.
        assertEquals(16, ScreenController.keyToBitmask('5'));
        assertEquals(64, ScreenController.keyToBitmask(Game.SOFT1));
        assertEquals(128, ScreenController.keyToBitmask(Game.SOFT2));
        assertEquals(512, ScreenController.keyToBitmask(Game.BACK));
        // No key held is no key, not back.
        assertEquals(0, ScreenController.keyToBitmask(0));
    }

    @Test
    public void stringsLoadByIdAndUnknownIdsAreEmpty() {
        assertEquals("PLAY", ResourceManager.getString(11));
        // Ids past the table, and negative ids, give an empty string rather than throwing.
        assertEquals("", ResourceManager.getString(151));
        assertEquals("", ResourceManager.getString(-1));
    }

    @Test
    public void markupKeepsTheTextAfterAComment() throws Exception {
        // The comment is skipped, and the line breaks around the text are trimmed.
        MarkupNode data = MarkupNode.parse("<data encoding=\"csv\"><!-- row 1 -->\n1,2\n</data>");
        assertEquals("1,2", data.text);
    }

    @Test
    public void fontsMeasureTheirGlyphs() {
        for (int i = 0; i < 3; i++) {
            assertNotNull(BitmapFont.get(i));
        }
        BitmapFont font = BitmapFont.get(0);
        // Advance 7 less the trim of 1 and the gap of -1; the space is 5; an unknown character
        // only the gap.
        assertEquals(14, font.stringWidth("AB"));
        assertEquals(5, font.stringWidth(" "));
        assertEquals(1, font.stringWidth("\u00e9"));
        assertEquals(12, font.getHeight());
    }
}
