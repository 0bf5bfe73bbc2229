package unnamed;

/**
 * What winning each level pays, one entry per level in play order: coins and experience stars.
 */
public interface LevelRewards {

    /**
     * Both arrays are read by level index, so their length must match levelIds.
     */
    int[] gemRewards = {5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 12, 12, 15};
    int[] bonusRewards = {1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5};
}
