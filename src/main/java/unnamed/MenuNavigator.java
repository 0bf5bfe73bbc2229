/*
 * MenuNavigator moves focus through a Vector of widgets using one static index, shared by every
 * call, so it always refers to whichever Vector was last navigated. handleInput reads the current
 * key once and clamps the index. Bitmask 16 activates the focused widget. Bitmasks 4 and 8 follow
 * up and down neighbor links, and 1 and 2 follow left and right links, falling back to cyclic
 * movePrev or moveNext when there is no link. Each move clears every pressed flag and then select
 * marks the new focus, so one widget stays pressed. linkItems builds the up/down ring, and
 * GameManager.updateLinks runs before each directional walk. Most methods swallow exceptions, so a
 * null or wrong-typed element silently ends the operation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* -------------------------------------------------------------------------+
| Static helpers that move the focus through a Vector of widgets            |
| (up/down/left/right, activate, pointer, paint, linking).                  |
+--------------------------------------------------------------------------- */
public final class MenuNavigator {

    /** Currently selected widget index within the managed Vector. */
    private static int selected;

    /**
     * -1 is ignored, so a failed indexOf lookup leaves the previous focus unchanged; any other
     * value is stored even if it is out of range.
     */
    private static void setSelected(int v) {
        if (v != -1) selected = v;
    }

    private static int getSelected() {
        return selected;
    }

    /* --------------------------------------------------------------------- */
    /* Selection                                                            */
    /* --------------------------------------------------------------------- */

    /**
     * Selects the widget at the supplied index (clamped to the last one) and
     * sets its "pressed" flag.
     */
    public static void select(Vector widgets, int idx) {
        if (widgets == null) return;
        // For example, index 7 in a 5-element Vector becomes 4; in an empty Vector size-1 is -1,
        // so idx becomes -1 and the next check returns.
        if (idx > widgets.size() - 1) idx = widgets.size() - 1;
        // Negative indexes are rejected, not clamped to 0.
        if (idx < 0 || idx > widgets.size() - 1) return;
        setSelected(idx);
        Widget w = (Widget) widgets.elementAt(idx);
        w.pressed = true;
    }

    /* Whether the widget can take the focus. */
    private static boolean isActive(Widget w) {
        // A widget needs both flags; a visible widget without content is skipped.
        return w.visible && w.hasContent;
    }

    /* Moves forwards cyclically, skipping inactive widgets. */
    private static void moveNext(Vector widgets) {
        // The walk takes at most size steps. If no widget is active, a full cycle brings it back
        // to the starting index, so focus does not change.
        try {
            for (int i = 0; i < widgets.size(); i++) {
                // Wraps the last index, or any larger stale index, to 0; for example, selected 2
                // of 3 becomes 0.
                int next = (getSelected() >= widgets.size() - 1) ? 0 : getSelected() + 1;
                setSelected(next);
                Widget w = (Widget) widgets.elementAt(getSelected());
                if (isActive(w)) break;
            }
            // Clearing before select leaves exactly one pressed widget.
            clearFlags(widgets);
            select(widgets, getSelected());
        } catch (Exception ignored) {
        }
    }

    /* Symmetric backwards counterpart of {@link #moveNext}. */
    private static void movePrev(Vector widgets) {
        try {
            for (int i = 0; i < widgets.size(); i++) {
                // Example: selected 0 of 3 gives 3, then 2 after the decrement, wrapping to the
                // last widget.
                int prev = (getSelected() <= 0) ? widgets.size() : getSelected();
                prev -= 1;
                setSelected(prev);
                Widget w = (Widget) widgets.elementAt(getSelected());
                if (isActive(w)) break;
            }
            clearFlags(widgets);
            select(widgets, getSelected());
        } catch (Exception ignored) {
        }
    }

    /**
     * A null element throws here and is caught, so flags after it keep their old value.
     */
    private static void clearFlags(Vector widgets) {
        try {
            if (widgets != null) {
                for (int i = 0; i < widgets.size(); i++) {
                    Widget w = (Widget) widgets.elementAt(i);
                    w.pressed = false;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /* --------------------------------------------------------------------- */
    /* Pointer dispatch                                                     */
    /* --------------------------------------------------------------------- */

    /**
     * Forwards a pointer event to each active widget; the first one that
     * reports itself selected is activated and focused.
     *
     * @param widgets the widget vector
     * @param mode    pointer event code passed to the widget
     * @param x       cursor X
     * @param y       cursor Y
     */
    public static void dispatchPointer(Vector widgets, int mode, int x, int y) {
        // Only active widgets see the event. Each widget sets its own selected flag in
        // handlePointer, so the check must come after the call.
        try {
            if (widgets == null) return;
            for (int i = 0; i < widgets.size(); i++) {
                Widget w = (Widget) widgets.elementAt(i);
                if (isActive(w)) {
                    w.handlePointer(mode, x, y);
                    if (w.selected) {
                        w.activate();
                        clearFlags(widgets);
                        w.pressed = true;
                        setSelected(i);
                        // Returning here stops later widgets from receiving the event, so the
                        // first hit in Vector order wins.
                        return;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /* --------------------------------------------------------------------- */
    /* Lookup helpers                                                        */
    /* --------------------------------------------------------------------- */

    private static int indexOf(Vector widgets, Widget target) {
        try {
            if (widgets == null) return -1;
            for (int i = 0; i < widgets.size(); i++) {
                // Compares references, not equals, so an equal but distinct widget is not found.
                if (target == (Widget) widgets.elementAt(i)) return i;
            }
        } catch (Exception ignored) {
        }
        // The -1 result is ignored by setSelected, so the focus index stays put.
        return -1;
    }

    /* --------------------------------------------------------------------- */
    /* Bulk modifiers                                                       */
    /* --------------------------------------------------------------------- */

    public static void setAll(Vector widgets, boolean flag) {
        if (widgets == null) return;
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = (Widget) widgets.elementAt(i);
            // Null elements are skipped here, unlike in the other loops.
            if (w != null) w.setActive(flag);
        }
    }

    public static void handleInput(Vector widgets) {
        try {
            if (widgets != null && widgets.size() > 0) {
                // The shared index may come from a larger Vector, so it is clamped before use.
                if (getSelected() > widgets.size() - 1) {
                    setSelected(widgets.size() - 1);
                }
                Widget selWidget = (Widget) widgets.elementAt(getSelected());
                if (selWidget != null) {
                    // The key is read once and compared against different constants, so at most
                    // one branch below runs per call.
                    int held = ScreenController.getCurrentKey();
                    // Hidden widgets are neither activated nor deselected, but they can still be
                    // moved away from by the direction keys.
                    if (selWidget.visible) {
                        if (ScreenController.keyToBitmask(held) == 16) {
                            selWidget.setSelected(true);
                            selWidget.activate();
                            ScreenController.resetKeys();
                        } else {
                            selWidget.setSelected(false);
                        }
                    }
                    if (ScreenController.keyToBitmask(held) == 4) {
                        GameManager.updateLinks();
                        // Each step follows the up link if one exists and stops at the first
                        // active widget. Without a link, the same widget is checked size times and
                        // nothing moves.
                        for (int step = 0; step < widgets.size(); step++) {
                            if (selWidget.upNeighbor != null) {
                                selWidget = selWidget.upNeighbor;
                                clearFlags(widgets);
                                setSelected(indexOf(widgets, selWidget));
                                select(widgets, getSelected());
                            }
                            // If the neighbor was not in the Vector, indexOf gave -1 and this
                            // reads the old index.
                            Widget candidate = (Widget) widgets.elementAt(getSelected());
                            if (isActive(candidate)) break;
                        }
                        ScreenController.resetKeys();
                    }
                    if (ScreenController.keyToBitmask(held) == 8) {
                        GameManager.updateLinks();
                        // Same walk as the up case, following downNeighbor links.
                        for (int step = 0; step < widgets.size(); step++) {
                            if (selWidget.downNeighbor != null) {
                                selWidget = selWidget.downNeighbor;
                                clearFlags(widgets);
                                setSelected(indexOf(widgets, selWidget));
                                select(widgets, getSelected());
                            }
                            Widget candidate = (Widget) widgets.elementAt(getSelected());
                            if (isActive(candidate)) break;
                        }
                        ScreenController.resetKeys();
                    }
                    if (ScreenController.keyToBitmask(held) == 1) {
                        GameManager.updateLinks();
                        if (selWidget.leftNeighbor != null) {
                            // The walk stops at a widget without a left link.
                            for (int step = 0; step < widgets.size() && selWidget.leftNeighbor != null; step++) {
                                selWidget = selWidget.leftNeighbor;
                                clearFlags(widgets);
                                setSelected(indexOf(widgets, selWidget));
                                select(widgets, getSelected());
                                Widget candidate = (Widget) widgets.elementAt(getSelected());
                                if (isActive(candidate)) break;
                            }
                        } else {
                            // With no left link, focus moves cyclically back through the Vector
                            // order instead.
                            movePrev(widgets);
                        }
                        ScreenController.resetKeys();
                    }
                    if (ScreenController.keyToBitmask(held) == 2) {
                        GameManager.updateLinks();
                        if (selWidget.rightNeighbor != null) {
                            // Mirrors the left walk, following rightNeighbor links.
                            for (int step = 0; step < widgets.size() && selWidget.rightNeighbor != null; step++) {
                                selWidget = selWidget.rightNeighbor;
                                clearFlags(widgets);
                                setSelected(indexOf(widgets, selWidget));
                                select(widgets, getSelected());
                                Widget candidate = (Widget) widgets.elementAt(getSelected());
                                if (isActive(candidate)) break;
                            }
                        } else {
                            // With no right link, focus moves cyclically forward through the
                            // Vector order.
                            moveNext(widgets);
                        }
                        ScreenController.resetKeys();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /* --------------------------------------------------------------------- */
    /* Dispatch helpers                                                     */
    /* --------------------------------------------------------------------- */
    /**
     * Locates the first widget that matches the supplied actionId.
     */
    public static Widget findById(Vector widgets, int actionId) {
        try {
            if (widgets == null) return null;
            for (int i = 0; i < widgets.size(); i++) {
                Widget w = (Widget) widgets.elementAt(i);
                // Returns the first match in Vector order. A null element throws, and the catch
                // turns that into null.
                if (w.actionId == actionId) return w;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Only widgets with content are painted; visible is not checked here. Positioning applies only
     * when startX and startY are both not -1.
     */
    public static void paintItems(Graphics g, Vector widgets, int alignMode,
                                  int startX, int startY, int sizeX, int sizeY, int padX, int padY) {
        try {
            if (widgets == null) return;
            for (int i = 0; i < widgets.size(); i++) {
                Widget w = (Widget) widgets.elementAt(i);
                if (w.hasContent) {
                    if (startX != -1 && startY != -1) {
                        // The offset is added before placing, so even the first widget is shifted.
                        // With startX 10, sizeX 40, padX 5 and mode 1, widgets sit at 55, 100,
                        // 145. Any other mode places all widgets at the start point.
                        if (alignMode == 1) startX += sizeX + padX;
                        if (alignMode == 2) startY += sizeY + padY;
                        w.setPosition(startX, startY);
                    }
                    w.paint(g);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Wires the supplied widget vector into a circular focus loop.
     */
    public static void linkItems(Vector widgets) {
        try {
            if (widgets == null) return;
            for (int i = 0; i < widgets.size(); i++) {
                // Example with 3 widgets: i=0 takes index 2 as prev, and i=2 takes index 0 as
                // next. A single widget links to itself. Left and right links are not touched.
                Widget prev = (Widget) widgets.elementAt((i == 0 ? widgets.size() : i) - 1);
                Widget item = (Widget) widgets.elementAt(i);
                Widget next = (Widget) widgets.elementAt(i == widgets.size() - 1 ? 0 : i + 1);
                item.upNeighbor = prev;
                item.downNeighbor = next;
            }
        } catch (Exception ignored) {
        }
    }
}
