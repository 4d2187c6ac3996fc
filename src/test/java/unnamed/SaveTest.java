/*
 * Exercises saving and loading in one running game, started by the first test and kept in static
 * fields, with NAME_ASCENDING ordering so each test continues from the screen the previous one
 * ends on. Keys go through GameRunner, and private fields are read with TitleTest.field. The tests
 * go from an empty slot, to a manual save of hand-set state reloaded from the title, to a
 * script-made auto save, and last to a new game that overwrites the auto save after a
 * confirmation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 存档：空存档位、存档后读档、自动存档、覆盖自动存档的新游戏
 * Saving and loading through the game's own routes, one after another in one running game
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest
{
	/**
	 * Expected first line of the message shown when an empty slot is loaded.
	 */
	private static final String NO_DATA = "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u";
	private static MainGame game;
	private static TitleScreen title;

	private static void press(int key)
	{
		GameRunner.press(key);
	}

	private static void waitForTitleMenu()
	{
		GameRunner.waitFor("the title menu", new GameRunner.Condition() {
			// Waits for screenState 3 and ready together before any key is sent to the menu.
			public boolean holds() { return title.screenState == 3 && title.ready; }
		});
	}

	private static void waitForWorld()
	{
		GameRunner.waitFor("the world", new GameRunner.Condition() {
			// The battle screen must be current and loadProgress at least 100 before the world
			// counts as reached.
			public boolean holds() { return game.currentState == game.battleScreen && MainGame.loadProgress >= 100; }
		});
		// Sleeps five frame times before checking for a script, giving one started on entry time
		// to show.
		GameRunner.sleep(5 * PlatformCanvas.FRAME_TIME);
		// Up to 20 OK presses clear that script; the assertion then fails rather than letting
		// later keys land in a dialog.
		for (int i = 0; i < 20 && (MessageScreen.isRunning() || GameState.dialogShowing); i++)
		{
			press(GameRunner.FIRE);
		}
		assertFalse(MessageScreen.isRunning());
	}

	//消息框里的文字，然后按确定关掉它
	//The text of the message box shown, then OK closes it
	private static String takeMessage()
	{
		GameRunner.waitFor("a message", new GameRunner.Condition() {
			public boolean holds() { return GameState.currentMessage != null; }
		});
		// The lines are read before FIRE, since FIRE closes the message.
		String[] lines = (String[]) TitleTest.field(GameState.currentMessage, "lines");
		press(GameRunner.FIRE);
		return lines[0];
	}

	//系统菜单 → 系统设置 → 回主菜单
	//System menu, settings, back to the title
	private static void backToTitle()
	{
		// SOFT_RIGHT opens the system menu, the LEFT and FIRE pairs go to settings and the
		// back-to-title choice, and the last FIRE confirms; the title must be current straight
		// after.
		press(GameRunner.SOFT_RIGHT);
		press(GameRunner.LEFT);
		press(GameRunner.FIRE);
		press(GameRunner.LEFT);
		press(GameRunner.FIRE);
		press(GameRunner.FIRE);
		assertSame(title, game.currentState);
		waitForTitleMenu();
	}

	@Test
	public void a_emptySlotSaysNoDataAndStaysOnTheTitle()
	{
		game = GameRunner.start();
		title = game.titleScreen;
		GameRunner.waitFor("the music prompt", new GameRunner.Condition() {
			public boolean holds() { return title.screenState == 2; }
		});
		// SOFT_RIGHT at the music prompt turns music off, and a second one moves on toward the
		// title menu.
		press(GameRunner.SOFT_RIGHT);
		assertFalse(GameState.musicEnabled);
		press(GameRunner.SOFT_RIGHT);
		waitForTitleMenu();
		// DOWN moves to load, FIRE opens the slot list and FIRE tries slot 0.
		press(GameRunner.DOWN);
		press(GameRunner.FIRE);
		press(GameRunner.FIRE);
		assertEquals(NO_DATA, takeMessage());
		assertSame(title, game.currentState);
		// subState 0 means the title is back on its main list, not in the slot list.
		assertEquals(0, title.subState);
	}

	@Test
	public void b_savedSlotLoadsTheWorldBackAsItWas()
	{
		// UP returns to the new-game item and FIRE starts it.
		press(GameRunner.UP);
		press(GameRunner.FIRE);
		waitForWorld();
		Player p = GameState.player;
		// Each field gets a distinct value so a reload can be told from a fresh game.
		p.setTile(12, 11);
		p.level = 7;
		p.power = 33;
		p.hp[0] = 60;
		GameState.gold = 4321;
		Inventory.counts[2] = 5;
		Inventory.equipped[0] = 14;
		GameState.skillLevels[1] = 3;
		GameState.flags[9] = 1;
		GameState.tileFlags[4] = 2;

		// SOFT_RIGHT opens the system menu and two FIRE presses save into the first slot, as the
		// slot 0 checks below show.
		press(GameRunner.SOFT_RIGHT);
		press(GameRunner.FIRE);
		press(GameRunner.FIRE);
		assertEquals("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", takeMessage());
		press(GameRunner.SOFT_RIGHT);
		// Gold and the in-memory slot flag are spoiled after saving, so the checks below only pass
		// if the title rereads the slots and the load restores the saved values.
		GameState.gold = 1;
		GameState.slotHasData[0] = false;

		backToTitle();
		// slotHasData is true again, so slot 0 was read back; its title carries level 7 and its
		// details the map name.
		assertTrue(GameState.slotHasData[0]);
		assertEquals("C\u1ea5p 7", GameState.slotTitles[0]);
		assertEquals("Map_01", GameState.slotDetails[0]);
		//标题画面打开音乐，存档里是关的
		//Music turned on at the title; the save has it off
		press(GameRunner.DOWN);
		press(GameRunner.DOWN);
		press(GameRunner.FIRE);
		press(GameRunner.LEFT);
		press(GameRunner.FIRE);
		assertEquals(javax.microedition.media.Player.STARTED, TitleTest.musicState(game));
		// UP, FIRE and FIRE open the load list and load slot 0.
		press(GameRunner.UP);
		press(GameRunner.FIRE);
		press(GameRunner.FIRE);
		GameRunner.waitFor("the world", new GameRunner.Condition() {
			public boolean holds() { return game.currentState == game.battleScreen && MainGame.loadProgress >= 100; }
		});
		GameRunner.sleep(5 * PlatformCanvas.FRAME_TIME);
		//存档前已看过的开场不再出现
		//The intro, seen before the save, does not run again
		assertFalse(GameState.dialogShowing || MessageScreen.isRunning());
		// The saved music setting wins: the player is prefetched, not started, and musicEnabled is
		// false.
		assertEquals(javax.microedition.media.Player.PREFETCHED, TitleTest.musicState(game));
		p = GameState.player;
		// Every value set before the save comes back, including gold, which was changed to 1 after
		// saving.
		assertEquals(12, p.tileX);
		assertEquals(11, p.tileY);
		assertEquals(7, p.level);
		assertEquals(33, p.power);
		assertEquals(60, p.hp[0]);
		assertEquals(4321, GameState.gold);
		assertEquals(5, Inventory.counts[2]);
		assertEquals(14, Inventory.equipped[0]);
		assertEquals(3, GameState.skillLevels[1]);
		assertEquals(1, GameState.flags[9]);
		assertEquals(2, GameState.tileFlags[4]);
		assertFalse(GameState.musicEnabled);
	}

	@Test
	public void c_scriptCommand19SavesIntoTheAutoSaveSlot()
	{
		// Runs the autosave script block directly, outside the world's events.
		MessageScreen.start(MessageScreen.createBlock("autosave", null, true));
		assertEquals("T\u1ef1 \u0111\u1ed9ng l\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", takeMessage());
		// The flag is cleared and the slots reread, so a true value must come from stored data;
		// index 2 is the slot the script writes.
		GameState.slotHasData[2] = false;
		GameUtil.readSlots();
		assertTrue(GameState.slotHasData[2]);
		assertEquals("C\u1ea5p 7", GameState.slotTitles[2]);
		assertEquals("Map_01", GameState.slotDetails[2]);
	}

	@Test
	public void d_newGameOverTheAutoSaveAsksFirstThenStartsFromNothing()
	{
		// waitForWorld first closes anything left from the previous test's script.
		waitForWorld();
		backToTitle();
		press(GameRunner.UP);
		press(GameRunner.FIRE);
		// With the auto slot filled, new game sets the private confirmContinue flag instead of
		// starting.
		assertTrue(((Boolean) TitleTest.field(title, "confirmContinue")).booleanValue());
		// SOFT_RIGHT cancels and the title stays; FIRE asks again and the second FIRE accepts.
		press(GameRunner.SOFT_RIGHT);
		assertSame(title, game.currentState);
		press(GameRunner.FIRE);
		press(GameRunner.FIRE);
		waitForWorld();
		// The new game starts at level 1 with no gold or items, and the auto slot is marked empty.
		assertEquals(1, GameState.player.level);
		assertEquals(0, GameState.gold);
		assertEquals(0, Inventory.counts[2]);
		assertFalse(GameState.slotHasData[2]);
	}
}
