/*
 * Shows one short text at a time. show picks the message and its start point, primes an Animator
 * curve and sets a clock deadline, then each paint call draws the text moved by the next curve
 * value until the deadline passes. While a message is visible, further show calls are dropped. The
 * font must be set before a level message or paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays text that floats upwards and then disappears after a while.
 * Used for showing score changes and level messages.
 */
public final class FloatingText {

    private String text;
    private int textX;
    private int textY;
    private long expireTime;
    private boolean visible;
    private Animator timer;
    public BitmapFont font;


    /**
      * Show a floating text message.
      */
    public final void show(int type, int value, int multiplier, int level, GameObject position) {
        String msg;
        int offset = 30;
        // Score messages use these defaults; level messages switch to 35 and 550 ms.
        long duration = 825L;
        if (timer == null) {
            timer = new Animator();
        }
        if (visible) {
            return;
        }
        switch (type) {
            case 0:
                // For value 50, level 3 and multiplier 2 this reads "+50 x3 x2".
                msg = "+" + value + " x" + level;
                if (multiplier > 1) {
                    msg = msg + " x" + multiplier;
                }
                this.text = msg;
                textX = position.x;
                textY = position.y;
                break;
            case 1:
                msg = "+" + value;
                if (multiplier > 1) {
                    msg = msg + " x" + multiplier;
                }
                this.text = msg;
                textX = position.x;
                textY = position.y;
                break;
            case 2: 
                boolean isLevelMessage = false;
                msg = "";
                int lvl = level;
                // The ranges overlap at 11 and 12, and every block runs in turn, so the later one
                // wins: level 11 shows string 6 and level 12 shows string 7. Levels below 5 return
                // without showing anything.
                if (lvl >= 5 && lvl <= 8) {
                    msg = ResourceManager.getString(4);
                    isLevelMessage = true;
                    offset = 35;
                    duration = 550L;
                }
                if (lvl >= 9 && lvl <= 11) {
                    msg = ResourceManager.getString(5);
                    isLevelMessage = true;
                    offset = 35;
                    duration = 550L;
                }
                if (lvl >= 11 && lvl <= 12) {
                    msg = ResourceManager.getString(6);
                    isLevelMessage = true;
                    offset = 35;
                    duration = 550L;
                }
                if (lvl >= 12 && lvl <= 17) {
                    msg = ResourceManager.getString(7);
                    isLevelMessage = true;
                    offset = 35;
                    duration = 550L;
                }
                if (lvl >= 18) {
                    msg = ResourceManager.getString(8);
                    isLevelMessage = true;
                    offset = 35;
                    duration = 550L;
                }
                if (!isLevelMessage) {
                    return;
                }
                this.text = msg;
                textX = (ScreenController.getScreenWidth() - font.stringWidth(msg)) >> 1;
                textY = (ScreenController.getScreenHeight() - font.getHeight()) >> 1;
                break;
            default:
                return;
        }
        // With a target of 0 the curve starts near minus the computed offset and ends at 0, so
        // paint's textY minus that value starts lower and climbs.
        timer.prepare(0, GameUtils.percentOf(offset, ScreenController.getScreenHeight()));
        this.expireTime = System.currentTimeMillis() + duration;
        visible = true;
    }

    /**
     * Render the floating text and animate it upward.
     * Hidden once expireTime has passed.
     */
    public final void paint(Graphics g) {
        if (visible) {
            font.drawString(g, text, textX, (textY - timer.advance()) + font.getHeight() + 1);
            // This check follows the draw, so the text is painted once more on the frame that
            // passes the deadline.
            if (expireTime < System.currentTimeMillis()) {
                visible = false;
                expireTime = 0;
            }
        }
    }
}
