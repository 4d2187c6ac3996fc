/*
 * Walks the title screen of one running game in order: the music prompt, the intro lines, the menu
 * cursor, then the load, music, help, info and exit items. Private TitleScreen fields such as the
 * cursor, list index and scroll positions are read by reflection through field, which SaveTest
 * also uses, and musicState reads the MMAPI player's state the same way. The first test starts the
 * game, and NAME_ASCENDING ordering makes each later test continue from where the previous one
 * left the cursor and subState.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;
import javax.microedition.media.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 标题画面：音乐提示、开场故事和标题菜单的各项
 * The title screen, one part after another in one running game
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest
{
	private static MainGame game;
	private static TitleScreen title;

	//读标题画面的私有字段
	//Reads a private field of an object
	static Object field(Object owner, String name)
	{
		try
		{
			// Looks only at fields declared by the object's own class; any reflection failure
			// becomes an unchecked RuntimeException, so callers need no throws clause.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	//音乐播放器的状态
	//State of the MMAPI player the game made
	static int musicState(MainGame game)
	{
		SoundPlayer sound = (SoundPlayer) field(game, "soundPlayer");
		// STARTED and PREFETCHED are the two states the tests compare, for music on and music off.
		return sound.player.getState();
	}

	private static int cursor()
	{
		// Only the first entry of the private cursorPos array is checked as the menu cursor.
		return ((int[]) field(title, "cursorPos"))[0];
	}

	private static void waitFor(String what, final int screenState)
	{
		GameRunner.waitFor(what, new GameRunner.Condition() {
			public boolean holds() { return title.screenState == screenState; }
		});
	}

	@Test
	public void a_musicPromptPicksOnWithLeftAndOkStartsTheMusic()
	{
		game = GameRunner.start();
		title = game.titleScreen;
		waitFor("the music prompt", 2);
		// RIGHT then LEFT shows the choice moves and comes back before FIRE accepts it; the title
		// then moves to screenState 1, the intro.
		GameRunner.press(GameRunner.RIGHT);
		GameRunner.press(GameRunner.LEFT);
		GameRunner.press(GameRunner.FIRE);
		assertTrue(GameState.musicEnabled);
		assertEquals(Player.STARTED, musicState(game));
		assertEquals(1, title.screenState);
	}

	@Test
	public void b_introShowsEachLineAndEndsByItself()
	{
		for (int i = 1; i < 5; i++)
		{
			final int line = i;
			GameRunner.waitFor("intro line " + i, new GameRunner.Condition() {
				public boolean holds() { return GameState.dialogIndex == line; }
			});
			assertEquals(1, title.screenState);
		}
		waitFor("the title menu", 3);
		assertEquals(0, GameState.dialogIndex);
	}

	@Test
	public void c_menuWaitsForTheCoverThenMovesOverTheItems()
	{
		GameRunner.waitFor("the cover animation", new GameRunner.Condition() {
			public boolean holds() { return title.ready; }
		});
		// From 0, DOWN gives 1, UP returns to 0, LEFT wraps to 8, and two RIGHT presses wrap
		// through 0 to 1.
		assertEquals(0, cursor());
		GameRunner.press(GameRunner.DOWN);
		assertEquals(1, cursor());
		GameRunner.press(GameRunner.UP);
		GameRunner.press(GameRunner.LEFT);
		assertEquals(8, cursor());
		GameRunner.press(GameRunner.RIGHT);
		GameRunner.press(GameRunner.RIGHT);
		assertEquals(1, cursor());
	}

	@Test
	public void d_loadListsTheThreeSlotsAndCancelReturns()
	{
		// Cursor 1 is load: FIRE opens subState 1, with every slot showing the empty text.
		GameRunner.press(GameRunner.FIRE);
		assertEquals(1, title.subState);
		for (int i = 0; i < GameState.slotCount; i++)
		{
			assertEquals("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u", GameState.slotTitles[i]);
		}
		GameRunner.press(GameRunner.UP);
		// UP on the slot list wraps listIndex to 2; SOFT_RIGHT then returns to subState 0.
		assertEquals(2, ((Integer) field(title, "listIndex")).intValue());
		GameRunner.press(GameRunner.SOFT_RIGHT);
		assertEquals(0, title.subState);
	}

	@Test
	public void e_musicItemTurnsTheMusicOffAndOn()
	{
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		// Item 2 is music: RIGHT picks off and SOFT_LEFT confirms, leaving the player prefetched;
		// FIRE, LEFT and FIRE turn it back on.
		assertEquals(3, title.subState);
		GameRunner.press(GameRunner.RIGHT);
		GameRunner.press(GameRunner.SOFT_LEFT);
		assertFalse(GameState.musicEnabled);
		assertEquals(Player.PREFETCHED, musicState(game));
		assertEquals(0, title.subState);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.press(GameRunner.LEFT);
		GameRunner.press(GameRunner.FIRE);
		assertTrue(GameState.musicEnabled);
		assertEquals(Player.STARTED, musicState(game));
	}

	@Test
	public void f_helpAndInfoWrapIntoThePanelAndScroll()
	{
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		// Item 3 is help; one UP and two DOWN presses leave helpScroll at 2, and FIRE closes it.
		assertEquals(4, title.subState);
		assertFitsThePanel((String[]) field(title, "helpLines"));
		GameRunner.press(GameRunner.UP);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.DOWN);
		assertEquals(2, ((Integer) field(title, "helpScroll")).intValue());
		GameRunner.press(GameRunner.FIRE);
		assertEquals(0, title.subState);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		// Item 4 is info, closed by SOFT_RIGHT where help closed with FIRE.
		assertEquals(5, title.subState);
		assertFitsThePanel((String[]) field(title, "infoLines"));
		GameRunner.press(GameRunner.DOWN);
		assertEquals(1, ((Integer) field(title, "infoScroll")).intValue());
		GameRunner.press(GameRunner.SOFT_RIGHT);
		assertEquals(0, title.subState);
	}

	private static void assertFitsThePanel(String[] lines)
	{
		// Each wrapped line must fit the width of the first help rectangle, and there must be more
		// than six lines, enough for the scroll checks above to move.
		int width = ((UiRect[]) field(title, "helpRects"))[0].w;
		assertTrue(lines.length > 6);
		for (int i = 0; i < lines.length; i++)
		{
			assertTrue(lines[i], GameState.font.stringWidth(lines[i]) <= width);
		}
	}

	@Test
	public void g_exitAsksThenCancelReturnsAndOkQuits()
	{
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		// Item 5 is exit; SOFT_RIGHT cancels, and FIRE then FIRE confirm, after which
		// MainLet.instance is null.
		assertEquals(6, title.subState);
		GameRunner.press(GameRunner.SOFT_RIGHT);
		assertEquals(0, title.subState);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.press(GameRunner.FIRE);
		assertNull(MainLet.instance);
	}
}
