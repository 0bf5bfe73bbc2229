/*
 * Represents one game piece. Its byte type decides how it is drawn and classified, six neighbor
 * links point at other pieces, and an optional number is drawn over it for a set count of paints.
 * paint and paintAt draw the static look chosen by type, while setState, advanceFrame and
 * paintState run a frame animation, either from ImageBank (kind 0) or from a 4-by-1 sprite grid
 * (kind 1). Both drawing paths end by drawing the pending number, so font must be set before a
 * number is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameObject {

	/**
	 * Types -2 to 1 draw nothing, 2 to 6 are drawn from image 3, and 7 to 19 are drawn from image
	 * 27 (see drawByType).
	 */
	public byte type;

	public int originX;

	public int originY;

	public int x;

	public int y;

	private int stateKind;

	private int stateId;

	private int frame;

	/**
	 * While this is positive, each advanceFrame call decrements it instead of moving to the next
	 * frame.
	 */
	public int frameTimer;

	private int animId;

	public GameObject neighborLeft;

	public GameObject neighborRight;

	public GameObject neighborAbove;

	public GameObject neighborBelow;

	public GameObject neighborFront;

	public GameObject neighborBack;

	public boolean marked;

	public boolean hidden;

	private String text;

	private int textTimer;

	public BitmapFont font;

	/**
	 * Builds a Target that points back at source and records its origin, not its current x and y.
	 */
	public static Target snapshot(GameObject source) {
		Target target = new Target();
		target.type = source.type;
		target.target = source;
		target.x = source.originX;
		target.y = source.originY;
		return target;
	}

	/**
	 * The cell size of image 3 laid out as a 2-by-3 grid, the same layout drawIcon uses. paintAt,
	 * paintState and drawText center content within this size.
	 */
	public static final int getWidth() {
		return ScreenController.getFrameWidth(ResourceManager.getImage(3), 2);
	}

	public static final int getHeight() {
		return ScreenController.getFrameHeight(ResourceManager.getImage(3), 3);
	}

	/**
	 * Types 2 to 6 select frames 1 to 5, since the frame index is levelIndex - 1.
	 */
	private static void drawIcon(
		Graphics g,
		int levelIndex,
		int x,
		int y) {
		ScreenController.drawSpriteFrame(
			g,
			ResourceManager.getImage(3),
			2,
			3,
			levelIndex - 1,
			x,
			y);
	}

	public static void drawSprite(
		Graphics g,
		int starIndex,
		int x,
		int y) {
		ScreenController.drawSpriteFrame(
			g,
			ResourceManager.getImage(27),
			1,
			20,
			starIndex,
			x,
			y);
	}

	public static int getBoosterWidth() {
		return ScreenController.getFrameWidth(ResourceManager.getImage(27), 1);
	}

	public static int getBoosterHeight() {
		return ScreenController.getFrameHeight(ResourceManager.getImage(27), 20);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * A type with no case, including the basic types -2 to 1, draws nothing. For example, type 7
	 * draws frame 18 of image 27.
	 */
	public static void drawByType(
		Graphics g,
		byte staticProgram,
		int x,
		int y) {
		switch (staticProgram) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			drawIcon(g, staticProgram, x, y);
			break;
		case 7:
			drawSprite(g, 18, x, y);
			break;
		case 8:
			drawSprite(g, 14, x, y);
			break;
		case 9:
			drawSprite(g, 16, x, y);
			break;
		case 10:
			drawSprite(g, 17, x, y);
			break;
		case 11:
			drawSprite(g, 15, x, y);
			break;
		case 12:
			drawSprite(g, 2, x, y);
			break;
		case 13:
			drawSprite(g, 1, x, y);
			break;
		case 14:
			drawSprite(g, 4, x, y);
			break;
		case 15:
			drawSprite(g, 3, x, y);
			break;
		case 16:
			drawSprite(g, 0, x, y);
			break;
		case 17:
			drawSprite(g, 5, x, y);
			break;
		case 18:
			drawSprite(g, 13, x, y);
			break;
		case 19:
			drawSprite(g, 6, x, y);
			break;
		}
	}

	public final void paintAt(
		Graphics g,
		int x,
		int y) {
		byte type = this.type;
		if (isSolidType(type)) {
			// The image 27 frame is centered on the cell by subtracting half the size difference.
			// The shift applies after the subtraction, so widths of 40 and 30 move x left by 5.
			x -= getBoosterWidth() - getWidth() >> 1;
			y -= getBoosterHeight() - getHeight() >> 1;
			// Types 18 and 19 are also lifted by 8 percent of the booster height.
			if (type == 19 || type == 18)
				y -= GameUtils.percentOf(8, getBoosterHeight());
		}

		drawByType(g, type, x, y);
		drawText(g);
	}

	public final void paint(Graphics g) {
		paintAt(g, x, y);
	}

	private static final int getAnimColumns() {
		return 4;
	}

	private static final int getAnimRows() {
		return 1;
	}

	/**
	 * Kind 0 centers the current ImageBank frame on the cell, and kind 1 centers frame number
	 * frame of sprite animId in a 4-by-1 grid. Any other kind draws only the text.
	 */
	public final void paintState(Graphics g) {
		switch (stateKind) {
		case 0:
			Image frameImage = ImageBank.getFrame(stateId, frame);
			int frameX = x - (frameImage.getWidth() - getWidth() >> 1);
			int frameY = y - (frameImage.getHeight() - getHeight() >> 1);
			ImageBank.drawFrame(g, stateId, frame, frameX, frameY);
			break;
		case 1:
			frameX = x - (
					ScreenController.getFrameWidthById(animId, getAnimColumns())
					- getWidth() >> 1);
			frameY = y - (
					ScreenController.getFrameHeightById(animId, getAnimRows())
					- getHeight() >> 1);
			ScreenController.drawSpriteById(
				g,
				animId,
				getAnimColumns(),
				getAnimRows(),
				frame,
				frameX,
				frameY);
			break;
		}
		drawText(g);
	}

	/**
	 * Restarts the animation at frame 0 with no delay. For kind 1, ids 1 to 6 choose animId, and
	 * any other id keeps the previous animId.
	 */
	public final void setState(
		int newState,
		int animKind) {
		stateKind = animKind;
		stateId = newState;

		frame = 0;
		frameTimer = 0;

		switch (stateKind) {
		case 0:
			break;
		case 1:
			switch (stateId) {
			case 1:
				animId = 12;
				break;
			case 2:
				animId = 11;
				break;
			case 3:
				animId = 10;
				break;
			case 4:
				animId = 14;
				break;
			case 5:
				animId = 13;
				break;
			case 6:
				animId = 15;
				break;
			}
			break;
		}
	}

	/**
	 * The frame advances only while it is below getFrameLimit() - 1, so the last frame is held. A
	 * limit of 0 (an unknown kind, or a kind-1 id outside 1 to 6) counts as finished at frame 0.
	 */
	public final int advanceFrame() {
		if (frameTimer > 0)
			frameTimer--;
		else if (!isAnimFinished())
			frame++;
		return frame;
	}

	public final boolean isAnimFinished() {
		if (frame >= getFrameLimit() - 1)
			return true;
		return false;
	}

	private int getFrameLimit() {
		int frameLimit = 0;

		switch (stateKind) {
		case 0:
			frameLimit = ImageBank.getFrameCount(stateId);
			break;
		case 1:
			switch (stateId) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				frameLimit = ScreenController.product(
					getAnimColumns(),
					getAnimRows());
				break;
			}
			break;
		}

		return frameLimit;
	}

	/**
	 * Clears only the links and the removal mark; type, position and animation state are kept.
	 */
	public final void reset() {
		neighborBack = null;
		neighborFront = null;
		neighborBelow = null;
		neighborAbove = null;
		neighborRight = null;
		neighborLeft = null;
		marked = false;
	}

	public final void markForRemoval() {
		marked = true;
	}

	public final boolean hasNeighborLeft() {
		// A neighbor of type 0 counts as absent, the same as a null link.
		return neighborLeft != null && neighborLeft.type != 0;
	}

	public final boolean hasNeighborAbove() {
		return neighborAbove != null && neighborAbove.type != 0;
	}

	public final boolean hasNeighborFront() {
		return neighborFront != null && neighborFront.type != 0;
	}

	public final boolean hasNeighborRight() {
		return neighborRight != null && neighborRight.type != 0;
	}

	public final boolean hasNeighborBelow() {
		return neighborBelow != null && neighborBelow.type != 0;
	}

	public final boolean hasNeighborBack() {
		return neighborBack != null && neighborBack.type != 0;
	}

	public final boolean isPowerUp() {
		switch (type) {
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			return true;
		default:
			return false;
		}
	}

	/**
	 * These are exactly the types that drawByType draws through drawSprite, and the ones paintAt
	 * recenters.
	 */
	public static boolean isSolidType(byte type) {
		switch (type) {
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			return true;
		}
		return false;
	}

	public final boolean isShooterType() {
		switch (type) {
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			return true;
		default:
			return false;
		}
	}

	public final boolean isKeyType() {
		if (type == 18)
			return true;
		else
			return false;
	}

	public final boolean isBombType() {
		if (type == 17)
			return true;
		else
			return false;
	}

	public final boolean isPlayerType() {
		if (type == 19)
			return true;
		else
			return false;
	}

	public final boolean isFloorType() {
		switch (type) {
		case -2:
		case -1:
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}

	public static final boolean isBasicType(byte type) {
		switch (type) {
		case -2:
		case -1:
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Maps the power-up types 12 to 16 onto the icon types 2 to 6; every other type is returned
	 * unchanged.
	 */
	public static byte toSpriteId(byte type) {
		switch (type) {
		case 12:
			return 2;
		case 13:
			return 3;
		case 14:
			return 4;
		case 15:
			return 5;
		case 16:
			return 6;
		default:
			return type;
		}
	}

	public static String intToString(int l) {
		return l + "";
	}

	/**
	 * The number is drawn for the next time paints of this object, until drawText has used up
	 * textTimer.
	 */
	public final void setText(
		int text,
		int time) {
		this.text = intToString(text);
		textTimer = time;
	}

	/**
	 * Centers the text in the cell and uses up one tick of textTimer per call.
	 */
	private void drawText(Graphics g) {
		if (textTimer > 0) {
			int textX = x + (getWidth() - font.stringWidth(
				text) >> 1);
			int textY = y + (getHeight() - font.getHeight() >> 1);
			font.drawString(g, text, textX, textY);
			textTimer--;
		}
	}
}
