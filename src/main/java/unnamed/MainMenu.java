/*
 * Runs an in-game menu screen whose behaviour is chosen by GameState.menuMode. Mode 0 is a
 * four-tab character panel (stats, equipment and consumables, skill upgrades, a missionTable
 * entry). Mode 1 is a buy/sell grid, mode 2 a six-entry system menu with a spinning reward list
 * and a settings submenu, and mode 3 a save-slot picker. init loads the layout rectangles for the
 * current mode; update reads the GameState key flags once per frame, steps a subState machine and
 * clears the keys; paint draws the battle screen and then the current mode. The item, equipment
 * and mission tables are static, loaded from binary resources by the first constructor and shared
 * by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Besides being a screen, the class implements Inventory, but it reads and writes the item counts
 * and equipped slots only through the static Inventory.counts and Inventory.equipped arrays. Those
 * arrays are the single source of what the player owns in every mode.
 */
public final class MainMenu implements GameScreen, Inventory
{
	/**
	 * Owning game object, used to reach the battle and title screens, to switch screens with
	 * setGameState and to start mini games with enterMiniGame.
	 */
	private MainGame game;

	/**
	 * Sprite sheet from /U_01 that supplies both the layout rectangles (getFrame(n).getRegions())
	 * and the panel animations. release() drops it and init() reloads it, so init must run before
	 * update or paint after a release.
	 */
	private Sprite sprites;
	/**
	 * Rectangles of the layout frame now on screen. They are replaced whenever the mode, tab or
	 * submenu changes, and what each index means depends on which frame they came from.
	 */
	private UiRect[] regions;

	/**
	 * Layout for the buy/sell dialogs: frame 17 for the quantity dialog and frame 25 for the
	 * result and message boxes. drawMessage also reads it, so it must be loaded before any message
	 * is drawn.
	 */
	private UiRect[] buyRegions;
	/**
	 * Maps tabIndex to the sprite frame whose regions lay out that tab. It is the identity, so tab
	 * n uses frame n.
	 */
	private int[] tabOrder = { 0, 1, 2, 3 };
	/**
	 * Animation phase of the character panel. 0 plays the opening action until it finishes, 1
	 * shows the interactive panel, and 2 plays the closing action, after which paint returns
	 * control to the battle screen.
	 */
	private int introPhase = 0;
	/**
	 * Depth inside the current mode's state machine, e.g. category list, item grid, confirm popup
	 * and result popup. init does not reset it, so every code path that switches mode sets it
	 * explicitly.
	 */
	private byte subState = 0;
	/**
	 * In mode 1 the highlighted shop tab (0 buy, 1 sell). In mode 2 the highlighted system menu
	 * entry, which is forced to 3 or 4 while a sub panel is open.
	 */
	private byte cursor = 0;
	/**
	 * Selected tab of the character panel, 0 to 3. Up and down wrap around, so pressing up from 0
	 * gives 3.
	 */
	private int tabIndex = 0;

	/**
	 * Second instance of the same sheet, used for the cursor and message backdrops (actions 20 to
	 * 22) so their action can differ from the main panel animation in the same frame.
	 */
	private Sprite cursorSprite;

	/**
	 * Category chosen in the equipment tab, 0 to 4. Values 0 to 3 are equipment slots and index
	 * Inventory.equipped; 4 is consumables. It also selects the row of tabRanges.
	 */
	private int listCursor = 0;
	/**
	 * Width of the equipment-tab item grid: entry i is drawn at column i % 4 and row i / 4, and
	 * left/right move the cursor by one whole row of 4.
	 */
	private int gridColumns = 4;
	/**
	 * Boundary values in Inventory.counts index space. Indices below equipOffset are consumables
	 * (itemTable index = item index), and those from equipOffset up are equipment (equipTable
	 * index = item index - equipOffset). Equipping an index at or above itemCount also triggers a
	 * pending event.
	 */
	private int itemCount = 36;
	private int equipOffset = 14;
	private int skillOffset = 21;
	private int shopOffset = 29;
	private int scrollPos = 0;

	/**
	 * Half-open [start, end) index ranges per listCursor: 0 gives itemCount to the end of counts,
	 * 1 gives 14..20, 2 gives 29..35, 3 gives 21..28 and 4 gives the consumables 0..13.
	 * buildItemList filters each range by count.
	 */
	private int[][] tabRanges = { { itemCount, Inventory.counts.length }, { equipOffset, skillOffset },
			{ shopOffset, itemCount }, { skillOffset, shopOffset }, { 0, equipOffset } };

	/**
	 * Layout of whichever popup is open. It is set to null when the popup closes, and the paint
	 * code reads it only in the subStates that opened it.
	 */
	private UiRect[] detailRegions;
	/**
	 * Item indices with a positive count in the current category, rebuilt by buildItemList.
	 * itemCursor indexes into this array, so it must be rebuilt whenever counts change.
	 */
	private Integer[] visibleItems;
	/**
	 * Skill selection is the pair skillPage + skillRow: skillPage is the first visible skill and
	 * skillRow is the offset inside the visible window, 0 to visibleRows - 1.
	 */
	private int skillRow = 0;
	private int skillPage = 0;
	/**
	 * Number of skill rows shown at once. With eight skill names this forces paging, so skillPage
	 * runs from 0 to 4.
	 */
	private int visibleRows = 4;
	/**
	 * Slot counter used only inside refreshSkillLevels while queuing animations; it is reset to 0
	 * at the end of that method.
	 */
	private int drawIndex = 0;
	/**
	 * Image from /ui_23.png, loaded once for mode 0 and drawn under a clip as the fill of the
	 * experience bar.
	 */
	private Image background;
	/**
	 * Pixel offset of auto-scrolling text, shared by all paint methods. Each frame adds 1; once
	 * all lines have scrolled past it wraps to minus the box height. Example: 3 lines of height 12
	 * in a 30 px box run ticks 0 to 35, then -30 makes the text re-enter from the bottom.
	 * Resetting it to 0 restarts the text at the top.
	 */
	private int scrollTick = 0;
	/**
	 * Choice in the consumable action popup. 0 uses the item and skillPageCount - 1 binds it as a
	 * battle shortcut; left and right wrap within that range.
	 */
	private int skillColumn = 0;
	/**
	 * Number of choices in the consumable action popup, used as the wrap bound for skillColumn.
	 */
	private int skillPageCount = 2;

	/**
	 * Eight labels drawn in the skill tab. Their count drives the paging rules and the height
	 * division of the skill scroll marker.
	 */
	private String[] skillNames = { "\u767e\u88c2", "\u706d\u5730", "\u5584\u5ff5", "\u8bdb\u4ed9", "T\u0129nh kh\u00ed",
			"Ng\u01b0ng th\u1ea7n", "S\u00fac l\u1ef1c", "Nh\u1eadp vi" };

	/**
	 * Index into missionTable of the entry shown on tab 3. It is public and is only read here.
	 */
	public int descIndex = 0;
	/**
	 * Which shop list is active: 0 shows the fixed buy catalogue, 1 the player's owned items. It
	 * always mirrors cursor while mode 1 is at subState 0.
	 */
	private byte shopTab = 0;

	/**
	 * Column count of the shop grid. Left/right move the cursor by this many cells, which is one
	 * row.
	 */
	private byte gridWidth = 6;
	/**
	 * Byte-sized grid cursor. In the equipment tab it indexes visibleItems; in the buy grid it is
	 * a raw cell number (below equipCount an item index, otherwise equipCount plus an equipItems
	 * offset); in the sell grid it indexes sellItems. A decrement from 0 briefly gives -1 before
	 * the <= 0 clamps restore 0.
	 */
	private byte itemCursor;
	/**
	 * Split point of the shop buy grid. Cells below it map straight to itemTable entries and icons
	 * from iconSheet; cells from it upward come from equipItems and iconSheetB.
	 */
	private byte equipCount = 14;
	/**
	 * Exclusive upper bound of the buy grid and of the sell-list scan over Inventory.counts.
	 */
	private byte maxItems = 36;
	/**
	 * First visible row of the shop grid; clampScroll and clampSellScroll keep the cursor row
	 * within the shown rows.
	 */
	private byte gridScroll = 0;
	/**
	 * The grid draws visibleGridRows + 1 rows, so with 3 the window shows 4 rows and scrolls once
	 * the cursor passes the fourth.
	 */
	private int visibleGridRows = 3;
	/**
	 * Unit price of the selected shop entry, written by drawShop while the cursor sits on it (full
	 * price when buying, half when selling). update's confirm uses whatever paint last stored, so
	 * a paint must have run for the current cursor.
	 */
	private int priceValue;
	/**
	 * Row count of the current shop list, ceil(entries / gridWidth) with a minimum of 1. It is
	 * used as the divisor that places the scroll marker.
	 */
	private int gridPages = 0;
	/**
	 * Quantity in the buy or sell dialog, kept at 1 or more and reset to 1 whenever a dialog
	 * closes.
	 */
	private int sellQuantity = 1;
	/**
	 * Largest buy quantity, 99 minus the amount already owned, computed by drawShop for the
	 * selected entry.
	 */
	private int sellMaxQty;
	/**
	 * Outcome shown in the result popup: 0 purchase made, 1 not enough gold, 3 sale made.
	 */
	private int sellResult = 0;
	/**
	 * Name colours indexed by the rarity field of an equipment record; index 8 is used for item
	 * names and body text.
	 */
	private int[] rarityColors = { 16777215, 393024, 215046, 450553, 2702312, 16711896, 8061585, 5837587, 16777215 };

	/**
	 * Name and colour of the selected shop entry, cached while browsing so the quantity and result
	 * dialogs can show them without looking the entry up again.
	 */
	private String currentName;
	private int currentColor;

	/**
	 * Buy catalogue for equipment: every index from equipCount to maxItems - 1, listed whether or
	 * not the player owns any.
	 */
	private Integer[] equipItems;
	/**
	 * Sell list: every index below maxItems with a positive count, rebuilt by buildSellList after
	 * each sale.
	 */
	private Integer[] sellItems;

	/**
	 * System menu entry that was confirmed. It selects which subState 1 and 2 handler runs in
	 * update and which panel drawConfig draws.
	 */
	private int menuChoice = 0;
	// true while the opening animation of the system menu is playing
	private boolean menuOpening;

	/**
	 * Six entries of the system menu. Their order matches menuChoice cases 0 to 5 in update.
	 */
	private String[] menuLabels = { "\u4fdd\u5b58\u6e38\u620f", "\u7b49\u7ea7\u7ffb\u500d", "\u8d2d\u4e70\u529f\u5fb7",
			"\u4e94\u5377\u79d8\u5b9d", "\u5341\u500d\u7ecf\u9a8c", "\u7cfb\u7edf\u8bbe\u7f6e" };

	/**
	 * Eighteen labels of the spinning reward list. Position i pairs with rewardTable[2i],
	 * rewardTable[2i + 1], creditColors[i] and creditOffsets[i].
	 */
	private String[] rewardNames = { "Nguy\u1ec7t th\u1ea7n ki\u1ebfm", "T\u00fay sinh m\u1ed9ng t\u1eed *20", "L\u1ee5c \u0111\u1ea1o lu\u00e2n h\u1ed3i *10",
			"Thi\u00ean ni\u00ean tr\u00f9ng *5", "3 v\u1ea1n th\u1ee7y h\u1ed3n", "1 v\u1ea1n th\u1ee7y h\u1ed3n",
			"L\u1ee5c \u0111\u1ea1o lu\u00e2n h\u1ed3i *3", "T\u1eed kim b\u00e0n long gi\u00e1p", "Thi\u00ean ni\u00ean tr\u00f9ng *20",
			"Binh b\u1ed9 thanh v\u00e2n ngoa", "1 v\u1ea1n th\u1ee7y h\u1ed3n", "2 v\u1ea1n th\u1ee7y h\u1ed3n", "Kh\u1ed5ng T\u01b0\u1edbc Linh *20",
			"K\u1ef3 m\u00f4n \u0111\u1ed9n gi\u00e1p", "\u0110\u1ecba ng\u1ee5c linh chi *20", "Thi\u00ean long th\u1ee7y *20", "2 v\u1ea1n th\u1ee7y h\u1ed3n",
			"1 v\u1ea1n th\u1ee7y h\u1ed3n" };

	// pairs of (item index or -1 for gold, amount)
	private int[] rewardTable = { 41, 1, 9, 20, 13, 10, 10, 5, -1, 30000, -1, 10000, 13, 3, 20, 1, 10, 20, 35, 1, -1,
			10000, -1, 20000, 8, 20, 27, 1, 12, 20, 11, 20, -1, 20000, -1, 10000 };

	/**
	 * Even indices of rewardTable collected by buildRewardSlots. The filter keeps pairs whose
	 * first value is above -2, which with the shown table is every pair (0, 2, ..., 34).
	 */
	private Integer[] rewardSlots;

	/**
	 * Text colour of each reward label. Its length of 18 is also the number of rows the list wraps
	 * by.
	 */
	private int[] creditColors = { 14813721, 1706976, 14813721, 0, 14813721, 16777215, 0, 14813721, 1706976, 14813721,
			16777215, 0, 1706976, 14813721, 1706976, 1706976, 1706976, 16777215 };

	/**
	 * Step of the reward spin: 0 idle, 1 accelerating, 2 full speed, 3 slowing down, 4 stopped
	 * with rewards paid, 6 purchase prompt. It is public, and updateCredits and update act on it.
	 */
	public int missionStep = 0;

	/**
	 * Selected settings entry, 0 to 3. It also indexes regions to place the settings highlight.
	 */
	private int subMenu;

	/**
	 * Four settings entries, in the order handled by the confirm switch in updateSettings.
	 */
	private String[] settingsLabels = { "\u968f\u8eab\u5546\u5e97", "\u97f3\u91cf\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
			"\u56de\u4e3b\u83dc\u5355" };

	/**
	 * Two-state image from /u_muic.png. Only one half is shown, selected by volumeSide.
	 */
	private Image musicImage;
	/**
	 * 0 when music is on and 1 when off; it also picks which half of musicImage is visible.
	 */
	private int volumeSide;
	/**
	 * Help text already wrapped to the help box width, and the index of its first visible line.
	 */
	private String[] helpLines;
	private int helpScroll;

	/**
	 * Set when the reward purchase prompt is confirmed and cleared when the stopped reward list is
	 * left.
	 */
	public boolean autoArchive = false;
	/**
	 * When set, system menu entry 4 shows a message instead of starting its mini game.
	 */
	public boolean expBought = false;

	/**
	 * Vertical offset per reward label, added to the label's fixed row position. Decreasing it
	 * scrolls the label upward, and drawConfig wraps it down by 18 rows once it leaves the top.
	 */
	private int[] creditOffsets = new int[18];
	/**
	 * Current spin speed, in pixels subtracted from every offset per update.
	 */
	private int creditTicks = 0;

	/**
	 * Snapshot of rewardQueue taken by applyRewards so the queue can be cleared before paying out.
	 */
	private Integer[] rewardItems;

	/**
	 * Indices of reward labels that stopped inside the window, filled when a spin ends.
	 */
	private Vector rewardQueue = new Vector();

	/**
	 * Guards applyRewards against being started again while a payout is running.
	 */
	private boolean rewardBusy = false;

	/**
	 * Selected save slot. Left and right wrap within 0 to slotCount - 2, so the last slot is never
	 * selectable here.
	 */
	private int saveSlot;

	/**
	 * Labels for the drawn save slots; drawSaveMenu reads one per slot, so slotCount must not
	 * exceed three.
	 */
	private String[] archiveLabels = { "\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u81ea\u52a8\u5b58\u6863" };

	/**
	 * Map base names where saving is refused; onNoSaveMap compares each with ".map" appended
	 * against the current map name.
	 */
	private final String[] noSaveMaps;

	private static int[] supplyData;
	public static ItemData[] itemTable;

	private static int[] equipData;
	public static EquipData[] equipTable;

	private static int[] missionData;
	private static MissionData[] missionTable;

	/**
	 * Each table is loaded only while still null, so the files are read once per process and later
	 * instances reuse the static arrays. If a load throws after its array is allocated, the array
	 * stays non-null and is not read again.
	 */
	public MainMenu(MainGame game)
	{
		this.noSaveMaps = new String[] { "Map_00", "Map_07", "Map_11", "Map_21", "Map_24", "Map_29", "Map_30", "Map_39",
				"Map_58", "Map_61", "Map_65", "Map_66" };
		this.game = game;

		if (MainMenu.itemTable == null)
		{
			loadSupplyData();
		}
		if (MainMenu.equipTable == null)
		{
			loadEquipmentData();
		}
		if (MainMenu.missionTable == null)
		{
			loadMissionData();
		}

	}

	/**
	 * Releases both sprite sheets and drops the arrays derived from the main sheet together with
	 * the background image. update and paint dereference these, so init must run before either is
	 * called again.
	 */
	public final void release()
	{
		if (sprites != null)
		{
			sprites.release();
			sprites = null;
			regions = null;
			buyRegions = null;
		}
		if (cursorSprite != null)
		{
			cursorSprite.release();
			cursorSprite = null;
		}
		background = null;
	}

	/**
	 * Chooses the layout for the current menuMode. Mode 0 also loads the experience bar image,
	 * mode 1 builds the buy catalogue, and mode 2 starts the opening animation (frame 26, sequence
	 * 1) with the main list layout from frame 39. It zeroes cursor and tabIndex but leaves
	 * subState to the caller.
	 */
	public final void init()
	{
		if (sprites == null)
		{
			sprites = new Sprite("/U_01");
		}
		if (cursorSprite == null)
		{
			cursorSprite = new Sprite("/U_01");
		}
		// Mode 0 starts with the frame 0 layout, which matches tab 0, since tabIndex is reset to 0
		// at the end of this method.
		if (GameState.menuMode == 0)
		{
			regions = sprites.getFrame(0).getRegions();
			if (background == null)
			{
				background = GameUtil.loadImage("/ui_23.png");
			}
		}
		else if (GameState.menuMode == 1)
		{
			regions = sprites.getFrame(4).getRegions();
			buildEquipList();
		}
		else if (GameState.menuMode == 2)
		{
			menuOpening = true;
			sprites.setFrame(26);
			sprites.setSequence(1);
			regions = sprites.getFrame(39).getRegions();
		}
		else if (GameState.menuMode == 3)
		{
			regions = sprites.getFrame(23).getRegions();
		}
		cursor = 0;
		tabIndex = 0;
	}

	/**
	 * Handles one frame of input for the current mode. Each branch reads the pressed flags from
	 * GameState, changes cursors or subState, and may edit Inventory.counts, GameState.gold or
	 * player stats. GameState.clearKeys at the end consumes the frame's keys, so a single press
	 * acts only once.
	 */
	public final void update()
	{
		if (GameState.menuMode == 0)
		{
			// The tab bar reacts to up/down only while subState is 0. The tab switch below still
			// runs in the same frame, but it checks other keys, so one press does not do both.
			if (subState == 0)
				if (GameState.upPressed())
				{
					tabIndex--;
					if (tabIndex < 0)
					{
						tabIndex = 3;
					}
					// The new tab's layout must be loaded before the per-tab setup, because
					// refreshSkillLevels positions its level markers from regions[2].
					regions = null;
					regions = sprites.getFrame(tabOrder[tabIndex]).getRegions();
					listCursor = 0;
					skillRow = 0;
					skillPage = 0;
					if (tabIndex == 2)
					{
						// The skill tab rebuilds its level markers for page 0 and resets text
						// scrolling.
						refreshSkillLevels();
						scrollTick = 0;
						subState = 0;
					}
					else if (tabIndex == 0)
					{
						// Returning to the stats tab re-queues the player portrait animation.
						sprites.animate(sprites.frames, 0, 0, 0, 0, 0, 0, 1, -1, 1, -1, GameState.player.sprite, 0);
					}
					else if (tabIndex == 1)
					{
						// The equipment tab opens on category 0, so its item list is rebuilt for
						// listCursor 0.
						buildItemList(listCursor);
						scrollTick = 0;
					}
					else if (tabIndex == 3)
					{
						scrollTick = 0;
					}
				}
				else if (GameState.downPressed())
				{
					tabIndex++;
					if (tabIndex > 3)
					{
						tabIndex = 0;
					}
					regions = null;
					regions = sprites.getFrame(tabOrder[tabIndex]).getRegions();
					listCursor = 0;
					skillRow = 0;
					skillPage = 0;
					if (tabIndex == 2)
					{
						refreshSkillLevels();
						scrollTick = 0;
						subState = 0;
					}
					else if (tabIndex == 0)
					{
						sprites.animate(sprites.frames, 0, 0, 0, 0, 0, 0, 1, -1, 1, -1, GameState.player.sprite, 0);
					}
					else if (tabIndex == 1)
					{
						buildItemList(listCursor);
						scrollTick = 0;
					}
					else if (tabIndex == 3)
					{
						scrollTick = 0;
					}
				}
				else if (GameState.cancelPressed())
				{
					// Cancel on the tab bar only starts the closing animation; paint switches back
					// to the battle screen when that animation finishes.
					introPhase = 2;
				}
			switch (tabIndex)
			{
			case 1:
				// Category list: left/right move between categories 0 and 4 without wrapping.
				// Confirm enters the grid even when it is empty; the empty case is handled when an
				// item is confirmed.
				if (subState == 0)
				{
					if (GameState.leftPressed())
					{
						listCursor--;
						if (listCursor <= 0)
						{
							listCursor = 0;
						}
						buildItemList(listCursor);
						scrollTick = 0;
					}
					else if (GameState.rightPressed())
					{
						listCursor++;
						if (listCursor > 4)
						{
							listCursor = 4;
						}
						buildItemList(listCursor);
						scrollTick = 0;
					}
					else if (GameState.confirmPressed())
					{
						subState = 1;
						scrollTick = 0;
					}
				}
				else if (subState == 1)
				{
					// Grid navigation. Left/right step a whole row of gridColumns only if the
					// target exists; up/down step one entry, clamped to 0..length-1. Example: 6
					// items with cursor 1 → right checks 6 - 1 - 1 = 4 ≥ 4 and moves to 5.
					if (GameState.leftPressed())
					{
						if (itemCursor >= gridColumns)
						{
							itemCursor -= gridColumns;
						}
						scrollTick = 0;
					}
					else if (GameState.rightPressed())
					{
						if (visibleItems.length - 1 - itemCursor >= gridColumns)
						{
							itemCursor += gridColumns;
						}
						scrollTick = 0;
					}
					else if (GameState.upPressed())
					{
						itemCursor--;
						if (itemCursor <= 0)
						{
							itemCursor = 0;
						}
						scrollTick = 0;
					}
					else if (GameState.downPressed())
					{
						itemCursor++;
						if (itemCursor >= visibleItems.length)
						{
							itemCursor = (byte) (visibleItems.length - 1 < 0 ? 0 : visibleItems.length - 1);
						}
						scrollTick = 0;
					}
					else if (GameState.confirmPressed())
					{
						if (visibleItems != null && visibleItems.length > 0)
						{
							detailRegions = null;
							if (listCursor < 4)
							{
								// The slot's level requirement is looked up with item index minus
								// equipOffset. Example: item 16 reads equipTable[2]; below the
								// requirement the cursor resets and a dialog is shown.
								if (GameState.player.level >= equipTable[visibleItems[itemCursor].intValue() - equipOffset].requirement)
								{
									detailRegions = sprites.getFrame(25).getRegions();
									subState = 2;
								}
								else
								{
									itemCursor = 0;
									DialogManager.show("C\u1ea5p b\u1eadc kh\u00f4ng \u0111\u1ee7", true);
								}
								scrollTick = 0;
							}
							else
							{
								// Consumables open the action popup (frame 7 layout) with the use
								// choice preselected.
								detailRegions = sprites.getFrame(7).getRegions();
								subState = 2;
								scrollTick = 0;
								skillColumn = 0;
							}
						}
						else
						{
							DialogManager.show("kh\u00f4ng c\u00f3 \u0111\u1ea1o c\u1ee5", true);
							GameState.clearKeys();
						}
					}
					else if (GameState.cancelPressed())
					{
						subState = 0;
						itemCursor = 0;
						scrollTick = 0;
					}
				}
				else if (subState == 2)
				{
					// Confirming an equip takes the item out of the inventory, returns any
					// previous item to it and removes that item's stats, then stores the new item.
					// The list is rebuilt and the new stats added. removeStats does not
					// recalculate, so the recalculate inside the later addStats covers both
					// changes.
					if (listCursor < 4)
					{
						if (GameState.confirmPressed())
						{
							if (Inventory.counts[visibleItems[itemCursor]] > 0)
							{
								Inventory.counts[visibleItems[itemCursor]]--;
							}
							if (Inventory.equipped[listCursor] != -1)
							{
								Inventory.counts[Inventory.equipped[listCursor]]++;
								removeStats(Inventory.equipped[listCursor] - equipOffset);
							}
							// Indices at or beyond itemCount (only category 0 reaches them) also
							// queue a pending event of type 1 with index item - itemCount, then
							// applyPending and applyGift run.
							if (visibleItems[itemCursor] >= itemCount)
							{
								GameState.pendingType = 1;
								GameState.pendingIndex = visibleItems[itemCursor] - itemCount;
								GameState.applyPending();
								GameState.player.applyGift();
							}
							Inventory.equipped[listCursor] = visibleItems[itemCursor];
							// An item whose count reaches 0 disappears from the rebuilt list, so
							// the cursor goes back to 0 to stay inside visibleItems.
							if (Inventory.counts[visibleItems[itemCursor]] <= 0)
							{
								itemCursor = 0;
							}
							buildItemList(listCursor);
							addStats(Inventory.equipped[listCursor] - equipOffset);
							subState = 1;
							detailRegions = null;
							scrollTick = 0;
							DialogManager.show("Trang b\u1ecb th\u00e0nh c\u00f4ng", true);
						}
						else if (GameState.cancelPressed())
						{
							subState = 1;
							detailRegions = null;
							itemCursor = 0;
							scrollTick = 0;
						}
					}
					else
					{
						if (GameState.leftPressed())
						{
							// Left steps forward and right steps back through the popup choices,
							// each wrapping within 0..skillPageCount-1.
							skillColumn++;
							if (skillColumn > skillPageCount - 1)
							{
								skillColumn = 0;
							}
						}
						else if (GameState.rightPressed())
						{
							skillColumn--;
							if (skillColumn < 0)
							{
								skillColumn = skillPageCount - 1;
							}
						}
						else if (GameState.confirmPressed())
						{
							if (skillColumn == 0)
							{
								int selectedItem = visibleItems[itemCursor];
								// Items 0-3 restore hp[0] by hpRestore, capped at hp[1]. Example:
								// 80/100 with hpRestore 50 gives 130, which is capped to 100. At
								// full HP nothing is consumed and a message is shown.
								if (selectedItem < 4)
								{
									if (GameState.player.hp[0] < GameState.player.hp[1])
									{
										if (Inventory.counts[selectedItem] > 0)
										{
											Inventory.counts[selectedItem]--;
										}
										GameState.player.hp[0] += itemTable[selectedItem].hpRestore;
										if (GameState.player.hp[0] >= GameState.player.hp[1])
										{
											GameState.player.hp[0] = GameState.player.hp[1];
										}
										buildItemList(listCursor);
										subState = 1;
										detailRegions = null;
										if (Inventory.counts[selectedItem] <= 0)
										{
											itemCursor = 0;
										}
										scrollTick = 0;
									}
									else
									{
										subState = 1;
										detailRegions = null;
										scrollTick = 0;
										DialogManager.show("Kh\u00f4ng c\u1ea7n ph\u1ee5c h\u1ed3i HP", true);
									}
								}
								else if (selectedItem >= 4 && selectedItem < 8)
								{
									if (GameState.player.mp[0] < GameState.player.mp[1])
									{
										if (Inventory.counts[selectedItem] > 0)
										{
											Inventory.counts[selectedItem]--;
										}
										GameState.player.mp[0] += itemTable[selectedItem].mpRestore;
										if (GameState.player.mp[0] >= GameState.player.mp[1])
										{
											GameState.player.mp[0] = GameState.player.mp[1];
										}
										buildItemList(listCursor);
										subState = 1;
										detailRegions = null;
										if (Inventory.counts[selectedItem] <= 0)
										{
											itemCursor = 0;
										}
										scrollTick = 0;
									}
									else
									{
										subState = 1;
										detailRegions = null;
										scrollTick = 0;
										DialogManager.show("Kh\u00f4ng c\u1ea7n ph\u1ee5c h\u1ed3i MP", true);
									}
								}
								else if (selectedItem >= 8)
								{
									// Items from 8 up add levelGain and the four stat bonuses from
									// itemTable, then recalculate. Item 13 is refused once the
									// level is above 9989.
									if (selectedItem == 13 && GameState.player.level > 9989)
									{
										DialogManager.show("C\u1ea5p b\u1eadc \u0111\u00e3 \u0111\u1ea7y", true);
									}
									else
									{
										if (Inventory.counts[selectedItem] > 0)
										{
											Inventory.counts[selectedItem]--;
										}
										int item = selectedItem;
										GameState.player.level += itemTable[item].levelGain;
										GameState.player.power += itemTable[item].power;
										GameState.player.guard += itemTable[item].guard;
										GameState.player.agility += itemTable[item].agility;
										GameState.player.vitality += itemTable[item].vitality;
										GameState.player.recalculate();
										buildItemList(listCursor);
										subState = 1;
										detailRegions = null;
										if (Inventory.counts[selectedItem] <= 0)
										{
											itemCursor = 0;
										}
										scrollTick = 0;
										DialogManager.show(itemTable[selectedItem].description, true);
									}
								}
							}
							else if (skillColumn == skillPageCount - 1)
							{
								// The shortcut choice binds items 0-3 to hpShortcut and 4-7 to
								// mpShortcut. For items 8 and up nothing happens and the popup
								// stays open.
								int selectedItem = visibleItems[itemCursor];
								if (selectedItem < 4)
								{
									game.battleScreen.hpShortcut = selectedItem;
									subState = 1;
									detailRegions = null;
									itemCursor = 0;
									scrollTick = 0;
									DialogManager.show("* \u00e2m nh\u1ea1c th\u00e0nh c\u00f4ng", true);
								}
								else if (selectedItem < 8)
								{
									game.battleScreen.mpShortcut = selectedItem;
									subState = 1;
									detailRegions = null;
									itemCursor = 0;
									scrollTick = 0;
									DialogManager.show("#\u952e\u8bbe\u7f6e\u6210\u529f", true);
								}
							}
						}
						else if (GameState.cancelPressed())
						{
							subState = 1;
							detailRegions = null;
							itemCursor = 0;
							scrollTick = 0;
						}
					}
				}
				else if (subState == 3)
				{
					// Any confirm or cancel closes this popup back to the grid.
					if (GameState.cancelPressed() || GameState.confirmPressed())
					{
						subState = 1;
						detailRegions = null;
						itemCursor = 0;
						scrollTick = 0;
					}
				}
				break;
			case 2:
				if ((subState == 0))
				{
					if (GameState.confirmPressed())
					{
						// An upgrade needs the feature flag, gold of at least cost × (level + 1),
						// and a current level below 4. Example: cost 500 at level 1 needs 1000
						// gold. Each failed check shows a dialog and leaves the tab unchanged.
						if (!GameState.featureUnlocked)
						{
							DialogManager.show("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", true);
							GameState.clearKeys();
							break;
						}
						if (GameState.gold < SkillData.skills[skillRow + skillPage].cost
								* (GameState.skillLevels[skillRow + skillPage] + 1))
						{
							DialogManager.show("Th\u1ee7y h\u1ed3n kh\u00f4ng \u0111\u1ee7", true);
							GameState.clearKeys();
							break;
						}
						if (GameState.skillLevels[skillRow + skillPage] >= 4)
						{
							DialogManager.show("\u0110\u00e3 \u0111\u1ea1t t\u1edbi c\u1ea5p cao nh\u1ea5t", true);
							GameState.clearKeys();
							break;
						}
						detailRegions = null;
						detailRegions = sprites.getFrame(22).getRegions();
						subState = 1;
					}
					// With more names than visible rows, left moves the row up or, at the top,
					// scrolls one page back; right moves down until row 3, then scrolls until
					// skillPage + skillRow reaches the last skill. Example: row 3, page 4 selects
					// skill 7 and right does nothing.
					int length = skillNames.length;
					if ((GameState.leftPressed()))
					{
						if ((length > 0 && length <= visibleRows))
						{
							if (skillRow > 0)
							{
								skillRow--;
							}
						}
						else if ((length > visibleRows))
						{
							if (skillRow > 0)
							{
								skillRow--;
							}
							else if (skillPage > 0)
							{
								skillPage--;
								refreshSkillLevels();
							}
							scrollTick = 0;
						}
					}
					else if ((GameState.rightPressed()))
					{
						if ((length > 0 && length <= visibleRows))
						{
							if (skillRow < length - 1)
							{
								skillRow++;
							}
						}
						else if ((length > visibleRows))
						{
							if (skillRow < visibleRows - 1)
							{
								skillRow++;
							}
							else if (skillPage + skillRow < length - 1)
							{
								skillPage++;
								refreshSkillLevels();
							}
							scrollTick = 0;
						}
					}
				}
				else if ((subState == 1))
				{
					if (GameState.confirmPressed())
					{
						// The price charged matches the check made in subState 0; the level is
						// then raised and the markers are rebuilt before the upgrade is applied to
						// the player.
						GameState.gold -= SkillData.skills[skillRow + skillPage].cost
								* (GameState.skillLevels[skillRow + skillPage] + 1);
						GameState.skillLevels[skillRow + skillPage]++;
						refreshSkillLevels();
						// Skills 0-3 are passed to upgradeFirstGroup and the rest to
						// upgradeSecondGroup, both with the overall skill index.
						if (skillRow + skillPage < 4)
						{
							GameState.player.upgradeFirstGroup(skillRow + skillPage);
						}
						else
						{
							GameState.player.upgradeSecondGroup(skillRow + skillPage);
						}
						subState = 0;
						detailRegions = null;
						scrollTick = 0;
						DialogManager.show(
								SkillData.skills[skillRow + skillPage].name + "\u0110\u00e3 \u0111\u1ea1t t\u1edbi"
										+ (GameState.skillLevels[skillRow + skillPage] + 1) + "C\u1ea5p ",
								true);
					}
					else if (GameState.cancelPressed())
					{
						subState = 0;
						detailRegions = null;
						scrollTick = 0;
					}
				}
				break;
			case 3:
				if (GameState.confirmPressed())
				{
					// On tab 3, confirm also starts the closing animation.
					introPhase = 2;
				}
				break;
			default:
				break;
			}
		}
		else if (GameState.menuMode == 1)
		{
			// Shop tab row: up selects buy and rebuilds the catalogue, down selects sell and
			// rebuilds the owned list. Both rebuilds recompute gridPages, which the scroll marker
			// divides by.
			if ((subState == 0))
			{
				if ((GameState.upPressed()))
				{
					cursor--;
					if ((cursor <= 0))
					{
						cursor = 0;
					}
					shopTab = cursor;
					buildEquipList();
				}
				else if ((GameState.downPressed()))
				{
					cursor++;
					if ((cursor > 1))
					{
						cursor = 1;
					}
					shopTab = cursor;
					buildSellList();
				}
				else if ((GameState.confirmPressed()))
				{
					subState = 1;
					itemCursor = 0;
					scrollTick = 0;
				}
				else if ((GameState.cancelPressed()))
				{
					cursor = 0;
					shopTab = cursor;
					// Cancel on the tab row returns straight to the battle screen.
					game.setGameState(game.battleScreen, -1, true, false, false);
				}
			}
			else
				switch (shopTab)
				{
				case 0:
					if ((subState == 1))
					{
						if ((GameState.upPressed()))
						{
							itemCursor--;
							if ((itemCursor <= 0))
							{
								itemCursor = 0;
							}
							clampScroll();
							scrollTick = 0;
						}
						else if ((GameState.downPressed()))
						{
							itemCursor++;
							// The buy grid holds equipCount consumable cells plus one cell per
							// equipItems entry, and the cursor is clamped to the last cell.
							if ((itemCursor >= equipCount + equipItems.length))
							{
								itemCursor = (byte) (equipCount + equipItems.length - 1 < 0
										? 0
										: equipCount + equipItems.length - 1);
							}
							clampScroll();
							scrollTick = 0;
						}
						else if ((GameState.leftPressed()))
						{
							if (itemCursor >= gridWidth)
							{
								itemCursor -= gridWidth;
							}
							clampScroll();
							scrollTick = 0;
						}
						else if ((GameState.rightPressed()))
						{
							if ((equipCount + equipItems.length - 1 - itemCursor >= gridWidth))
							{
								itemCursor += gridWidth;
							}
							clampScroll();
							scrollTick = 0;
						}
						else if ((GameState.cancelPressed()))
						{
							itemCursor = 0;
							gridScroll = 0;
							subState = 0;
							scrollTick = 0;
						}
						else if ((GameState.confirmPressed()))
						{
							// Confirm opens the quantity dialog; buying has no ownership check at
							// this point.
							subState = 2;
							buyRegions = sprites.getFrame(17).getRegions();
						}
					}
					else if ((subState == 2))
					{
						if ((GameState.upPressed()))
						{
							// Quantity is kept between 1 and sellMaxQty, which drawShop sets from
							// the selected entry.
							sellQuantity--;
							if ((sellQuantity <= 1))
							{
								sellQuantity = 1;
							}
						}
						else if ((GameState.downPressed()))
						{
							sellQuantity++;
							if ((sellQuantity >= sellMaxQty))
							{
								sellQuantity = sellMaxQty;
							}
						}
						else if ((GameState.cancelPressed()))
						{
							sellQuantity = 1;
							subState = 1;
						}
						else if ((GameState.confirmPressed()))
						{
							// The total is quantity × priceValue. Example: price 200 × 3 needs 600
							// gold. Consumable cells add to counts at the cursor index, equipment
							// cells at the equipItems entry; either way the result popup follows.
							if ((GameState.gold >= sellQuantity * priceValue))
							{
								sellResult = 0;
								if ((itemCursor < equipCount))
								{
									Inventory.counts[itemCursor] += sellQuantity;
								}
								else
								{
									Inventory.counts[equipItems[itemCursor - equipCount]] += sellQuantity;
									buildEquipList();
								}
								GameState.gold -= sellQuantity * priceValue;
								itemCursor = 0;
								clampScroll();
							}
							else
							{
								sellResult = 1;
								scrollTick = 0;
							}
							buyRegions = null;
							buyRegions = sprites.getFrame(25).getRegions();
							subState = 3;
						}
					}
					else if ((subState == 3))
					{
						if ((sellResult == 0))
						{
							if ((GameState.cancelPressed() || GameState.confirmPressed()))
							{
								subState = 1;
								sellQuantity = 1;
							}
						}
						else if ((sellResult == 1))
						{
							if ((GameState.confirmPressed()))
							{
								// On a gold shortage confirm starts mini game 3, the same one
								// system menu entry 2 starts, and the grid is restored.
								game.enterMiniGame(3);
								subState = 1;
								sellQuantity = 1;
							}
							else if ((GameState.cancelPressed()))
							{
								subState = 1;
								sellQuantity = 1;
								buyRegions = null;
							}
						}
					}
					break;
				case 1:
					if ((subState == 1))
					{
						if ((GameState.upPressed()))
						{
							itemCursor--;
							if ((itemCursor <= 0))
							{
								itemCursor = 0;
							}
							clampSellScroll();
							scrollTick = 0;
						}
						else if ((GameState.downPressed()))
						{
							itemCursor++;
							if ((itemCursor >= sellItems.length))
							{
								itemCursor = (byte) (sellItems.length - 1 < 0 ? 0 : sellItems.length - 1);
							}
							clampSellScroll();
							scrollTick = 0;
						}
						else if ((GameState.leftPressed()))
						{
							if ((itemCursor >= gridWidth))
							{
								itemCursor -= gridWidth;
							}
							clampSellScroll();
							scrollTick = 0;
						}
						else if ((GameState.rightPressed()))
						{
							if ((sellItems.length - 1 - itemCursor >= gridWidth))
							{
								itemCursor += gridWidth;
							}
							clampSellScroll();
							scrollTick = 0;
						}
						else if ((GameState.cancelPressed()))
						{
							itemCursor = 0;
							gridScroll = 0;
							subState = 0;
							scrollTick = 0;
						}
						else if ((GameState.confirmPressed()) && sellItems.length > 0)
						{
							subState = 2;
							buyRegions = sprites.getFrame(17).getRegions();
						}
					}
					else if ((subState == 2))
					{
						if ((GameState.upPressed()))
						{
							sellQuantity--;
							if ((sellQuantity <= 1))
							{
								sellQuantity = 1;
							}
						}
						else if ((GameState.downPressed()))
						{
							sellQuantity++;
							// Sell quantity is capped at the amount owned of the selected entry.
							if ((sellQuantity >= Inventory.counts[sellItems[itemCursor]]))
							{
								sellQuantity = Inventory.counts[sellItems[itemCursor]];
							}
						}
						else if ((GameState.cancelPressed()))
						{
							sellQuantity = 1;
							subState = 1;
						}
						else if ((GameState.confirmPressed()))
						{
							// A sale removes the quantity, pays quantity × priceValue (half the
							// list price, set in drawShop) and rebuilds the list, because a
							// sold-out item drops out of sellItems.
							sellResult = 3;
							Inventory.counts[sellItems[itemCursor]] -= sellQuantity;
							GameState.gold += sellQuantity * priceValue;
							itemCursor = 0;
							buildSellList();
							clampSellScroll();
							buyRegions = null;
							buyRegions = sprites.getFrame(25).getRegions();
							subState = 3;
						}
					}
					else if ((subState == 3))
					{
						if ((GameState.cancelPressed() || GameState.confirmPressed()))
						{
							subState = 1;
							sellQuantity = 1;
						}
					}
					break;
				default:
					break;
				}
		}
		else if (GameState.menuMode == 2)
		{
			// While the opening animation plays, input is ignored; drawConfig clears menuOpening
			// when that animation finishes.
			if (!menuOpening)
				if ((subState == 0))
				{
					if ((GameState.leftPressed()))
					{
						// Left and right wrap over the six menu entries.
						cursor--;
						if ((cursor < 0))
						{
							cursor = (byte) (menuLabels.length - 1);
						}
					}
					else if ((GameState.rightPressed()))
					{
						cursor++;
						if ((cursor > menuLabels.length - 1))
						{
							cursor = 0;
						}
					}
					else if ((GameState.confirmPressed()))
					{
						menuChoice = cursor;
						switch (menuChoice)
						{
						case 0:
							// Entry 0 switches to the save menu. init loads the frame 23 layout
							// and clears cursor; subState and subMenu are reset here because init
							// does not touch them.
							regions = null;
							GameState.menuMode = 3;
							init();
							subState = 0;
							subMenu = 0;
							cursor = 0;
							break;
						case 1:
							// Entry 1 needs the feature flag and a level below 9999 before mini
							// game 2 starts.
							if (!GameState.featureUnlocked)
							{
								DialogManager.show("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", true);
								GameState.clearKeys();
							}
							else if (GameState.player.level >= 9999)
							{
								DialogManager.show("\u0110\u00e3 \u0111\u1ea1t t\u1edbi c\u1ea5p cao nh\u1ea5t", true);
								GameState.clearKeys();
							}
							else
							{
								game.enterMiniGame(2);
							}
							break;
						case 2:
							// Entry 2 needs the feature flag and gold below 9999999, the same
							// ceiling applyRewards clamps to, before mini game 3 starts.
							if (!GameState.featureUnlocked)
							{
								DialogManager.show("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", true);
								GameState.clearKeys();
							}
							else if (GameState.gold >= 9999999)
							{
								DialogManager.show("\u0110\u00e3 c\u00f4ng \u0111\u1ee9c vi\u00ean m\u00e3n", true);
								GameState.clearKeys();
							}
							else
							{
								game.enterMiniGame(3);
							}
							break;
						case 3:
							if (!GameState.featureUnlocked)
							{
								DialogManager.show("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", true);
								GameState.clearKeys();
							}
							else
							{
								// Entry 3 opens the reward list (frame 38 layout) at step 0.
								cursor = 3;
								subState = 1;
								regions = null;
								regions = sprites.getFrame(38).getRegions();
								buildRewardSlots();
							}
							break;
						case 4:
							if (!GameState.featureUnlocked)
							{
								DialogManager.show("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", true);
								GameState.clearKeys();
							}
							else if (expBought)
							{
								DialogManager.show("Mua 10 l\u1ea7n kinh nghi\u1ec7m", true);
								GameState.clearKeys();
							}
							else
							{
								game.enterMiniGame(5);
							}
							break;
						case 5:
							// Entry 5 opens the settings panel (frame 14 layout) with its first
							// entry highlighted.
							cursor = 4;
							subState = 1;
							regions = null;
							regions = sprites.getFrame(14).getRegions();
							subMenu = 0;
							break;
						default:
							break;
						}
					}
					else if ((GameState.cancelPressed()))
					{
						cursor = 0;
						game.setGameState(game.battleScreen, -1, true, false, false);
					}
				}
				else if ((subState == 1))
				{
					switch (menuChoice)
					{
					case 3:
						// Reward panel: step 0 and step 4 start a spin, step 2 opens the purchase
						// prompt, and step 6 confirm sets autoArchive and starts mini game 4.
						// Cancel from 0, 2 or 4 resets the offsets and restores the main list
						// layout.
						if (missionStep == 0)
						{
							if ((GameState.confirmPressed()))
							{
								missionStep = 1;
							}
							else if ((GameState.cancelPressed()))
							{
								missionStep = 0;
								subState = 0;
								resetCreditOffsets();
								regions = null;
								regions = sprites.getFrame(39).getRegions();
								buyRegions = null;
							}
						}
						else if (missionStep == 2)
						{
							if ((GameState.confirmPressed()))
							{
								missionStep = 6;
								buyRegions = null;
								buyRegions = sprites.getFrame(25).getRegions();
								scrollTick = 0;
							}
							else if ((GameState.cancelPressed()))
							{
								missionStep = 0;
								subState = 0;
								resetCreditOffsets();
								regions = null;
								regions = sprites.getFrame(39).getRegions();
								buyRegions = null;
							}
						}
						else if (missionStep == 4)
						{
							if ((GameState.confirmPressed()))
							{
								missionStep = 1;
							}
							else if ((GameState.cancelPressed()))
							{
								buildRewardSlots();
								autoArchive = false;
								missionStep = 0;
								subState = 0;
								resetCreditOffsets();
								regions = null;
								regions = sprites.getFrame(39).getRegions();
								buyRegions = null;
							}
						}
						else if (missionStep == 6)
						{
							if ((GameState.confirmPressed()))
							{
								autoArchive = true;
								game.enterMiniGame(4);
							}
							else if ((GameState.cancelPressed()))
							{
								// Cancel on the purchase prompt returns to step 2, so the list
								// keeps spinning at full speed.
								missionStep = 2;
								buyRegions = null;
							}
						}
						// The spin advances every frame after keys are handled, whether or not a
						// key was pressed.
						updateCredits();
						break;
					case 5:
						updateSettings();
						break;
					default:
						break;
					}
				}
				else if ((subState == 2))
				{
					switch (menuChoice)
					{
					case 5:
						if (subMenu == 1)
						{
							// Volume dialog: up selects on and down selects off. Confirm stores
							// the flag and resumes or pauses sound; cancel keeps the old setting.
							if ((GameState.upPressed()))
							{
								volumeSide = 0;
							}
							else if ((GameState.downPressed()))
							{
								volumeSide = 1;
							}
							else if ((GameState.confirmPressed()))
							{
								if (volumeSide == 0)
								{
									GameState.musicEnabled = true;
									game.resumeSound();
								}
								else
								{
									GameState.musicEnabled = false;
									game.pauseSound();
								}
								detailRegions = null;
								subState = 1;
							}
							else if ((GameState.cancelPressed()))
							{
								detailRegions = null;
								subState = 1;
							}
						}
						else if (subMenu == 2)
						{
							// Help scrolling stays within 0..helpLines.length-1, and closing the
							// dialog drops the wrapped lines.
							if ((GameState.leftPressed() || GameState.upPressed()))
							{
								if ((helpScroll > 0))
								{
									helpScroll--;
								}
							}
							else if ((GameState.rightPressed() || GameState.downPressed()))
							{
								if ((helpScroll < helpLines.length - 1))
								{
									helpScroll++;
								}
							}
							else if ((GameState.confirmPressed() || GameState.cancelPressed()))
							{
								detailRegions = null;
								helpLines = null;
								helpScroll = 0;
								subState = 1;
							}
						}
						else if (subMenu == 3)
						{
							// Confirm on the exit dialog clears this menu's state and switches to
							// the title screen, setting its fields to state 3.
							if ((GameState.confirmPressed()))
							{
								regions = null;
								detailRegions = null;
								cursor = 0;
								subState = 0;
								subMenu = 0;
								game.setGameState(game.titleScreen, -1, true, true, true);
								game.titleScreen.ready = false;
								game.titleScreen.screenState = 3;
								game.titleScreen.subState = 0;
							}
							else if ((GameState.cancelPressed()))
							{
								detailRegions = null;
								subState = 1;
							}
						}
						break;
					default:
						break;
					}
				}
		}
		else if (GameState.menuMode == 3)
		{
			if ((subState == 0))
			{
				// The save slot wraps within 0..slotCount-2.
				if ((GameState.leftPressed()))
				{
					saveSlot--;
					if ((saveSlot < 0))
					{
						saveSlot = GameState.slotCount - 2;
					}
				}
				else if ((GameState.rightPressed()))
				{
					saveSlot++;
					if ((saveSlot > GameState.slotCount - 2))
					{
						saveSlot = 0;
					}
				}
				else if ((GameState.confirmPressed()))
				{
					// An occupied slot first asks for confirmation. An empty slot saves
					// immediately unless the current map is listed in noSaveMaps; the map check
					// repeats when an overwrite is confirmed.
					if ((GameState.slotHasData[saveSlot]))
					{
						detailRegions = sprites.getFrame(25).getRegions();
						subState = 1;
					}
					else if ((onNoSaveMap()))
					{
						DialogManager.show("\u1edf khung c\u1ea3nh n\u00e0y kh\u00f4ng th\u1ec3 l\u01b0u tr\u1eef", true);
						GameState.clearKeys();
					}
					else
					{
						GameUtil.saveGame(game, saveSlot);
						DialogManager.show("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", true);
					}
				}
				else if ((GameState.cancelPressed()))
				{
					game.setGameState(game.battleScreen, -1, true, false, false);
				}
			}
			else if ((subState == 1))
			{
				if ((GameState.confirmPressed()))
				{
					if ((onNoSaveMap()))
					{
						DialogManager.show("\u1edf khung c\u1ea3nh n\u00e0y kh\u00f4ng th\u1ec3 l\u01b0u tr\u1eef", true);
						GameState.clearKeys();
					}
					else
					{
						GameUtil.saveGame(game, saveSlot);
						detailRegions = null;
						subState = 0;
						DialogManager.show("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", true);
					}
				}
				else if ((GameState.cancelPressed()))
				{
					// Cancelling the overwrite prompt also moves the selection back to slot 0.
					detailRegions = null;
					subState = 0;
					saveSlot = 0;
				}
			}
		}

		// Consuming the keys here is what makes each press act once, even when it caused a mode
		// change above.
		GameState.clearKeys();
	}

	/**
	 * Draws the battle screen first as the backdrop, then the overlay for the current menuMode.
	 * Mode 0 also steps its open and close animation.
	 */
	public final void paint(Graphics g)
	{
		game.battleScreen.paint(g);
		g.setFont(GameState.font);
		if (GameState.menuMode == 0)
		{
			// Phase 0 plays action 0 once. When it finishes, the phase moves to 1 and the portrait
			// animation is queued, so phase 1 already draws in the same frame.
			if (this.introPhase == 0)
			{
				this.sprites.setAction(0, 1);
				this.sprites.draw(g, GameState.offsetX, GameState.offsetY);
				if (this.sprites.isFinished())
				{
					this.introPhase = 1;
					this.sprites.animate(sprites.frames, 0, 0, 0, 0, 0, 0, 1, -1, 1, -1, GameState.player.sprite, 0);
				}
			}
			if (this.introPhase == 1)
			{
				// Each tab has its own panel action, 2 + tabIndex.
				this.sprites.setAction(2 + this.tabIndex, -1);
				this.sprites.draw(g, GameState.offsetX, GameState.offsetY);
			}
			if (this.introPhase == 2)
			{
				// Phase 2 plays the closing action, then returns to the battle screen and resets
				// the phase and tab for the next opening.
				this.sprites.setAction(1, 1);
				this.sprites.draw(g, GameState.offsetX, GameState.offsetY);
				if (this.sprites.isFinished())
				{
					game.setGameState(game.battleScreen, -1, true, false, false);
					introPhase = 0;
					tabIndex = 0;
				}
			}
			if (this.introPhase == 1)
			{
				switch (this.tabIndex)
				{
				case 0:
				{
					// The player portrait is drawn from the first queued animation entry, anchored
					// at the bottom centre of regions[10].
					Sprite.drawFrame(sprites.frames[0],
							GameState.offsetX + regions[10].x + regions[10].w / 2,
							GameState.offsetY + regions[10].y + regions[10].h, g,
							GameState.player.sprite);
					TextRenderer.drawText(g,
							"\u7b49\u7ea7",
							(regions[11].x + GameState.offsetX),
							(regions[11].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[11].w);
					TextRenderer.drawText(g,
							("" + GameState.player.level),
							(regions[12].x + GameState.offsetX),
							(regions[12].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[12].w);

					TextRenderer.drawText(g,
							"\u751f\u547d",
							(regions[9].x + GameState.offsetX),
							(regions[9].y + GameState.offsetY), 0xe, 0xe, 0xd, 0, 0,
							regions[9].w);
					// The HP bar is the top half of hudImage clipped to the ratio of the two HP
					// values. Multiplication comes before division, so with width 60 and HP 30/120
					// the clip is 60 × 30 / 120 = 15 px wide.
					g.setClip(regions[0].x + GameState.offsetX,
							regions[0].y + GameState.offsetY,
							regions[0].w * GameState.player.hp[0] / GameState.player.hp[1],
							game.battleScreen.hudImage.getHeight() >> 1);

					g.drawImage(game.battleScreen.hudImage,
							(regions[0].x + GameState.offsetX),
							(regions[0].y + GameState.offsetY),
							0);

					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

					TextRenderer.drawText(g,
							("" + GameState.player.hp[0]),
							(regions[0].x + GameState.offsetX),
							(regions[0].y + GameState.offsetY), 6, 7, 0xb, 3, 2, regions[0].w);

					TextRenderer.drawText(g,
							"\u6cd5\u529b",
							(regions[9].x + GameState.offsetX),
							(regions[9].y + regions[9].h + GameState.offsetY),
							0xe, 0xe, 0xa, 0, 0, regions[9].w);

					// The MP bar clips one row lower and draws hudImage shifted up by half its
					// height, so the bottom half of the image appears inside the clip.
					g.setClip(regions[0].x + GameState.offsetX,
							regions[0].y + regions[0].h + GameState.offsetY,
							regions[0].w * GameState.player.mp[0] / GameState.player.mp[1],
							game.battleScreen.hudImage.getHeight() >> 1);

					g.drawImage(game.battleScreen.hudImage,
							(regions[0].x + GameState.offsetX),
							(regions[0].y + regions[0].h + GameState.offsetY - game.battleScreen.hudImage.getHeight() / 2),
							0);

					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

					TextRenderer.drawText(g,
							("" + GameState.player.mp[0]),
							(regions[0].x + GameState.offsetX),
							(regions[0].y + regions[0].h + GameState.offsetY), 6, 7, 0xb, 3, 2, regions[0].w);

					TextRenderer.drawText(g,
							"\u7ecf\u9a8c",
							(regions[8].x + GameState.offsetX),
							(regions[8].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[8].w);
					// The experience bar uses the same clipped-width method on the background
					// image, with the ratio of experience to getNextLevelExperience().
					g.setClip(regions[1].x + GameState.offsetX,
							regions[1].y + GameState.offsetY, regions[1].w * GameState.experience / GameState.player.getNextLevelExperience(),
							regions[1].h);
					g.drawImage(background,
							(regions[1].x + GameState.offsetX),
							(regions[1].y + GameState.offsetY),
							0);
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					TextRenderer.drawText(g,
							("" + GameState.experience),
							(regions[1].x + GameState.offsetX),
							(regions[1].y + GameState.offsetY), 6, 7, 0xb, 3, 2, regions[1].w);

					TextRenderer.drawText(g,
							"\u653b\u51fb",
							(regions[6].x + GameState.offsetX),
							(regions[6].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[6].w);
					TextRenderer.drawText(g,
							("" + GameState.player.attackStat),
							(regions[6].x + regions[6].w + GameState.offsetX),
							(regions[6].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[6].w);

					TextRenderer.drawText(g,
							"\u66b4\u51fb",
							(regions[6].x + GameState.offsetX),
							(regions[6].y + regions[6].h + GameState.offsetY),
							0xe, 0xe, 0xa, 0, 0, regions[6].w);
					TextRenderer.drawText(g,
							("" + GameState.player.critStat),
							(regions[6].x + regions[6].w + GameState.offsetX),
							(regions[6].y + regions[6].h + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[6].w);

					TextRenderer.drawText(g,
							"\u9632\u5fa1",
							(regions[7].x + GameState.offsetX),
							(regions[7].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[7].w);
					TextRenderer.drawText(g,
							("" + GameState.player.defenseStat),
							(regions[7].x + regions[7].w + GameState.offsetX),
							(regions[7].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[6].w);

					TextRenderer.drawText(g,
							"\u95ea\u907f",
							(regions[7].x + GameState.offsetX),
							(regions[7].y + regions[7].h + GameState.offsetY),
							0xe, 0xe, 0xa, 0, 0, regions[7].w);

					TextRenderer.drawText(g,
							("" + GameState.player.dodgeStat),
							(regions[7].x + regions[7].w + GameState.offsetX),
							(regions[7].y + regions[7].h + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[7].w);

					TextRenderer.drawText(g,
							"\u8865\u8840",
							(regions[13].x + GameState.offsetX),
							(regions[13].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[13].w);
					// Shortcut icons are drawn only when a shortcut is bound, meaning the field is
					// not -1.
					if (game.battleScreen.hpShortcut != -1)
					{
						game.battleScreen.iconSheet.getFrame(game.battleScreen.hpShortcut).draw(g,
								(regions[5].x + GameState.offsetX),
								(regions[5].y + GameState.offsetY));
					}

					TextRenderer.drawText(g,
							"*",
							(regions[15].x + GameState.offsetX),
							(regions[15].y + GameState.offsetY), 9, 0xa, 6, 1, 0,
							regions[15].w);

					TextRenderer.drawText(g,
							"\u8865\u84dd",
							(regions[14].x + GameState.offsetX),
							(regions[14].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[14].w);
					if (game.battleScreen.mpShortcut != -1)
					{
						game.battleScreen.iconSheet.getFrame(game.battleScreen.mpShortcut).draw(g,
								(regions[4].x + GameState.offsetX),
								(regions[4].y + GameState.offsetY));
					}

					TextRenderer.drawText(g,
							"#",
							(regions[16].x + GameState.offsetX),
							(regions[16].y + GameState.offsetY), 9, 0xa, 6, 1, 0,
							regions[16].w);

					TextRenderer.drawText(g,
							("" + GameState.gold),
							(regions[3].x + GameState.offsetX),
							(regions[3].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[3].w);

					TextRenderer.drawText(g,
							"\u786e\u5b9a",
							(regions[2].x + GameState.offsetX),
							(regions[2].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[2].w);
					TextRenderer.drawText(g,
							"\u8fd4\u56de",
							(regions[2].x + regions[2].w + GameState.offsetX),
							(regions[2].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
							regions[2].w);
					// The stats tab draws inline and returns; the other three tabs delegate to
					// their own paint methods.
					return;
				}
				case 1:
					paintEquipment(g);
					return;
				case 2:
					paintSkills(g);
					return;
				case 3:
					drawDescription(g);
					return;
				default:
					return;
				}

			}
		}
		else if (GameState.menuMode == 1)
		{
			drawShop(g);
		}
		else if (GameState.menuMode == 2)
		{
			drawConfig(g);
		}
		else if (GameState.menuMode == 3)
		{
			drawSaveMenu(g);
		}
	}

	/**
	 * Adds the five stat bonuses of equipTable[index] to the player and recalculates derived
	 * values. The index is an equipment table index, not an inventory index.
	 */
	public static void addStats(int index)
	{
		GameState.player.power += equipTable[index].power;
		GameState.player.agility += equipTable[index].agility;
		GameState.player.vitality += equipTable[index].vitality;
		GameState.player.spirit += equipTable[index].spirit;
		GameState.player.luck += equipTable[index].luck;
		GameState.player.recalculate();

	}

	/**
	 * Subtracts the same five bonuses without recalculating, so a call to addStats or recalculate
	 * must follow before derived values are read.
	 */
	public static void removeStats(int index)
	{
		GameState.player.power -= equipTable[index].power;
		GameState.player.agility -= equipTable[index].agility;
		GameState.player.vitality -= equipTable[index].vitality;
		GameState.player.spirit -= equipTable[index].spirit;
		GameState.player.luck -= equipTable[index].luck;
	}

	/**
	 * Collects every index in the category's tabRanges range that has a positive count, in
	 * ascending order. Example: category 1 scans 14 to 20 and keeps those owned.
	 */
	private void buildItemList(int category)
	{
		visibleItems = null;
		Vector results = new Vector();
		for (int i = tabRanges[category][0]; i < tabRanges[category][1]; i++)
		{
			if (Inventory.counts[i] > 0)
			{
				results.addElement(new Integer(i));
			}
		}
		visibleItems = new Integer[results.size()];
		results.copyInto(visibleItems);
	}

	/**
	 * Rebuilds the skill level markers for the visible page. The queued animations are cleared,
	 * then for each row level + 1 markers are queued, spaced by regions[2].w across and
	 * regions[2].h down. Example: levels 0 and 2 on rows 0 and 1 give 1 and 3 markers.
	 */
	private void refreshSkillLevels()
	{
		sprites.reset();
		// Reads skillLevels for skillPage through skillPage + visibleRows - 1, so that array must
		// hold at least skillPage + 4 entries.
		for (int row = skillPage; row < skillPage + visibleRows; row++)
		{
			for (int i = 0; i < GameState.skillLevels[row] + 1; i++)
			{
				sprites.animate(sprites.frames, drawIndex, 14, GameState.offsetX + regions[2].x + i * regions[2].w,
						GameState.offsetY + regions[2].y + (row - skillPage) * regions[2].h, 0, 0, 1, -1, 0, -1,
						GameState.player.sprite, 0);
				drawIndex++;
			}
		}
		drawIndex = 0;
	}

	/**
	 * Draws the equipment tab: category and slot highlights, category labels, the owned items with
	 * their counts, the icon of each equipped slot, and the description of the slot's current item
	 * or of the selected item. The subState 2 popup, if open, is drawn last on top.
	 */
	private void paintEquipment(Graphics g)
	{
		TextRenderer.drawText(g,
				"" + GameState.gold,
				(regions[7].x + GameState.offsetX),
				(regions[7].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[7].w);

		drawSprite(g,
				(regions[2].x + GameState.offsetX),
				(regions[2].y + listCursor * regions[2].h)
				+ GameState.offsetY, 0x6, sprites);
		// Category 4 is consumables and has no equipment slot, so only the category highlight is
		// drawn for it.
		if (listCursor != 4)
		{
			drawSprite(g,
					(regions[1].x + GameState.offsetX),
					(regions[1].y + listCursor * regions[2].h)
					+ GameState.offsetY, 0x5, sprites);
		}

		TextRenderer.drawText(g,
				"\u6b66\u5668", // 武器
				(regions[2].x + GameState.offsetX),
				(regions[2].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0,
				regions[2].w);

		TextRenderer.drawText(g,
				"\u8863\u670d", // 衣服
				(regions[2].x + GameState.offsetX),
				((regions[2].y + GameState.offsetY) + regions[2].h),
				0xe, 0xe, 0xa, 0, 0, regions[2].w);

		TextRenderer.drawText(g,
				"\u978b\u5b50", // 鞋子
				(regions[2].x + GameState.offsetX),
				((regions[2].y + GameState.offsetY) + (regions[2].h << 1)), 0xe, 0xe, 0xa, 0, 0,
				regions[2].w);

		TextRenderer.drawText(g,
				"\u9970\u54c1", // 饰品
				(regions[2].x + GameState.offsetX),
				((regions[2].y + GameState.offsetY) + (regions[2].h * 3)), 0xe, 0xe, 0xa, 0, 0,
				regions[2].w);

		TextRenderer.drawText(g,
				"\u836f\u54c1", // 药品
				(regions[2].x + GameState.offsetX),
				((regions[2].y + GameState.offsetY) + (regions[2].h << 2)), 0xe, 0xe, 0xa, 0, 0,
				regions[2].w);

		for (int i = 0; i < visibleItems.length; i++)
		{
			// Icon choice follows the index split: consumables use iconSheet frame = item index,
			// equipment uses iconSheetB frame = item index - equipOffset.
			if (visibleItems[i].intValue() < equipOffset)
			{
				drawSprite(g,
						(regions[0].x + GameState.offsetX
						+ (i % gridColumns)
						* regions[0].w),
						(regions[0].y
						+ ((i / gridColumns) * regions[0].h)
						+ GameState.offsetY),
						visibleItems[i].intValue(), game.battleScreen.iconSheet);
			}
			else
			{
				drawSprite(g,
						(regions[0].x + GameState.offsetX
						+ (i % gridColumns)
						* regions[0].w),
						(regions[0].y
						+ ((i / gridColumns) * regions[0].h)
						+ GameState.offsetY),
						visibleItems[i].intValue() - equipOffset,
						game.battleScreen.iconSheetB);
			}
			TextRenderer.drawText(g,
					"" + Inventory.counts[visibleItems[i].intValue()],
					(regions[9].x + GameState.offsetX + i % gridColumns
					* regions[9].w),
					(regions[9].y
					+ ((i / gridColumns) * regions[9].h)
					+ GameState.offsetY), 6, 7, 0xb, 3, 1, regions[9].w);
		}

		for (int i = 0; i < Inventory.equipped.length; i++)
		{
			if (Inventory.equipped[i] != -1)
			{
				drawSprite(g,
						(regions[1].x + GameState.offsetX),
						(regions[1].y + i * regions[1].h + GameState.offsetY),
						Inventory.equipped[i] - equipOffset, game.battleScreen.iconSheetB);
			}
		}

		// While the category list has focus, the name and scrolling description of the slot's
		// current equipment are shown, coloured by rarity.
		if (listCursor != 4 && subState == 0)
		{
			if (Inventory.equipped[listCursor] != -1)
			{
				currentColor = rarityColors[equipTable[Inventory.equipped[listCursor] - equipOffset].rarity];
				g.setColor(currentColor);

				g.drawString(equipTable[Inventory.equipped[listCursor] - equipOffset].name,
						(regions[8].x + GameState.offsetX),
						(regions[8].y + GameState.offsetY),
						0);

				g.setClip(regions[3].x + GameState.offsetX,
						regions[3].y + GameState.offsetY, regions[3].w, regions[3].h);
				g.setColor(0xFFFFFF);

				String[] lines = GameUtil.wrapText(GameState.font,
						equipTable[Inventory.equipped[listCursor] - equipOffset].description,
						regions[3].w);

				for (int i = 0; i < lines.length; i++)
				{

					g.drawString(lines[i],
							(regions[3].x + GameState.offsetX),
							((regions[3].y + GameState.offsetY) + i * GameState.lineHeight
							- this.scrollTick),
							0);
				}

				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				scrollTick++;

				if (scrollTick >= lines.length * GameState.lineHeight)
				{
					scrollTick = -regions[3].h;
				}
			}

		}

		TextRenderer.drawText(g,
				"\u786e\u5b9a",
				(regions[4].x + GameState.offsetX),
				(regions[4].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0, regions[4].w);
		TextRenderer.drawText(g,
				"\u8fd4\u56de",
				(regions[5].x + GameState.offsetX),
				(regions[5].y + GameState.offsetY), 0xe, 0xe, 0xa, 0, 0, regions[5].w);

		if ((subState == 1))
		{

			cursorSprite.setAction(21, -1);

			// The cursor position subtracts gridScroll rows, the same scrolled-row correction the
			// shop grid uses.
			cursorSprite.draw(g,
					(regions[0].x + (itemCursor % gridColumns)
					* regions[0].w + GameState.offsetX),
					(regions[0].y
					+ ((itemCursor / gridColumns) * regions[0].h)
					+ GameState.offsetY
					- (gridScroll * regions[0].h)));

			if (visibleItems.length > 0)
			{
				if (listCursor < 4)
				{
					currentColor = rarityColors[equipTable[visibleItems[itemCursor].intValue() - equipOffset].rarity];
					g.setColor(currentColor);
					g.drawString(equipTable[visibleItems[itemCursor].intValue() - equipOffset].name,
							(regions[8].x + GameState.offsetX),
							(regions[8].y + GameState.offsetY),
							0);

					g.setClip(regions[3].x + GameState.offsetX,
							regions[3].y + GameState.offsetY,
							regions[3].w, regions[3].h);
					g.setColor(0xFFFFFF);
					String[] lines = GameUtil.wrapText(GameState.font,
							equipTable[visibleItems[itemCursor].intValue() - equipOffset].description,
							regions[3].w);
					for (int i = 0; i < lines.length; i++)
					{
						g.drawString(lines[i],
								(regions[3].x + GameState.offsetX),
								(regions[3].y + GameState.offsetY + i
								* GameState.lineHeight
								- scrollTick),
								0);
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

					scrollTick++;
					if (scrollTick >= lines.length * GameState.lineHeight)
					{
						scrollTick = -regions[3].h;
					}
				}
				else
				{
					g.setColor(0xFFFFFF);

					g.drawString(itemTable[visibleItems[itemCursor].intValue()].name,
							(regions[8].x + GameState.offsetX),
							(regions[8].y + GameState.offsetY),
							0);

					g.setClip(regions[3].x + GameState.offsetX,
							regions[3].y + GameState.offsetY,
							regions[3].w, regions[3].h);
					g.setColor(0xFFFFFF);
					String[] lines = GameUtil.wrapText(GameState.font,
							itemTable[visibleItems[itemCursor].intValue()].description,
							regions[3].w);
					for (int i = 0; i < lines.length; i++)
					{
						g.drawString(lines[i],
								(regions[3].x + GameState.offsetX),
								(regions[3].y + GameState.offsetY + i
								* GameState.lineHeight
								- scrollTick),
								0);
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

					scrollTick++;
					if (scrollTick >= lines.length * GameState.lineHeight)
					{
						scrollTick = -regions[3].h;
					}
				}
			}
		}
		else if ((subState == 2))
		{
			if (listCursor < 4)
			{
				drawSprite(g,
						GameState.offsetX,
						GameState.offsetY, 0x19,
						sprites);
				g.setColor(0);
				// With the slot empty a simple prompt is shown. When the equipped item has a
				// higher tier than the candidate, a longer wrapped warning is drawn instead.
				if (Inventory.equipped[listCursor] == -1)
				{
					g.drawString("C\u00f3 trang b\u1ecb kh\u00f4ng ?",
							GameState.offsetX,
							GameState.offsetY, 0x21);
					return;
				}

				if (equipTable[Inventory.equipped[listCursor] - equipOffset].tier > equipTable[visibleItems[itemCursor].intValue() - equipOffset].tier)
				{
					g.setClip(detailRegions[0].x + GameState.offsetX,
							detailRegions[0].y + GameState.offsetY,
							detailRegions[0].w, detailRegions[0].h);
					String[] lines = GameUtil.wrapText(GameState.font,
							"Trang b\u1ecb n\u00e0y c\u1ea5p b\u1eadc th\u1ea5p , b\u1ea1n c\u00f3 mu\u1ed1n \u0111em l\u00ean kh\u00f4ng",
							detailRegions[0].w);
					for (int i = 0; i < lines.length; i++)
					{
						g.drawString(lines[i],
								(detailRegions[0].x + GameState.offsetX),
								(detailRegions[0].y + GameState.offsetY + i
								* GameState.lineHeight),
								0);
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					return;
				}

				g.drawString("C\u00f3 trang b\u1ecb kh\u00f4ng ?",
						(GameState.offsetX),
						(GameState.offsetY), 0x21);
			}
			else
			{
				drawSprite(g,
						GameState.offsetX,
						GameState.offsetY,
						0x7, sprites);
				// The highlight sits on detailRegions[skillColumn + 3], so the choices occupy
				// layout entries 3 and 4 of frame 7.
				drawSprite(g,
						(detailRegions[skillColumn + (3)].x + GameState.offsetX),
						(detailRegions[skillColumn + (3)].y + GameState.offsetY),
						0x8, sprites);
				TextRenderer.drawText(g,
						"\u836f\u54c1",
						(detailRegions[0].x + GameState.offsetX),
						(detailRegions[0].y + GameState.offsetY),
						0xE, 0xE, 0xA, 0, 0, detailRegions[0].w);
				TextRenderer.drawText(g,
						"Ti\u00eau hao",
						(detailRegions[1].x + GameState.offsetX),
						(detailRegions[1].y + GameState.offsetY),
						0xE, 0xE, 0xA, 0, 0, detailRegions[1].w);
				TextRenderer.drawText(g,
						"\u00c2m nh\u1ea1c",
						(detailRegions[2].x + GameState.offsetX),
						(detailRegions[2].y + GameState.offsetY),
						0xE, 0xE, 0xA, 0, 0, detailRegions[2].w);
			}
		}
	}
	
	/**
	 * Draws the skill tab: the visible names and icons (iconSheet frame skill index + 14), the row
	 * highlight and cursor, the scroll marker, the queued level markers, the scrolling
	 * description, and the upgrade confirm popup when subState is 1.
	 */
	private void paintSkills(Graphics g)
	{
		TextRenderer.drawText(g,
				"" + GameState.gold,
				(regions[8].x + GameState.offsetX),
				(regions[8].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[8].w);
		for (int i = skillPage; i < skillPage + visibleRows; i++)
		{
			TextRenderer.drawText(g,
					skillNames[i],
					(regions[7].x + GameState.offsetX),
					(regions[7].y + regions[7].h * (i - skillPage)
					+ GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
					regions[7].w);
			drawSprite(g,
					(regions[0].x + GameState.offsetX),
					(regions[0].y + (i - skillPage) * regions[0].h + GameState.offsetY),
					i + 14, game.battleScreen.iconSheet);
		}
		drawSprite(g,
				(regions[1].x + GameState.offsetX),
				(regions[1].y + skillRow * regions[1].h + GameState.offsetY),
				0x6, sprites);
		for (int i = 0; i < visibleRows; i++)
		{
			TextRenderer.drawText(g,
					"\u5347\u7ea7",
					(regions[1].x + GameState.offsetX),
					(regions[1].y + i * regions[1].h + GameState.offsetY),
					0xE, 0xE, 0xA, 0, 0, regions[1].w);
		}

		cursorSprite.setAction(22, -1);
		cursorSprite.draw(g,
				(regions[1].x + GameState.offsetX),
				(regions[1].y + skillRow * regions[1].h + GameState.offsetY));

		// Marker y is regions[3].y + selected × height / 8 with integer division. Example: skill 5
		// and height 80 give 50 px down.
		drawSprite(g,
				(regions[3].x + GameState.offsetX),
				(regions[3].y + GameState.offsetY + (skillRow + skillPage)
				* regions[3].h / skillNames.length),
				0x15, sprites);

		// Draws the queued animation entries whose first value is 0 and whose eighth value is
		// positive; refreshSkillLevels fills this list.
		for (int i = 0; i < sprites.frames.length; i++)
		{
			if ((sprites.frames[i][7] <= 0 || sprites.frames[i][0] != 0))
			{
				continue;
			}
			Sprite.drawFrame(sprites.frames[i], 0, 0, g, sprites);
		}

		g.setClip(regions[4].x + GameState.offsetX,
				regions[4].y + GameState.offsetY, regions[4].w,
				regions[4].h);
		g.setColor(0xFFFFFF);
		String[] lines = GameUtil.wrapText(GameState.font,
				SkillData.skills[skillPage + skillRow].description,
				regions[4].w);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i],
					(regions[4].x + GameState.offsetX),
					(regions[4].y + GameState.offsetY + i
					* GameState.lineHeight - scrollTick),
					0);

		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		scrollTick++;
		if (scrollTick >= lines.length * GameState.lineHeight)
		{
			scrollTick = -regions[4].h;
		}

		TextRenderer.drawText(g,
				"\u786e\u5b9a",
				(regions[5].x + GameState.offsetX),
				(regions[5].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[5].w);
		TextRenderer.drawText(g,
				"\u8fd4\u56de",
				(regions[6].x + GameState.offsetX),
				(regions[6].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[6].w);
		if ((subState == 1))
		{
			drawSprite(g,
					GameState.offsetX,
					GameState.offsetY,
					0x16, sprites);
			TextRenderer.drawText(g,
					"K\u1ef9 n\u0103ng",
					(detailRegions[0].x + GameState.offsetX),
					(detailRegions[0].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
					detailRegions[0].w);
			g.setClip(detailRegions[1].x + GameState.offsetX,
					detailRegions[1].y + GameState.offsetY,
					detailRegions[1].w,
					detailRegions[1].h);
			String[] levelText = GameUtil.wrapText(GameState.font,
					"T\u0103ng c\u1ea5p k\u1ef9 n\u0103ng",
					detailRegions[1].w);
			// Subtraction binds tighter than the shift, so this is half the spare width. Example:
			// box 100 wide, text 60 wide → offset 20.
			int centerOffset = detailRegions[1].w - GameState.font.stringWidth(levelText[0]) >> 1;
			for (int i = 0; i < levelText.length; i++)
			{
				g.drawString(levelText[i],
						(detailRegions[1].x + GameState.offsetX + centerOffset),
						(detailRegions[1].y + GameState.offsetY
						+ i * GameState.lineHeight),
						0);
			}
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			// Shows the same cost × (level + 1) price that the confirm step charges.
			TextRenderer.drawText(g,
					""
					+ SkillData.skills[skillRow + skillPage].cost
					* (GameState.skillLevels[skillRow + skillPage] + 1),
					(detailRegions[2].x + GameState.offsetX),
					(detailRegions[2].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0,
					detailRegions[2].w);
		}
	}
	
	/**
	 * Draws tab 3: the name of missionTable[descIndex] centred and auto-scrolling, then its
	 * description centred without scrolling, plus the two button captions.
	 */
	private void drawDescription(Graphics g)
	{
		TextRenderer.drawText(g,
				"\u63cf\u8ff0",
				(regions[0].x + GameState.offsetX),
				(regions[0].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[0].w);
		g.setClip(regions[4].x + GameState.offsetX,
				regions[4].y + GameState.offsetY, regions[4].w,
				regions[4].h);
		String[] lines = GameUtil.wrapText(GameState.font,
				missionTable[descIndex].name,
				regions[4].w);
		// Centring uses only the width of the first wrapped line, so later lines share its offset.
		int centerX = (regions[4].w - GameState.font.stringWidth(lines[0])) >> 1;
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i],
					(regions[4].x + GameState.offsetX + centerX),
					(regions[4].y + GameState.offsetY
					+ i * GameState.lineHeight - scrollTick),
					0);
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		scrollTick++;
		if (scrollTick >= lines.length * GameState.lineHeight)
		{
			scrollTick = -regions[4].h;
		}
		TextRenderer.drawText(g,
				"\u76ee\u6807",
				(regions[1].x + GameState.offsetX),
				(regions[1].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[1].w);
		g.setClip(regions[5].x + GameState.offsetX,
				regions[5].y + GameState.offsetY, regions[5].w,
				regions[5].h);
		lines = GameUtil.wrapText(GameState.font,
				missionTable[descIndex].description,
				regions[5].w);
		int centerX2 = (regions[5].w - GameState.font.stringWidth(lines[0])) >> 1;
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i],
					(regions[5].x + GameState.offsetX + centerX2),
					(regions[5].y + GameState.offsetY + i
					* GameState.lineHeight),
					0);
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		TextRenderer.drawText(g,
				"\u786e\u5b9a",
				(regions[2].x + GameState.offsetX),
				(regions[2].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[2].w);
		TextRenderer.drawText(g,
				"\u8fd4\u56de",
				(regions[3].x + GameState.offsetX),
				(regions[3].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[3].w);
	}
	
	/**
	 * Draws the shop overlay: gold, buttons, tab highlight, and then either the buy catalogue or
	 * the owned list with the quantity and result dialogs. Browsing also stores priceValue,
	 * sellMaxQty and currentName, which update relies on when a dialog is confirmed.
	 */
	private void drawShop(Graphics g)
	{
		this.sprites.setAction(6, -1);
		this.sprites.draw(g, GameState.offsetX, GameState.offsetY);

		TextRenderer.drawText(g,
				"" + GameState.gold,
				(regions[5].x + GameState.offsetX),
				(regions[5].y + GameState.offsetY), 9, 0xd, 0xc, 2, 0, regions[5].w);

		TextRenderer.drawText(g,
				"\u786e\u5b9a",
				(regions[3].x + GameState.offsetX),
				(regions[3].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[3].w);
		TextRenderer.drawText(g,
				"\u8fd4\u56de",
				(regions[4].x + GameState.offsetX),
				(regions[4].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[4].w);

		drawSprite(g,
				(regions[7].x + (regions[7].w * cursor) + GameState.offsetX),
				(regions[7].y + GameState.offsetY),
				0x6, sprites);

		TextRenderer.drawText(g,
				"Mua",
				(regions[7].x + GameState.offsetX),
				(regions[7].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[7].w);
		TextRenderer.drawText(g,
				"Bu\u00f4n b\u00e1n",
				(regions[7].x + regions[7].w + GameState.offsetX),
				(regions[7].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
				regions[7].w);

		if (shopTab == 0)
		{
			// The scroll marker moves in steps of regions[1].h / gridPages, divided first.
			// Example: height 90 with 6 rows gives 15 px per row, so cursor row 2 sits 30 px down.
			drawSprite(g,
					(regions[1].x + GameState.offsetX),
					(regions[1].y + GameState.offsetY
					+ (regions[1].h / gridPages * (itemCursor / gridWidth))),
					0x15, sprites);

			// Draws visibleGridRows + 1 rows starting at gridScroll, stopping at maxItems.
			// Example: gridScroll 2 draws cells 12 to 35.
			for (int i = gridScroll * gridWidth; i < (gridScroll * gridWidth + (visibleGridRows + 1) * gridWidth > this.maxItems ? this.maxItems : (gridScroll * gridWidth + (visibleGridRows + 1) * gridWidth)); i++)
			{
				if (i < equipCount)
				{
					drawSprite(g,
							(regions[0].x + GameState.offsetX + (i % gridWidth)
							* regions[0].w),
							(regions[0].y + ((i / gridWidth) * regions[0].h)
							+ GameState.offsetY - (gridScroll * regions[0].h)),
							i, game.battleScreen.iconSheet);
				}
				else
				{
					drawSprite(g,
							(regions[0].x + GameState.offsetX + (i % gridWidth)
							* regions[0].w),
							(regions[0].y + ((i / gridWidth) * regions[0].h)
							+ GameState.offsetY - (gridScroll * regions[0].h)),
							i - equipCount, game.battleScreen.iconSheetB);
				}
			}

			if ((subState == 1))
			{
				cursorSprite.setAction(21, -1);
				cursorSprite.draw(g,
						(regions[0].x + (itemCursor % gridWidth)
						* regions[0].w + GameState.offsetX),
						(regions[0].y
						+ ((itemCursor / gridWidth) * regions[0].h)
						+ GameState.offsetY
						- (gridScroll * regions[0].h)));
				currentColor = rarityColors[8];
				g.setColor(currentColor);
				if (itemCursor < equipCount)
				{

					currentName = itemTable[itemCursor].name;
					g.drawString(currentName,
							(regions[6].x + GameState.offsetX),
							(regions[6].y + GameState.offsetY),
							0);
					priceValue = itemTable[itemCursor].price;

					g.setClip(regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY,
							regions[2].w, regions[2].h);

					String[] lines = GameUtil.wrapText(GameState.font,
							("Gi\u00e1 :" + this.priceValue + "\uff0c" + itemTable[itemCursor].description),
							regions[2].w);
					for (int i = 0; i < lines.length; i++)
					{
						g.drawString(lines[i],
								(regions[2].x + GameState.offsetX),
								(regions[2].y + i * GameState.lineHeight
								+ GameState.offsetY - scrollTick),
								0);
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					scrollTick++;
					if (scrollTick >= lines.length * GameState.lineHeight)
					{
						scrollTick = -regions[2].h;
					}

					// Buying up to sellMaxQty keeps the owned amount of this item at or below 99.
					this.sellMaxQty = 99 - Inventory.counts[itemCursor];
					return;
				}
				else
				{
					// Since equipItems[k] equals equipCount + k, this lookup resolves to
					// equipTable[itemCursor - equipCount].
					currentColor = rarityColors[equipTable[this.equipItems[itemCursor
							- equipCount].intValue()
							- equipCount].rarity];
					g.setColor(currentColor);
					currentName = equipTable[this.equipItems[itemCursor
							- equipCount].intValue()
							- equipCount].name;
					g.drawString(currentName,
							(regions[6].x + GameState.offsetX),
							(regions[6].y + GameState.offsetY),
							0);
					priceValue = equipTable[this.equipItems[itemCursor
							- equipCount].intValue()
							- equipCount].price;
					g.setColor(rarityColors[8]);
					g.setClip(regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY,
							regions[2].w, regions[2].h);

					String[] lines = GameUtil.wrapText(GameState.font,
							("Gi\u00e1 :" + this.priceValue + "\uff0c" + equipTable[this.equipItems[this.itemCursor
									- this.equipCount].intValue()
									- this.equipCount].description),
							regions[2].w);
					for (int i = 0; i < lines.length; i++)
					{
						g.drawString(lines[i],
								(regions[2].x + GameState.offsetX),
								(regions[2].y + i * GameState.lineHeight
								+ GameState.offsetY - scrollTick),
								0);
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					scrollTick++;
					if (scrollTick >= lines.length * GameState.lineHeight)
					{
						scrollTick = -regions[2].h;
					}

					this.sellMaxQty = 99 - Inventory.counts[equipItems[itemCursor - equipCount]];
					return;
				}
			}
			else if ((subState == 2))
			{
				drawSprite(g,
						GameState.offsetX, GameState.offsetY, 0x11,
						sprites);
				TextRenderer.drawText(g,
						"Mua",
						(buyRegions[0].x + GameState.offsetX),
						(buyRegions[0].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
						buyRegions[0].w);
				g.setColor(this.currentColor);
				g.drawString(currentName,
						(buyRegions[1].x + GameState.offsetX),
						(buyRegions[1].y + GameState.offsetY),
						0);
				TextRenderer.drawText(g,
						"S\u1ed1 l\u01b0\u1ee3ng",
						(buyRegions[4].x + GameState.offsetX),
						(buyRegions[4].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
						buyRegions[4].w);
				TextRenderer.drawText(g,
						"Gi\u00e1",
						(buyRegions[5].x + GameState.offsetX),
						(buyRegions[5].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
						buyRegions[5].w);
				TextRenderer.drawText(g,
						"" + sellQuantity,
						(buyRegions[2].x + GameState.offsetX),
						(buyRegions[2].y + GameState.offsetY), 9, 0xB, 0xC, 2,
						2, buyRegions[2].w);
				TextRenderer.drawText(g,
						("" + (sellQuantity * priceValue)),
						(buyRegions[3].x + GameState.offsetX),
						(buyRegions[3].y + GameState.offsetY), 9, 0xB, 0xC, 2,
						2, buyRegions[3].w);
				return;
			}
			else if ((subState == 3))
			{
				drawSprite(g,
						GameState.offsetX,
						GameState.offsetY,
						0x19,
						sprites);
				g.setColor(rarityColors[8]);
				if (sellResult == 0)
				{
					g.drawString(
							("Mua" + this.currentName
							+ "x" + this.sellQuantity),
							GameState.offsetX,
							(buyRegions[0].y + GameState.offsetY),
							Graphics.TOP | Graphics.HCENTER);
					g.drawString(
							("C\u1ed9ng ti\u00eau hao" + this.sellQuantity * this.priceValue
							+ "Th\u1ee7y h\u1ed3n"),
							GameState.offsetX,
							(buyRegions[0].y + GameState.offsetY + GameState.lineHeight + 2),
							Graphics.TOP | Graphics.HCENTER);
					return;
				}
				else if (sellResult == 1)
				{
					drawMessage(g, "Th\u1ee7y h\u1ed3n kh\u00f4ng \u0111\u1ee7 , c\u00f3 mu\u1ed1n mua kh\u00f4ng ?");
				}
			}

		}
		else
		{
			// Same windowed draw as the buy grid, but over sellItems, with the owned count printed
			// under each icon.
			for (int i = gridScroll * gridWidth; i < (gridScroll * gridWidth + (visibleGridRows + 1) * gridWidth > this.sellItems.length ? this.sellItems.length : (gridScroll * gridWidth + (visibleGridRows + 1) * gridWidth)); i++)
			{
				if (this.sellItems[i].intValue() < equipCount)
				{
					drawSprite(g,
							(regions[0].x + GameState.offsetX + (i
							% gridWidth)
							* regions[0].w),
							(regions[0].y
							+ ((i / gridWidth) * regions[0].h)
							+ GameState.offsetY - (gridScroll * regions[0].h)),
							this.sellItems[i].intValue(),
							game.battleScreen.iconSheet);
				}
				else
				{
					drawSprite(g,
							(regions[0].x + GameState.offsetX + (i
							% gridWidth)
							* regions[0].w),
							(regions[0].y
							+ ((i / gridWidth) * regions[0].h)
							+ GameState.offsetY - (gridScroll * regions[0].h)),
							this.sellItems[i].intValue()
							- equipCount,
							game.battleScreen.iconSheetB);
				}
				TextRenderer.drawText(g,
						("" + Inventory.counts[this.sellItems[i].intValue()]),
						(regions[9].x + GameState.offsetX + (i % gridWidth)
						* regions[9].w),
						(regions[9].y + GameState.offsetY
						+ ((i / gridWidth) * regions[9].h)), 6, 7,
						0xB, 3, 1, regions[9].w);
			}

			drawSprite(g,
					(regions[1].x + GameState.offsetX),
					(regions[1].y + GameState.offsetY
					+ (regions[1].h / gridPages * (itemCursor / gridWidth))),
					0x15, sprites);

			if ((subState == 1))
			{
				cursorSprite.setAction(21, -1);
				cursorSprite.draw(g,
						(regions[0].x + (itemCursor % gridWidth)
						* regions[0].w + GameState.offsetX),
						(regions[0].y
						+ ((itemCursor / gridWidth) * regions[0].h)
						+ GameState.offsetY
						- (gridScroll * regions[0].h)));
				// With an empty list only the cursor is drawn, so no entry is read.
				if (this.sellItems.length <= 0)
				{
					return;
				}
				if (this.sellItems[itemCursor].intValue() < equipCount)
				{
					currentColor = rarityColors[8];
					g.setColor(currentColor);
					g.drawString(itemTable[this.sellItems[itemCursor].intValue()].name,
							(regions[6].x + GameState.offsetX),
							(regions[6].y + GameState.offsetY),
							0);
					// Selling pays half the list price, rounded down by integer division. Example:
					// 75 gives 37.
					priceValue = itemTable[this.sellItems[itemCursor].intValue()].price / 2;
					g.setClip(regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY,
							regions[2].w, regions[2].h);

					String[] lines = GameUtil.wrapText(GameState.font,
							("Gi\u00e1 :" + this.priceValue + "\uff0c" + itemTable[this.sellItems[itemCursor].intValue()].description),
							regions[2].w);
					for (int i = 0; i < lines.length; i++)
					{
						g.drawString(lines[i],
								(regions[2].x + GameState.offsetX),
								(regions[2].y
								+ (i * GameState.lineHeight + GameState.offsetY
								- scrollTick)),
								0);
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					scrollTick++;
					if (scrollTick >= lines.length * GameState.lineHeight)
					{
						scrollTick = -regions[2].h;
					}
					currentName = itemTable[this.sellItems[itemCursor].intValue()].name;
					return;
				}
				else
				{
					currentColor = rarityColors[equipTable[this.sellItems[itemCursor].intValue()
							- equipCount].rarity];
					g.setColor(currentColor);
					g.drawString(equipTable[this.sellItems[itemCursor].intValue()
							- equipCount].name,
							(regions[6].x + GameState.offsetX),
							(regions[6].y + GameState.offsetY),
							0);
					g.setColor(rarityColors[8]);
					this.priceValue = equipTable[this.sellItems[itemCursor].intValue()
							- equipCount].price / 2;
					g.setClip(regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY,
							regions[2].w, regions[2].h);
					String[] lines = GameUtil.wrapText(GameState.font,
							("Gi\u00e1 :" + this.priceValue + "\uff0c" + equipTable[this.sellItems[this.itemCursor].intValue()
									- this.equipCount].description),
							regions[2].w);
					int i = 0;
					while (true)
					{
						if (i >= lines.length)
							break;
						g.drawString(lines[i],
								(regions[2].x + GameState.offsetX),
								(regions[2].y
								+ (i * GameState.lineHeight + GameState.offsetY
								- scrollTick)),
								0);
						i++;
					}
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					scrollTick++;
					if (scrollTick >= lines.length * GameState.lineHeight)
					{
						scrollTick = -regions[2].h;
					}
					currentName = equipTable[this.sellItems[itemCursor].intValue()
							- equipCount].name;
				}
			}
			else if ((subState == 2))
			{
				drawSprite(g,
						GameState.offsetX,
						GameState.offsetY,
						0x11,
						sprites);
				TextRenderer.drawText(g,
						"Bu\u00f4n b\u00e1n",
						(buyRegions[0].x + GameState.offsetX),
						(buyRegions[0].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
						buyRegions[0].w);
				g.setColor(this.currentColor);
				g.drawString(currentName,
						(buyRegions[1].x + GameState.offsetX),
						(buyRegions[1].y + GameState.offsetY),
						0);
				TextRenderer.drawText(g,
						"S\u1ed1 l\u01b0\u1ee3ng",
						(buyRegions[4].x + GameState.offsetX),
						(buyRegions[4].y
						+ GameState.offsetY),
						0xE, 0xE, 0xA, 0, 0, buyRegions[4].w);
				TextRenderer.drawText(g,
						"Gi\u00e1",
						(buyRegions[5].x + GameState.offsetX),
						(buyRegions[5].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0,
						buyRegions[5].w);
				TextRenderer.drawText(g,
						"" + sellQuantity,
						(buyRegions[2].x + GameState.offsetX),
						(buyRegions[2].y + GameState.offsetY), 9, 0xB, 0xC, 2,
						2, buyRegions[2].w);
				TextRenderer.drawText(g,
						("" + (sellQuantity * priceValue)),
						(buyRegions[3].x + GameState.offsetX),
						(buyRegions[3].y + GameState.offsetY), 9, 0xB, 0xC, 2,
						2, buyRegions[3].w);
				return;
			}

			else if ((subState == 3))
			{
				drawSprite(g,
						GameState.offsetX,
						GameState.offsetY, 0x19,
						sprites);
				g.setColor(rarityColors[8]);

				g.drawString(("B\u00e1n" + currentName + "x"
						+ sellQuantity),
						GameState.offsetX,
						(buyRegions[0].y + GameState.offsetY), Graphics.TOP
						| Graphics.HCENTER);
				g.drawString(
						("\u0110\u1ea1t \u0111\u01b0\u1ee3c" + (sellQuantity * priceValue)
						+ "Th\u1ee7y h\u1ed3n"),
						GameState.offsetX,
						(buyRegions[0].y + GameState.offsetY + GameState.lineHeight + 2),
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Lists every equipment index from equipCount to maxItems - 1 and derives the row count from
	 * itemTable.length plus that list, rounded up. Example: 14 + 22 = 36 entries in rows of 6
	 * gives 6 rows.
	 */
	private void buildEquipList()
	{
		Vector items = new Vector();

		for (int i = this.equipCount; i < this.maxItems; i++)
		{
			items.addElement(new Integer(i));
		}

		this.equipItems = new Integer[items.size()];
		items.copyInto(this.equipItems);

		this.gridPages = ((itemTable.length + this.equipItems.length) / this.gridWidth)
				+ (((itemTable.length + this.equipItems.length) % this.gridWidth == 0) ? 0 : 1);

		if (this.gridPages < 1)
		{
			this.gridPages = 1;
		}
	}

	/**
	 * Scrolls just enough that the cursor row is the last of the visibleGridRows + 1 shown rows.
	 * Example: cursor 27 is row 4, so scroll becomes 1 and rows 1 to 4 show.
	 */
	private void clampScroll()
	{
		this.gridScroll = (byte) ((this.itemCursor / this.gridWidth) - this.visibleGridRows);
		if (this.gridScroll <= 0)
		{
			this.gridScroll = 0;
		}
	}

	/**
	 * Collects owned indices below maxItems and recomputes the row count, with a minimum of 1 so
	 * the marker division never divides by zero.
	 */
	private void buildSellList()
	{

		Vector items = new Vector();

		for (int i = 0; i < this.maxItems; i++)
		{
			if (Inventory.counts[i] > 0)
			{
				items.addElement(new Integer(i));
			}
		}

		this.sellItems = new Integer[items.size()];

		items.copyInto(this.sellItems);

		this.gridPages = this.sellItems.length / this.gridWidth
				+ (this.sellItems.length % this.gridWidth == 0 ? 0 : 1);

		if (this.gridPages < 1)
		{
			this.gridPages = 1;
		}
	}

	private void clampSellScroll()
	{
		// An empty list leaves gridScroll as it was.
		if (this.sellItems.length <= 0)
		{
			return;
		}
		this.gridScroll = (byte) ((this.itemCursor / this.gridWidth) - this.visibleGridRows);
		if (this.gridScroll <= 0)
		{
			this.gridScroll = 0;
		}
	}

	/**
	 * Draws mode 2. At subState 0 it either plays the opening animation (switching to frame 27,
	 * sequence 1 and clearing menuOpening when done) or draws the six-entry list; subState 1 draws
	 * the reward list or settings, and subState 2 draws settings dialogs.
	 */
	private void drawConfig(Graphics g)
	{
		if (subState == 0)
		{
			if (!menuOpening)
			{
				drawSprite(g,
						GameState.offsetX, GameState.offsetY,
						0x27, sprites);

				// Labels and the highlight are drawn 10 px above each row of regions[0], and the
				// highlight follows cursor.
				for (int i = 0; i < menuLabels.length; i++)
				{
					TextRenderer.drawText(g, menuLabels[i],
							(regions[0].x + GameState.offsetX),
							(regions[0].y + i * regions[0].h + GameState.offsetY - 10),
							0xE, 0xE, 0xA, 0, 0, 0);
				}
				TextRenderer.drawText(g, "\u786e\u5b9a",
						(regions[1].x + GameState.offsetX),
						(regions[1].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0, 0);
				TextRenderer.drawText(g, "\u8fd4\u56de",
						(regions[2].x + GameState.offsetX),
						(regions[2].y + GameState.offsetY), 0xE, 0xE, 0xA, 0, 0, 0);
				drawSprite(g,
						(regions[0].x + GameState.offsetX),
						(regions[0].y + GameState.offsetY + cursor * regions[0].h - 10),
						0x2D, sprites);
				return;
			}
			sprites.draw(g, GameState.offsetX, GameState.offsetY);
			sprites.nextFrame();
			if (sprites.isFinished())
			{
				sprites.setFrame(27);
				sprites.setSequence(1);
				menuOpening = false;
			}
		}
		else if (subState == 1)
		{
			switch (menuChoice)
			{
			case 3:
			{
				// scrolling reward list
				drawSprite(g, GameState.offsetX, GameState.offsetY, 38, sprites);
				g.setClip(regions[3].x + GameState.offsetX, regions[3].y + GameState.offsetY,
						regions[3].w, regions[3].h);
				for (int i = 0; i < rewardNames.length; i++)
				{
					// Each label sits at its fixed row i × h plus its offset. When its top passes
					// above regions[0].y, 18 rows are added. Example: h 20 and offset -25 for
					// label 0 gives -25 + 360 = 335, so the label reappears at the bottom.
					TextRenderer.drawBorderedText(g, rewardNames[i], regions[0].x + regions[0].w / 2 + GameState.offsetX,
							regions[0].y + creditOffsets[i] + i * regions[0].h + GameState.offsetY, 17, creditColors[i]);
					if (regions[0].y + creditOffsets[i] + i * regions[0].h + GameState.offsetY < regions[0].y
							+ GameState.offsetY)
					{
						int offset = creditOffsets[i];
						creditOffsets[i] = creditColors.length * regions[0].h + offset;
					}
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				// Button captions depend on the spin step; step 6 also overlays the purchase
				// message.
				if (missionStep == 0)
				{
					TextRenderer.drawText(g, "M\u1edf ra", regions[1].x + GameState.offsetX,
							regions[1].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
					TextRenderer.drawText(g, "\u8fd4\u56de", regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
				}
				else if (missionStep == 2)
				{
					TextRenderer.drawText(g, "\u0110\u00ecnh ch\u1ec9", regions[1].x + GameState.offsetX,
							regions[1].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
					TextRenderer.drawText(g, "\u8fd4\u56de", regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
				}
				else if (missionStep == 4)
				{
					TextRenderer.drawText(g, "M\u1edf ra", regions[1].x + GameState.offsetX,
							regions[1].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
					TextRenderer.drawText(g, "\u8fd4\u56de", regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
				}
				else if (missionStep == 6)
				{
					drawMessage(g, "B\u1ea1n c\u00f3 mu\u1ed1n mua ng\u0169 quy\u1ec3n b\u00ed b\u1ea3o kh\u00f4ng ?");
					TextRenderer.drawText(g, "\u0110\u00ecnh ch\u1ec9", regions[1].x + GameState.offsetX,
							regions[1].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
					TextRenderer.drawText(g, "\u8fd4\u56de", regions[2].x + GameState.offsetX,
							regions[2].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
				}
				return;
			}
			case 5:
				drawSettings(g);
				break;
			default:
				break;
			}
		}
		else if (subState == 2)
		{
			switch (menuChoice)
			{
			case 5:
				drawSettings(g);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds rewardSlots from the even indices of rewardTable that pass the filter.
	 */
	private void buildRewardSlots()
	{
		Vector slots = new Vector();
		for (int i = 0; i < rewardTable.length; i += 2)
		{
			if (rewardTable[i] > (-2))
			{
				slots.addElement(new Integer(i));
			}
		}
		rewardSlots = new Integer[slots.size()];
		slots.copyInto(rewardSlots);
	}

	/**
	 * Draws a backdrop and auto-scrolling wrapped text inside buyRegions[0]; it shares scrollTick
	 * with the other scrolling texts and needs buyRegions loaded.
	 */
	private void drawMessage(Graphics g, String msg)
	{
		cursorSprite.setAction(20, -1);
		cursorSprite.draw(g, GameState.offsetX, GameState.offsetY);
		g.setClip((buyRegions[0].x + GameState.offsetX),
				(buyRegions[0].y + GameState.offsetY), buyRegions[0].w, buyRegions[0].h);
		g.setColor(0);

		String[] lines = GameUtil.wrapText(GameState.font, msg, buyRegions[0].w);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i],
					(buyRegions[0].x + GameState.offsetX),
					(buyRegions[0].y + GameState.offsetY
					+ i * GameState.lineHeight - scrollTick),
					0);
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		scrollTick++;
		if (scrollTick >= lines.length * GameState.lineHeight)
		{
			scrollTick = -buyRegions[0].h;
		}
	}

	/**
	 * Draws the settings panel with the highlight on regions[subMenu], the four labels and the two
	 * buttons, then the dialog for subMenu when subState is 2. It relies on regions holding the
	 * frame 14 layout.
	 */
	private void drawSettings(Graphics g)
	{
		drawSprite(g, GameState.offsetX, GameState.offsetY, 14, sprites);
		drawSprite(g, regions[subMenu].x + GameState.offsetX, regions[subMenu].y + GameState.offsetY, 13, sprites);
		for (int i = 0; i < settingsLabels.length; i++)
		{
			TextRenderer.drawText(g, settingsLabels[i], regions[i].x + GameState.offsetX,
					regions[i].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
		}
		TextRenderer.drawText(g, "\u786e\u5b9a", regions[5].x + GameState.offsetX,
				regions[5].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
		TextRenderer.drawText(g, "\u8fd4\u56de", regions[6].x + GameState.offsetX,
				regions[6].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
		if (subState == 2)
		{
			switch (subMenu)
			{
			case 1:
			{
				drawSprite(g, GameState.offsetX, GameState.offsetY, 33, sprites);
				g.setFont(GameState.font);
				TextRenderer.drawText(g, "\u97f3\u91cf", detailRegions[0].x + GameState.offsetX,
						detailRegions[0].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
				// The clip is half the image wide, and the image shifts left by volumeSide halves,
				// so 0 shows the left half and 1 the right half.
				int halfWidth = musicImage.getWidth() / 2;
				int height = musicImage.getHeight();
				g.setClip(detailRegions[2].x + GameState.offsetX, detailRegions[2].y + GameState.offsetY,
						halfWidth, height);
				g.drawImage(musicImage, detailRegions[2].x + GameState.offsetX - volumeSide * halfWidth,
						detailRegions[2].y + GameState.offsetY, 0);
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				g.setColor(15931693);
				String[] lines = GameUtil.wrapText(GameState.font,
						"M\u1edf ho\u1eb7c t\u1eaft ch\u1ecdn l\u1ef1a \u0111i", detailRegions[1].w);
				g.setClip(detailRegions[1].x + GameState.offsetX, detailRegions[1].y + GameState.offsetY,
						detailRegions[1].w, detailRegions[1].h);
				for (int i = 0; i < lines.length; i++)
				{
					g.drawString(lines[i], GameState.offsetX,
							detailRegions[1].y + GameState.offsetY + i * GameState.lineHeight, 17);
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				return;
			}
			case 2:
			{
				drawSprite(g, GameState.offsetX, GameState.offsetY, 16, sprites);
				g.setFont(GameState.font);
				g.setColor(16777215);
				TextRenderer.drawText(g, "\u5e2e\u52a9", detailRegions[0].x + GameState.offsetX,
						detailRegions[0].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
				g.setClip(detailRegions[1].x + GameState.offsetX, detailRegions[1].y + GameState.offsetY,
						detailRegions[1].w, detailRegions[1].h);
				for (int i = 0; i < helpLines.length; i++)
				{
					g.drawString(helpLines[i], detailRegions[1].x + GameState.offsetX,
							detailRegions[1].y + GameState.offsetY + i * GameState.lineHeight
									- helpScroll * GameState.lineHeight, 0);
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				// scroll position marker
				g.setColor(16776960);
				// The help marker y is box height × first line / line count. Example: 100 px, 40
				// lines, scroll 10 → 25 px.
				g.fillArc(detailRegions[2].x + GameState.offsetX,
						detailRegions[2].y + GameState.offsetY + detailRegions[2].h * helpScroll / helpLines.length,
						detailRegions[2].w - 1, detailRegions[2].w - 1, 0, 360);
				return;
			}
			case 3:
			{
				drawSprite(g, GameState.offsetX, GameState.offsetY, 25, sprites);
				g.setFont(GameState.font);
				g.setColor(0);
				g.setClip(detailRegions[0].x + GameState.offsetX, detailRegions[0].y + GameState.offsetY,
						detailRegions[0].w, detailRegions[0].h);
				String[] lines = GameUtil.wrapText(GameState.font, "Tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i ?",
						detailRegions[0].w);
				for (int i = 0; i < lines.length; i++)
				{
					g.drawString(lines[i], GameState.offsetX,
							detailRegions[0].y + GameState.offsetY + i * GameState.lineHeight, 17);
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Puts every reward label back on its fixed row and stops the spin.
	 */
	private void resetCreditOffsets()
	{
		for (int i = 0; i < this.creditOffsets.length; i++)
		{
			this.creditOffsets[i] = 0;
		}
		this.creditTicks = 0;
	}

	/**
	 * Moves the reward labels for the current step. Step 1 shifts by creditTicks then increments
	 * it until it reaches one row height, then moves to step 2. Example: h 20 gives shifts of 0 to
	 * 19, totalling 190 px. Step 2 shifts a full row each frame, and step 3 slows by one per frame
	 * to 1 before stopping at step 4.
	 */
	private void updateCredits()
	{
		if (this.missionStep == 1)
		{
			if (this.creditTicks < this.regions[0].h)
			{
				for (int i = 0; i < this.creditOffsets.length; i++)
				{
					this.creditOffsets[i] -= this.creditTicks;
				}
				this.creditTicks++;
				return;
			}
			this.missionStep = 2;
			for (int i = 0; i < this.creditOffsets.length; i++)
			{
				this.creditOffsets[i] -= this.creditTicks;
			}
			return;
		}
		else
		{
			if (this.missionStep == 2)
			{
				for (int i = 0; i < this.creditOffsets.length; i++)
				{
					this.creditOffsets[i] -= this.regions[0].h;
				}
				return;
			}
			if (this.missionStep == 3)
			{
				if (this.creditTicks > 1)
				{
					for (int i = 0; i < this.creditOffsets.length; i++)
					{
						this.creditOffsets[i] -= this.creditTicks;
					}
					this.creditTicks--;
					return;
				}
				this.missionStep = 4;
				// collect every entry that stopped inside the window
				for (int i = 0; i < this.creditOffsets.length; i++)
				{
					// A label counts as won only if its top is at or below the window top and top
					// + lineHeight is at or above the window bottom, so a label cut by either edge
					// pays nothing.
					if (this.regions[0].y + this.creditOffsets[i] + i * this.regions[0].h + GameState.offsetY >= this.regions[3].y + GameState.offsetY
							&& this.regions[0].y + this.creditOffsets[i] + GameState.lineHeight + i * this.regions[0].h + GameState.offsetY <= this.regions[3].y + this.regions[3].h + GameState.offsetY)
					{
						this.rewardQueue.addElement(new Integer(i));
						DialogManager.show(this.rewardNames[i], true);
					}
				}
				if (!this.rewardBusy)
				{
					this.rewardBusy = true;
					this.applyRewards();
				}
			}
		}
	}

	/**
	 * Pays out every queued label. Pair i is rewardTable[2i] and [2i + 1]: a -1 item adds gold
	 * capped at 9999999, otherwise it adds to that item's count capped at 99. Example: label 4
	 * reads -1 and 30000, so 30000 gold is added.
	 */
	private void applyRewards()
	{
		this.rewardItems = null;
		this.rewardItems = new Integer[this.rewardQueue.size()];
		this.rewardQueue.copyInto(this.rewardItems);
		this.rewardQueue.removeAllElements();
		for (int i = 0; i < this.rewardItems.length; i++)
		{
			// The queue holds Integer objects; converting through a string yields the int label
			// index.
			int index = Integer.parseInt("" + this.rewardItems[i]);
			if (this.rewardTable[index << 1] == -1)
			{
				GameState.gold += this.rewardTable[(index << 1) + 1];
				if (GameState.gold >= 9999999)
				{
					GameState.gold = 9999999;
				}
			}
			else
			{
				Inventory.counts[this.rewardTable[index << 1]] += this.rewardTable[(index << 1) + 1];
				if (Inventory.counts[this.rewardTable[index << 1]] >= 99)
				{
					Inventory.counts[this.rewardTable[index << 1]] = 99;
				}
			}
		}
		this.rewardBusy = false;
	}

	/**
	 * Settings list input. Left and right wrap over the four entries. Confirm opens the shop
	 * (feature flag required), the volume dialog, the wrapped help text, or the exit prompt;
	 * cancel restores the main list layout.
	 */
	private void updateSettings()
	{
		if (GameState.leftPressed())
		{
			subMenu--;
			if (subMenu < 0)
			{
				subMenu = settingsLabels.length - 1;
			}
		}
		else if (GameState.rightPressed())
		{
			subMenu++;
			if (subMenu > settingsLabels.length - 1)
			{
				subMenu = 0;
			}
		}
		else if (GameState.confirmPressed())
		{
			switch (subMenu)
			{
			case 0:
				if (!GameState.featureUnlocked)
				{
					DialogManager.show("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", true);
					GameState.clearKeys();
					return;
				}
				// The shop reuses this object: switching menuMode and calling init loads the shop
				// layout and the buy catalogue.
				detailRegions = null;
				GameState.menuMode = 1;
				init();
				subState = 0;
				subMenu = 0;
				return;
			case 1:
				detailRegions = null;
				detailRegions = sprites.getFrame(33).getRegions();
				// The image is reloaded each time the dialog opens; if loading fails the exception
				// is printed and the previous image, or null, stays.
				try
				{
					musicImage = Image.createImage("/u_muic.png");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				volumeSide = GameState.musicEnabled ? 0 : 1;
				scrollTick = 0;
				subState = 2;
				return;
			case 2:
			{
				detailRegions = null;
				detailRegions = sprites.getFrame(16).getRegions();
				String helpText = "\u6e38\u620f\u4ecb\u7ecd\uff1a|\u60a8\u5c06\u626e\u6f14\u4e00\u4f4d\u5931\u5fc6\u7684\u590d\u4ec7\u8005\uff0c\u5728\u7d27\u5f20\u523a\u6fc0\u7684\u5192\u9669\u4e2d\u5c55\u5f00\u5f11\u795e\u6740\u9b54\u7684\u590d\u4ec7\u4e4b\u65c5\u3002||\u64cd\u4f5c\u65b9\u6cd5\uff1a|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\u548c\u67e5\u770b\u83dc\u5355\u754c\u9762|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u548c\u67e5\u770b\u5929\u4e66\u754c\u9762|2\u30014\u30016\u30018\u952e\u548c\u5bfc\u822a\u952e\uff1a\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8|5\u952e\uff1a\u786e\u5b9a\u548c\u91ca\u653e\u666e\u901a\u653b\u51fb|1\u30017\u30019\u30010\u952e\uff1a\u91ca\u653e\u6280\u80fd||\u6218\u6597\u8bf4\u660e\uff1a|\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u7ea2\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u751f\u547d\uff0c\u53d7\u5230\u602a\u7269\u653b\u51fb\u4f1a\u51cf\u5c11\uff0c\u5f53\u4e3a0\u65f6\uff0c\u6e38\u620f\u7ed3\u675f\u3002\u5728\u6e38\u620f\u4e2d\u4f7f\u7528\u6062\u590d\u8840\u91cf\u836f\u54c1\u53ef\u4ee5\u6062\u590d\u751f\u547d\u503c\u3002|\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u84dd\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u6cd5\u529b\uff0c\u91ca\u653e\u6280\u80fd\u65f6\u4f1a\u51cf\u5c11\uff0c\u5f53\u6cd5\u529b\u4e0d\u8db3\u65f6\uff0c\u5c06\u65e0\u6cd5\u91ca\u653e\u6280\u80fd\u3002\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u6062\u590d\u6cd5\u529b\u836f\u54c1\u53ef\u4ee5\u6062\u590d\u6cd5\u529b\u503c\u3002|\u83dc\u5355\u91cc\u7684\u6280\u80fd\u754c\u9762\u4e2d\u53ef\u4ee5\u63d0\u5347\u6280\u80fd\u7b49\u7ea7\uff0c\u83b7\u5f97\u66f4\u52a0\u5f3a\u5927\u7684\u7834\u574f\u529b\u3002|\u83dc\u5355\u91cc\u7684\u4efb\u52a1\u754c\u9762\u4e2d\u53ef\u4ee5\u67e5\u770b\u5f53\u524d\u7684\u5267\u60c5\u5bfc\u5411\u3002|\u8fde\u51fb\u6570\u8fbe\u523020\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a05%|\u8fde\u51fb\u6570\u8fbe\u523050\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a020%|\u8fde\u51fb\u6570\u8fbe\u523070\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a030%|\u8fde\u51fb\u6570\u8fbe\u5230100\u4ee5\u4e0a\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a040%||";
				// The help text is split on '|' into paragraphs, each wrapped to the help box
				// width, then flattened into one list so scrolling moves one wrapped line at a
				// time.
				String[] paragraphs = GameUtil.split(helpText, "|");
				Vector wrapped = new Vector();
				for (int i = 0; i < paragraphs.length; i++)
				{
					String[] lines = GameUtil.wrapText(GameState.font, paragraphs[i], detailRegions[1].w);
					for (int j = 0; j < lines.length; j++)
					{
						wrapped.addElement(lines[j]);
					}
				}
				String[] allLines = new String[wrapped.size()];
				wrapped.copyInto(allLines);
				helpLines = allLines;
				subState = 2;
				return;
			}
			case 3:
				detailRegions = null;
				detailRegions = sprites.getFrame(25).getRegions();
				subState = 2;
				break;
			default:
				break;
			}
		}
		else if (GameState.cancelPressed())
		{
			regions = null;
			regions = sprites.getFrame(39).getRegions();
			subState = 0;
			subMenu = 0;
		}
	}
	
	/**
	 * Draws the save menu. regions[0..slotCount-1] hold slot labels and regions[slotCount..] hold
	 * each slot's text rows. An occupied slot shows its title and details, an empty one only its
	 * title, and the overwrite prompt is drawn when subState is 1.
	 */
	private void drawSaveMenu(Graphics g)
	{
		drawSprite(g, GameState.offsetX,
				GameState.offsetY, 0x17, sprites);
		for (int i = 0; i < GameState.slotCount; i++)
		{
			TextRenderer.drawText(g, this.archiveLabels[i],
					regions[i].x + GameState.offsetX,
					regions[i].y + GameState.offsetY, 0xE, 0xE, 0xA, 0, 0, 0);
		}
		// highlight the selected slot
		drawSprite(g,
				(regions[saveSlot + GameState.slotCount].x + GameState.offsetX),
				(regions[saveSlot + GameState.slotCount].y + GameState.offsetY),
				0x18, sprites);
		
		g.setFont(GameState.font);
		g.setColor(0); // 黑色

		for (int i = 0; i < GameState.slotCount; i++)
		{
			if (!GameState.slotHasData[i])
			{
				g.drawString(GameState.slotTitles[i],
						(GameState.offsetX),
						(regions[i + GameState.slotCount].y + GameState.offsetY), 0x11);
			}
			else
			{
				g.drawString(GameState.slotTitles[i],
						GameState.offsetX,
						(regions[i + GameState.slotCount].y + GameState.offsetY), 0x11);
				g.drawString(GameState.slotDetails[i],
						GameState.offsetX,
						(regions[i + GameState.slotCount].y + GameState.offsetY + GameState.lineHeight), 0x11);
			}
		}

		if ((subState == 1))
		{

			drawSprite(g,
					GameState.offsetX, GameState.offsetY,
					0x19, sprites);
			g.setFont(GameState.font);
			g.setColor(0); // 黑色

			g.setClip((detailRegions[0].x + GameState.offsetX),
					(detailRegions[0].y + GameState.offsetY), detailRegions[0].w, detailRegions[0].h);
			String[] lines = GameUtil.wrapText(GameState.font,
					"C\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c l\u01b0u tr\u1eef ?",
					detailRegions[0].w);
			for (int i = 0; i < lines.length; i++)
			{
				g.drawString(lines[i],
						GameState.offsetX,
						(detailRegions[0].y + GameState.offsetY + (i * GameState.lineHeight)),
						0x11);
			}
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		}
	}

	/**
	 * Appends ".map" to each listed base name and compares it with the battle map's name; the
	 * first match returns true.
	 */
	private boolean onNoSaveMap()
	{
		boolean exists = false;
		for (int i = 0; i < this.noSaveMaps.length; i++)
		{
			if ((new StringBuffer().append(this.noSaveMaps[i]).append(".map")
					.toString())
					.equals(game.battleScreen.map.mapName))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Both are empty; this screen has no state to read and reacts to no game events.
	 */
	public final void readState(DataInputStream dis) { }

	public final void onGameEvent(GameEvent event) { }

	/**
	 * Resets the clip to the full screen before drawing, so a clip left by earlier text drawing
	 * cannot crop the frame.
	 */
	private static void drawSprite(Graphics g, int x, int y, int frameIndex, Sprite spr)
	{
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		spr.getFrame(frameIndex).draw(g, x, y);
	}

	/**
	 * Loads the supply table from /Supply.bin: a byte header followed by item definitions.
	 */
	private static void loadSupplyData()
	{
		String path = "/Supply.bin";
		try
		{
			// Layout: an int byte count followed by that many signed bytes, an int item count,
			// then per item an unused int, name, description, an unused int, hp and mp restore,
			// power, guard, agility, vitality, level gain, price and a final unused int. The reads
			// must keep this exact order.
			DataInputStream dis = GameUtil.openStream(path);

			int numBytes = dis.readInt();
			supplyData = new int[numBytes];
			for (int i = 0; i < supplyData.length; i++)
			{
				// readByte sign-extends, so each stored value is in -128..127.
				supplyData[i] = dis.readByte();
			}

			int numItems = dis.readInt();
			itemTable = new ItemData[numItems];

			for (int i = 0; i < numItems; i++)
			{
				ItemData item = new ItemData();
				
				dis.readInt();

				item.name = dis.readUTF();
				item.description = dis.readUTF();

				dis.readInt();

				item.hpRestore = dis.readInt();
				item.mpRestore = dis.readInt();

				item.power = dis.readInt();
				item.guard = dis.readInt();
				item.agility = dis.readInt();
				item.vitality = dis.readInt();

				item.levelGain = dis.readInt();

				item.price = dis.readInt();

				dis.readInt();

				itemTable[i] = item;
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the equipment table from /Equipment.bin: a byte header followed by equipment definitions.
	 */
	private static void loadEquipmentData()
	{
		String path = "/Equipment.bin";
		try
		{
			// Same header as the supply file. Each record holds an unused int, name, description,
			// tier, rarity, price, an unused int, level requirement, and the five stat bonuses
			// that addStats and removeStats apply.
			DataInputStream dis = GameUtil.openStream(path);

			int numBytes = dis.readInt();
			equipData = new int[numBytes];
			for (int i = 0; i < equipData.length; i++)
			{
				equipData[i] = dis.readByte();
			}

			int numEquipment = dis.readInt();
			equipTable = new EquipData[numEquipment];

			for (int i = 0; i < numEquipment; i++)
			{
				EquipData equip = new EquipData();

				dis.readInt();
				
				equip.name = dis.readUTF();
				equip.description = dis.readUTF();

				equip.tier = dis.readInt();
				equip.rarity = dis.readInt();

				equip.price = dis.readInt();

				dis.readInt();

				equip.requirement = dis.readInt();

				equip.power = dis.readInt();
				equip.agility = dis.readInt();
				equip.vitality = dis.readInt();
				equip.spirit = dis.readInt();
				equip.luck = dis.readInt();

				equipTable[i] = equip;
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the mission table from /MissionGuild.bin: a byte header followed by mission definitions.
	 */
	private static void loadMissionData()
	{
		String path = "/MissionGuild.bin";
		try
		{
			// Same header. Each mission record is an unused int followed by the name and
			// description strings that drawDescription shows.
			DataInputStream dis = GameUtil.openStream(path);

			int numBytes = dis.readInt();
			missionData = new int[numBytes];
			for (int i = 0; i < missionData.length; i++)
			{
				missionData[i] = dis.readByte();
			}

			int numMissions = dis.readInt();
			missionTable = new MissionData[numMissions];

			for (int i = 0; i < numMissions; i++)
			{
				MissionData mission = new MissionData();

				dis.readInt();

				mission.name = dis.readUTF();
				mission.description = dis.readUTF();

				missionTable[i] = mission;
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
