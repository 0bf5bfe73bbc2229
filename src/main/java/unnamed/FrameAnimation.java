/*
 * Plays a one-shot frame animation at a random point inside a rectangle. start chooses the
 * position, the frame set and a random tick delay, update steps through the frames once per game
 * tick, and paint draws the current frame. start must run before paint, because paint reads
 * frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation { private int x;
  private int y;
  private Image[] frames;
  private int lastFrame;
  private int frameIndex;
  private int frameTick;
  private int frameHeight;
  private int frameDelay;
  public boolean isPlaying;

  public final void start(int rangeMinX, int rangeMinY, int rangeMaxW, int rangeMaxH)
  {
    this.x = GameUtils.randomRange(rangeMinX, rangeMinX + rangeMaxW);
    this.y = GameUtils.randomRange(rangeMinY, rangeMinY + rangeMaxH);
    this.frames = ImageBank.getFrames(0);
    this.lastFrame = (this.frames.length - 1);

    this.frameHeight = 0;
    for (int i = 0; i < this.frames.length; i++) if (this.frameHeight < frames[i].getHeight()) this.frameHeight = frames[i].getHeight();

    this.frameDelay = GameUtils.randomRange(2, 4);
    this.isPlaying = true;
  }

  /**
   * With frameDelay 2, frameTick climbs from 0 to 3 over three calls and the fourth call advances
   * one frame. When frameIndex reaches lastFrame, playback stops and rewinds to frame 0.
   */
  public final void update() { if (this.isPlaying) { if (this.frameTick > this.frameDelay) { this.frameTick = 0; this.frameIndex += 1; if (this.frameIndex >= this.lastFrame) { this.isPlaying = false; this.frameIndex = 0; } } else { this.frameTick += 1; } } }

  public final void paint(Graphics g) { ScreenController.drawImageSafe(g, this.frames[this.frameIndex], this.x, this.y, 0); }
}
