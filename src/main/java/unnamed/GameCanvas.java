/*
 * A full-screen canvas that passes painting, key presses, visibility changes and size changes to
 * ScreenController, and pointer presses, releases and drags to InputEvents.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public int screenWidth = 0;
    public int screenHeight = 0;

    public GameCanvas() {
        // Full-screen mode is set before the size is read, because it can change the reported
        // drawable area.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        ScreenController.setScreenSize(getWidth(), getHeight());
    }

    public final void paint(Graphics g) {
        ScreenController.paint(g);
    }

    public final void keyPressed(int keyCode) {
        ScreenController.pressKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        ScreenController.releaseKey(keyCode);
    }

    public final void hideNotify() {
        ScreenController.suspendIfRunning();
    }

    public final void showNotify() {
        ScreenController.restart();
    }

    /**
     * Only ScreenController gets the new size; this class leaves screenWidth and screenHeight at
     * the constructor's values.
     */
    public final void sizeChanged(int w, int h) {
        ScreenController.setScreenSize(w, h);
    }

    public final void pointerPressed(int x, int y) {
		InputEvents.pressAt(x,y);
	}

    public final void pointerReleased(int x, int y) {
        InputEvents.releaseAt(x,y);
    }

    public final void pointerDragged(int x, int y) {
        InputEvents.dragAt(x,y);
	}
}
