/*
 * Holds a fixed, ordered list of sound name strings in the sounds array.
 */
package unnamed;

public interface SoundNames {

    /**
     * Inserting or removing an entry shifts the position of every name after it, so any lookup by
     * index would change.
     */
    String[] sounds = {
        "s_experience_earned",
        "s_gold_earned",
        "s_sound_of_new_highscore",
        "s_level_up",
        "s_used_life",
        "s_button_pressed",
        "s_purchase_item",
        "s_1",
        "s_2",
        "s_3",
        "s_4",
        "s_5",
        "s_6",
        "s_7",
        "s_8",
        "s_9",
        "s_10",
        "s_fire_mode1",
        "s_fire_mode2",
        "s_on_fire_mode_explosion_of_gem",
        "s_game_over_jingle",
        "s_bomb",
        "s_color_joker",
        "s_multiplier_sound",
        "s_lightening_sound",
        "s_ready_go",
        "s_fire",
        "s_game_over_timer",};
}
