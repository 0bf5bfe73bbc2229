package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the round (state 5) on a hex grid of GameObject cells and keeps the player's progress
 * between rounds. Like the other controllers, all state is static.
 */
public final class PointerRecorder {

    /**
     * Progress, saved by JewelGame.saveState: values[0] is the experience gathered toward the next
     * player level, values[1] the player level. The defaults are a new profile's.
     */
    public static int[] values = {0, 1};
    // Experience needed for the next player level; it grows by 2 with each level.
    private static int experienceGoal = 3;

    /** Statistics rows (state 21): the rank images and how many levels hold each rank. */
    public static final int[] rankImages = {43, 44, 45};
    /**
     * rankCounts[k] counts the levels of rank k + 1; countRanks rebuilds it from the best scores.
     */
    public static final int[] rankCounts = new int[3];

    // The last round and how it was started (setVariant: 1 second button, 2 Play).
    private static int variant;
    private static int lastScore;
    private static int coinsWon;
    private static int bonusWon;
    private static Vector outcome = new Vector();

    // Asset flags of the round: its images, the booster sheet and background, fonts, sparkles and
    // flames.
    private static final int ROUND_ASSETS = 0x20 | 0x08 | 0x40 | 0x80 | 0x100;
    /**
     * Shot travel per tick in pixels. Falling cells drop by the same amount each tick.
     */
    private static final int SHOT_SPEED = 7;
    /**
     * Degrees either side of straight up; turn and aim both stay within this.
     */
    private static final int MAX_ANGLE = 75;
    /**
     * This many shots in a row without a pop lower the board by one row.
     */
    private static final int MISSES_PER_DROP = 5;

    // The board: cells[row][col], odd rows shifted right by half a cell; board holds the same
    // cells row by row, for the walks over all of them.
    static GameObject[][] cells;
    /**
     * board[r * cols + c] is cells[r][c], so the first cols entries are the top row.
     */
    private static GameObject[] board;
    private static int boardX;
    private static int boardTop;
    private static int rowHeight;
    /**
     * A filled cell whose bottom passes this line ends the round, and a pointer release below it
     * does not fire.
     */
    private static int lossLine;

    static int angle;
    /**
     * The angle the cached barrel image was last rotated for.
     */
    private static int barrelAngle = -1;
    private static Image barrel;
    static byte current;
    static byte next;
    static GameObject shot;
    /**
     * Shot position and speed are in 1/1024 pixel, matching the Trig tables, which are read here
     * as scaled by 1024.
     */
    private static int shotX;
    private static int shotY;
    private static int shotDX;
    private static int shotDY;

    private static Vector effects;
    static Vector falling;
    private static FloatingText scoreText;
    private static FloatingText messageText;
    private static FrameAnimation sparkle;
    private static boolean banksLoaded;
    private static boolean paid;
    static int score;
    static int multiplier;
    static int streak;
    private static int misses;
    /**
     * Milliseconds.
     */
    static long timeLeft;
    private static long lastTick;
    private static int lastKeys;
    private static boolean pointerDown;
    private static int pointerX;
    private static int pointerY;

    //
    // Progress.
    //

    public static int getExperienceGoal() {
        return experienceGoal;
    }

    public static void setExperienceGoal(int value) {
        experienceGoal = value;
    }

    /**
     * The player level shown in the progress box.
     */
    public static int getPlayerLevel() {
        return values[1];
    }

    /**
     * Id of the highest unlocked level; JewelGame.advanceLevel moves the current level up to it.
     */
    public static int getMaxLevel() {
        // Index 0 is returned even when no level is marked unlocked.
        int i = LevelData.levelIds.length - 1;
        while (i > 0 && !JewelGame.unlocks[i]) {
            i--;
        }
        return LevelData.levelIds[i];
    }

    /**
     * The sum of the best scores of all levels.
     */
    public static int getTotalScore() {
        int sum = 0;
        // levelRewards holds each level's best score, as finish writes it.
        for (int i = 0; i < JewelGame.levelRewards.length; i++) {
            sum += JewelGame.levelRewards[i];
        }
        return sum;
    }

    public static int getLastScore() {
        return lastScore;
    }

    public static int getVariant() {
        return variant;
    }

    /**
     * Coins the last round paid (second button).
     */
    public static int getCoinsWon() {
        return coinsWon;
    }

    /**
     * Experience the last round paid (Play).
     */
    public static int getBonusWon() {
        return bonusWon;
    }

    /**
     * Rank of a best score: 0 not won yet, then 1 to 3.
     */
    public static int classify(int score) {
        // Boundaries: 499 is rank 1, 500 is rank 2, 1000 is rank 3.
        if (score <= 0) {
            return 0;
        }
        if (score < 500) {
            return 1;
        }
        return score < 1000 ? 2 : 3;
    }

    public static void selectLevel(int index) {
        JewelGame.setValue(1, index, true);
    }

    public static void setVariant(int variant) {
        PointerRecorder.variant = variant;
    }

    /**
     * Runs once the profile is loaded: counts the ranks and shows the progress box.
     */
    public static void init() {
        countRanks();
        MenuScreen.setLevel(values[0]);
    }

    private static void countRanks() {
        // The counts are static and rebuilt after every round, so they must be zeroed first.
        for (int i = 0; i < rankCounts.length; i++) {
            rankCounts[i] = 0;
        }
        for (int i = 0; i < LevelData.levelIds.length; i++) {
            int rank = classify(JewelGame.levelRewards[i]);
            if (rank > 0) {
                rankCounts[rank - 1]++;
            }
        }
    }

    //
    // The round.
    //

    public static int getAssetFlags() {
        return ROUND_ASSETS;
    }

    /**
     * The next round starts afresh; the items and the hold it has taken stay.
     */
    public static void reset() {
        cells = null;
        ParticleSystem.reset();
    }

    /**
     * Quitting to the main menu drops the round.
     */
    public static void clear() {
        reset();
        paid = false;
    }

    public static void setActive(boolean active) {
        if (active) {
            // Restarting the tick means time spent away is not taken off the clock. Taking the
            // current keys means a key already held does not count as a new press.
            lastTick = System.currentTimeMillis();
            lastKeys = ScreenController.keyState;
        }
    }

    /**
     * Every widget action: 19 (the shop's play button) makes the next round a new one, 12
     * (continue) shows the next outcome screen.
     */
    public static void handleAction(int action) {
        switch (action) {
            case 19:
                clear();
                break;
            case 12:
                // outcome is a queue of states. Each continue shows the front one, and only the
                // last one arms action 14 instead of 12.
                if (!outcome.isEmpty()) {
                    int state = ((Integer) outcome.elementAt(0)).intValue();
                    outcome.removeElementAt(0);
                    MenuScreen.setPendingAction(outcome.isEmpty() ? 14 : 12);
                    GameManager.setState(state);
                }
                break;
        }
    }

    /**
     * Each entry to state 5: a new round takes the hold and loads its level, a paused one goes on.
     */
    public static void start() {
        if (!banksLoaded) {
            ImageBank.load();
            banksLoaded = true;
        }
        if (cells == null) {
            // paid survives reset, so a round restarted by reset does not spend the hold again.
            // clear and finish drop it.
            if (!paid) {
                takeHold();
            }
            newRound();
        }
        setActive(true);
    }

    /**
     * Play and the second button held coins and a life; the round spends them.
     */
    private static void takeHold() {
        paid = true;
        // The amount must be read before setBoost zeroes it.
        int coins = JewelGame.boostAmount();
        JewelGame.setBoost(false, 0, 0);
        JewelGame.trySpendCoins(coins, true, 14);
        JewelGame.trySpendTurn(true);
    }

    private static void newRound() {
        Vector level = LevelLoader.loadLevel(LevelLoader.levelPath(JewelGame.getLevelId()));
        int cols = ((Integer) level.elementAt(0)).intValue();
        int mapRows = ((Integer) level.elementAt(1)).intValue();
        byte[][] grid = LevelLoader.parseCsv((String) level.elementAt(2), cols, mapRows);
        boolean[] shifted = (boolean[]) level.elementAt(3);

        int w = GameObject.getWidth();
        // Rows overlap by an eighth so that shifted rows nest. With a cell 32 high, rows are 28
        // apart.
        rowHeight = GameObject.getHeight() * 7 / 8;
        // Centres the widest row: cols * w plus half a cell for the shifted rows. Screen 240, 8
        // columns of 24: (240 - 204) >> 1 = 18.
        boardX = ScreenController.getScreenWidth() - (cols * w + (w >> 1)) >> 1;
        boardTop = ResourceManager.getHeight(17) + 2;
        lossLine = cannonY() - ResourceManager.getHeight(2);
        // The grid reaches two rows past the loss line, so snapping and lowering still find cells
        // there.
        int rows = (lossLine - boardTop) / rowHeight + 2;

        cells = new GameObject[rows][cols];
        board = new GameObject[rows * cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                GameObject o = new GameObject();
                o.originX = boardX + c * w + (shifted[r % 2] ? w >> 1 : 0);
                o.originY = boardTop + r * rowHeight;
                o.setPosition(o.originX, o.originY);
                // The map is indexed [column][row]. Rows beyond it start empty.
                o.type = r < mapRows ? grid[c][r] : 0;
                cells[r][c] = o;
                board[r * cols + c] = o;
            }
        }
        for (int r = 0; r < rows; r++) {
            // In a shifted row the diagonal neighbours above and below are columns c and c + 1;
            // otherwise they are c - 1 and c.
            int shift = shifted[r % 2] ? 0 : -1;
            for (int c = 0; c < cols; c++) {
                GameObject o = cells[r][c];
                o.reset();
                o.neighborLeft = cell(r, c - 1);
                o.neighborRight = cell(r, c + 1);
                o.neighborAbove = cell(r - 1, c + shift);
                o.neighborFront = cell(r - 1, c + shift + 1);
                o.neighborBelow = cell(r + 1, c + shift);
                o.neighborBack = cell(r + 1, c + shift + 1);
            }
        }
        // Must run after every cell has its type, since it picks among the colour cells.
        placeSpecials();

        effects = new Vector();
        falling = new Vector();
        scoreText = new FloatingText();
        scoreText.font = BitmapFont.get(2);
        messageText = new FloatingText();
        messageText.font = BitmapFont.get(1);
        sparkle = new FrameAnimation();
        shot = null;
        angle = 0;
        score = 0;
        multiplier = 1;
        streak = 0;
        misses = 0;
        // The duration is in seconds and the clock counts milliseconds.
        timeLeft = JewelGame.getRoundDuration() * 1000L;
        ParticleSystem.reset();
        // Drawn after placeSpecials so that the pieces come from the colours actually on the
        // board.
        current = nextPiece();
        next = nextPiece();
        TaskRunner.queueSoundWithFlag(25, false);
    }

    private static GameObject cell(int r, int c) {
        // Off-grid neighbours are null; every walk over neighbours must check for that.
        if (r < 0 || r >= cells.length || c < 0 || c >= cells[r].length) {
            return null;
        }
        return cells[r][c];
    }

    /**
     * Bought board pieces: power-ups (category 2) take the place of three colour cells, the key
     * (0) and the player (4) of one each.
     */
    private static void placeSpecials() {
        if (JewelGame.hasItem(2)) {
            for (int i = 0; i < 3; i++) {
                GameObject o = randomColourCell();
                if (o != null) {
                    // Types 12 to 16 are the power-ups that pop triggers as type - 5.
                    o.type = (byte) (o.type + 10);
                }
            }
        }
        if (JewelGame.hasItem(0)) {
            setRandomCell((byte) 18);
        }
        if (JewelGame.hasItem(4)) {
            setRandomCell((byte) 19);
        }
    }

    private static void setRandomCell(byte type) {
        GameObject o = randomColourCell();
        if (o != null) {
            o.type = type;
        }
    }

    private static GameObject randomColourCell() {
        Vector found = new Vector();
        for (int i = 0; i < board.length; i++) {
            // Power-ups are skipped, so the three power-up picks never land on the same cell
            // twice.
            if (colourOf(board[i].type) != 0 && !board[i].isPowerUp()) {
                found.addElement(board[i]);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        // The upper bound is exclusive, as the other calls here use it, so this picks one of the
        // found cells.
        return (GameObject) found.elementAt(GameUtils.randomRange(0, found.size()));
    }

    /**
     * Colour 2 to 6 of a plain or power-up cell, else 0.
     */
    private static int colourOf(byte type) {
        byte colour = GameObject.toSpriteId(type);
        return colour >= 2 && colour <= 6 ? colour : 0;
    }

    /**
     * A colour still on the board, or now and then a bought special: types 7 to 11 (category 3)
     * or the bomb (category 5).
     */
    private static byte nextPiece() {
        // A special comes one time in six, and only if one is bought. Otherwise a colour is used.
        if (GameUtils.randomRange(0, 6) == 0) {
            if (JewelGame.hasItem(3)) {
                return (byte) GameUtils.randomRange(7, 12);
            }
            if (JewelGame.hasItem(5)) {
                return 17;
            }
        }
        Vector colours = new Vector();
        for (int i = 0; i < board.length; i++) {
            int colour = colourOf(board[i].type);
            if (colour != 0) {
                colours.addElement(new Integer(colour));
            }
        }
        if (colours.isEmpty()) {
            // With no colour left on the board, any colour 2 to 6.
            return (byte) GameUtils.randomRange(2, 7);
        }
        return ((Integer) colours.elementAt(GameUtils.randomRange(0, colours.size()))).byteValue();
    }

    private static int cannonX() {
        return ScreenController.getScreenWidth() >> 1;
    }

    private static int cannonY() {
        return ScreenController.getScreenHeight() - (ResourceManager.getHeight(4) >> 1) - 2;
    }

    /**
     * The round's step, every tick of state 5: keys, the clock, the shot, the effects, the end.
     */
    public static void update() {
        if (cells == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastTick;
        lastTick = now;
        if (elapsed > 200) {
            // A long stall, such as a slow frame or a resume, costs at most 200 ms of clock.
            elapsed = 200;
        }
        timeLeft -= elapsed;

        int keys = ScreenController.keyState;
        // Only keys that have just gone down. Turning uses held keys; firing, swapping and pausing
        // need a fresh press.
        int pressed = keys & ~lastKeys;
        lastKeys = keys;
        if ((keys & 4) != 0) {
            turn(-2);
        }
        if ((keys & 8) != 0) {
            turn(2);
        }
        if ((pressed & 16) != 0) {
            fire();
        }
        if ((pressed & (2 | 64)) != 0) {
            swap();
        }
        if ((pressed & 128) != 0) {
            pause();
            // Nothing else moves in the tick that paused.
            return;
        }

        if (shot != null) {
            moveShot();
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            GameObject o = (GameObject) effects.elementAt(i);
            if (o.isAnimFinished()) {
                effects.removeElementAt(i);
            } else {
                o.advanceFrame();
            }
        }
        for (int i = falling.size() - 1; i >= 0; i--) {
            Target t = (Target) falling.elementAt(i);
            t.y += SHOT_SPEED;
            if (t.y > ScreenController.getScreenHeight()) {
                falling.removeElementAt(i);
            }
        }
        ParticleSystem.advance();
        ParticleSystem.expire();
        sparkle.update();

        // The end is judged only when nothing is in flight, so a last shot's pops and falls settle
        // first. An empty board wins even when time is up.
        if (shot == null && effects.isEmpty() && falling.isEmpty()) {
            if (!hasColourCells()) {
                finish(true);
            } else if (timeLeft <= 0) {
                TaskRunner.queueSoundWithFlag(27, false);
                finish(false);
            } else if (reachesCannon()) {
                TaskRunner.queueSoundWithFlag(20, false);
                finish(false);
            }
        }
    }

    private static void turn(int degrees) {
        angle += degrees;
        if (angle > MAX_ANGLE) {
            angle = MAX_ANGLE;
        }
        if (angle < -MAX_ANGLE) {
            angle = -MAX_ANGLE;
        }
    }

    private static int sin(int degrees) {
        // Adding 360 keeps the index non-negative for angles down to -360.
        return Trig.sin[(degrees + 360) % 360];
    }

    private static int cos(int degrees) {
        return Trig.cos[(degrees + 360) % 360];
    }

    /**
     * Turns the barrel toward a point: the angle whose direction leans most toward it.
     */
    private static void aim(int x, int y) {
        int dx = x - cannonX();
        int dy = y - cannonY();
        // Points level with or below the cannon leave the aim unchanged.
        if (dy >= 0) {
            return;
        }
        int best = 0;
        int bestDot = Integer.MIN_VALUE;
        for (int a = -MAX_ANGLE; a <= MAX_ANGLE; a++) {
            // Dot product of the barrel direction (sin, -cos) with the offset. All directions have
            // the same length, so the largest dot is the closest angle, and a point straight above
            // gives 0.
            int dot = sin(a) * dx - cos(a) * dy;
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        angle = best;
    }

    private static void fire() {
        if (shot != null || cells == null) {
            return;
        }
        shot = new GameObject();
        shot.type = current;
        // Shift binds looser than minus: the piece's top-left, centred on the cannon, in 1/1024
        // pixel.
        shotX = cannonX() - (GameObject.getWidth() >> 1) << 10;
        shotY = cannonY() - (GameObject.getHeight() >> 1) << 10;
        shotDX = sin(angle) * SHOT_SPEED;
        shotDY = -cos(angle) * SHOT_SPEED;
        shot.setPosition(shotX >> 10, shotY >> 10);
        current = next;
        next = nextPiece();
        TaskRunner.queueSoundWithFlag(26, false);
    }

    private static void swap() {
        byte piece = current;
        current = next;
        next = piece;
    }

    /**
     * Moves the shot in steps of a quarter cell, bouncing off the sides, until it touches a cell
     * or the top.
     */
    private static void moveShot() {
        int w = GameObject.getWidth();
        int left = boardX << 10;
        // The rightmost x a piece may take: the widest row's right edge less one cell.
        int right = boardX + cells[0].length * w + (w >> 1) - w << 10;
        // Enough sub-steps that each moves less than a quarter cell. With a cell 24 wide: 28 / 24
        // + 1 = 2 steps of 3.5 pixels.
        int steps = SHOT_SPEED * 4 / w + 1;
        for (int i = 0; i < steps; i++) {
            shotX += shotDX / steps;
            shotY += shotDY / steps;
            if (shotX < left) {
                // Mirrors the overshoot back inside and reverses the horizontal speed.
                shotX = left + left - shotX;
                shotDX = -shotDX;
            }
            if (shotX > right) {
                shotX = right + right - shotX;
                shotDX = -shotDX;
            }
            shot.setPosition(shotX >> 10, shotY >> 10);
            if (touches(shot.x, shot.y)) {
                land();
                return;
            }
        }
        if (shot.y > ScreenController.getScreenHeight()) {
            shot = null;
        }
    }

    private static int distance2(int x1, int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    private static boolean touches(int x, int y) {
        // Reaching the top row's height counts as a touch even with no cell there.
        if (y <= cells[0][0].y) {
            return true;
        }
        // A touch is a centre distance under 13/16 of a cell, compared squared.
        int reach = GameObject.getWidth() * 13 / 16;
        for (int i = 0; i < board.length; i++) {
            GameObject o = board[i];
            if (o.type != 0 && distance2(x, y, o.x, o.y) < reach * reach) {
                return true;
            }
        }
        return false;
    }

    /**
     * The free cell nearest to (x, y) that hangs from the top or from another cell.
     */
    private static GameObject snapCell(int x, int y) {
        GameObject best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < board.length; i++) {
            GameObject o = board[i];
            int d = distance2(x, y, o.x, o.y);
            // Top-row cells (i < cols) may take a piece without a neighbour.
            if (o.type == 0 && (i < cells[0].length || hasNeighbour(o)) && d < bestDistance) {
                best = o;
                bestDistance = d;
            }
        }
        return best;
    }

    private static boolean hasNeighbour(GameObject o) {
        return o.hasNeighborLeft() || o.hasNeighborRight() || o.hasNeighborAbove()
                || o.hasNeighborFront() || o.hasNeighborBelow() || o.hasNeighborBack();
    }

    private static GameObject[] neighbours(GameObject o) {
        return new GameObject[] {o.neighborLeft, o.neighborRight, o.neighborAbove, o.neighborFront,
                o.neighborBelow, o.neighborBack};
    }

    /**
     * The shot joins the grid and does what its type says.
     */
    private static void land() {
        GameObject o = snapCell(shot.x, shot.y);
        byte type = shot.type;
        // If no cell is free, the piece is lost and no miss is counted.
        shot = null;
        if (o == null) {
            return;
        }
        o.type = type;
        int popped = 0;
        switch (type) {
            case 7:
                // The colour joker takes the colour of a neighbour and matches as it.
                TaskRunner.queueSoundWithFlag(22, false);
                GameObject[] around = neighbours(o);
                // Colour 2 when no neighbour has a colour.
                o.type = 2;
                for (int i = 0; i < around.length; i++) {
                    if (around[i] != null && colourOf(around[i].type) != 0) {
                        o.type = (byte) colourOf(around[i].type);
                        break;
                    }
                }
                popped = match(o);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                // These specials empty their own cell at once: one pop plus whatever the deed
                // pops.
                popped = pop(o) + trigger(type, o);
                break;
            case 17:
                TaskRunner.queueSoundWithFlag(21, false);
                popped = explode(o);
                break;
            default:
                popped = match(o);
                break;
        }
        if (popped > 0) {
            // Fallen cells count toward the sound and the message too.
            popped += dropLoose();
            streak++;
            misses = 0;
            if (streak >= 3) {
                ParticleSystem.start();
            }
            // Without particles, 1 to 10 pops map to sounds 7 to 16; for example, 3 pops gives
            // sound 9.
            TaskRunner.queueSoundWithFlag(ParticleSystem.isActive() ? 19 : 6 + Math.min(popped, 10), false);
            messageText.show(2, 0, 0, popped, o);
        } else {
            streak = 0;
            if (++misses >= MISSES_PER_DROP) {
                misses = 0;
                lowerCeiling();
            }
        }
    }

    /**
     * Pops the group of the cell's colour when it holds three or more cells; returns how many.
     */
    private static int match(GameObject start) {
        int colour = colourOf(start.type);
        Vector group = new Vector();
        clearMarks();
        start.marked = true;
        group.addElement(start);
        for (int i = 0; i < group.size(); i++) {
            GameObject[] around = neighbours((GameObject) group.elementAt(i));
            for (int j = 0; j < around.length; j++) {
                GameObject n = around[j];
                // A start with no colour gathers only itself, so it never pops.
                if (n != null && !n.marked && colour != 0 && colourOf(n.type) == colour) {
                    n.marked = true;
                    group.addElement(n);
                }
            }
        }
        // Fewer than three: nothing pops and the landed piece stays.
        if (group.size() < 3) {
            return 0;
        }
        int popped = 0;
        for (int i = 0; i < group.size(); i++) {
            popped += pop((GameObject) group.elementAt(i));
        }
        return popped;
    }

    private static void clearMarks() {
        for (int i = 0; i < board.length; i++) {
            board[i].marked = false;
        }
    }

    /**
     * Empties a cell with its explosion and scores it; a power-up also does its deed. Returns the
     * number of cells popped.
     */
    private static int pop(GameObject o) {
        byte type = o.type;
        // Emptying the cell first makes a second pop of it return 0. Rows, bombs and colour sweeps
        // overlap and rely on this so that no cell scores twice and triggers cannot loop.
        if (type == 0) {
            return 0;
        }
        o.type = 0;
        GameObject effect = new GameObject();
        effect.setPosition(o.x, o.y);
        // Explosion frame: colour - 1 for colours, 6 for the rest.
        effect.setState(colourOf(type) != 0 ? colourOf(type) - 1 : 6, 1);
        effects.addElement(effect);
        addScore(10, o);
        if (ParticleSystem.isActive() && !sparkle.isPlaying) {
            sparkle.start(o.x, o.y, GameObject.getWidth(), GameObject.getHeight());
        }
        int popped = 1;
        if (type >= 12 && type <= 16) {
            popped += trigger(type - 5, o);
        }
        return popped;
    }

    /**
     * The special deeds, for shot types 7 to 11 and for power-ups 12 to 16 (as type - 5): 7 pops
     * every cell of the cell's colour, 8 (lightning) its row, 9 doubles the score, 10 adds ten
     * seconds, 11 is a bonus of 100 points.
     */
    private static int trigger(int kind, GameObject o) {
        int popped = 0;
        switch (kind) {
            case 7:
                TaskRunner.queueSoundWithFlag(22, false);
                // Only the power-up 12 sets this off, so the colour is its own (2).
                int colour = colourOf((byte) (kind + 5));
                for (int i = 0; i < board.length; i++) {
                    if (colourOf(board[i].type) == colour) {
                        popped += pop(board[i]);
                    }
                }
                break;
            case 8:
                TaskRunner.queueSoundWithFlag(24, false);
                for (int i = 0; i < board.length; i++) {
                    // A row is matched by originY, which lowerCeiling keeps in step with y.
                    if (board[i].originY == o.originY) {
                        popped += pop(board[i]);
                    }
                }
                break;
            case 9:
                TaskRunner.queueSoundWithFlag(23, false);
                // Doubling stops at 8: 1, 2, 4, 8.
                if (multiplier < 8) {
                    multiplier <<= 1;
                }
                break;
            case 10:
                timeLeft += 10000;
                break;
            case 11:
                addScore(100, o);
                break;
        }
        return popped;
    }

    /**
     * The bomb pops its cell, its neighbours and theirs.
     */
    private static int explode(GameObject o) {
        int popped = pop(o);
        GameObject[] around = neighbours(o);
        for (int i = 0; i < around.length; i++) {
            if (around[i] != null) {
                GameObject[] far = neighbours(around[i]);
                for (int j = 0; j < far.length; j++) {
                    if (far[j] != null) {
                        popped += pop(far[j]);
                    }
                }
                // The neighbour links do not depend on type, so the outer ring is reached even
                // after its cells are emptied.
                popped += pop(around[i]);
            }
        }
        return popped;
    }

    /**
     * Cells no longer joined to the top fall and score; a falling key or player pays a bonus.
     */
    private static int dropLoose() {
        clearMarks();
        Vector held = new Vector();
        // Flood fill from the filled top-row cells; anything left unmarked has come loose.
        for (int c = 0; c < cells[0].length; c++) {
            if (cells[0][c].type != 0) {
                cells[0][c].marked = true;
                held.addElement(cells[0][c]);
            }
        }
        for (int i = 0; i < held.size(); i++) {
            GameObject[] around = neighbours((GameObject) held.elementAt(i));
            for (int j = 0; j < around.length; j++) {
                if (around[j] != null && !around[j].marked && around[j].type != 0) {
                    around[j].marked = true;
                    held.addElement(around[j]);
                }
            }
        }
        int dropped = 0;
        for (int i = 0; i < board.length; i++) {
            GameObject o = board[i];
            if (o.type != 0 && !o.marked) {
                // The snapshot is taken before the type is cleared, so the falling piece keeps its
                // look.
                falling.addElement(GameObject.snapshot(o));
                // The key pays 300 and the player 500, before the multiplier.
                addScore(o.isKeyType() ? 300 : o.isPlayerType() ? 500 : 20, o);
                o.type = 0;
                dropped++;
            }
        }
        return dropped;
    }

    /**
     * Too many shots without a pop bring the whole board one row closer to the cannon.
     */
    private static void lowerCeiling() {
        for (int i = 0; i < board.length; i++) {
            // originY moves with y so that the lightning's row test still lines up.
            board[i].originY += rowHeight;
            board[i].y += rowHeight;
        }
    }

    private static void addScore(int points, GameObject o) {
        // With 10 points, multiplier 4 and particles active: 10 * 4 * 2 = 80.
        int value = points * multiplier * (ParticleSystem.isActive() ? 2 : 1);
        score += value;
        scoreText.show(1, value, 1, 0, o);
    }

    private static boolean hasColourCells() {
        for (int i = 0; i < board.length; i++) {
            if (colourOf(board[i].type) != 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean reachesCannon() {
        for (int i = 0; i < board.length; i++) {
            if (board[i].type != 0 && board[i].y + GameObject.getHeight() > lossLine) {
                return true;
            }
        }
        return false;
    }

    /**
     * The round is over: the items are used up; a won round keeps its best score, unlocks the next
     * level and pays; then the outcome screens follow, ending on the result (13).
     */
    private static void finish(boolean won) {
        // Read before advanceLevel moves the current level.
        int index = JewelGame.getLevelIndex();
        cells = null;
        paid = false;
        ParticleSystem.reset();
        lastScore = score;
        coinsWon = 0;
        bonusWon = 0;
        JewelGame.clearItems();
        outcome.removeAllElements();
        int experience = 0;
        if (won) {
            if (score > JewelGame.levelRewards[index]) {
                JewelGame.levelRewards[index] = score;
                outcome.addElement(new Integer(10));
            }
            JewelGame.unlocks[index + 1] = true;
            JewelGame.advanceLevel();
            outcome.addElement(new Integer(22));
            int coins = LevelRewards.gemRewards[index];
            experience = LevelRewards.bonusRewards[index];
            if (variant == 1) {
                // Score 1250 with getValue(5) of 2: 12 * 2 = 24 extra coins.
                coinsWon = score / 100 * JewelGame.getValue(5);
                coins += coinsWon;
            } else {
                // Score 1250 with getValue(4) of 50: 6 * 150 / 100 = 9 extra experience.
                bonusWon = score / 200 * (100 + JewelGame.getValue(4)) / 100;
                experience += bonusWon;
            }
            JewelGame.addValue(2, coins, false);
            TaskRunner.queueSoundWithFlag(1, false);
            TaskRunner.queueSoundWithFlag(0, false);
        }
        // A loss adds nothing here, but an earlier surplus can still level up.
        values[0] += experience;
        if (values[0] >= experienceGoal) {
            // Goal 3 with 8 experience: 8 - 3 = 5, level up, goal 5; then 5 - 5 = 0, level up,
            // goal 7.
            while (values[0] >= experienceGoal) {
                values[0] -= experienceGoal;
                values[1]++;
                experienceGoal += 2;
            }
            MenuScreen.setLevel(0);
            outcome.addElement(new Integer(15));
        }
        MenuScreen.startAnimation(values[0]);
        outcome.addElement(new Integer(13));
        countRanks();
        JewelGame.saveState();
        // The key that shot the last piece must not press the first outcome button.
        ScreenController.resetKeys();
        // Shows the first outcome screen right away.
        handleAction(12);
    }

    //
    // Input.
    //

    /**
     * Every raw pointer event, on the canvas thread: kept for the pressed look of the buttons.
     */
    public static void record(int type, int x, int y) {
        // Every event but a release (3) leaves the pointer down.
        pointerDown = type != 3;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Pointer input of the round (1 press, 2 drag, 3 release): aim, and shoot on release; a
     * release on the switch or pause button presses it.
     */
    public static void recordAt(int x, int y, int type) {
        if (cells == null) {
            return;
        }
        // Buttons act only on release; a press or drag over them just aims.
        if (type == 3 && onButton(5, switchX(), x, y)) {
            swap();
        } else if (type == 3 && onButton(7, pauseX(), x, y)) {
            pause();
        } else {
            aim(x, y);
            if (type == 3 && y < lossLine) {
                fire();
            }
        }
    }

    /**
     * The pause menu opens with the keys let go, so the key that last shot can't press resume.
     */
    private static void pause() {
        ScreenController.resetKeys();
        GameManager.pauseRound();
    }

    private static int buttonY() {
        return ScreenController.getScreenHeight() - ResourceManager.getHeight(5) - 2;
    }

    private static int switchX() {
        return 2;
    }

    private static int pauseX() {
        return ScreenController.getScreenWidth() - ResourceManager.getWidth(7) - 2;
    }

    private static boolean onButton(int imageId, int buttonX, int x, int y) {
        return x >= buttonX && x < buttonX + ResourceManager.getWidth(imageId) && y >= buttonY()
                && y < buttonY() + ResourceManager.getHeight(imageId);
    }

    //
    // Drawing.
    //

    /**
     * Draws the round (states 5 and 6): background, board, effects, cannon, pieces and the bar.
     */
    public static void render(Graphics g) {
        GameManager.drawBackground(g);
        if (cells == null) {
            return;
        }
        ParticleSystem.render(g);
        for (int i = 0; i < board.length; i++) {
            if (board[i].type != 0) {
                board[i].paint(g);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ((GameObject) effects.elementAt(i)).paintState(g);
        }
        for (int i = 0; i < falling.size(); i++) {
            Target t = (Target) falling.elementAt(i);
            GameObject.drawByType(g, t.type, t.x, t.y);
        }
        if (sparkle.isPlaying) {
            sparkle.paint(g);
        }
        g.setColor(0xFFFFFF);
        g.drawLine(0, lossLine, ScreenController.getScreenWidth(), lossLine);

        int x = cannonX();
        int y = cannonY();
        // Rotating is redone only when the angle has changed.
        if (barrelAngle != angle) {
            barrel = ImageUtil.rotateImage(ResourceManager.getImage(2), (angle + 360) % 360);
            barrelAngle = angle;
        }
        int reach = ResourceManager.getHeight(2) >> 1;
        // The barrel sits half its height out from the cannon centre along the aim.
        ScreenController.drawImageSafe(g, barrel, x + (sin(angle) * reach >> 10) - (barrel.getWidth() >> 1),
                y - (cos(angle) * reach >> 10) - (barrel.getHeight() >> 1), 0);
        ScreenController.drawImageId(g, 4, x - (ResourceManager.getWidth(4) >> 1), y - (ResourceManager.getHeight(4) >> 1), 0);
        drawPiece(g, current, x - (GameObject.getWidth() >> 1), y - (GameObject.getHeight() >> 1));
        drawPiece(g, next, switchX() + ResourceManager.getWidth(5) + 2, ScreenController.getScreenHeight() - GameObject.getHeight() - 2);
        if (shot != null) {
            drawPiece(g, shot.type, shot.x, shot.y);
        }
        ScreenController.drawImageId(g, 16, pauseX() - ResourceManager.getWidth(16) - 2, buttonY(), 0);
        boolean pressed = pointerDown && GameManager.getState() == 5;
        ScreenController.drawImageId(g, pressed && onButton(5, switchX(), pointerX, pointerY) ? 6 : 5, switchX(), buttonY(), 0);
        ScreenController.drawImageId(g, pressed && onButton(7, pauseX(), pointerX, pointerY) ? 8 : 7, pauseX(), buttonY(), 0);

        ScreenController.drawImageId(g, 17, 0, 0, 0);
        ScreenController.drawImageId(g, 0, 2, 1, 0);
        BitmapFont.drawNumber(g, "" + score, 4 + ResourceManager.getWidth(0), 2);
        // Rounded up, so 1 ms left shows 0:01. 61500 ms gives 62 s, shown as "1:02".
        long seconds = timeLeft > 0 ? (timeLeft + 999) / 1000 : 0;
        String time = seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
        BitmapFont font = BitmapFont.get(2);
        int timeX = ScreenController.getScreenWidth() - font.stringWidth(time) - 2;
        ScreenController.drawImageId(g, 1, timeX - ResourceManager.getWidth(1) - 2, 1, 0);
        font.drawString(g, time, timeX, 2);
        scoreText.paint(g);
        messageText.paint(g);
    }

    private static void drawPiece(Graphics g, byte type, int x, int y) {
        if (GameObject.isSolidType(type)) {
            // Solid types are drawn at booster size, centred on the cell. Shift binds looser than
            // minus.
            x -= GameObject.getBoosterWidth() - GameObject.getWidth() >> 1;
            y -= GameObject.getBoosterHeight() - GameObject.getHeight() >> 1;
        }
        GameObject.drawByType(g, type, x, y);
    }
}
