/*
 * Turns pointer events into game input. pressAt, dragAt and releaseAt forward each event to the
 * menu and the recorder and keep it as the pending event. dispatchCurrentEvent later consumes that
 * event and hit-tests it against the areas table, which ScreenController.paint clears each frame.
 * Press and drag track a held point in pressedX and pressedY, and a release over a button or
 * action area becomes a queued key code.
 */
package unnamed;

/**
 * areas holds up to 20 entries of 5 ints each; areaCount counts entries, not ints.
 */
public final class InputEvents { private static int pointerX; private static int pointerY; private static int eventType; private static int eventX; private static int eventY; private static int areaCount; private static int[] areas = new int[100];

  private static boolean pressedFlag;
  private static boolean releasedFlag;
  private static int pressedX;
  private static int pressedY;
  private static int pressedIndex;

  static
  {
    pressedX = -1;
    pressedY = -1;
    pressedIndex = -1;
  }

  public static final void pressAt(int x, int y) { MenuScreen.handlePointer(1, x, y); PointerRecorder.record(1, x, y); eventType = 1; recordEvent(x, y); }

  public static final void releaseAt(int x, int y) { MenuScreen.handlePointer(3, x, y); PointerRecorder.record(3, x, y); eventType = 3; recordEvent(x, y); }

  public static final void dragAt(int x, int y) { MenuScreen.handlePointer(2, x, y); PointerRecorder.record(2, x, y); eventType = 2; recordEvent(x, y); }

  private static final void recordEvent(int x, int y) { eventX = x; eventY = y; }

  /**
   * Reading a press arms the release flag, and reading a release arms the press flag and clears
   * the event. So a release is reported once, while a press or drag stays pending until replaced.
   */
  public static final int consumeEventType() { int type = eventType;
    if (type == 1) releasedFlag = true;
    if (type == 3) { pressedFlag = true; clearEventType(); }
    return type; }

  public static final void clearEventType() { eventType = 0; }

  public static boolean consumeReleaseFlag() { boolean flag = releasedFlag; releasedFlag = false; return flag; }

  public static boolean consumePressFlag() { boolean result = pressedFlag; clearPressFlag(); return result; }

  public static void clearPressFlag() { pressedFlag = false; }

  private static int getEventX() { return eventX; }

  public static final int getEventY() { return eventY; }

  public static final void dispatchCurrentEvent()
  {
    int eventType = consumeEventType();
    dispatchEvent(eventType);
  }

  public static void resetEventState()
  {
    pressedIndex = -1;
    pressedY = -1;
    pressedX = -1;
    clearAreas();
    clearEventType();
  }

  // Event types: 1 = press, 2 = drag, 3 = release
  private static void dispatchEvent(int eventType) { pointerX = getEventX();
    pointerY = getEventY();
    int areaIndex;
    int buttonId;
    int keyCode;
    int actionId;
    switch (eventType)
    {
      case 0:
        pointerY = -1;
        pointerX = -1;
        return;
      case 1:
        if (GameManager.getState() == 5) PointerRecorder.recordAt(pointerX, pointerY, eventType);
        findArea(pointerX, pointerY, 33554432);
        // A press over an area of type 134217728 starts tracking only when nothing is tracked yet,
        // so a second press keeps the first anchor.
        if (((areaIndex = findArea(pointerX, pointerY, 134217728)) >= 0) && (pressedX == -1) && (pressedY == -1))
        {
          pressedX = pointerX;
          pressedY = pointerY;
          pressedIndex = areaIndex;
          return;
        }
        break;
      case 2:
        if (GameManager.getState() == 5) PointerRecorder.recordAt(pointerX, pointerY, eventType);
        findArea(pointerX, pointerY, 33554432);
        // Dragging inside such an area updates the tracked point only when it actually moved.
        if (((areaIndex = findArea(pointerX, pointerY, 134217728)) >= 0) && ((pointerY != pressedY) || (pointerX != pressedX)))
        {
          if (pointerY != pressedY) pressedY = pointerY;
          if (pointerX != pressedX) pressedX = pointerX;
          return;
        }
        break;
      case 3:
        if (GameManager.getState() == 5) PointerRecorder.recordAt(pointerX, pointerY, eventType);
        // Release hits are tried in order. A 16777216 area maps values 1, 2 and 3 to key-table
        // slots 16, 19 and 17 and queues that code. A 33554432 area swallows the release. A
        // 67108864 area queues its own value as the key code. Otherwise a release over a 134217728
        // area ends tracking.
        if ((buttonId = findArea(pointerX, pointerY, 16777216)) > 0) { switch (buttonId) {
          case 1:
            keyCode = ScreenController.getKeyCode(16);
            break;
          case 2:
            keyCode = ScreenController.getKeyCode(19);
            break;
          case 3:
            keyCode = ScreenController.getKeyCode(17);
            break;
          default:
            keyCode = 0;
          }

          ScreenController.dispatchInput(keyCode);
          return;
        }
        if ((areaIndex = findArea(pointerX, pointerY, 33554432)) >= 0) {
          return;
        }
        if ((actionId = findArea(pointerX, pointerY, 67108864)) > 0) {
          ScreenController.dispatchInput(actionId);
          return;
        }
        if (((areaIndex = findArea(pointerX, pointerY, 134217728)) >= 0) && (pressedX != -1) && (pressedY != -1))
        {
          pressedIndex = -1;
          pressedY = -1;
          pressedX = -1;
        }
        break;
    }
  }

  public static final void clearAreas() { areaCount = 0; }

  private static final int findArea(int x, int y, int mask) { return findAreaIn(x, y, mask, null); }

  // Each entry in areas takes 5 ints: four bounds values and a type|value word
  private static final int findAreaIn(int x, int y, int mask, int[] bounds) { int i = -1;
    int j = 0;
    int k = 0;
    for (int l = 0; l < areaCount; l++) { if (GameUtils.containsPointOffset(areas, j, x, y)) {
        k = areas[(j + 4)];
        if ((mask == 0) || ((k & 0xFF000000) == mask)) { i = k & 0xFFFFFF; if (bounds != null) { bounds[0] = areas[(j + 0)]; bounds[1] = areas[(j + 1)]; bounds[2] = areas[(j + 2)]; bounds[3] = areas[(j + 3)]; } }
        break;
      }
      j += 5;
    }
    return i;
  }
}
