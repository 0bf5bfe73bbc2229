package unnamed;

/**
 * Utility for computing points along a straight line between two coordinates.
 * Points are either stored into caller-supplied arrays or only counted.
 */
public final class LineDrawer {

    private int size = 0; // current number of recorded points
    private int minX = 0;
    private int minY = 0;
    private int maxX = 0;
    private int maxY = 0;
    private int stepX;
    private int stepY;
    private int flags = 0;

    /**
      * Construct an instance with bounds reset.
      */
    public LineDrawer() {
        // Starts with all bounds zero, which makes plotLine stop at the end point instead of the
        // bounds.
        reset();
        setBounds(0, 0, 0, 0);
        resetState();
    }

    /**
      * Reset recorded points.
      */
    public final void reset() {
        this.size = 0;
    }

    /**
      * Add a point to the internal arrays.
      */
    private void addPoint(int[] x, int[] y, int x_, int y_) {
        // No bounds check: the arrays must have room for up to maxLength + 1 points.
        x[this.size] = x_;
        y[this.size] = y_;
        this.size++;
    }

    /**
      * Set clipping/bounds for line computation (minX, minY, maxX, maxY).
      */
    public final void setBounds(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
      * Reset internal directional state (used between lines).
      */
    private void resetState() {
        // -2 marks no direction computed yet.
        this.stepY = -2;
        this.stepX = -2;
        this.flags = 0;
    }

    /**
     * Compute direction flags from the last line state.
     */
    public final int computeFlags() {
        // Bit 4 or 2 gives x direction, bit 16 or 8 gives y direction; exactly one of each is set.
        this.flags = 0;
        this.flags |= this.stepX > 0 ?
                4 : 2;
        this.flags |= this.stepY > 0 ?
                16 : 8;
        return this.flags;
    }

    /**
     * Compute and optionally store the line's points between two coordinates.
     */
    public final int plotLine(boolean isCountConstraint, int[] x, int[] y, int x1, int y1, int x2, int y2) {
        resetState();
        int currentX = x1, currentY = y1;
        // Upper bound on steps used to stop a line that never reaches its stop condition.
        int maxLength = Math.abs(x1) + Math.abs(y1) + Math.abs(x2) + Math.abs(y2);
        int sizeCounter = 0;
        int firstPoint = this.size;
        int absDeltaX, absDeltaY;
        int p;

        if (x1 < x2) {
            this.stepX = 1;
            absDeltaX = x2 - x1;
        } else {
            // Equal coordinates step negatively, which only matters when bounds decide the stop.
            this.stepX = -1;
            absDeltaX = x1 - x2;
        }
        if (y1 < y2) {
            this.stepY = 1;
            absDeltaY = y2 - y1;
        } else {
            this.stepY = -1;
            absDeltaY = y1 - y2;
        }

        // Either store the point or only count it
        if (!isCountConstraint) {
            // Points accumulate across calls until reset(); the return counts all stored points,
            // not this line alone, while the step limit counts this line's points only.
            addPoint(x, y, currentX, currentY);
            if (this.size - firstPoint > maxLength) {
                return this.size;
            }
        } else {
            sizeCounter++;
            if (sizeCounter > maxLength) {
                return sizeCounter;
            }
        }

        // Bresenham's method
        if (absDeltaX > absDeltaY) {
            p = 2 * absDeltaY - absDeltaX;
            int Const1 = 2 * (absDeltaY - absDeltaX);
            int Const2 = 2 * absDeltaY;

            while (true) {
                // Stop at the bounds if all are set, otherwise at the end point
                if (minX != 0 && minY != 0 && maxX != 0 && maxY != 0) {
                    if (currentX == minX || currentY == minY ||
                            currentX == maxX || currentY == maxY) {
                        break;
                    }
                } else if (currentX == x2) {
                    break;
                }
                if (p >= 0) {
                    currentX = currentX + this.stepX;
                    currentY = currentY + this.stepY;
                    p = p + Const1;
                } else {
                    p = p + Const2;
                    currentX = currentX + this.stepX;
                }
                if (!isCountConstraint) {
                    addPoint(x, y, currentX, currentY);
                    if (this.size - firstPoint > maxLength) {
                        return this.size;
                    }
                } else {
                    sizeCounter++;
                    if (sizeCounter > maxLength) {
                        return sizeCounter;
                    }
                }
            }
        } else {
            p = 2 * absDeltaX - absDeltaY;
            int Const1 = 2 * (absDeltaX - absDeltaY);
            int Const2 = 2 * absDeltaX;
            while (true) {
                // Stop at the bounds if all are set, otherwise at the end point
                if (minX != 0 && minY != 0 && maxX != 0 && maxY != 0) {
                    if (currentX == minX || currentY == minY ||
                            currentX == maxX || currentY == maxY) {
                        break;
                    }
                } else if (currentY == y2) {
                    break;
                }
                if (p >= 0) {
                    currentY += this.stepY;
                    currentX += this.stepX;
                    p += Const1;
                } else {
                    p += Const2;
                    currentY += this.stepY;
                }
                if (!isCountConstraint) {
                    addPoint(x, y, currentX, currentY);
                    if (this.size - firstPoint > maxLength) {
                        return this.size;
                    }
                } else {
                    sizeCounter++;
                    if (sizeCounter > maxLength) {
                        return sizeCounter;
                    }
                }
            }
        }
        // In store mode a normally ending line returns 0 here; the stored count is in size.
        return sizeCounter;
    }
}
