/*
 * Checks the first map of a new game through key presses: its layout and opening events, walking
 * and walls, a wandering character, area and talk events, the soft-key menus and the star and
 * pound shortcuts. toWorld, walkTo, dialog and finish are static helpers that ScriptTest imports;
 * they read live game state and wait through GameRunner, holding none of their own. The game is
 * made once in newGame, and NAME_ASCENDING ordering means each test starts where the last one left
 * the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRunner.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//游戏世界：新游戏的地图、走路、墙、闲逛的角色、事件、菜单键和快捷键
//The world as a player reaches it: the first map, walking, walls, a wandering character, events, soft keys, shortcuts
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest
{
	static MainGame game;

	@BeforeClass
	public static void newGame()
	{
		game = toWorld();
	}

	//从标题画面开始新游戏
	//Starts a new game from the title menu
	static MainGame toWorld()
	{
		final MainGame g = start();
		waitFor("the music prompt", () -> g.titleScreen.screenState == 2);
		// Two soft keys take the title from the music prompt toward the menu; FIRE on the first
		// item then starts a new game.
		press(SOFT_LEFT);
		press(SOFT_RIGHT);
		waitFor("the title menu", () -> g.titleScreen.ready);
		press(FIRE);
		waitFor("the world", () -> g.currentState == g.battleScreen);
		// The world state is current before loading ends, so loadProgress reaching 100 is awaited
		// separately.
		waitFor("the loading bar", () -> MainGame.loadProgress == 100);
		return g;
	}

	//走到格子 (x, y)：先竖着走，再横着走
	//Walks to tile (x, y), first along the column, then along the row
	static void walkTo(int x, int y)
	{
		final Player p = GameState.player;
		// A 20-second limit fails the walk, naming start and target, instead of looping when
		// something blocks it.
		long end = System.currentTimeMillis() + 20000;
		while (p.tileX != x || p.tileY != y)
		{
			assertTrue("walking to " + x + "," + y + " from " + p.tileX + "," + p.tileY, System.currentTimeMillis() < end);
			// Moves along the column until the row matches, then along the row, e.g. from (9,9) to
			// (2,6): three UP steps then seven LEFT steps, each awaited until the player stops.
			press(p.tileY != y ? (y < p.tileY ? UP : DOWN) : (x < p.tileX ? LEFT : RIGHT));
			waitFor("the step", () -> !p.isMoving());
		}
	}

	//对话框的文字，按OK读完它
	//The dialog's text; OK reveals it and turns its pages
	static String dialog()
	{
		waitFor("a dialog", () -> GameState.dialogShowing);
		// textLines is held so the loop stops when the dialog closes or its lines are replaced;
		// only this first text is returned, joined with spaces.
		String[] lines = GameState.textLines;
		while (GameState.dialogShowing && GameState.textLines == lines) press(FIRE);
		return String.join(" ", lines);
	}

	//按OK直到脚本结束
	//Presses OK until the running script is over
	static void finish()
	{
		// At most 40 presses, each one sent only once dialogMode is back to 0, so story text is
		// never pressed through.
		for (int i = 0; i < 40 && MessageScreen.isRunning(); i++)
		{
			waitFor("the story text", () -> GameState.dialogMode == 0);
			press(FIRE);
		}
		assertFalse(MessageScreen.isRunning());
	}

	@Test
	public void aNewGameShowsTheFirstMapAndRunsItsAutoEvents()
	{
		GameMap map = game.battleScreen.map;
		// The first map is 20 tiles wide with nine sprites and the player starting at (9,9); index
		// 0 is the elder, while id 0 is the player.
		assertEquals("Map_01.map", map.mapName);
		assertEquals(20, map.width);
		assertEquals(9, map.sprites.count);
		assertEquals(9, GameState.player.tileX);
		assertEquals(9, GameState.player.tileY);
		assertEquals("elder", map.sprites.get(0).name);
		assertEquals(GameState.player, map.sprites.findById(0));
		assertTrue(dialog().startsWith("Kiếm Thần tỉnh dậy"));
		finish();
		//3型自动事件从 main 开始：任务说明
		//The type-3 auto event starts at main: the mission text
		assertEquals(1, game.mainMenu.descIndex);
		// After the auto events run, the map holds 11 events.
		assertEquals(11, map.events.size());
	}

	@Test
	public void bPlayerWalksTileByTileAndWallsStopIt()
	{
		Player p = GameState.player;
		press(LEFT);
		waitFor("the step", () -> !GameState.player.isMoving());
		assertEquals(8, p.tileX);
		// The '6' key steps right one tile, just as LEFT stepped left.
		press('6');
		waitFor("the step", () -> !GameState.player.isMoving());
		assertEquals(9, p.tileX);
		walkTo(9, 12);
		// DOWN from (9,12) is blocked: the row stays 12, and the camera offset is the player's x
		// minus half the screen width.
		press(DOWN);
		waitFor("the step", () -> !GameState.player.isMoving());
		assertEquals(12, p.tileY);
		assertEquals(p.x - GameState.screenWidth / 2, game.battleScreen.map.offsetX);
	}

	@Test
	public void cCharacterWanders()
	{
		final GameCharacter villager = game.battleScreen.map.sprites.findById(2);
		final int x = villager.x, y = villager.y;
		waitFor("the villager to wander", () -> villager.x != x || villager.y != y);
		// The villager must end on an unblocked tile; the index is row times the map width 20 plus
		// column.
		assertFalse(game.battleScreen.map.blocked[villager.tileY * 20 + villager.tileX]);
	}

	@Test
	public void dAreaEventStartsItsScriptEachTime()
	{
		walkTo(2, 12);
		walkTo(2, 16);
		// The well at (2,16) starts its script on every arrival, while standing on (2,15) runs
		// nothing.
		assertEquals("Giếng nước trong vắt.", dialog());
		finish();
		walkTo(2, 15);
		assertFalse(MessageScreen.isRunning());
		walkTo(2, 16);
		assertEquals("Giếng nước trong vắt.", dialog());
		finish();
	}

	@Test
	public void eTalkStartsTheCharactersScriptOnlyNextToIt()
	{
		walkTo(2, 6);
		walkTo(9, 6);
		// FIRE at (9,6) is too far from the elder and starts nothing; from (9,5) it starts the
		// elder's script.
		press(FIRE);
		assertFalse(MessageScreen.isRunning());
		walkTo(9, 5);
		press(FIRE);
		assertTrue(dialog().startsWith("Trưởng làng"));
		finish();
	}

	@Test
	public void fSoftKeysOpenTheCharacterAndSystemMenus()
	{
		// SOFT_LEFT opens the main menu in mode 0 and SOFT_RIGHT closes it; SOFT_RIGHT in the
		// world opens mode 2.
		press(SOFT_LEFT);
		assertEquals(game.mainMenu, game.currentState);
		assertEquals(0, GameState.menuMode);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
		press(SOFT_RIGHT);
		assertEquals(game.mainMenu, game.currentState);
		assertEquals(2, GameState.menuMode);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void gStarAndPoundUseTheShortcutPotions()
	{
		Player p = GameState.player;
		// With one of item 0 in hpShortcut, '*' restores itemTable[0].hpRestore, e.g. 10 plus a
		// restore of 50 gives 60, and uses the item up.
		Inventory.counts[0] = 1;
		game.battleScreen.hpShortcut = 0;
		p.hp[0] = 10;
		press('*');
		assertEquals(10 + MainMenu.itemTable[0].hpRestore, p.hp[0]);
		assertEquals(0, Inventory.counts[0]);
		int mp = p.mp[0];
		// '#' shows a message here and leaves MP unchanged; FIRE closes the message and the main
		// menu never opens.
		press('#');
		assertTrue(GameState.messageShowing);
		press(FIRE);
		assertEquals(mp, p.mp[0]);
		assertNotEquals(game.mainMenu, game.currentState);
	}
}
