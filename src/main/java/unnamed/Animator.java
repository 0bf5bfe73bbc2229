package unnamed;

/**
 * This class manages the animator logic for game elements.
 * It handles spring movement, table-based interpolation and timer-based toggling.
 */
public final class Animator {

    public int value;        // Current animation value
    public boolean reverse;       // Animation direction

    // Spring physics
    private int damping;
    private int velocity;

    // Table-based animation
    private int[] table;
    private int index;
    private int origin;
    private int amplitude;
    private int target, current;

    // Fade timer
    private boolean decelerating;
    private int duration;
    private int frames;

    // Toggle timer
    private int counter;
    private int period;
    private int repeatCount;
    private boolean toggled;

    public Animator(int damp) {
        // A positive duration would enable the fading in update; this constructor passes 0, so
        // fading stays off.
        init(damp, 0);
    }

    public Animator() {
    }

    // ---- Setup ----
    private void init(int damp, int dur) {
        this.damping = damp;
        this.value = 0;
        this.velocity = 0;
        this.duration = dur;
        this.frames = dur;
        this.decelerating = dur > 0;
    }

    public final void setValue(int val) {
        this.value = val;
        this.velocity = 0;
    }

    public final void update() {
        // Apply spring force
        this.velocity -= this.damping * this.value / 1048576;

        // Handle deceleration
        if (decelerating) {
            // Scales velocity by the remaining fraction of frames, reaching zero when frames hit
            // 0.
            velocity = velocity * frames / duration;
            if (frames > 0) {
                frames--;
            }
        }

        // Update position
        this.value += this.velocity;
    }

    /**
     * approach - moves current value closer to target
     * Uses weighted average to create smooth movement
     */
    private static int approach(int current, int target, int weight) {
        int delta = target - current;
        int newValue;

        // If already close enough, snap to target
        if (Math.abs(delta) <= 1024) {
            newValue = target;
        } else {
            // Move part of the way towards target
            newValue = current + GameUtils.fixedMultiply(delta, weight);

            // If now close enough, snap to target
            if (Math.abs(newValue - target) <= 1024) {
                newValue = target;
            }
        }
        return newValue;
    }

    private int step() {
        if (!atTarget()) {
            this.current = approach(this.current, this.target, 256);
        }
        return this.current >> 10;
    }

    public final int advance() {
        // Returns the current entry and moves on; once at the end the last value repeats.
        int value = table[index];
        if (!reverse) {
            if (isFinished()) {
                return value;
            }
            index += 1;
        } else {
            if (isFinished()) {
                return value;
            }
            index -= 1;
        }
        return value;
    }

    public final boolean isFinished() {
        if (!reverse) {
            return index >= this.table.length - 1;
        } else {
            return index <= 0;
        }
    }

    private boolean atTarget() {
        return current == target;
    }

    /**
     * Target is amp, start is -orig, both in 10-bit fixed point; amplitude and origin keep their
     * passed values.
     */
    private void reset(int amp, int orig) {
        amplitude = amp;
        origin = orig;
        target = amplitude << 10;
        amplitude = -origin;
        current = amplitude << 10;
        amplitude = amp;
        origin = orig;
    }

    /**
     * Initializes and builds the movement curve table by simulating movement steps
     * from -orig to amp.
     */
    public final void prepare(int amp, int orig) {
        reset(amp, orig);
        int stepCount = 0;

        // First pass — count how many steps we'll need
        while (!atTarget()) {
            step();
            stepCount++;
        }

        // Second pass — generate and store movement values
        reset(amp, orig);
        // If the start already equals the target, the table is empty and advance would fail.
        this.table = new int[stepCount];
        this.index = 0;
        this.reverse = false;

        int value;
        int pos = 0;
        while (!atTarget()) {
            value = step();
            table[pos] = value;
            pos++;
        }

        // Final reset to leave clean state
        reset(amp, orig);
    }

    /**
     * Backward: plays the table from its end.
     * Otherwise sets a new far-off target of -8 times the amplitude.
     */
    public final void start(boolean backward) {
        if (backward) {
            this.index = this.table.length - 1;
            this.reverse = true;
        } else {
            // Forward mode changes only the target, not the table or index.
            this.target = -(this.amplitude << 10 << 3);
        }
    }

    // ---- Toggle timer ----
    public final void setPulse(int interval, int pulses) {
        this.toggled = false;
        this.period = interval;
        this.counter = 0;
        // Each pulse takes two toggles, on then off; zero or negative counts are kept unchanged.
        this.repeatCount = (pulses > 0) ? (pulses << 1) : pulses;
    }

    public final void tick() {
        // Toggles once counter passes period, so each phase lasts period + 2 ticks.
        if (counter > period) {
            if (repeatCount > 0) {
                repeatCount--;
            }
            counter = 0;

            if (toggled) {
                toggled = false;
            } else {
                toggled = true;
            }
        } else {
            counter++;
        }
    }

    // ---- Status checks ----
    private boolean isIdle() {
        // True only when repeatCount is exactly 0; a negative count never becomes idle and pulses
        // forever.
        return repeatCount <= 0 && repeatCount >= 0;
    }

    public final boolean isOn() {
        return !isIdle() && toggled;
    }

}
