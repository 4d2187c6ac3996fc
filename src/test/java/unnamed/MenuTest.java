/*
 * Drives the in-game menus end to end with real key presses against one running game, reading
 * results from MainGame, GameState, Inventory and private MainMenu fields. Tests run in name order
 * and share state, since each one leaves inventory, gold, skill levels, save slots or an open menu
 * that a later test relies on. Most tests open a menu with a soft key, navigate, assert, then wait
 * until the world screen is current again so the next test starts from it. Messages are read by
 * reflection on the shown MessageBox and closed with OK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRunner.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//游戏内菜单：人物菜单、商店、系统菜单、设置和存档菜单
//The in-game menu as a player reaches it: character menu, shop, system menu, settings, save menu
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	/**
	 * The single game shared by every test; it is set once and never restarted between tests.
	 */
	static MainGame game;

	@BeforeClass
	public static void newGame()
	{
		// Runs once for the whole class, so the tests only start from the world screen because
		// each leaves it there or hands over to the next.
		game = toWorld();
	}

	//从标题画面开始新游戏，关掉开场对话
	//Starts a new game from the title and reads through the opening script
	static MainGame toWorld()
	{
		final MainGame g = WorldTest.toWorld();
		// Waiting for the opening script to start matters: without it, idle's loop condition could
		// still be false and it would return before the script ran.
		waitFor("the opening script", () -> MessageScreen.isRunning());
		idle(g);
		return g;
	}

	//按OK直到没有脚本和消息
	//Presses OK until no script or message is left
	static void idle(MainGame g)
	{
		// At most 20 OK presses; if a script or message is still up after that, the assertion
		// below fails instead of looping forever.
		for (int i = 0; i < 20 && (MessageScreen.isRunning() || GameState.messageShowing
				|| GameState.messageQueue.size() > 0); i++)
		{
			press(FIRE);
		}
		assertEquals(g.battleScreen, g.currentState);
	}

	//菜单的私有字段
	//A private field of the menu
	static int menu(String name)
	{
		try
		{
			java.lang.reflect.Field f = MainMenu.class.getDeclaredField(name);
			f.setAccessible(true);
			Object v = f.get(MainGame.instance.mainMenu);
			// Booleans become 1 or 0 so flags such as menuOpening and sellResult read through the
			// same call; any other non-numeric field fails the cast and is rethrown.
			return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	//当前消息框的文字，然后按OK关掉它
	//The text of the message box shown, then OK closes it
	static String message()
	{
		waitFor("a message", () -> GameState.messageShowing);
		try
		{
			java.lang.reflect.Field f = MessageBox.class.getDeclaredField("lines");
			f.setAccessible(true);
			String[] lines = (String[]) f.get(GameState.currentMessage);
			StringBuffer text = new StringBuffer();
			// Wrapped lines are joined with single spaces so the text compares whole against the
			// expected message.
			for (int i = 0; i < lines.length; i++) text.append(i > 0 ? " " : "").append(lines[i]);
			// The message is closed before returning, so the next key reaches the menu rather than
			// the box.
			press(FIRE);
			return text.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static void presses(int key, int times)
	{
		for (int i = 0; i < times; i++) press(key);
	}

	@Test
	public void a_tablesLoadWithDistinctNames()
	{
		// 14 supplies plus 28 equipment entries gives 42, the length of Inventory.counts.
		assertEquals(14, MainMenu.itemTable.length);
		assertEquals(28, MainMenu.equipTable.length);
		assertEquals(8, SkillData.skills.length);
		assertTrue(!MainMenu.itemTable[0].name.equals(MainMenu.itemTable[1].name));
		assertTrue(!MainMenu.equipTable[0].name.equals(MainMenu.equipTable[22].name));
		assertTrue(SkillData.skills[7].cost > 0 && SkillData.skills[7].name.length() > 0);
	}

	@Test
	public void b_characterMenuSwitchesTabsAndCloses()
	{
		press(SOFT_LEFT);
		assertEquals(game.mainMenu, game.currentState);
		assertEquals(0, GameState.menuMode);
		for (int tab = 1; tab <= 4; tab++)
		{
			press(DOWN);
			// Tabs wrap: from 0, four DOWN presses give 1, 2, 3, then 4 % 4 = 0, and UP from 0
			// goes back to 3.
			assertEquals(tab % 4, menu("tabIndex"));
		}
		press(UP);
		assertEquals(3, menu("tabIndex"));
		press(DOWN);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void c_equipmentChecksTheLevelThenEquips()
	{
		// Item 14 is equipTable[0]; the first pick is refused with the level message, the second
		// equips 14 into slot 1 and uses up its one copy.
		Inventory.counts[14] = 1;
		Inventory.counts[15] = 1;
		int power = GameState.player.power;
		press(SOFT_LEFT);
		press(DOWN);
		press(RIGHT);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals("C\u1ea5p b\u1eadc kh\u00f4ng \u0111\u1ee7", message());
		press(FIRE);
		press(FIRE);
		assertEquals("Trang b\u1ecb th\u00e0nh c\u00f4ng", message());
		assertEquals(14, Inventory.equipped[1]);
		assertEquals(0, Inventory.counts[14]);
		assertEquals(power + MainMenu.equipTable[0].power, GameState.player.power);
		// One soft key leaves the item list and the second closes the menu.
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void d_potionRestoresOnlyWhenHurtAndGoesOnTheStarKey()
	{
		// At full HP the potion is refused; at max - 60 it leaves max - 10, so one potion restores
		// 50.
		Inventory.counts[0] = 2;
		GameState.player.hp[0] = GameState.player.hp[1];
		press(SOFT_LEFT);
		press(DOWN);
		presses(RIGHT, 4);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals("Kh\u00f4ng c\u1ea7n ph\u1ee5c h\u1ed3i HP", message());
		GameState.player.hp[0] = GameState.player.hp[1] - 60;
		press(FIRE);
		press(FIRE);
		assertEquals(GameState.player.hp[1] - 10, GameState.player.hp[0]);
		assertEquals(1, Inventory.counts[0]);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		message();
		// LEFT then OK puts supply 0 on the shortcut.
		assertEquals(0, game.battleScreen.hpShortcut);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void e_skillsAreLockedUntilBoughtThenCostSouls()
	{
		press(SOFT_LEFT);
		presses(DOWN, 2);
		press(FIRE);
		assertEquals("Ch\u1ee9c n\u0103ng ch\u01b0a k\u00edch ho\u1ea1t", message());
		assertEquals(0, GameState.skillLevels[0]);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
		// Paying through the "gate" offer unlocks the skills that were refused above.
		PurchaseTest.openOffer("gate");
		PurchaseTest.pay(2);
		idle(game);
		press(SOFT_LEFT);
		presses(DOWN, 2);
		// Upgrading to level 1 costs skills[0].cost once, so one short is refused and exactly the
		// cost leaves 0.
		GameState.gold = SkillData.skills[0].cost - 1;
		press(FIRE);
		assertEquals("Th\u1ee7y h\u1ed3n kh\u00f4ng \u0111\u1ee7", message());
		GameState.gold = SkillData.skills[0].cost;
		press(FIRE);
		press(FIRE);
		message();
		assertEquals(1, GameState.skillLevels[0]);
		assertEquals(0, GameState.gold);
	}

	@Test
	public void f_missionTabShowsTheTaskAndOkCloses()
	{
		// The previous test left the menu open on tab 2, so one DOWN lands on tab 3.
		press(DOWN);
		assertEquals(3, menu("tabIndex"));
		press(FIRE);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void g_shopBuysAndSellsAtHalfPrice()
	{
		PurchaseTest.runScript("merchant");
		PurchaseTest.fireUntil(game.mainMenu);
		assertEquals(1, GameState.menuMode);
		int count = Inventory.counts[1];
		int price = MainMenu.itemTable[1].price;
		// Gold for exactly two of supply 1; buying both leaves 0.
		GameState.gold = 2 * price;
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(count + 2, Inventory.counts[1]);
		assertEquals(0, GameState.gold);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(1, menu("sellResult"));
		press(SOFT_RIGHT);
		// 98 copies of item 14 set up the sellMaxQty check.
		Inventory.counts[14] = 98;
		presses(RIGHT, 2);
		presses(DOWN, 2);
		press(FIRE);
		assertEquals(1, menu("sellMaxQty"));
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		Inventory.counts[0] = 1;
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(0, Inventory.counts[0]);
		// Selling one copy of supply 0 pays half its price, rounded down by integer division.
		assertEquals(MainMenu.itemTable[0].price / 2, GameState.gold);
		press(FIRE);
		press(SOFT_RIGHT);
		// With every count zeroed, the same navigation ends in subState 1.
		java.util.Arrays.fill(Inventory.counts, 0);
		press(UP);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		assertEquals(1, menu("subState"));
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void h_settingsMusicHelpAndPortableShop()
	{
		press(SOFT_RIGHT);
		assertEquals(2, GameState.menuMode);
		// Keys are held back until the opening animation has ended, since menuOpening must read 0
		// first.
		waitFor("the system menu opens", () -> menu("menuOpening") == 0);
		press(LEFT);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(!GameState.musicEnabled);
		press(RIGHT);
		press(FIRE);
		press(DOWN);
		assertEquals(1, menu("helpScroll"));
		press(FIRE);
		presses(LEFT, 2);
		press(FIRE);
		assertEquals(1, GameState.menuMode);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void i_saveMenuSavesOverwritesAndRefusesNoSaveMaps()
	{
		press(SOFT_RIGHT);
		waitFor("the system menu opens", () -> menu("menuOpening") == 0);
		press(FIRE);
		assertEquals(3, GameState.menuMode);
		press(FIRE);
		assertEquals("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", message());
		assertTrue(GameState.slotHasData[0]);
		press(FIRE);
		assertEquals(1, menu("subState"));
		press(FIRE);
		assertEquals("L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", message());
		press(RIGHT);
		String map = game.battleScreen.map.mapName;
		// A map name the save menu refuses; it is restored afterwards so later tests see the real
		// map.
		game.battleScreen.map.mapName = "Map_07.map";
		press(FIRE);
		assertEquals("\u1edf khung c\u1ea3nh n\u00e0y kh\u00f4ng th\u1ec3 l\u01b0u tr\u1eef", message());
		game.battleScreen.map.mapName = map;
		assertTrue(!GameState.slotHasData[1]);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void z_backToTitleShowsTheTitleMenu()
	{
		// The z_ prefix puts this test last, since it leaves the world for the title screen.
		press(SOFT_RIGHT);
		waitFor("the system menu opens", () -> menu("menuOpening") == 0);
		press(LEFT);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		press(FIRE);
		assertEquals(game.titleScreen, game.currentState);
		assertEquals(3, game.titleScreen.screenState);
		waitFor("the title menu", () -> game.titleScreen.ready);
	}
}
