package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal loading bar drawn over a full-screen background; it paints nothing until create() has
 * set it active, and advances only through step().
 */
public final class ProgressBar {

    private int x, y, w, h, anchor;
    private int fillColor;
    private boolean useFill;
    private int borderColor;
    private boolean useBorder;
    private int gradientColor1, gradientColor2;
    private boolean asc;
    private boolean active = false;
    private int max, val;
    private Image image;

    public static ProgressBar create(int total, Image img) {
        ProgressBar pb = new ProgressBar();
        // Margin is 5% of screen width, e.g. 12 px on a 240 px wide screen; it is used both as the
        // left edge and, doubled, as the gap at the bottom and the total side inset.
        final int x = GameUtils.percentOf(5, ScreenController.getScreenWidth());
        final int extraOffset = ScreenController.isExtraLarge() ? 80 : 0;
        // On a 240x320 screen with no extra offset: y = 320 - 24 = 296, width = 240 - 24 = 216,
        // height = 4% of 320 = 12.
        final int y = ScreenController.getScreenHeight() - (x << 1) - extraOffset, width = ScreenController.getScreenWidth() - (x << 1), height = GameUtils.percentOf(4, ScreenController.getScreenHeight());
        // All positions and sizes are passed as pixels (type 0); hAnchor 4 and vAnchor 16 match
        // none of the configure cases, so the anchor stays 0 and x,y act as the top-left corner.
        pb.configure(x,              //x position
            0,        //x position type
            y,             //y position in pixels
            0,            //y position type
            4,             //h anchor
            16,                   //v anchor
            width,             //total width
            0,            //total width type
            height,             //total height
            0,            //total height type
            1,            //use fill
            0,            //fill red value
            0,            //fill green value
            0,            //fill blue value
            1,            //use border
            16,           //gradientColor1 red value
            16,           //gradientColor1 green value
            16,           //gradientColor1 blue value
            16,           //gradientColor2 red value
            245,          //gradientColor2 green value
            80,           //gradientColor2 blue value
            1,            //gradientDirection
            0);           //gradientType
        //bg image
        pb.image = img;

        // A total of zero or less leaves paint drawing only the background, since the bar is
        // skipped when max is not positive.
        pb.max = total; // max value
        pb.active = true;
        return pb;
    }

    /**
     * Type arguments choose pixels when 0 and a percentage of the screen for any other value;
     * anchor codes 0, 1 and 2 select center, left/top and right/bottom, and anything else adds no
     * bit.
     */
    private void configure(int xPos, int xPosType, int yPos,
        int yPosType, int hAnchor, int vAnchor,
        int totalWidth, int totalWidthType,
        int totalHeight, int totalHeightType,
        int useFill,
        int fillRed, int fillGreen, int fillBlue,
        int useBorder,
        int gradientColor1Red, int gradientColor1Green, int gradientColor1Blue,
        int gradientColor2Red, int gradientColor2Green, int gradientColor2Blue,
        int gradientDirection, int gradientType) {

        // Setting active here is not enough for a visible bar: paint also needs max above zero.
        active = true;

        // set x position
        switch (xPosType) {
            case 0:
                x = xPos;
                break;
            case 1:
            default:
                x = GameUtils.percentOf(xPos, ScreenController.getScreenWidth());
                break;
        }

        // set y position
        switch (yPosType) {
            case 0:
                y = yPos;
                break;
            case 1:
            default:
                y = GameUtils.percentOf(yPos, ScreenController.getScreenHeight());
                break;
        }

        // set total width
        switch (totalWidthType) {
            case 0:
                w = totalWidth;
                break;
            case 1:
            default:
                w = GameUtils.percentOf(totalWidth, ScreenController.getScreenWidth());
                break;
        }

        // set total height
        switch (totalHeightType) {
            case 0:
                h = totalHeight;
                break;
            case 1:
            default:
                h = GameUtils.percentOf(totalHeight, ScreenController.getScreenHeight());
                break;
        }

        // set anchor
        anchor = 0;
        // The anchor is rebuilt from zero so an earlier call cannot leave stale bits behind.
        switch (hAnchor) {
            case 0:
                anchor |= Graphics.HCENTER;
                break;
            case 1:
                anchor |= Graphics.LEFT;
                break;
            case 2:
                anchor |= Graphics.RIGHT;
                break;
            default:
                break;
        }

        switch (vAnchor) {
            case 0:
                anchor |= Graphics.VCENTER;
                break;
            case 1:
                anchor |= Graphics.TOP;
                break;
            case 2:
                anchor |= Graphics.BOTTOM;
                break;
            default:
                break;
        }

        // use fill or not
        this.useFill = (useFill != 0);
        // set bgColor
        fillColor = ImageUtil.rgb(fillRed, fillGreen, fillBlue);

        // use border or not
        this.useBorder = (useBorder != 0);
        // set borderColor (uses the fill components)
        borderColor = ImageUtil.rgb(fillRed, fillGreen, fillBlue);

        // The direction of increase the value
        asc = (gradientDirection == 0);

        // set gradient color 1
        gradientColor1 = ImageUtil.rgb(gradientColor1Red, gradientColor1Green, gradientColor1Blue);

        // set gradient color 2
        gradientColor2 = ImageUtil.rgb(gradientColor2Red, gradientColor2Green, gradientColor2Blue);

    }

    /**
     * The full background is repainted on every call before the bar, so the bar must be drawn
     * after it or it would be covered.
     */
    public final void paint(Graphics g) {
        if (!active) {
            return;
        }

        if (image == null) {
            GameManager.drawBackground(g);
        } else {
            ScreenController.drawImageSafe(g, image, 0, 0, 0);
        }
        // Guards the division below; with val at 30 and max at 120 the bar shows 25 percent.
        if (max > 0) {

            // Percent of progress
            int percents = val * 100 / max;

            // Refactor pos for anchor h constant
            int tmpX = x;
            // Shifts an anchored point to the rectangle's top-left corner, e.g. a centered x of
            // 120 with width 216 starts at 12.
            if ((anchor & Graphics.HCENTER) != 0) {
                tmpX = x - (w >> 1);
            } else if ((anchor & Graphics.RIGHT) != 0) {
                tmpX = x - w;
            }

            // Refactor pos for anchor v constant
            int tmpY = y;
            if ((anchor & Graphics.VCENTER) != 0) {
                tmpY = y - (h >> 1);
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                tmpY = y - h;
            }

            // Fill bg?
            if (useFill) {
                g.setColor(fillColor);
                // The bar and its border are drawn over this fill, so it has to come first.
                g.fillRect(tmpX, tmpY, w, h);
            }

            // Both directions currently use the same colors
            int color1, color2;
            if (asc) {
                color1 = gradientColor1;
                color2 = gradientColor2;
            } else {
                color1 = gradientColor1;
                color2 = gradientColor2;
            }

            // Draw progress
            GameUtils.drawGradient(g, tmpX, tmpY, w, h, color1, color2, percents, 8);

            // Paint border?
            if (useBorder) {
                g.setColor(borderColor);
                // drawRect covers w+1 by h+1 pixels, so the outline reaches one pixel past the
                // filled area on the right and bottom.
                g.drawRect(tmpX, tmpY, w, h);
            }
        }
    }

    /**
     * No upper bound is checked; once val passes max, the percentage passed to drawBar goes above
     * 100.
     */
    public final void step() {
        val++;
    }

}
