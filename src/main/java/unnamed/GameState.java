/*
 * Holds the game's global state as static fields: screen size, key bits, player progress, bought
 * features, script overlay values, the message queue and save slot titles. Screens test keyPressed
 * and keyHeld through the helper methods, and clearKeys ends a frame by forgetting the presses.
 * commitSave starts a new game by zeroing progress, then reads back the purchase record that save
 * writes, field for field in the same order. The purchase fields are the only state kept outside
 * the save slots.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 全局游戏状态
 * The one global game state: screen, keys, player, overlays, purchases
 */
public final class GameState
{
	// -- screen --
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	//屏幕中心
	//Screen centre
	public static int offsetX = screenWidth >> 1;
	/**
	 * Worked out once when the class loads, from the initial 240x320 (120, 160). Changing
	 * screenWidth later does not update them.
	 */
	public static int offsetY = screenHeight >> 1;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Gives text rows 2 pixels of spacing beyond the font height.
	 */
	public static int lineHeight = font.getHeight() + 2;

	// -- keys --
	public static final int KEY_UP = 1;
	public static final int KEY_DOWN = 2;
	public static final int KEY_LEFT = 4;
	public static final int KEY_RIGHT = 8;
	public static final int KEY_FIRE = 16;
	public static final int KEY_SOFT_LEFT = 32;
	public static final int KEY_SOFT_RIGHT = 64;
	public static final int KEY_STAR = 128;
	public static final int KEY_POUND = 256;
	//本帧按下的键和按住的键
	//Keys pressed since the last clear, and keys held down
	public static int keyPressed;
	/**
	 * Not touched by clearKeys, so a key stays held across frames.
	 */
	public static int keyHeld;
	public static int pointerX;
	public static int pointerY;
	public static boolean pointerDown;
	public static boolean pointerTapped;

	/**
	 * Either Fire or the left soft key confirms.
	 */
	public static boolean confirmPressed() { return (keyPressed & (KEY_FIRE | KEY_SOFT_LEFT)) != 0; }
	public static boolean cancelPressed() { return (keyPressed & KEY_SOFT_RIGHT) != 0; }
	public static boolean upPressed() { return (keyPressed & KEY_UP) != 0; }
	public static boolean downPressed() { return (keyPressed & KEY_DOWN) != 0; }
	public static boolean leftPressed() { return (keyPressed & KEY_LEFT) != 0; }
	public static boolean rightPressed() { return (keyPressed & KEY_RIGHT) != 0; }
	//5键或中间键
	//The 5 / centre key alone
	public static boolean isAction2() { return (keyPressed & KEY_FIRE) != 0; }

	//一帧结束：清除按键
	//Ends a frame: forgets the pressed keys
	public static void clearKeys()
	{
		keyPressed = 0;
		// pointerTapped is forgotten with the presses; keyHeld and pointerDown are kept.
		pointerTapped = false;
	}

	// -- player and progress --
	public static Player player;
	public static int gold;
	//当前经验
	//Experience towards the next level
	public static int experience;
	public static int points;
	/**
	 * commitSave zeroes these arrays. saveGame and loadGame write and read them whole, in this
	 * order, so their sizes fix the slot layout.
	 */
	public static int[] skillLevels = new int[8];
	public static int[] flags = new int[256];
	public static byte[] tileFlags = new byte[256];
	public static int weaponIndex;
	public static int weaponLevel;
	public static int pendingType;
	public static int pendingIndex;
	public static int menuMode;
	public static int mode;
	public static int pending;
	public static int lastArg;
	public static int lastMap;
	public static int overlayFlag;
	/**
	 * Stored in each save slot and restored by loadGame.
	 */
	public static boolean musicEnabled = true;

	// -- purchases --
	public static boolean featureUnlocked;
	public static boolean expBoostBought;
	public static boolean reviveUsed;
	public static boolean[] specialWeapons = new boolean[4];
	public static int offerItemId;
	public static int offerWeapon;
	public static int returnMode;

	// -- script overlays --
	public static boolean dialogShowing;
	public static boolean choiceShowing;
	public static boolean listShowing;
	public static boolean creditsShowing;
	public static int dialogStage;
	public static int dialogAnim;
	public static int dialogX;
	public static int dialogY;
	public static int textX;
	public static int textY;
	public static String[] textLines = new String[0];
	public static String[] choices = new String[0];
	public static String[] listItems = new String[0];
	public static int[] listClip = new int[4];
	public static int listIndex;
	public static int[] colorMarks = { 0 };
	public static int[] markColors = { 0 };
	public static int creditsX;
	public static int creditsY;
	public static Sprite uiSprite;
	public static String dialogText;
	public static int dialogMode;
	public static int dialogIndex;
	public static int fadeState;
	public static int fadeWait;
	public static String[] messageParts;
	public static Sprite sprite;
	public static Sprite defaultSprite;
	//脚本8号命令模式1的头像，按角色序号
	//Portraits of script command 8 mode 1, by character index
	public static MapInfo[] mapInfo = { new MapInfo("Portrait") };
	public static int spriteActive;
	public static int posX;
	public static int posMode;
	public static int offX;
	public static int offY;
	//脚本15号命令的画面位置：屏幕中心
	//Where script command 15 shows a character's frame: the screen centre
	public static int cx = screenWidth >> 1;
	public static int cy = screenHeight >> 1;
	public static int drawX;
	public static int drawY;
	public static int drawW;
	public static int drawH;
	public static int[] hitRect = new int[4];
	public static boolean rectReady;
	public static int actionTarget;
	public static int actionCount;
	public static int actionLevel;

	// -- messages and effects --
	public static Vector messageQueue = new Vector();
	public static boolean messageShowing;
	public static MessageBox currentMessage;
	public static Vector effects = new Vector();
	public static Sprite loadingSprite;

	// -- camera shake table --
	public static byte[] offset = new byte[2];
	public static int offsetRow;
	public static int offsetPos;
	public static int offsetSteps;
	public static int viewX;
	public static int viewY;

	// -- save slots --
	public static int slotCount = 3;
	//自动存档的编号（从1起）
	//Number of the auto-save slot, counted from 1
	public static int autoSaveSlot = 3;
	public static String[] saveKeys = { "player" };
	/**
	 * Sized from slotCount when the class loads; slotTitles holds the same three entries.
	 */
	public static boolean[] slotHasData = new boolean[slotCount];
	public static String[] slotTitles = { "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u", "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u",
			"Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u" };
	public static String[] slotDetails = new String[slotCount];

	//地图名表，脚本8号命令用
	//Named sprites of script command 8
	public static final class MapInfo
	{
		public String name;

		public MapInfo(String name)
		{
			this.name = name;
		}
	}

	//是否可以对话（动作键）
	//The action key was pressed: a talk may start
	public static boolean canInteract()
	{
		// Tests the same Fire bit as isAction2.
		return (keyPressed & KEY_FIRE) != 0;
	}

	public static void endInteraction()
	{
		// Clears only the Fire bit, so the same press cannot start a second talk this frame; other
		// keys stay.
		keyPressed &= ~KEY_FIRE;
	}

	//装备神兵后更新武器
	//Takes over the pending weapon
	public static void applyPending()
	{
		// Only type 1 changes the weapon and restarts its level at 1; pendingType is cleared in
		// every case.
		if (pendingType == 1)
		{
			weaponIndex = pendingIndex;
			weaponLevel = 1;
			updateWeapon();
		}
		pendingType = 0;
	}

	public static void updateWeapon()
	{
		// Nothing happens before a player exists.
		if (player != null)
		{
			player.weapon = weaponIndex;
		}
	}

	public static void clearScene()
	{
		dialogShowing = choiceShowing = listShowing = creditsShowing = false;
		dialogMode = 0;
		spriteActive = 0;
	}

	public static void clearActors()
	{
		sprite = null;
	}

	public static void clearEffects()
	{
		effects.removeAllElements();
	}

	//内存中是否有一局游戏
	//Whether a game is held in memory
	public static boolean hasSaveData(String[] keys)
	{
		// keys is ignored: the answer is true once commitSave has made a player.
		return player != null;
	}

	public static void clearSaveData()
	{
		player = null;
	}

	//开始新的一局，然后读回已购买的功能
	//Starts a fresh game, then takes back the bought features
	public static void commitSave()
	{
		player = new Player();
		gold = 0;
		experience = 0;
		points = 0;
		weaponIndex = weaponLevel = 0;
		for (int i = 0; i < skillLevels.length; i++) skillLevels[i] = 0;
		for (int i = 0; i < flags.length; i++) flags[i] = 0;
		for (int i = 0; i < tileFlags.length; i++) tileFlags[i] = 0;
		for (int i = 0; i < Inventory.counts.length; i++) Inventory.counts[i] = 0;
		// -1 marks an empty equipment slot, while item counts go to 0.
		for (int i = 0; i < Inventory.equipped.length; i++) Inventory.equipped[i] = -1;
		MessageScreen.done.clear();
		for (int i = 0; i < MessageScreen.globals.size(); i++) ((Variable) MessageScreen.globals.elementAt(i)).setValue(0);
		featureUnlocked = expBoostBought = reviveUsed = false;
		for (int i = 0; i < specialWeapons.length; i++) specialWeapons[i] = false;
		DataInputStream in = GameUtil.readRecord(GameUtil.PURCHASE_RECORD);
		// readRecord returns null when record 4 is missing or empty; every purchase then stays
		// false.
		if (in != null)
		{
			try
			{
				featureUnlocked = in.readBoolean();
				expBoostBought = in.readBoolean();
				reviveUsed = in.readBoolean();
				// Reads three flags and then the four weapon flags, in the order save writes them:
				// 7 bytes in all.
				for (int i = 0; i < specialWeapons.length; i++) specialWeapons[i] = in.readBoolean();
			}
			catch (Exception e)
			{
				// A short record keeps the flags already read and leaves the rest false.
				ErrorLogger.log(e);
			}
		}
	}

	//保存已购买的功能
	//Keeps the bought features across restarts
	public static void save()
	{
		try
		{
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(featureUnlocked);
			out.writeBoolean(expBoostBought);
			out.writeBoolean(reviveUsed);
			for (int i = 0; i < specialWeapons.length; i++) out.writeBoolean(specialWeapons[i]);
			// writeRecord adds empty records until record 4 exists, then overwrites it.
			GameUtil.writeRecord(GameUtil.PURCHASE_RECORD, bytes.toByteArray());
		}
		catch (Exception e)
		{
			// Errors are logged and not passed on, so saveGame still marks its slot as filled.
			ErrorLogger.log(e);
		}
	}
}
