package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple particle fountain effect used for celebratory animations.
 * It spawns many small particles that rise with gravity and then stop.
 */
public final class Fountain {

    private int count;
    private int originX;
    private int originY;

    private int[] offsetsX;
    private int[] offsetsY;
    private int frame;
    private int duration;

    private int gravity;

    public boolean finished = true;

    // Fixed-point shift
    private final int SHIFT = 10;

    /**
     * Constructor - sets the gravity pull
     */
    public Fountain(int gravity) {
        this.gravity = gravity;
    }

    /**
     * start - starts the fountain effect
     * spread: how much the particles spread out horizontally
     * count: how many particles to create
     * duration: how long the effect lasts in frames
     */
    public final void start(int spread, int count, int duration) {
        this.count = count;
        this.duration = duration;

        // Create arrays to store each particle's position
        offsetsX = new int[this.count];
        offsetsY = new int[this.count];

        // Random starting position in the upper part of the screen
        originX = GameUtils.randomRange(0, ScreenController.getScreenWidth() / 2) + (ScreenController.getScreenWidth() / 4);
        originY = GameUtils.randomRange(ScreenController.getScreenHeight() >> 4, ScreenController.getScreenHeight() >> 2);

        // Give each particle a random direction (left/right/up/down)
        for (int i = 0; i < this.count; i++) {
            offsetsX[i] = GameUtils.randomRange(0, spread) - (spread / 2);
            // Vertical offsets lean upward: range is -spread/8 to about 3/4 spread.
            offsetsY[i] = GameUtils.randomRange(0, spread * 7 / 8) - (spread / 8);
        }

        // Start from frame 0
        frame = 0;
        finished = false;
    }

    /**
     * draw - draws the fountain and updates particles
     * Called every frame
     */
    public final void draw(Graphics g, Image sprite) {
        // Don't draw if already done
        if (finished) {
            return;
        }

        // Check if effect is finished
        if (frame >= duration) {
            finished = true;
            return;
        }

        // Draw each particle
        for (int i = 0; i < count; i++) {
            int dx, dy, scaledFrame;

            // Move particle based on current frame
            scaledFrame = (frame << SHIFT) / 100;  // How far along the effect we are
            dx = (offsetsX[i] * scaledFrame) >> SHIFT;  // X movement
            // Y movement with gravity pull
            dy = ((offsetsY[i] * scaledFrame) >> SHIFT) - ((((gravity * scaledFrame) * scaledFrame) >> SHIFT) >> SHIFT);

            // Draw particle at new position
            ScreenController.drawImageSafe(g, sprite, originX + dx, originY - dy, 0);

            // Second half of effect - draw extra particles as they fall
            if (frame >= duration / 2) {
                for (int j = 0; j < 3; j++) {
                    // In the second half, three extra copies run at doubled time from the
                    // midpoint, giving a trail.
                    scaledFrame = (((frame - (duration / 2)) * 2 + j) << SHIFT) / 100;
                    dx = (offsetsX[i] * scaledFrame) >> SHIFT;
                    dy = ((offsetsY[i] * scaledFrame) >> SHIFT) - ((((gravity * scaledFrame) * scaledFrame) >> SHIFT) >> SHIFT);
                    ScreenController.drawImageSafe(g, sprite, originX + dx, originY - dy, 0);
                }
            }
        }
        frame++;  // Go to next frame
    }
}
