package unnamed;

/**
 * Level ids in play order; each id names its file through LevelLoader.levelPath.
 */
public interface LevelData {

    /**
     * A level's index is its position here; ids happen to equal index plus one.
     */
    int[] levelIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
}
