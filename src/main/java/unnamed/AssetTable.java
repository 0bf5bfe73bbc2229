/*
 * Holds two parallel static tables of assets: a list of names and, built in the static
 * initializer, one int of flags per name. A name's position is its index in both arrays, so
 * adding, removing or reordering a name means changing the matching flags assignment too. Callers
 * read both arrays directly by index.
 */
package unnamed;

public final class AssetTable {

   /**
    * Entries are stored exactly as written: three font entries include a .png suffix, while the
    * rest have no extension.
    */
   public static final String[] names =
   {
	   "bonus",
	   "clock",
	   "canongun",
	   "bubbles",
	   "canonbase",
	   "button_switch",
	   "button_switch_p",
	   "pause",
	   "pause_p",
	   "digits",
	   "_blue",
	   "_red",
	   "_green",
	   "_violet",
	   "_yellow",
	   "explosion1",
	   "lemur",
	   "bg_goals",
	   "flame_01",
	   "flame_02",
	   "font_medium.png",
	   "font_big.png",
	   "font_small.png",
	   "font_small_redone",
	   "splash1",
	   "splash2",
	   "gametitle",
	   "booster",
	   "gameback",
	   "background_box",
	   "heart_no_more_lives",
	   "icon_no_more_gold",
	   "rope",
	   "buttons_big",
	   "buttons_medium",
	   "buttons_small",
	   "hub_bar",
	   "star_reward",
	   "info_box",
	   "level_box",
	   "level_box_full",
	   "highscore",
	   "icon_xpstar",
	   "icon_star_1",
	   "icon_star_2",
	   "icon_star_3",
	   "level_0",
	   "level_1",
	   "level_2",
	   "level_3",
	   "icon_crossedout",
	   "button_back",
	   "button_back_p",
	   "popup_top",
	   "popup_middle",
	   "highscore_star_small",
	   "highscore_star_middle",
   	   "tut1",
	   "tut2",
	   "tut3",
	   "tutorial_2_0",
	   "tutorial_2_1",
	   "tutorial_4_0",
	   "tutorial_4_1",
	   "tutorial_4_2"
   };

   public static final int[] flags;

   static
   {
	   // The array is sized from names, so both tables have the same length. Every index from 0 to
	   // 64 is assigned below, one per name, so no entry keeps the default 0.
	   flags = new int[names.length];

	   // Each value except the one at index 23 is a single bit, from 0x01 up to 0x100. The
	   // assignments run in index order, in contiguous groups that share one bit.
	   flags[0] = 0x000020;
	   flags[1] = 0x000020;
	   flags[2] = 0x000020;
	   flags[3] = 0x000020;
	   flags[4] = 0x000020;
	   flags[5] = 0x000020;
	   flags[6] = 0x000020;
	   flags[7] = 0x000020;
	   flags[8] = 0x000020;
	   flags[9] = 0x000020;
	   flags[10] = 0x000020;
	   flags[11] = 0x000020;
	   flags[12] = 0x000020;
	   flags[13] = 0x000020;
	   flags[14] = 0x000020;
	   flags[15] = 0x000020;
	   flags[16] = 0x000020;
	   flags[17] = 0x000020;
	   flags[18] = 0x000100;
	   flags[19] = 0x000100;
	   flags[20] = 0x000040;
	   flags[21] = 0x000040;
	   flags[22] = 0x000040;
	   // -1 has every bit set, so a test against any single-bit mask succeeds for this entry.
	   flags[23] = -1;
	   flags[24] = 0x000002;
	   flags[25] = 0x000002;
	   flags[26] = 0x000002;
	   flags[27] = 0x000008;
	   flags[28] = 0x000008;
	   flags[29] = 0x000010;
	   flags[30] = 0x000010;
	   flags[31] = 0x000010;
	   flags[32] = 0x000010;
	   flags[33] = 0x000010;
	   flags[34] = 0x000010;
	   flags[35] = 0x000010;
	   flags[36] = 0x000010;
	   flags[37] = 0x000010;
	   flags[38] = 0x000010;
	   flags[39] = 0x000010;
	   flags[40] = 0x000010;
	   flags[41] = 0x000010;
	   flags[42] = 0x000010;
	   flags[43] = 0x000010;
	   flags[44] = 0x000010;
	   flags[45] = 0x000010;
	   flags[46] = 0x000010;
	   flags[47] = 0x000010;
	   flags[48] = 0x000010;
	   flags[49] = 0x000010;
	   flags[50] = 0x000010;
	   flags[51] = 0x000010;
	   flags[52] = 0x000010;
	   flags[53] = 0x000004;
	   flags[54] = 0x000004;
	   flags[55] = 0x000080;
	   flags[56] = 0x000080;
	   flags[57] = 0x000001;
	   flags[58] = 0x000001;
	   flags[59] = 0x000001;
	   flags[60] = 0x000001;
	   flags[61] = 0x000001;
	   flags[62] = 0x000001;
	   flags[63] = 0x000001;
	   flags[64] = 0x000001;
   }
}
