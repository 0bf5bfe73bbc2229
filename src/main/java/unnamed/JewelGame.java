/*
 * Keeps a game's saved progress and drives a three-column item shop with a row of bought items, a
 * turn counter and a round countdown. All state is static: savedValues is indexed by the ID_
 * constants, slotFilled holds one purchase flag per shop list position, and unlocks and
 * levelRewards hold menu progress. saveState writes these together with GameManager and
 * PointerRecorder values to the record "jewels", and loadState reads them back in the same order
 * or falls back to defaults. initOnce must run before buildBoard, which builds the widgets and
 * routes their callbacks through the singleton instance to handle. Purchases and refunds move
 * coins through trySpendCoins and refundCategory, and updateTimer and endRound move the turn count
 * back toward ID_STOP_POINT.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class JewelGame extends GameManager implements LevelConfig, ActionCallback
{
	//Selection checks.
	private static boolean []slotFilled;

	//
	// Statics.
	//
	
	//Variables.
	private static JewelGame instance;
	public static Vector unusedVectorA;
	public static Vector unusedVectorB;
	
	
	//
	// Data.
	//
	private static int[] savedValues;
	/**
	 * Threshold for rollChance; with initOnce's value of 2, a roll succeeds only when
	 * randomRange(0, 1000) returns below 2.
	 */
	private static int chance;
	
	
	//
	// Item.
	//
	private static Widget primaryButtons[][];
	private static Widget secondaryButtons[][];
	/**
	 * Only the shop row is written, by refreshArrows: 10 marks a locked cell and -1 an open one;
	 * any value other than 0 or -1 greys the cell.
	 */
	private static int counts[][];
	/**
	 * A frameIndex of -1 means an empty cell; updateSlots persists the bought row's frames through
	 * ID_ROCKETS, ID_MISSILES and ID_FUEL.
	 */
	private static Sprite primaryItems[][];
	private static Sprite secondaryItems[][];
	


	//Other.
	private static int scrollOffset;
	/**
	 * While set, boostCoins are held back from every coin check and boostTurns are subtracted
	 * before turn counts are compared.
	 */
	private static boolean  boost;	
	private static boolean initialized;
	private static int boostCoins;
	private static int boostTurns;

	//
	// Menu.
	//
	public static boolean[] unlocks;
	public static int levelRewards[];
	
	
	//
	// Timer.
	//
	private static boolean timeup;
	private static String timeText;
	private static int minutes;
	private static int seconds;
	/**
	 * Last epochSeconds value seen, so the countdown steps once for each new second value.
	 */
	private static long lastTick;

	//
	//Constants.
	//
	
	//Menu.
	static private final int USER_ITEM = 0;
	static private final int CPU_ITEM  = 1;
	
	//Menu lists.
	static private final int MENU_SUMMARY      = 1;
	static private final int MENU_ITEMS_0      = 4;
	static private final int OPTION_MENU_HUMAN = 5;
	
	//Commands.
	static private final int CMD_MAIN_MENU    = 3;
	static private final int CMD_BACK         = 16;
	static private final int CMD_IN_GAME_MENU = 19;
	static private final int CMD_LAUNCH_1     = 20;
	static private final int CMD_LAUNCH_2     = 21;
	static private final int CMD_RETRY        = 23;
	static private final int CMD_RESUME       = 24;
	static private final int CMD_ACCELERATOR  = 33;
	
	//Game states.
	static private final int NO_TURNS     = 11;
	static private final int NO_MONEY     = 12;
	static private final int STAGE_LOADED = 14;
	static private final int GAME_SHOP    = 24;
	
	//Value ids.
	static private final int NONE              = 0;
	/**
	 * Indices into savedValues; NONE is also the lower bound for ids and the "off" value of
	 * ID_TIMER and ID_TURN_EXTRA.
	 */
	static private final int ID_LEVEL          = 1;
	static private final int ID_MY_COINS       = 2;
	static private final int ID_TURN_POINT     = 3;
	static private final int ID_MY_SCORE       = 4;
	static private final int ID_COMPUTER_SCORE = 5;
	static private final int ID_TIME_MINUTE    = 8;
	static private final int ID_TIME_SECOND    = 9;
	static private final int ID_TURN_EXTRA     = 10;
	static private final int ID_ROUND_MINUTE   = 11;
	static private final int ID_ROUND_SECOND   = 12;
	static private final int ID_TIMER          = 13;
	static private final int ID_ROCKETS        = 14;
	static private final int ID_MISSILES       = 15;
	static private final int ID_FUEL           = 16;
	
	//Turns.
	static private final int ID_STOP_POINT  = 4;
	/**
	 * Minutes in one round of the countdown.
	 */
	static private final int ROUND_DURATION = 10;
	
	//Item states.
	static private final int HAT    = 8;
	static private final int PLANE 	= 9;
	static private final int SWORD  = 0;
	static private final int GOGGLE = 6;
	static private final int SHIELD = 5;
	static private final int ROCKET	= 13;
	static private final int MISSILE= 14;
	static private final int FUEL 	= 15;
	static private final int SHELL 	 = 16;
	static private final int BOMB   = 17;
	static private final int POLICE = 18;
	
	
	/**
	 * Returns the top margin.
	 */
	private static int getTopMargin()
	{
		// Example: on a 320 high screen this is about 134 pixels.
		return GameUtils.percentOf(42, ScreenController.getScreenHeight());
	}

	
	/**
	 * Returns the ROW offset.
	 */
	private static int getRowGap()
	{
		// Example with a font height of 12: compact or landscape gives 12 + 4 = 16; portrait gives
		// 12 + 6 + 4 = 22.
		if  ( ScreenController.isCompactLandscape() || ScreenController.isCompactLayout() || ScreenController.isLandscape() ) //Small devices.
		{
			return BitmapFont.get(2).getHeight() + (BitmapFont.get(2).getHeight()/3);
		}
		else //Everyone else.
		{
			return BitmapFont.get(2).getHeight() +  (BitmapFont.get(2).getHeight() >> 1) + (BitmapFont.get(2).getHeight()/3);
		}
	}
	

	
	/**
	 * Returns the bottom margin value.
	 */
	private static int getBottomMargin()
	{
		// Example at height 320 with a row gap of 22: about 77 + 22 = 99 normally, or about 64 +
		// 22 = 86 on compact landscape.
		if ( ! ScreenController.isCompactLandscape() ) //Is NOT small.
		{
			return GameUtils.percentOf(24, ScreenController.getScreenHeight()) + getRowGap();
		}
		else //Is small.
		{
			return GameUtils.percentOf(20, ScreenController.getScreenHeight()) + getRowGap();
		}
	}
	
	
	
	/**
	 * Returns the cell width.
	 */
	private final static int getCellWidth()
	{
		// Example: resource width 240 and booster width 40 give (240 - 40) / 4 = 50.
		return (ResourceManager.getWidth(29) - GameObject.getBoosterWidth()) / 4;
	}
	
	
	
	/**
	 * Returns the X offset of the first cell.
	 */
	private final static int getCellOffsetX()
	{
		// Centers the booster icon in its cell, then shifts right by one and a half icon widths; 480
		// and 640 wide screens in landscape move a further 5% of the width.
		int a = (getCellWidth() - GameObject.getBoosterWidth()) >> 1;
		// Example with cell width 50 and booster width 40: (50 - 40) >> 1 = 5, then 5 + 40 + 20 =
		// 65.
		a = a + (GameObject.getBoosterWidth() + (GameObject.getBoosterWidth() >> 1));
		
		// 480 and 640 fall through to one case; all other widths keep the base offset.
		switch(ScreenController.getScreenWidth())
		{
			case 480:
			case 640:
			
				if ( ScreenController.isLandscape() ) //Large device in landscape.
				{
					a += GameUtils.percentOf(5, ScreenController.getScreenWidth());
				}
			
			break;
		}
		
		return a;
	}
	
	
	
	
	/**
	 * Sets whether the user has a accelerator.
	 */
	public static void setBoost(boolean state, int num, int extra)
	{
		// Amounts are stored only when enabling; disabling zeroes both, so a false hasBoost always
		// comes with zero amounts.
		boost = state;

		if (state )
		{
			boostCoins = num;
			boostTurns = extra;
		}
		else
		{
			boostCoins = boostTurns = 0;
		}
	}
	
	
	/**
	 * Accelerator check.
	 */
	public static boolean hasBoost()
	{
		return boost;
	}

	
	/**
	 * Returns the users accelerator value.
	 */
	public static int boostAmount()
	{
		return boostCoins;
	}
	
	
	/**
	 * Returns the users accelerator turns.
	 */
	public static int getBoostExtra()
	{
		return boostTurns;
	}
	
	

	
	/**
	 * Resets the timer.
	 */
	private static void clearTimerState()
	{
		//If timer is not stopped then stop it.
		if ( getValue(ID_TURN_EXTRA) != NONE )
		{
			// The clock is stopped only when a turn extra was stored and the turns are already
			// full; setClockRunning(false) zeroes the saved clock values and saves.
			if ( getValue(ID_TURN_POINT) == ID_STOP_POINT )
			{
				timeup = false;
				setClockRunning(timeup);
			}
		}
	}
	
	
	
	/**
	 * Adds a value to a value (int).
	 */
	public final static void addValue(int id, int value, boolean save)
	{
		// Unlike setValue, this has no null check, so savedValues must already be allocated; an id out
		// of range is skipped but the save still runs when save is set.
		if (id < savedValues.length && id >= NONE )
		{
			// Adds to the stored value; for example, coins of 75 plus 20 become 95.
			savedValues[id] = value + getValue(id);
		}
		
		if ( save )
		{
			saveState();
		}
	}
	
	
	/**
	 * Sets the value (int).
	 */
	public final static void setValue(int id, int value, boolean save)
	{
		// Before initValues or after dispose, calls do nothing at all, including the save.
		if ( savedValues != null )
		{
			if (id < savedValues.length && id >= NONE )
			{
				savedValues[id] = value;
			}
			
			if ( save )
			{
				saveState();
			}
		}
	}
	
	
	/**
	 * Returns a value (int).
	 */
	public final static int getValue(int id)
	{
		// No bounds or null check: an id outside 0..16, or a call before allocation, throws.
		return savedValues[id];
	}
	
	
	/**
	 * Returns the current level ID.
	 */
	public static int getLevelId()
	{
		// An out-of-range stored index is clamped and the clamped value saved back; a stored -3
		// becomes 0 and returns levelIds[0].
		int i = getValue(ID_LEVEL);

		if ( i < 0 )
		{
			i = 0;
			setValue(ID_LEVEL, 0, true);
		}
		
		if (i > LevelData.levelIds.length - 1 )
		{
			i = LevelData.levelIds.length - 1;
			setValue(ID_LEVEL, i, true);
		}
		
		return LevelData.levelIds[i];
	}
	
	
	/**
	 * Marks the current level as cleared and uses the next one.
	 */
	public static boolean advanceLevel()
	{
		// The guard compares the level id, not the index, with PointerRecorder's maximum; an index
		// already at the last entry returns false without saving.
		if (getLevelId() < PointerRecorder.getMaxLevel()  )
		{
			int i = getValue(ID_LEVEL) + 1;
			
			if ( i < 0 ) i = 0;
			
			if ( i > LevelData.levelIds.length - 1 )
			{
				return false;
			}
			
			setValue(ID_LEVEL, i, true);
			
			return true;
		}
		else
		{
			return false;
		}
	
	}
	
	
	/**
	 * Returns current level ID.
	 */
	public static int getLevelIndex()
	{
		return getValue(ID_LEVEL);
	}

	
	/**
	 * Reset values.
	 */
	private static void resetValues()
	{
		// Nothing is saved here, so callers save afterwards; coins start at 75, turns at 4 (the
		// full ID_STOP_POINT) and the three bought slots at -1, which is empty.
		setValue(ID_LEVEL,        0, false);
		setValue(ID_MY_COINS, 75, false);
		setValue(ID_TURN_POINT,   4, false);
		setValue(ID_MY_SCORE,       0, false);
		setValue(ID_COMPUTER_SCORE,        1, false);
		setValue(ID_ROUND_MINUTE, 0, false);
		setValue(ID_ROUND_SECOND, 0, false);
		setValue(ID_TIME_MINUTE,      0, false);
		setValue(ID_TIME_SECOND, 0, false);
		setValue(ID_TURN_EXTRA,   0, false);
		setValue(ID_ROCKETS,	  -1, false);
		setValue(ID_MISSILES,	-1, false);
		setValue(ID_FUEL,		  -1, false);
	}
	
	

	/**
	 * Loads local record store.
	 */
	private static boolean loadState()
	{
		// Stays true unless every read below succeeds; a short or missing record throws and ends
		// in the reset branch.
		boolean failedFlag = true;
		
		
		try
		{
			final DataInputStream record = GameUtils.loadRecord("jewels");
			
			if ( record != null )
			{
				//Read data from local storage.
				int valuesSize = GameManager.getValues().length;

				for (int i=0; i<valuesSize;i++)
				{
					GameManager.setValue(i, record.readInt());
				}
				
				for (int i=0; i< savedValues.length;i++)
				{
					setValue(i, record.readInt(), false);
				}
				
				// slotFilled, unlocks and levelRewards must already be allocated, which initOnce
				// does before calling this.
				for (int i=0; i< slotFilled.length;i++)
				{
					slotFilled[i] = record.readBoolean();
				}
				
				for (int i=0; i< PointerRecorder.values.length;i++)
				{
					PointerRecorder.values[i] = record.readInt();
				}
				
				PointerRecorder.setExperienceGoal(record.readInt());
				
				for (int i=0; i< levelRewards.length;i++)
				{
					levelRewards[i] = record.readInt();
				}
				
				for (int i=0; i< unlocks.length;i++)
				{
					unlocks[i] = record.readBoolean();
				}
				
				failedFlag = false;
				
				record.close();
				GameUtils.closeStore();
			}
		}
		catch(Exception e)
		{
			// The success path closes the store inside the try; this closes it when a read throws.
			GameUtils.closeStore();
		}
		
		
		//IF FAILED TO LOAD.
		if ( failedFlag )
		{

				//Array values.
				GameManager.allocValues();
				
				//Init blank values.
				initValues();
				// Fresh slotFilled and savedValues arrays drop whatever a partial read stored in
				// them; unlocks and levelRewards are not reallocated and keep any values read
				// before the failure.
				initFlags();		
				
				//Init defaults.
				resetValues();
				
				// PointerRecorder is reset so its values match the defaults that are about to be
				// saved.
				PointerRecorder.reset();
				
				
				//Save first time use.
				saveState();

		}
		
		
		//Return state.
		return ! failedFlag;
	}
	
	
	/**
	 * Saves state local.
	 */
	public static void saveState()
	{
		// Writes GameManager values, then savedValues, slotFilled, PointerRecorder.values, its experience goal,
		// levelRewards and unlocks, in the order loadState reads them back; the whole state is
		// rewritten on every save.
		ByteArrayOutputStream record;
		DataOutputStream writer;
		
		try
		{
			record = new ByteArrayOutputStream();
			writer = new DataOutputStream(record);
			
			//Store game progress.
			int valuesSize = GameManager.getValues().length;

			for (int i=0; i<valuesSize;i++)
			{
				writer.writeInt(GameManager.getValue(i));
			}
			
			for (int i=0; i< savedValues.length;i++)
			{
				writer.writeInt( getValue(i));
			}
			
			for (int i=0; i< slotFilled.length;i++)
			{
				writer.writeBoolean(slotFilled[i]);
			}
			
			for (int i=0; i< PointerRecorder.values.length;i++)
			{
				writer.writeInt(PointerRecorder.values[i]);
			}
			
			writer.writeInt(PointerRecorder.getExperienceGoal());
			
			for (int i=0; i< levelRewards.length;i++)
			{
				writer.writeInt(levelRewards[i]);
			}
			
			for (int i=0; i< unlocks.length;i++)
			{
				writer.writeBoolean(unlocks[i]);
			}
			
			
			// The whole buffer is stored under the same record name that loadState reads.
			GameUtils.saveRecord("jewels", record);
		}
		catch (Exception e)
		{
			// Failures are only printed; callers get no signal and the previous record stays as it
			// was.
			e.printStackTrace();
		}
	}


	/**
	 * Resets the shop scroll offset.
	 */
	public final static void resetScroll()
	{
		scrollOffset = 0;
	}
	
	
	
	/**
	 * Initalize flags.
	 */
	private static void initFlags()
	{
		// Seven flags, one per shop list position that toItemId maps.
		slotFilled = new boolean[7];
	}
	
	
	/**
	 * Inits values array.
	 */
	private static void initValues()
	{
		// Seventeen entries, covering ids NONE through ID_FUEL.
		savedValues = new int[17];
	}
	
	
	/**
	 * Loads resources etc.
	 */
	public static void initOnce()
	{
		// The order matters: the arrays are allocated before loadState fills them, and the
		// bought-row sprites are built after it so they take the loaded slot values.
		timeup = false;
		initialized = false;
		
		//Set zeroed timer.
		timeText = "";
		seconds = minutes = 0;
		lastTick = 0;
		
		chance = 2;
		
		//Init flags.
		initFlags();
		
		//Init values.
		initValues();
		setBoost(false, 0, 0);
		
		//Create items.
		primaryButtons = new Widget[3][2];
		secondaryButtons = new Widget[3][2];
		counts = new int[3][2];
		primaryItems = new Sprite[3][2];
		secondaryItems = new Sprite[3][2];
		
		//Create levels completed object.
		unlocks = new boolean[21];
		// This default holds only if loading fails; a successful load overwrites it from the
		// record.
		unlocks[0] = true;
		
		levelRewards = new int[21];
		
		PointerRecorder.reset();

		//Load State.
		loadState();
		
		//Reset scroll offset.
		resetScroll();
		
		
		
		// Shop-row badges use frame 8 and bought-row badges use frame 6, which equal HAT and
		// GOGGLE, so handle's case 666 tells the rows apart by frame.
		Sprite sprite = new Sprite(35); sprite.frameIndex = 8; sprite.rows = 1; sprite.columns = 14; sprite.frameCount = 2;
		secondaryItems[0][1] = sprite;
		
		sprite = new Sprite(35); sprite.frameIndex = 8; sprite.rows = 1; sprite.columns = 14; sprite.frameCount = 2;
		secondaryItems[1][1] = sprite;
		
		sprite = new Sprite(35); sprite.frameIndex = 8; sprite.rows = 1; sprite.columns = 14; sprite.frameCount = 2;
		secondaryItems[2][1] = sprite;
		
		
		sprite = new Sprite(35); sprite.frameIndex = 6; sprite.rows = 1; sprite.columns = 14; sprite.frameCount = 2;
		secondaryItems[0][0] = sprite;
		
		sprite = new Sprite(35); sprite.frameIndex = 6; sprite.rows = 1; sprite.columns = 14; sprite.frameCount = 2;
		secondaryItems[1][0] = sprite;
		
		sprite = new Sprite(35); sprite.frameIndex = 6; sprite.rows = 1; sprite.columns = 14; sprite.frameCount = 2;
		secondaryItems[2][0] = sprite;
		
		// The bought row starts from the persisted values, where -1 shows an empty cell.
		sprite = new Sprite(27); sprite.frameIndex = getValue(ID_ROCKETS); sprite.rows = 20; sprite.columns = 1; sprite.frameCount = 1;
		primaryItems[0][0]  = sprite;
		
		sprite = new Sprite(27); sprite.frameIndex = getValue(ID_MISSILES); sprite.rows = 20; sprite.columns = 1; sprite.frameCount = 1;
		primaryItems[1][0]  = sprite;
		
		sprite = new Sprite(27); sprite.frameIndex = getValue(ID_FUEL); sprite.rows = 20; sprite.columns = 1; sprite.frameCount = 1;
		primaryItems[2][0]  = sprite;
		

		// Column 0 is already filled, so in practice this only creates the shop row's sprites;
		// refreshArrows sets their frames later.
		for (int i=0; i< 3;i++)
		{
			if (  primaryItems[i][0] == null )
			{
				sprite = new Sprite(27); sprite.frameIndex = -1; sprite.rows = 20; sprite.columns = 1; sprite.frameCount = 1;
				primaryItems[i][0] = sprite;
			}
			
			if (  primaryItems[i][1] == null )
			{
				sprite = new Sprite(27); sprite.frameIndex = -1; sprite.rows = 20; sprite.columns = 1; sprite.frameCount = 1;
				primaryItems[i][1] = sprite;
			}
		}

		
		// The timer is cleared only after the loaded values are in place.
		PointerRecorder.init();
		clearTimerState();
		
		// Gates clearItems, updateSlots and updateClock, so they do nothing until loading is
		// complete.
		initialized = true;
	}
	

	/**
	 * Clears purchased items and the scroll offset.
	 */
	public static void clearItems()
	{
		try
		{
			// Purchase flags are cleared without refunding coins, and the emptied bought row is
			// saved through updateSlots.
			if ( initialized )
			{
				for (int i=0; i< slotFilled.length;i++)
				{
					slotFilled[i] = false;
				}

				for (int i=0; i< 3;i++)
				{
					primaryItems[i][0].frameIndex = -1;
				}
				
				updateSlots();
			}
			
			
			
			// Runs even before initialization; any exception above is swallowed.
			resetScroll();
		}
		catch(Exception e)
		{
			
		}
	}
	
	
	/**
	 * Updates the items.
	 */
	private static void updateSlots()
	{
		if ( initialized )
		{
			// Only the last call saves, so all three slots are written in a single save.
			setValue(ID_ROCKETS, primaryItems[0][0].frameIndex, false);
			setValue(ID_MISSILES, primaryItems[1][0].frameIndex, false);
			setValue(ID_FUEL, primaryItems[2][0].frameIndex, true);
		}
	}
	
	
	/**
	 * Cleans up.
	 */
	public static void dispose()
	{
		// Afterwards setValue does nothing, but getValue and addValue throw until initOnce runs
		// again.
		resetScroll();
		slotFilled = null;
		savedValues = null;
		instance = null;
		primaryButtons = null;
		secondaryButtons = null;
		counts = null;
		primaryItems = null;
		secondaryItems = null;
		initialized = false;
		levelRewards = null;
		unlocks = null;
		ScreenController.collectGarbage();
	}
	
	
	
	/**
	 * Changes the state of the game instance.
	 */
	public static void setActive(boolean state)
	{
		// Creating the instance only when it is null keeps one listener across repeated buildRow
		// calls.
		if ( state )
		{
			if ( instance == null )
			{
				instance = new JewelGame();
			}
		}
		else
		{
			instance = null;
			
			ScreenController.collectGarbage();
		}
	}
	
	
	/**
	 * Converts a LIST index to a FRAME index.
	 */
	private static int toItemId(int id)
	{

		// Maps shop list positions 0..6 to item ids; any other position gives -1. Example: scroll
		// 2 with column 1 is position 3, which gives POLICE (18).
		switch (id)
		{
			default:
				return -1;
		
			case 0:
				return ROCKET;
			
			case 1:
				return HAT;

			case 2:
				return SWORD;

			case 3:
				return POLICE;

			case 4:
				return GOGGLE;
			
			case 5:
				return SHIELD;
				
			case 6:
				return PLANE;
		}
	}
	
	
	
	/**
	 * Gets the item index from its FRAME id.
	 */
	private static int indexOfItem(int id)
	{
		// Linear search of indices that returns the first match, or -1 when the id is absent.
		for (int i=0; i< indices.length;i++)
		{
			if ( id == indices[i] )
			{
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns a empty cell.
	 */
	private static int findEmptySlot()
	{
		// Returns the first bought-row column whose frame is -1, or -1 when all three are full.
		for (int i=0; i< 3;i++)
		{
			int p = primaryItems[i][0].frameIndex;
			
			if ( p == -1 )
			{
				return i;
			}
		}
		
		return -1;
	}
	
	

	/**
	 * Converts a ITEM id to a LIST id.
	 */
	private static int toCategory(int id)
	{

		// For the ids that toItemId returns, this gives back their list positions (ROCKET 0, HAT
		// 1, SWORD 2, POLICE 3, GOGGLE 4, SHIELD 5, PLANE 6); ids 0 to 4 share position 2, and ids
		// 14 to 18 share position 3.
		switch (id)
		{
			default:
				return -1;
		
			case SWORD:
			case 1:
			case 2:
			case 3:
			case 4:
				return 2;
			
			case HAT:
				return 1;

			case PLANE:
				return 6;
	

			case ROCKET:
				return 0;
			
			case GOGGLE:
				return 4;
				

			case SHIELD:
				return 5;
			
			case MISSILE:
			case FUEL:
			case SHELL:
			case BOMB:
			case POLICE:
				return 3;
		}
	}

	
	/**
	 * Purchases a category if enough coins.
	 */
	private static boolean tryPurchase(int priceId)
	{
		// A list position of -1 is rejected; any other result of indexOfItem indexes slotFilled
		// and prices directly.
		if ( priceId == -1 )
		{
			return false;
		}
		
		int index = indexOfItem(priceId);

			//Not purchased, check costs.
			if (  ! slotFilled[index] )
			{
				
				// The sound is queued before the coin check, so it plays even when the purchase
				// fails.
				TaskRunner.queueSoundWithFlag(6, false);
				
				// Deducts and saves on success; on failure trySpendCoins sets pending action 24
				// and the NO_MONEY state.
				if ( trySpendCoins(prices[index], true, 24) )
				{
					slotFilled[index] = true;
					return true;
				}
			}


		return false;
	}
	
	
	
	/**
	 * Refunds a purchased category.
	 */
	private static void refundCategory(int categoryId)
	{
		// Only a purchased position is refunded: its price goes back to the coins and is saved
		// right away, and calling again does nothing.
		if ( categoryId == -1 )
		{
			return;
		}

		int index = indexOfItem(categoryId);

			//Purchased, add refund.
			if (  slotFilled[index] )
			{
				slotFilled[index] = false;
				setValue(ID_MY_COINS, getValue(ID_MY_COINS) + prices[index], true);
			}
	}
	

	
	/**
	 * Returns true if the index is checked.
	 */
	private static boolean isFlagSet(int index )
	{
		// Indices outside the flag array count as not set, so callers may pass any int.
		if ( index < 0 )
		{
			return false;
		}
		
		if ( index >= slotFilled.length   )
		{
			return false;
		}
		
		return slotFilled[index];
	}
	
	
	
	/**
	 * Finds a item. Uses chance level.
	 */
	private static boolean rollChance()
	{
		// Independent roll on each call; nothing is stored.
		if (  GameUtils.randomRange(0, 1000) < chance )
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Returns true if the flag is set, else rolls the chance.
	 */
	public static boolean hasItem(int index)
	{
		boolean flag;
		
		// A purchased flag always wins; otherwise the small random chance decides.
		if ( isFlagSet(index))
		{
			flag = true;
		}
		else
		{
			flag = rollChance();
		}
		
		return flag;
	}
	
	
	/**
	 * Returns the round duration depending on the flags set.
	 */
	public static int getRoundDuration()
	{
		// Flag 6 overrides flag 1: neither gives 60, flag 1 alone gives 65, and flag 6 gives 69.
		int a = 60;
		
		if ( isFlagSet(1)) a = 65;
		
		if ( isFlagSet(6)) a = 69;
		
		return a;
	}
	
	
	/**
	 * Returns minutes.
	 */
	public static int getMinutes()
	{
		return minutes;
	}
	
	
	/**
	 * Stores the clock state again.
	 */
	public static void updateClock()
	{
		if ( initialized )
		{
			// Re-applies the saved on or off state; when it is on, setClockRunning restamps the
			// current wall time as the start.
			setClockRunning(getValue(ID_TIMER) == 1);
		}
	}
	
	
	/**
	 * Returns the minutes, seconds time string.
	 */
	public static String getTimeText()
	{
		return timeText;
	}
	
	
	/**
	 * Turns the clock on/off.
	 */
	private static void setClockRunning(boolean state)
	{
		// The running branch saves the remaining time and the wall-clock minute and second, so
		// updateTimer can work out the elapsed time after a restart; ID_TIMER is set last with a
		// save, so one write stores all of them.
		if ( state ) //Running.
		{
			setValue(ID_ROUND_MINUTE, minutes, false);
			setValue(ID_ROUND_SECOND, seconds,  false);
			
			setValue(ID_TIME_MINUTE, GameManager.epochMinutes(),  false);
			setValue(ID_TIME_SECOND, secondOfMinute(),  false);
			
			setValue(ID_TURN_EXTRA, getBoostExtra(),  false);
			
			setValue(ID_TIMER, 1, true);
		}
		else //Not running.
		{
			setValue(ID_ROUND_MINUTE,    0, false);
			setValue(ID_ROUND_SECOND,    0,  false);
			
			setValue(ID_TIME_MINUTE, 0,  false);
			setValue(ID_TIME_SECOND, 0,  false);
			
			setValue(ID_TURN_EXTRA, 0,  false);
			
			setValue(ID_TIMER, 0, true);
		}
	}
	
	

	/**
	 * Updates the timer. 
	 */
	public static void updateTimer()
	{
		
		// The countdown advances only while GameManager reports busy.
		if ( GameManager.isBusy() )
		{
			// Effective turns exclude the boost extra, so boosted turns never start the clock.
			int t = getValue(ID_TURN_POINT);
			
			if ( boost )
			{
				t -= getBoostExtra();
			}

			
			if ( ! timeup ) 
			{
				
				// Losing a turn below the full count starts the countdown.
				if ( t < ID_STOP_POINT )
				{
					timeup = true;
					
					// With no saved clock, a fresh round starts at 10:00.
					if ( getValue(ID_TIMER) == NONE ) //Timer is off.
					{
						minutes = ROUND_DURATION;
						seconds = 0;
						
						setClockRunning(true);
					}
					else //Restore state.
					{
						// Restores from the saved wall time. Example: start minute 100, now 125,
						// saved 10 minutes left: 25 elapsed minutes end two rounds (25 to 15 to
						// 5), then minutes = 10 - 25 = -15, so endRound(true) stops the clock.
						int mp = GameManager.epochMinutes();
						int sp = secondOfMinute();
						
						int lastTimeM = Math.abs(mp - getValue(ID_TIME_MINUTE));
						int lastTimeS = Math.abs(sp - getValue(ID_TIME_SECOND));
						
						//Remove elapsed rounds.
						int elapsed = lastTimeM;
						
						while (elapsed > ROUND_DURATION )
						{
							elapsed -= ROUND_DURATION;
							endRound(false);
						}
						
						// Seconds become the absolute difference of the second-of-minute values,
						// clamped to 59; the early return leaves timeText unchanged until the next
						// call.
						minutes = getValue(ID_ROUND_MINUTE) - lastTimeM;
						seconds    = lastTimeS;
						
						
						if ( seconds < 0 ) seconds = Math.abs(lastTimeS); //Safety.
						if ( seconds > 59 ) seconds = 59;
						
						
						if ( minutes < 0 )
						{
							endRound(true);
						}
						
						if ( minutes > ROUND_DURATION ) minutes = ROUND_DURATION;
						
						if ( seconds > 59) seconds = 59;
						
						return;
					}
					
				}
			}
			else 
			{
				// Once turns are full again, the flag drops, but this call still counts down one
				// step.
				if ( t == ID_STOP_POINT ) timeup = false;
				
				//Poll seconds.
				int tick;
				
				// One step for each call that sees a new second value, however many seconds have
				// passed since the last call.
				if ( (tick = GameManager.epochSeconds()) != lastTick )
				{
					lastTick =  tick;
					
					// At zero seconds the count wraps to 59 and takes a minute; at 0:00
					// endRound(true) adds a turn and stops the clock.
					if ( seconds == 0  )
					{
						seconds = 59;
						
						//Poll minute.
						if (minutes > 0 )
						{
							minutes--;
						}
						else //Minute is up. Remove round.
						{
							endRound(true);
						}
					}
					else
					{
						seconds--;
					}
				}
				

				String eh = "";
				
				// Pads one-digit seconds: 9 minutes and 5 seconds become "9:05".
				eh = "" + ((seconds<10) ? "0" + seconds : seconds + "");

				timeText = "" + minutes + ":" + eh ;

			}
			
		}
	}
	
	
	
	/**
	 * Ends a turn.
	 */
	private static void endRound(boolean allowStop)
	{
		// Adds one turn to the effective count, restores the boost extra, then clamps at the full
		// count. Example: 5 turns with an extra of 2 gives 3, then 4, then 6, which is clamped to
		// 4 and turns the boost off.
		timeup = false;
		
		int t = getValue(ID_TURN_POINT);
		
		if ( boost )
		{
			t -= getBoostExtra();
		}

		if ( t < ID_STOP_POINT    )
		{
			t += 1;
			
			if ( boost )
			{
				t += getBoostExtra();
			}

		}
	
		if ( t > ID_STOP_POINT    )
		{
			t = ID_STOP_POINT;
			
			setBoost(false, 0,0);
		}
		
		// Not saved here; the next saving call writes it.
		setValue(ID_TURN_POINT, t, false);
		
		
		if ( allowStop )
		{
			setClockRunning(false);
		}
	}
	
	
	/**
	 * Spends coins if enough are available.
	 */
	public static boolean trySpendCoins(int cost, boolean makeGetCoins, int errorStringBaseLaunch)
	{
		// Boost coins are held back. Example: 75 coins, cost 20 and boost 60 give 75 - 20 - 60 <
		// 0, so the spend fails. With makeGetCoins false, this only checks.
		boolean flag = false;
		
		int coins = getValue(ID_MY_COINS); 
		
		int boostA = 0;
		
		if ( boost )
		{
			boostA = boostCoins;
		}
		
		if ( coins - cost - boostA < 0    )
		{
			MenuScreen.setPendingAction(errorStringBaseLaunch);
			
			
			setState( NO_MONEY);
		}
		else
		{
			flag = true;
			
			if ( makeGetCoins    ) setValue(ID_MY_COINS, coins - cost, true);
		}
		
		return flag;
	}
	
	/**
	 * Spends a turn if one is available.
	 */
	public static boolean trySpendTurn(boolean getCosts)
	{
		// The same pattern for turns: one turn is needed beyond the boost extra, and getCosts
		// false only checks.
		boolean flag = false;
		
		int coins = getValue(ID_TURN_POINT); 
		
		int boostA = 0;
		
		if ( boost )
		{
			boostA = getBoostExtra();
		}
		
		if ( coins - 1 - boostA    < 0    )
		{
			MenuScreen.setPendingAction(14);
			
			
			//Goto purchase screen.
			setState( NO_TURNS);
		}
		else
		{
			
			
			//Play sound.
			TaskRunner.queueSoundWithFlag(4, false);
			
			//Flag.
			flag = true;
			
			//Take turns.
			if ( getCosts    ) setValue(ID_TURN_POINT, coins - 1, true);
		}
		
		return flag;
	}
	
	
	/**
	 * Resets the turns and stops the clock.
	 */
	private static void resetTurns()
	{
		// Clears the boost first so the full count is stored without extra, then stops and saves
		// the clock.
		setBoost(false, 0, 0);
		timeup = false;
		setValue(ID_TURN_POINT, ID_STOP_POINT, false);
		setClockRunning(false);
	}
	

	
	//
	// Buttons.
	//
	
	
	/**
	 * Button callbacks.
	 */
	public static void onCommand(int command)
	{
		switch (command)
		{
			case CMD_MAIN_MENU:
				// The main-menu command charges for used turns in the same way as back.
				onCommand(CMD_BACK);
			break;

			case CMD_BACK:
				
				
				//Cost of the used turns.
				int roundsLeft = getValue(ID_TURN_POINT);
				// Charges 5 coins per used turn; one turn left gives 5 * (4 - 1) = 15.
				int coins = 5 * (ID_STOP_POINT - roundsLeft);
				
				
				if ( trySpendCoins(coins, true, 14) )
				{
					//Restart.
					GameManager.startSequence(null, 14);
					
					resetTurns();
				}
				else //Not enough coins.
				{
					// trySpendCoins has already set a pending action and NO_MONEY; this sets
					// action 14 and the same state again.
					MenuScreen.setPendingAction(14);
					
					//Goto purchase screen.
					setState( NO_MONEY);
				}
				
				
			
			break;
			
			case CMD_IN_GAME_MENU:
				GameManager.startLoading();
			break;
			
			case CMD_LAUNCH_1:
			case CMD_LAUNCH_2:
				scrollList(command);
			break;
			
			case CMD_RETRY:
				// A retry drops the boost before the timer check, so the check sees the plain turn
				// count.
				setBoost(false, 0, 0);

				clearTimerState();
				GameManager.startSequence(null, 14);
			break;
			
			case CMD_RESUME:
			
				setState( STAGE_LOADED);
			break;
			
			case CMD_ACCELERATOR:
				// With full effective turns there is nothing to speed up, so only string 72 is
				// shown.
				int getTurnsA     = getValue(ID_TURN_POINT);
			
				if ( boost )
				{
					getTurnsA -= getBoostExtra();
				}	

			if ( getTurnsA == ID_STOP_POINT )
			{
				PopupScreen.open(null, 0, -1, ResourceManager.getString(72));
			}
			else
			{
				setState( GAME_SHOP);
			}
				
			break;
		}
	}
		
		//
		//Initalise tasks.
		//
		
		/**
		 * Creates the item board widgets.
		 */
		public static void buildBoard()
		{
			// Horizontal inset of the two scroll arrows from the screen edges.
			final int ITEM_DIST = GameUtils.percentOf(8, ScreenController.getScreenWidth());
			
			//Button above the item rows.
			Widget b = MenuScreen.createItem(CMD_RETRY, 109, GameUtils.percentOf(81, ScreenController.getScreenHeight()));
			
			

			// The lists are emptied before widgets are queued, so rebuilding does not duplicate
			// items.
			MenuScreen.resetLists(MENU_ITEMS_0);
			MenuScreen.resetLists(OPTION_MENU_HUMAN);
			
			Sprite sprite = new Sprite(35); sprite.frameCount = 1; sprite.rows = 1; sprite.columns = 14; sprite.frameIndex = 11;
			// Shift binds weaker than minus, so the arrow is centred as (boosterHeight -
			// iconHeight) >> 1; for example, 40 and 24 give 8 pixels below the shop row's top.
			Widget om = new Widget(ITEM_DIST, (getTopMargin() + (GameObject.getBoosterHeight() - MenuScreen.getIconHeight() >> 1)) + getRowGap(), sprite, CMD_LAUNCH_1);
			MenuScreen.runQueued(om, OPTION_MENU_HUMAN);
			om.mirrored = true;
			om.inset = -GameUtils.percentOf(20, MenuScreen.getIconWidth());
			
			//Init screen param pairs based on screen size.
			final int ITEM_OFFSET_GAMP = getCellWidth();
			final int ITEM_OFFSET_X    = getCellOffsetX();
			
			// The bought row sits at the bottom margin and the shop row above it; both must exist
			// before the link loop below reads them.
			buildRow(getBottomMargin(), ITEM_OFFSET_GAMP, ITEM_OFFSET_X, USER_ITEM, MENU_ITEMS_0);
			buildRow(getTopMargin() + getRowGap(), ITEM_OFFSET_GAMP, ITEM_OFFSET_X, CPU_ITEM, OPTION_MENU_HUMAN);
			
			sprite = new Sprite(35); sprite.frameCount = 1; sprite.rows = 1; sprite.columns = 14; sprite.frameIndex = 13;
			om = new Widget((ScreenController.getScreenWidth() - ITEM_DIST - MenuScreen.getIconWidth()), (getTopMargin() + (GameObject.getBoosterHeight() - MenuScreen.getIconHeight() >> 1)) + getRowGap(), sprite, CMD_LAUNCH_2);
			MenuScreen.runQueued(om, OPTION_MENU_HUMAN);
			om.mirrored = true;
			om.inset = -GameUtils.percentOf(20, MenuScreen.getIconWidth());

			
			
			//Pause button.
			sprite = new Sprite(33); sprite.frameCount = 2; sprite.rows = 1; sprite.columns = 4; sprite.frameIndex =0;
			
			// Pause button in the summary list at 70% of the screen height.
			Widget pause = new Widget((-2), GameUtils.percentOf(70, ScreenController.getScreenHeight()), sprite, CMD_IN_GAME_MENU, BitmapFont.get(0), 11);
	
			MenuScreen.runQueued(pause, MENU_SUMMARY);
			
			
			// Column links: up from either row leads to the retry button and down leads to the
			// pause button, with the bought row linked down to the shop row.
			for (int i=0; i< 3;i++)
			{
				primaryButtons[i][0].upNeighbor = b;
				primaryButtons[i][1].downNeighbor = pause;
				
				primaryButtons[i][0].downNeighbor = primaryButtons[i][1];
				
				
				secondaryButtons[i][1].upNeighbor = secondaryButtons[i][0];
				secondaryButtons[i][0].upNeighbor = b;

				secondaryButtons[i][0].downNeighbor = secondaryButtons[i][1];
				secondaryButtons[i][1].downNeighbor = pause;
			}
			
			b.downNeighbor = primaryButtons[0][0];

			// Needs the arrows and shop buttons already queued, since it looks them up and changes
			// their frames.
			refreshArrows();
			refreshHeader();
			
			// Links each list for navigation after all its widgets are queued.
			MenuNavigator.linkItems(MenuScreen.getItemList(MENU_ITEMS_0));
			MenuNavigator.linkItems(MenuScreen.getItemList(OPTION_MENU_HUMAN));
		}
		
		
		private static void refreshHeader()
		{
			// Moves the summary list's selection to the resume command.
			MenuNavigator.select(MenuScreen.getItemList(MENU_SUMMARY), CMD_RESUME);
		}
		
		
		
		/**
		 * Creates a row of widgets.
		 */
		private static void buildRow(int ITEM_OFFSET_Y, final int ITEM_OFFSET_GAMP, final int ITEM_OFFSET_X, final int ROW_INDEX, int listId)
		{
			
			//
			// Play mode.
			//
			setActive(true);
			
			
			for (int i=0; i< 3;i++)
			{
				// Cell x is the column times the cell width plus the first offset; 50 and 65 give
				// 65, 115 and 165.
				int getBaseWidth = (ITEM_OFFSET_GAMP * i) + ITEM_OFFSET_X;
				primaryButtons[i][ROW_INDEX] = new Widget(getBaseWidth, ITEM_OFFSET_Y, primaryItems[i][ROW_INDEX]);
				
				primaryButtons[i][ROW_INDEX].listener = instance;
				// Action 555 marks primary buttons; handle reads the column as commandFlags and
				// the row as optionNumber.
				primaryButtons[i][ROW_INDEX].setCallbackArgs(ROW_INDEX, i,  555);
				MenuScreen.runQueued(primaryButtons[i][ROW_INDEX], listId);
	
				
				// Places the badge near the item's right edge, shifted left by half an icon.
				int x2B = getBaseWidth + (GameObject.getBoosterWidth() - (MenuScreen.getIconWidth() >> 1));
				

				boolean snd = true;
				
				// Frame-6 badges, the bought row's refund badges, are hidden on compact landscape
				// screens.
				if ( secondaryItems[i][ROW_INDEX].frameIndex == 6 )
				{
					//Hidden on small screens.
					if ( ScreenController.isCompactLandscape())
					{
						snd = false;
					}
				}

				secondaryButtons[i][ROW_INDEX] = new Widget(x2B, ITEM_OFFSET_Y - (MenuScreen.getIconHeight()>> 1), secondaryItems[i][ROW_INDEX]);
					
				secondaryButtons[i][ROW_INDEX].inset = -GameUtils.percentOf(20, MenuScreen.getIconWidth());
				
				MenuScreen.runQueued(secondaryButtons[i][ROW_INDEX], listId);
				
				secondaryButtons[i][ROW_INDEX].visible = snd;
				secondaryButtons[i][ROW_INDEX].listener = instance;
				secondaryButtons[i][ROW_INDEX].setCallbackArgs(ROW_INDEX, i, 666);

				//Link to the item button.
				secondaryButtons[i][ROW_INDEX].parent = primaryButtons[i][ROW_INDEX];
			}
		}
		


		/**
		 * Draws the bubbles of a row and the price labels of the shop row.
		 */
		private static void drawLabel(Graphics g, int RENDER_POS_Y, final int ITEM_OFFSET_GAMP, final int ITEM_OFFSET_X, final int ROW_INDEX)
		{
			BitmapFont font = BitmapFont.get(2);
			
			for (int i=0; i< 3;i++)
			{
				int cellX = (ITEM_OFFSET_GAMP * i) + ITEM_OFFSET_X;
				
				// Every cell gets a bubble sprite; only the shop row also gets text.
				GameObject.drawSprite(g, 11, cellX, RENDER_POS_Y);
				
				int itemId = toItemId(i + scrollOffset);
				
				// Locked shop cells show string 93 with the unlock level of their list position;
				// open cells show the price tag.
				if ( ROW_INDEX == 1 )
				{
					final int CELL_ID = counts[i][ROW_INDEX];
					
					if ( CELL_ID != 0 && CELL_ID != -1 )
					{
						//Coins needed.
						String text = ResourceManager.getString(93) + " " + unlockLevels[i + scrollOffset];
						
						if ( ScreenController.isLandscape() )
						{
							font.drawString(g, text, cellX + (GameObject.getBoosterWidth() - font.stringWidth(text) >> 1), RENDER_POS_Y + MenuScreen.getIconHeight() + GameUtils.percentOf(23, MenuScreen.getIconHeight()));
						}
						else
						{
							Vector lines = new Vector();
							// In portrait the text wraps at 191% of the booster width, and each
							// line is centred under the cell.
							GameUtils.wrapText(lines, font, text, GameUtils.percentOf(191, GameObject.getBoosterWidth()));
							
							int lineX = cellX;
							int lineY = RENDER_POS_Y;
							
							for (int j=0; j< lines.size();j++)
							{
								String line = (String) lines.elementAt(j);
								font.drawString(g, line, lineX + (GameObject.getBoosterWidth() - font.stringWidth(line) >> 1), lineY + MenuScreen.getIconHeight() + GameUtils.percentOf(23, MenuScreen.getIconHeight()));
								lineY += font.getHeight();
							}
						}
					}
					else
					{
						drawPriceTag(g, itemId, cellX, RENDER_POS_Y + MenuScreen.getIconHeight() + GameUtils.percentOf(7, MenuScreen.getIconHeight()));
					}
				}
				
				GameObject.getBoosterWidth();
			}
		}
		
		
		/**
		 * Draws the price label of an item.
		 */
		private static void drawPriceTag(Graphics g, int itemId, int x, int y)
		{
			// Pairs a resource-35 icon with a price text picked by item id.
			DrawableRow row = new DrawableRow();
			Drawable[] parts = new Drawable[2];
			parts[0] = new ImageSprite(35, 1, 14, 1);
			
			switch (itemId)
			{
				case SWORD:
				case 1:
				case 2:
				case 3:
				case 4:
					parts[1] = new TextItem("x20");
				break;
				
				case SHIELD:
					parts[1] = new TextItem("x30");
				break;
				
				case GOGGLE:
					parts[1] = new TextItem("x20");
				break;
				
				case HAT:
					parts[1] = new TextItem("x25");
				break;
				
				case PLANE:
					parts[1] = new TextItem("x35");
				break;
				
				case ROCKET:
					parts[1] = new TextItem("x15");
				break;
				
				case MISSILE:
				case FUEL:
				case SHELL:
				case BOMB:
				case POLICE:
					parts[1] = new TextItem("x20");
				break;
			}
			
			DrawableRow.addAll(row, parts);
			// The row is centred over the width of the item frame.
			row.paint(g, x + (ScreenController.getFrameWidthById(27, 1) - row.totalWidth >> 1), y);
			DrawableRow.clear(parts);
		}

		
		/**
		 * Draws the greying overlays: a sprite is drawn only for entries other than 0 or -1.
		 */
		private static void drawSlots(Graphics g, int RENDER_POS_Y, final int ITEM_OFFSET_GAMP, final int ITEM_OFFSET_X, final int ROW_INDEX)
		{
			for (int i=0; i< 3;i++)
			{
				final int CELL_ID = counts[i][ROW_INDEX];
				
				if ( CELL_ID != 0 && CELL_ID != -1 )
				{
					GameObject.drawSprite(g, CELL_ID, (ITEM_OFFSET_GAMP * i) + ITEM_OFFSET_X, RENDER_POS_Y);
				}
			}
		}

		
		/**
		 * ID 1 draws the wrapped heading and both rows' labels; ID 2 draws the slot overlays.
		 */
		public static void drawScreen(Graphics g, int ID)
		{
			//
			//Init screen.
			//
			
			//Cell size.
			final int ITEM_OFFSET_Y    = getTopMargin();

			//Init screen param pairs based on screen size.
			final int ITEM_OFFSET_GAMP = getCellWidth();
			final int ITEM_OFFSET_X    = getCellOffsetX();
	
			
			//
			//Render.
			//
			switch (ID)
			{
				case 1:
					BitmapFont bi;

					
					bi = BitmapFont.get(2);
					// The same 20% or 24% choice that getBottomMargin uses.
					final int RENDER_Y2 = GameUtils.percentOf( (ScreenController.isCompactLandscape()) ? 20 : 24, ScreenController.getScreenHeight());
					Vector strings  = new Vector();
						GameUtils.wrapText(strings, bi, ResourceManager.getString(42), GameUtils.percentOf(98, ScreenController.getScreenWidth()));
						GameUtils.drawLines(g, strings, bi, RENDER_Y2);

						
					
					
					drawLabel(g, getBottomMargin(), ITEM_OFFSET_GAMP, ITEM_OFFSET_X, USER_ITEM);
					
					bi.drawString(g, ResourceManager.getString(44), (ScreenController.getScreenWidth()   - bi.stringWidth(ResourceManager.getString(44))) >> 1, ITEM_OFFSET_Y);
					
					drawLabel(g, ITEM_OFFSET_Y + getRowGap(), ITEM_OFFSET_GAMP, ITEM_OFFSET_X, CPU_ITEM);  
				
				break;
				
			//Item buttons.
			case 2:
				drawSlots(g, GameUtils.percentOf( (ScreenController.isCompactLandscape()) ? 20 : 24, ScreenController.getScreenHeight()), ITEM_OFFSET_GAMP, ITEM_OFFSET_X,  USER_ITEM);
				drawSlots(g, ITEM_OFFSET_Y + getRowGap(), ITEM_OFFSET_GAMP, ITEM_OFFSET_X,  CPU_ITEM);
			break;
			}
		}
			
		/**
		 * Bounds keep three positions in view; with 7 indices the offset runs from 0 to 4, and
		 * refreshArrows then rebuilds the shop row.
		 */
		private static final void scrollList(int command)
		{
			
			switch (command)
			{
				case CMD_LAUNCH_1: //Go up.
					if (scrollOffset >  0)
					{
						scrollOffset--;
					}
				break;
				
				case CMD_LAUNCH_2: //Go down.
					if ( scrollOffset < indices.length - 3  )
					{
						scrollOffset++;
					}
				break;
			}
			
			refreshArrows();
			
		}
		
		
		/**
		 * Updates the navigation links of the item rows.
		 */
		public static void updateLinks()
		{
			// Links are only rewired while the stage is loaded.
			if ( GameManager.getState()== STAGE_LOADED )
			{
				boolean found = false;
				
				//Grey row 2.
				for (int i=0; i< 3;i++)
				{
					// For the first pressed shop button, up leads to the first non-empty bought
					// cell; each unpressed button before it links straight up its own column.
					final Widget r = primaryButtons[i][CPU_ITEM];
					
					if (  r.pressed )
					{
						for (int j=0; j< 3;j++)
						{
							final Widget c = primaryButtons[j][0];
							
							if ( c.getFrameId(0) != -1 )
							{
								primaryButtons[i][1].upNeighbor = c;
								
								found = true;
								break;
							}
						}
						
						if (found) break;
					}
					else
					{
						primaryButtons[i][CPU_ITEM].upNeighbor = primaryButtons[i][0];
					}
				}
					
				boolean found2 = false;
				
				//Grey row 1.
				for (int i=0; i< 3;i++)
				{
					// The same rule downward: the first pressed bought button leads to the first
					// non-empty shop cell.
					final Widget r = primaryButtons[i][USER_ITEM];

					if (  r.pressed )
					{
						for (int j=0; j< 3;j++)
						{
							final Widget c = primaryButtons[j][1];
							
							if ( c.getFrameId(0) != -1 )
							{
								primaryButtons[i][0].downNeighbor = c;
								found2 = true;
								break;
							}
						}
						
						if (found2) break;
					}
					else
					{
						primaryButtons[i][USER_ITEM].downNeighbor = primaryButtons[i][1];
					}
				}
				
				// The pause button links up to shop column 1, or to the first visible shop button
				// when that one is hidden.
				Widget b = primaryButtons[1][1];
				

				
	
				
//Check.
if ( ! b.visible )
{
for (int i=0; i< 3;i++)
{
b = primaryButtons[i][1];

if ( b.visible ) break;
}
}

				Widget pause = MenuNavigator.findById(MenuScreen.getItemList(MENU_SUMMARY), CMD_IN_GAME_MENU);
				
				if ( pause != null )
				{
					pause.upNeighbor = b;
				}

			}
		}
		
		private final static void refreshArrows()
		{
			

			// Rebuilds the visible shop cells for the current scroll offset: owned positions show
			// empty, and positions above the experience goal are greyed.
			int experienceGoal = PointerRecorder.getExperienceGoal();
			
			// slotFilled and unlockLevels are indexed by list position, so indices must not be
			// longer than slotFilled.
			for (int i=scrollOffset; i< scrollOffset + 3;i++)
			{
				final int getPointId = i -  scrollOffset;
				
				// slotFilled and unlockLevels are indexed by list position i, not by visible
				// column.
				final boolean owned = slotFilled[i];
				
				final int itemId = (owned) ? (-1) : toItemId(indices[i]);
				
				//Change the image of the panel.
				primaryItems[getPointId][1].frameIndex = itemId;
				
				//Init item.
				Sprite sprite = new Sprite(27); sprite.frameCount = 1; sprite.rows = 20; sprite.columns = 1; sprite.frameIndex = itemId;
				
				//Set item.
				primaryButtons[getPointId][1].setFrame(sprite);
					
					// Categories not yet reached by the experience goal are greyed; counts 10 marks a
					// locked cell, -1 an open one, and drawLabel then shows the goal instead of
					// the price.
					if ( experienceGoal < unlockLevels[i] )
					{
						//Set the goal value.
						counts[getPointId][1] = 10;
						
						primaryButtons[getPointId][1].setActive(false);
					}
					else
					{
						counts[getPointId][1] = -1;
						
						primaryButtons[getPointId][1].setActive(true);
					}

			}
			
			//Arrow buttons.
			Widget ArrowUp = MenuNavigator.findById(MenuScreen.getItemList(OPTION_MENU_HUMAN),CMD_LAUNCH_1);
			Widget go = null;
			Widget arrowDown = MenuNavigator.findById(MenuScreen.getItemList(OPTION_MENU_HUMAN), CMD_LAUNCH_2);
			
			//Update ARROW UP sprite.
			if ( ArrowUp != null )
			{
				Sprite sprite = new Sprite(35); sprite.frameCount = 1; sprite.rows = 1; sprite.columns = 14;
				// At the top of the list the up arrow changes frame and is disabled.
				if ( scrollOffset == 0    ) { sprite.frameIndex = 10; go = ArrowUp;  go.setActive(false); } else { sprite.frameIndex = 11; go = ArrowUp; go.setActive(true); }
				
				go.setFrame(sprite);
			}
			
			//Update ARROW DOWN sprite.
			if ( arrowDown != null )
			{
				Sprite sprite;
				
				sprite = new Sprite(35); sprite.frameCount = 1; sprite.rows = 1; sprite.columns = 14;

				// At the last offset the down arrow is disabled.
				if ( scrollOffset == indices.length - 3 ) { sprite.frameIndex = 12; arrowDown.setActive(false);  } else { sprite.frameIndex = 13; arrowDown.setActive(true);  }
				
				arrowDown.setFrame(sprite);
			}
		}
		
		
		
		/**
		 * Does nothing while a popup is open, so repeated presses cannot stack popups.
		 */
		private static void showHint(final int indx, Widget bar)
		{
			
			
			if ( PopupScreen.isOpen() )
			{
				return;
			}
			
			int messageId = -1;
			int buttonTextId = -1;
			
			switch (indx)
			{
				case SWORD:
				case 1:
				case 2:
				case 3:
				case 4:
					messageId = 55;
					buttonTextId = 54;
				break;
			
				case SHIELD:
					messageId = 57;
					buttonTextId = 56;
				break;
				
				case GOGGLE:
					messageId = 68;
					buttonTextId = 67;
				break;
				
				case HAT:
					messageId = 60;
					buttonTextId = 59;
				break;
				
				case PLANE:
					messageId = 62;
					buttonTextId = 61;
				break;
			
				case ROCKET:
					messageId = 23;
					buttonTextId = 22;
				break;
					
				case MISSILE:
				case FUEL:
				case SHELL:
				case BOMB:
				case POLICE:
					messageId = 64;
					buttonTextId = 63;
				break;
			}
			
			
			
			// Item ids outside the switch leave both ids at -1, so no popup opens.
			if ( (indx != -1) && (messageId != -1) && (buttonTextId != -1) )
			{
				Sprite sprite = new Sprite(27); sprite.columns = 1; sprite.rows = 20; sprite.frameIndex = indx;
				PopupScreen.openWithListener(sprite, 2, indx, ResourceManager.getString(messageId), ResourceManager.getString(buttonTextId), bar);

			}

		}
		
		
		
		
	/**
	 * Listens on widget action.
	 */
	public final void handle(Widget source, int commandFlags, int optionNumber, int actionID, boolean selected)
	{
		// Ignores deselect events; all work happens on selection.
		int indx = -1;
		
		if ( selected )
		{

			switch (actionID)
			{
				// Secondary badges dispatch on their own frame: GOGGLE-framed ones, in the bought
				// row, refund that column's bought item; HAT-framed ones, in the shop row, show a
				// hint for the parent's item, falling back to the bought item.
				case 666:
					Widget parent;
					
					//Get parent.
					if ( ( parent = source.parent ) != null )
					{
						switch (source.getFrameId(0))
						{
							case GOGGLE:

								//Click on primary.
								indx = primaryButtons[commandFlags][USER_ITEM].getFrameId(0);
								
								refundItem(indx, commandFlags);
								
							break;
							
							case HAT:

								indx = parent.getFrameId(0);
								
								
								if ( (indx == -1) )
								{
									indx = primaryButtons[commandFlags][USER_ITEM].getFrameId(0);
								}

								showHint(indx, source);
								
								
							break;
						}

					
					}
					
					
				break;
	
				// Primary buttons: empty cells (frame -1) do nothing.
				case 555: //Item buttons.
						
						//Get index.
						indx = source.getFrameId(0);
						
						//Valid index.
						if ( indx != -1 )
						{
							
							//Item is grey.
							if ( counts[commandFlags][optionNumber] != 0 && counts[commandFlags][optionNumber] != -1 )
							{
								
								showHint(indx, source);
								
							}
							else
							{
								
								
								switch (optionNumber)
								{
									case USER_ITEM:

										// Pressing a bought item returns it to the shop and
										// refunds its price.
										refundItem(indx, commandFlags);
										
										break;
										
		
									case 1: //Shop.

										// A purchase needs a known list position, a free bought
										// cell and enough coins; then the item moves from the shop
										// cell to the bought cell and is saved.
										final int listIndx = toCategory(indx);
										
										if ( listIndx != -1 )
										{
											final int shopRowCell = findEmptySlot();
											
											if ( shopRowCell != -1 ) //Avaliable.
											{
												
												if ( tryPurchase(listIndx) )
												{
													//Set the bought item.
													primaryItems[shopRowCell][0].frameIndex = indx;
													primaryButtons[shopRowCell][0].setFrame(primaryItems[shopRowCell][0]);
												
													updateSlots();
													
													//Clear the shop item.
													primaryItems[commandFlags][1].frameIndex = -1;
													
													//Set item.
													primaryButtons[commandFlags][1].setFrame(primaryItems[commandFlags][1]);
													
													refreshHeader();
												}
											}
										}

									
									break;
								}
							}
						}

					
					break;
				}
			}
		}
		
		
		
		
		/**
		 * Removes a bought item and refunds it.
		 */
		private static void refundItem(int indx, int commandFlags)
		{
			// Empties the bought cell, puts the item back into the shop row if its list position
			// is visible, then refunds the price and saves.
			int price;
			
			if ( indx != -1 )
			{
				//Remove BUY button.
				primaryItems[commandFlags][0].frameIndex = -1;
				primaryButtons[commandFlags][0].setFrame(primaryItems[commandFlags][0]);
				
				//Shop cell of the item.
				price = indexOfItem(toCategory(indx));
				// Turns the list position into a visible column: position 4 with scroll 2 is
				// column 2, while with scroll 0 it is 4 and is not shown.
				price -= scrollOffset;
				
				if ( price != -1 && price < 3)
				{
					//Set button item.
					if ( price >= 0 )
					{
						primaryItems[price][1].frameIndex = indx;
						primaryButtons[price][1].setFrame(primaryItems[price][1]);
					}
				}
			
			

			
				//Add refund.
				int v = toCategory(indx);
				
				// The refund is keyed by list position, so it applies only if that position was
				// marked purchased.
				if ( v != -1)
				refundCategory(v);
				
				updateSlots();
	
				refreshHeader();
			}
		}
			
}
