/*
 * Builds a button or label whose content is one of three kinds, chosen by the constructor: up to
 * three images by id (mode 2), a sprite sheet (mode 1), or a vertical stack of DrawableRows (mode
 * 3), with optional wrapped text and an icon drawn on top. Each constructor runs resetState and
 * then one init method, which sizes the widget and fills bounds; passing x = -2 or y = -3 centers
 * it on the screen. handlePointer sets frameState (0 idle, 1 pressed, 2 inactive), and paint uses
 * that state to choose an image or frame, or to apply a bounce offset. A release inside the bounds
 * sets selected, and activate later starts the widget's action sequence. A static palette supplies
 * the pulsing highlight colour shared by all widgets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Widget {
    private int mode;
    /**
     * Written through GameUtils.setRect and read through rectWidth and rectHeight; index 0 is x
     * and index 1 is y.
     */
    private int[] bounds = new int[4];
    /**
     * 0 means idle, 1 pressed and 2 inactive. Set by setActive and handlePointer; paint uses it as
     * the image or frame index.
     */
    private int frameState;
    public int actionId;
    private Vector lines;
    public boolean visible;
    public boolean hasContent;
    public boolean selected;
    public boolean mirrored;
    private BitmapFont font;
    private Image[] images;
    private int[] frameIds;
    private static int instanceCount = 0;
    private static int highlightColor = 0;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private int highlightImage;
    public ActionCallback listener;
    public Widget parent;
    public boolean touchable;
    private DrawableRow[] children;
    public int inset;
    private int textX;
    private int textY;
    private Sprite frame;
    private int iconId = -1;
    private int iconAlign;
    private int padX;
    private int padY;
    private int callbackA;
    private int callbackB;
    private int callbackC;
    private int[] offsets;
    private Animator ticker;
    private BitmapFont altFont;
    private static int[] palette;
    private static int paletteIndex;
    private static boolean paletteReverse;
    public boolean pressed;
    public Widget upNeighbor;
    public Widget downNeighbor;
    public Widget leftNeighbor;
    public Widget rightNeighbor;

    /**
     * Frame ids of 0 are treated as absent, the same as -1.
     */
    public Widget(int x, int y, int frameA, int frameB, int frameC, int actionId) {
        setup(x, y, frameA, frameB, frameC);
        this.actionId = actionId;
    }

    public Widget(int x, int y, int frameA, int frameB, int frameC, int actionId, BitmapFont font, String text) {
        setup(x, y, frameA, frameB, frameC);
        this.actionId = actionId;
        this.font = font;
        // setText wraps at 95 percent of the widget width, so it must follow setup, which fills
        // bounds.
        setText(text);
    }

    /**
     * The rows are painted over the sprite and centered inside the size the sprite gives the
     * widget.
     */
    public Widget(DrawableRow[] rows, int x, int y, Sprite sprite, int actionId) {
        children = rows;
        setupFrame(x, y, sprite);
        this.actionId = actionId;
    }

    public Widget(int x, int y, DrawableRow[] rows, int actionId) {
        children = rows;
        setupChildren(x, y, rows);
        this.actionId = actionId;
    }

    public Widget(int x, int y, Sprite sprite, int actionId) {
        setupFrame(x, y, sprite);
        this.actionId = actionId;
    }

    public Widget(int x, int y, Sprite sprite, int actionId, BitmapFont font, int textId) {
        setupFrame(x, y, sprite);
        this.actionId = actionId;
        this.font = font;
        // The label text is looked up by id through ResourceManager.getString.
        setText(ResourceManager.getString(textId));
    }

    public Widget(int x, int y, Sprite sprite, int actionId, BitmapFont font, String text) {
        setupFrame(x, y, sprite);
        this.actionId = actionId;
        this.font = font;
        setText(text);
    }

    public Widget(int x, int y, Sprite sprite) {
        setupFrame(x, y, sprite);
    }

    // sets label offset relative to widget position
    private void setTextOffset(int x, int y) {
        this.textX = x;
        this.textY = y;
    }

    /**
     * In mode 1 this returns the sprite's frameIndex whatever the index; in mode 2 it returns a
     * stored image id. Any other mode gives -1.
     */
    public final int getFrameId(int index) {
        switch (mode) {
            case 1:
                return frame.frameIndex;
            case 2:
                return this.frameIds[index];
            default:
                return -1;
        }
    }

    public final void setFrame(Sprite sprite) {
        // This passes the current x and y, so the position stays put while the size and content
        // change to the new sprite.
        initFrame(getX(), getY(), sprite);
    }

    /**
     * Only the patterns A, A+B, A+C and A+B+C load images; A+C shows A when pressed. Any other mix
     * leaves images unset, and the size loop then fails on it.
     */
    private void initImages(int x, int y, int frameA, int frameB, int frameC) {
        // mode stays 0 unless the init completes, so an empty widget is left in mode 0.
        mode = 0;

        // normalize 0 → -1
        if (frameA == 0) frameA = -1;
        if (frameB == 0) frameB = -1;
        if (frameC == 0) frameC = -1;

        // store frame ids
        frameIds = new int[3];
        frameIds[0] = frameA;
        frameIds[1] = frameB;
        frameIds[2] = frameC;

        // —— load images based on provided ids ——
        if (frameA != -1 && frameC != -1) {
            images = new Image[3];
            images[0] = ResourceManager.getImage(frameA);
            images[1] = ResourceManager.getImage(frameB != -1 ? frameB : frameA);
            images[2] = ResourceManager.getImage(frameC);
        }
        if (frameA != -1 && frameB != -1 && frameC == -1) {
            images = new Image[2];
            images[0] = ResourceManager.getImage(frameA);
            images[1] = ResourceManager.getImage(frameB);
        }
        if (frameA != -1 && frameB == -1 && frameC == -1) {
            images = new Image[1];
            images[0] = ResourceManager.getImage(frameA);
        }
        // With no ids at all, hasContent is false and bounds are left unset, so paint and
        // handlePointer do nothing.
        if (frameA == -1 && frameB == -1 && frameC == -1) {
            hasContent = false;
            return;
        }

        hasContent = true;
        height = 0;
        width = 0;

        if (frameA != -1 || frameB != -1 || frameC != -1) {
            // The widget takes the largest width and the largest height over all loaded images;
            // images of 40x20 and 36x24 give 40x24.
            for (int i = 0; i < images.length; i++) {
                if (images[i].getWidth() > width) {
                    width = images[i].getWidth();
                }
                if (images[i].getHeight() > height) {
                    height = images[i].getHeight();
                }
            }
        }

        // center if requested
        if (x == -2) {
            // The shift binds looser than the minus: on a 240-pixel screen with width 40, x =
            // (240-40)>>1 = 100.
            x = ScreenController.getScreenWidth() - width >> 1;
        }
        if (y == -3) {
            y = ScreenController.getScreenHeight() - height >> 1;
        }
        GameUtils.setRect(bounds, x, y, width, height);

        // Only a single image gets a bounce offset; with several images a press is shown by
        // switching images.
        if (frameA != -1 && frameB == -1 && frameC == -1)
            computeBounce(width, height);

        mode = 2;
    }


    private void initFrame(int x, int y, Sprite sprite) {
        mode = 0;
        boolean valid = true;
        // A missing sprite or sprite image marks the widget as having no content and leaves mode
        // at 0.
        if (sprite == null || sprite.image == null) {
            valid = false;
        }
        hasContent = valid;
        if (!valid) {
            return;
        }

        frame = sprite;
        width = ScreenController.getFrameWidth(sprite.image, sprite.columns);
        height = ScreenController.getFrameHeight(sprite.image, sprite.rows);

        if (x == -2) {
            x = ScreenController.getScreenWidth() - width >> 1;
        }
        if (y == -3) {
            y = ScreenController.getScreenHeight() - height >> 1;
        }
        GameUtils.setRect(bounds, x, y, width, height);

        // A sprite with fewer than two frames has no pressed frame, so the press is shown by the
        // bounce offset instead.
        if (sprite.frameCount < 2) {
            computeBounce(width, height);
        }
        mode = 1;
    }

    private void initChildren(int x, int y, DrawableRow[] rows) {
        mode = 0;
        boolean valid = true;
        if (rows == null || rows.length < 1) {
            valid = false;
        }
        hasContent = valid;
        if (!valid) {
            return;
        }

        children = rows;
        width = 0;
        height = 0;

        // Rows stack vertically, so width is the widest row.
        for (int i = 0; i < children.length; i++) {
            // Heights add up and the width is the widest row: rows of 80x10 and 60x14 give 80x24.
            height += children[i].maxHeight;
            if (children[i].totalWidth > width) width = children[i].totalWidth;
        }

        if (x == -2) {
            x = ScreenController.getScreenWidth() - width >> 1;
        }
        if (y == -3) {
            y = ScreenController.getScreenHeight() - height >> 1;
        }
        GameUtils.setRect(bounds, x, y, width, height);
        computeBounce(width, height);
        mode = 3;
    }

    /**
     * Both offsets take GameUtils.percentOf(1, larger side), so a press shifts the content
     * diagonally by the same amount in x and y.
     */
    private void computeBounce(int w, int h) {
        int maxSize = (w > h) ? w : h;
        offsetX = GameUtils.percentOf(1, maxSize);
        offsetY = GameUtils.percentOf(1, maxSize);
    }

    public final void setCallbackArgs(int a, int b, int c) {
        callbackA = a;
        callbackB = b;
        callbackC = c;
    }

    /**
     * This runs before every init. listener is still null during construction, so
     * setSelected(false) here only clears the flag. actionId is set to -1 here and later
     * overwritten by the constructors that take one.
     */
    private void resetState() {
        actionId = -1;
        offsetX = offsetY = 0;
        highlightImage = -1;
        setTextOffset(0, 0);

        // Touch highlighting is turned off when the task mode is alternateMode or above.
        if (TaskRunner.getMode() >= TaskRunner.alternateMode) {
            touchable = false;
        } else {
            touchable = true;
        }

        instanceCount++;
        if (palette == null) {
            initPalette();
        }

        upNeighbor = downNeighbor = leftNeighbor = rightNeighbor = null;
        pressed = false;
        setActive(true);

        parent = null;
        inset = 0;
        mirrored = false;
        frameState = 0;
        setSelected(false);
        // This is the default font; the text constructors replace it before calling setText.
        font = BitmapFont.get(2);
    }

    private void setup(int x, int y, int frameA, int frameB, int frameC) {
        resetState();
        initImages(x, y, frameA, frameB, frameC);
    }

    private void setupFrame(int x, int y, Sprite sprite) {
        resetState();
        initFrame(x, y, sprite);
    }

    private void setupChildren(int x, int y, DrawableRow[] rows) {
        resetState();
        initChildren(x, y, rows);
    }

    public final int getX() {
        return bounds[0];
    }

    public final int getY() {
        return bounds[1];
    }

    public final int getWidth() {
        return GameUtils.rectWidth(bounds);
    }

    public final int getHeight() {
        return GameUtils.rectHeight(bounds);
    }

    private void setText(String text) {
        lines = new Vector();
        // Lines are wrapped to 95 percent of the current bounds width, using the font set at that
        // moment.
        GameUtils.wrapText(lines, font, text, GameUtils.percentOf(95, getWidth()));
    }

    public final void setPosition(int x, int y) {
        // Centering uses the width and height fields from init, while the rect keeps its stored
        // size.
        if (x == -2) {
            x = ScreenController.getScreenWidth() - width >> 1;
        }
        if (y == -3) {
            y = ScreenController.getScreenHeight() - height >> 1;
        }
        GameUtils.setRect(bounds, x, y, GameUtils.rectWidth(bounds), GameUtils.rectHeight(bounds));
    }

    public final void setActive(boolean active) {
        visible = active;
        // Deactivating selects frame or image index 2 in paint.
        frameState = active ? 0 : 2;
    }

    private void drawHighlight(Graphics g, int x, int y) {
        // The outline is drawn only when the widget is touch-enabled, visible and pressed; a
        // highlight image, when one is set, replaces the rectangles.
        if (!touchable || !visible || !pressed) {
            return;
        }

        int w = width;
        int h = height;
        if (highlightImage != -1) {
            ScreenController.drawImageId(g, highlightImage, x, y, 0);
            return;
        }

        // Two rectangles one pixel apart make a two-pixel outline in the current palette colour.
        g.setColor(highlightColor);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);
        g.drawRect(x - 2, y - 2, w + 2, h + 2);
    }

    public final void setIcon(int imageId, int align) {
        iconId = imageId;
        iconAlign = align;
    }

    public final void setPadding(int x, int y) {
        padX = x;
        padY = y;
    }

    public final void paint(Graphics g) {
        if (!hasContent) {
            return;
        }

        int offX = 0;
        int offY = 0;
        int frameIdx = 0;
        // A hidden widget uses index 2 only when a third image id was given; otherwise it uses
        // index 0.
        if (visible) {
            frameIdx = frameState;
        } else if (frameIds != null && frameIds[2] != -1 && frameIds[2] != 0) {
            frameIdx = 2;
        }

        if (frame != null) {
            if (frame.frameIndex > -1) {
                int drawX;
                int drawY;

                if (frame.frameCount <= 1) {
                    // A single-frame sprite shows the press by the bounce offset.
                    switch (frameState) {
                        case 1:
                            offX += offsetX;
                            offY += offsetY;
                            break;
                    }
                    drawX = offX + bounds[0];
                    drawY = offY + bounds[1];
                    ScreenController.drawSpriteFrame(g, frame.image, frame.columns, frame.rows, frame.frameIndex, drawX, drawY);
                } else {
                    drawX = offX + bounds[0];
                    drawY = offY + bounds[1];
                    // A multi-frame sprite steps from its base frame by the state index, going
                    // backwards when mirrored: base 3 in the pressed state draws frame 4, or frame
                    // 2 when mirrored.
                    int frameRow = mirrored ? frame.frameIndex - frameIdx : frame.frameIndex + frameIdx;
                    ScreenController.drawSpriteFrame(g, frame.image, frame.columns, frame.rows, frameRow, drawX, drawY);
                }
                drawHighlight(g, drawX, drawY);
            }
        } else if (images != null) {
            Image currentImage;
            if (images.length > 1) {
                // The index is clamped to the last image: with two images, the inactive state 2
                // shows images[1].
                if (frameIdx > images.length - 1) {
                    frameIdx = images.length - 1;
                }
                currentImage = images[frameIdx];
                if (currentImage != null) {
                    int drawX = offX + bounds[0];
                    int drawY = offY + bounds[1];
                    if (offsets == null) {
                        ScreenController.drawImageSafe(g, currentImage, drawX, drawY, 0);
                    } else {
                        ScreenController.drawImageRegion(g, currentImage, drawX, drawY, offsets[frameIdx]);
                    }
                    drawHighlight(g, drawX, drawY);
                }
            } else {
                // A single image shows the press by the bounce offset, as a single-frame sprite
                // does.
                switch (frameState) {
                    case 1:
                        offX += offsetX;
                        offY += offsetY;
                        break;
                }
                currentImage = images[0];
                if (currentImage != null) {
                    int drawX = offX + bounds[0];
                    int drawY = offY + bounds[1];
                    if (offsets == null) {
                        ScreenController.drawImageSafe(g, currentImage, drawX, drawY, 0);
                    } else {
                        ScreenController.drawImageRegion(g, currentImage, drawX, drawY, offsets[0]);
                    }
                    drawHighlight(g, drawX, drawY);
                }
            }
        }

        if (children != null) {
            // Only mode 3 adds the bounce here; in the other modes offX and offY already hold any
            // bounce added above.
            if (mode == 3) {
                switch (frameState) {
                    case 1:
                        offX += offsetX;
                        offY += offsetY;
                        break;
                }
            }

            int totalHeight = 0;
            for (int i = 0; i < children.length; i++) {
                totalHeight += children[i].maxHeight;
            }
            // The block of rows is centered vertically, less one pixel: a bounds height of 30 with
            // rows totalling 24 starts at 2. Each row is then centered horizontally by its own
            // totalWidth and shifted by the padding.
            int startY = (GameUtils.rectHeight(bounds) - totalHeight >> 1) - 1;
            for (int i = 0; i < children.length; i++) {
                DrawableRow row = children[i];
                int rowWidth = row.totalWidth;
                row.paint(g, offX + bounds[0] + (GameUtils.rectWidth(bounds) - rowWidth >> 1) + padX, offY + bounds[1] + startY + padY);
                startY += row.maxHeight;
            }
        }

        if (lines != null) {
            BitmapFont activeFont = font;
            boolean skipDraw = false;

            // While the ticker is on, the text is drawn in altFont, or hidden when there is no
            // altFont, which makes it blink.
            if (ticker != null) {
                ticker.tick();
                if (ticker.isOn()) {
                    if (altFont == null) {
                        skipDraw = true;
                    } else {
                        activeFont = altFont;
                    }
                }
            }

            if (!skipDraw && lines.size() > 0) {
                // The whole block of lines is centered vertically as one unit, and each line sits
                // one font height below the previous one.
                int textHeight = activeFont.getHeight() * lines.size();
                int yStart = 0;
                for (int i = 0; i < lines.size(); i++) {
                    String line = (String) lines.elementAt(i);
                    int textWidth = activeFont.stringWidth(line);
                    int lineX = offX + bounds[0] + (textX == 0 ? GameUtils.rectWidth(bounds) - textWidth >> 1 : textX);
                    int lineY = yStart + offY + bounds[1] + (textY == 0 ? GameUtils.rectHeight(bounds) - textHeight >> 1 : textY);
                    activeFont.drawString(g, line, lineX + padX, lineY + padY);
                    yStart += activeFont.getHeight();
                }
            }
        }

        if (iconId != -1) {
            int drawX = offX + bounds[0];
            int drawY = offY + bounds[1];
            // Align bits: 16 moves the icon up and 32 down by half its height; 8 puts it at the
            // right edge; 4 shifts it left. The horizontal shifts use half the icon width.
            if ((iconAlign & 16) == 16) {
                drawY -= ResourceManager.getHeight(iconId) >> 1;
            }
            if ((iconAlign & 32) == 32) {
                drawY += ResourceManager.getHeight(iconId) >> 1;
            }
            // The bits combine: with a bounds width of 100 and an icon of 20x10, bits 8 and 16
            // together move the icon by +90 in x and -5 in y.
            if ((iconAlign & 8) == 8) {
                drawX += GameUtils.rectWidth(bounds);
                drawX -= ResourceManager.getWidth(iconId) >> 1;
            }
            if ((iconAlign & 4) == 4) {
                drawX -= ResourceManager.getWidth(iconId) >> 1;
            }
            ScreenController.drawImageId(g, iconId, drawX, drawY, 0);
        }
    }

    public final void handlePointer(int eventType, int x, int y) {
        if (!hasContent) {
            return;
        }
        if (visible) {
            boolean hit = false;
            // A nonzero inset uses the GameUtils margin test instead of the plain bounds test.
            if (inset != 0) {
                hit = GameUtils.containsPointMargin(bounds, inset, x, y);
            } else {
                hit = GameUtils.containsPoint(bounds, x, y);
            }

            if (hit) {
                // Event 0 returns to idle, 1 and 2 show the pressed state, and 3 returns to idle
                // and selects. A pointer outside the bounds resets to idle without selecting, and
                // an invisible widget is forced to state 2.
                switch (eventType) {
                    case 0:
                        frameState = 0;
                        break;
                    case 1:
                        frameState = 1;
                        break;
                    case 2:
                        frameState = 1;
                        break;
                    case 3:
                        frameState = 0;
                        setSelected(true);
                        break;
                }
            } else {
                frameState = 0;
            }
        } else {
            frameState = 2;
        }
    }

    public final void setSelected(boolean value) {
        if (value) {
            // Selecting also queues sound 5.
            TaskRunner.queueSoundWithFlag(5, false);
        }
        selected = value;
        if (listener != null) {
            // The listener receives callbackB first, then callbackA and callbackC, plus the new
            // value.
            listener.handle(this, callbackB, callbackA, callbackC, value);
        }
    }

    /**
     * activate uses up the selection: it clears selected (telling the listener false) before
     * starting the action, so the action cannot run again until the widget is reselected.
     */
    public final void activate() {
        if (selected) {
            setSelected(false);
            if (actionId != -1) {
                GameManager.startSequence(this, actionId);
            }
        }
    }

    private static void initPalette() {
        // A 15-colour gradient between the two given RGB values, shared by all widgets.
        palette = GameUtils.gradientColors(15, 16711680, 16737894);
        paletteIndex = 0;
        paletteReverse = false;
    }

    /**
     * The index runs 0 up to 14 and back down, reversing at each end, so each end colour shows for
     * one call per sweep.
     */
    public static void pulsePalette() {
        if (palette == null) {
            initPalette();
        }
        setHighlightColor(palette[paletteIndex]);
        if (!paletteReverse) {
            paletteIndex++;
            if (paletteIndex >= palette.length - 1) {
                paletteIndex = palette.length - 1;
                paletteReverse = true;
            }
        } else {
            paletteIndex--;
            if (paletteIndex <= 0) {
                paletteIndex = 0;
                paletteReverse = false;
            }
        }
    }

    private static void setHighlightColor(int color) {
        highlightColor = color;
    }
}
