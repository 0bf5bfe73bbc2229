/*
 * Holds static state for two effects: an animated frame border drawn from ImageBank set 1, and
 * spark fountains drawn through Fountain layers. start activates the border for ten seconds; the
 * caller is expected to call advance to step its animation, expire to switch it off once the time
 * has passed, and render to draw it. init must run before draw, because draw reads the layers
 * array and the sprite that init fills. The tuning fields are public, so their values can be
 * changed after init.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleSystem {

    private static boolean active;
    private static int column;
    private static int step;
    private static long expiry;

    public static int sparkLimit;
    public static int layerCount;
    public static int spreadX;
    public static int spreadY;
    public static int spreadZ;
    public static int perLayer;
    public static int burstCount;

    private static Fountain[] layers;
    private static Image sprite;

    public static boolean isActive() {
        return active;
    }

    public static void reset() {
        step = 0;
        column = 0;
        active = false;
    }

    public static void deactivate() {
        active = false;
    }

    public static void start() {
        if (!isActive()) {
            if (TaskRunner.getMode() >= TaskRunner.alternateMode) {
                TaskRunner.queueSoundWithFlag(17, false);
                TaskRunner.queueSoundWithFlag(18, false);
            }
            ScreenController.vibrateBriefly();
            step = 0;
            column = 0;
            // Ten seconds from now; expire compares the clock against this value.
            expiry = System.currentTimeMillis() + 10000;
            active = true;
        }
    }

    public static void expire() {
        // Nothing happens while inactive, or while the clock has not yet passed expiry (an equal
        // time still counts as running).
        if (!isActive() || expiry >= System.currentTimeMillis()) {
            return;
        }
        expiry = 0;
        deactivate();
    }

    public static void advance() {
        if (isActive()) {
            // The column moves on once every three calls: step counts 0, 1, 2, then the column
            // increments and step resets. Once the last column is reached, the next call wraps it
            // to 0. With 4 frames, columns 0 to 2 each last three calls and column 3 lasts one.
            if (column < ImageBank.getFrameCount(1) - 1) {
                if (step < 2) {
                    step++;
                } else {
                    column++;
                    step = 0;
                }
            } else {
                column = 0;
            }
        }
    }

    public static void render(Graphics g) {
        if (!isActive()) {
            return;
        }

        // tile a row at y = 0 across the screen width
        int x = 0;
        // A do-while always draws at least one frame, even when the screen width is zero; x
        // advances by the frame height of set 1.
        do {
            ImageBank.drawFrameAt(g, 1, column, x, 0, 5);
            x += ImageBank.getFrameHeight(1);
        } while (x < ScreenController.getScreenWidth());

        // tile columns along the left and right edges down the screen height
        int y = 0;
        // Each pass draws one frame at the left edge and one at the right edge, which is placed
        // one frame width in from the screen width.
        do {
            ImageBank.drawFrame(g, 1, column, 0, y);
            ImageBank.drawFrameAt(g, 1, column, ScreenController.getScreenWidth() - ImageBank.getFrameWidth(1), y, 3);
            y += ImageBank.getFrameHeight(1);
        } while (y < ScreenController.getScreenHeight());
    }

    public static void init(Image spriteImage) {
        sprite = spriteImage;

        sparkLimit = 20;
        layerCount = 1;
        spreadX = 400;
        spreadY = 50;
        spreadZ = 200;
        perLayer = 100;
        burstCount = 3;

        // The array length is fixed here, so draw can only index safely up to the layerCount value
        // that was in effect when init ran.
        layers = new Fountain[layerCount];
        for (int i = 0; i < layerCount; i++) {
            layers[i] = new Fountain(perLayer);
        }
    }

    public static void draw(Graphics g) {
        boolean allFinished = true;
        int originX = 0;
        int originY = 0;
        int originZ = 0;

        for (int i = 0; i < layerCount; i++) {
            allFinished = allFinished && layers[i].finished;
        }

        // A new origin is picked only when every layer has finished and a random draw in 0 to
        // 2*sparkLimit falls below sparkLimit; otherwise the origin stays at 0,0,0. With the
        // defaults, x = random(0,500)+101, y = random(0,25)+13, and z is always 200+50+1 = 251.
        if (allFinished && GameUtils.randomRange(0, sparkLimit << 1) < sparkLimit) {
            originX = GameUtils.randomRange(0, (spreadX * 5) / 4) + spreadX / 4 + 1;
            originY = GameUtils.randomRange(0, (spreadY * 2) / 4) + spreadY / 4 + 1;
            originZ = (spreadZ * 4) / 4 + spreadZ / 4 + 1;
        }

        // Each of the burstCount passes restarts any finished layer at the origin and then draws
        // it, so with the default of 3 each layer is drawn three times per call.
        for (int b = 0; b < burstCount; b++) {
            for (int i = 0; i < layerCount; i++) {
                if (layers[i].finished) {
                    layers[i].start(originX, originY, originZ);
                }
                layers[i].draw(g, sprite);
            }
        }
    }
}
