/*
 * Drives each paid offer of one running game through the real key and display paths. A test opens
 * an offer by running a script or by picking a system-menu entry, refuses it with the right soft
 * key, then opens it again and pays by setting MiniGame.result and handing the display back to the
 * game canvas. The helpers poll through GameRunner.waitFor, so each assertion sees the game after
 * it has taken the answer. One game is kept in a static field, and NAME_ASCENDING ordering runs
 * the a_ to f_ tests in letter order, each starting where the previous one left off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRunner.*;

import cat.platform.j2me.MainLet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//付费功能：每个商品不付费时回到打开的地方，付费时奖励到手
//Purchases: refused, each offer returns where it was opened with nothing given; paid, its reward lands
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest
{
	/**
	 * Set once in newGame and never replaced, so gold, level and items carry from one test to the
	 * next; tests read gold first and check rewards as differences.
	 */
	static MainGame game;

	@BeforeClass
	public static void newGame()
	{
		game = MenuTest.toWorld();
	}

	static void runScript(String name)
	{
		// Starts the named script block directly, so an offer opens without walking to the
		// character or event that holds it.
		MessageScreen.start(MessageScreen.createBlock(name, null, true));
	}

	//按OK直到到达某个画面
	//Presses OK until a screen is reached
	static void fireUntil(GameScreen state)
	{
		// At most eight presses, so a screen that never comes fails the assertion below instead of
		// looping; the check runs before each press, so no press is sent once the screen is
		// current.
		for (int i = 0; i < 8 && MainGame.instance.currentState != state; i++) press(FIRE);
		assertEquals(state, MainGame.instance.currentState);
	}

	//运行脚本，读完对话直到付费画面打开
	//Runs a script and reads its dialog until the offer opens
	static void openOffer(String script)
	{
		runScript(script);
		// Unlike fireUntil this does not assert; offer() is what waits for the MiniGame display
		// and checks it.
		for (int i = 0; i < 8 && !(MainLet.instance.display.getCurrent() instanceof MiniGame); i++) press(FIRE);
	}

	static MiniGame offer()
	{
		// Polls until the current displayable is a MiniGame, which the cast below relies on.
		waitFor("the offer", () -> MainLet.instance.display.getCurrent() instanceof MiniGame);
		return (MiniGame) MainLet.instance.display.getCurrent();
	}

	//在付费画面按返回
	//Back on the offer screen
	static void refuse()
	{
		// The right soft key goes straight to the MiniGame's own key handler, which refuses the
		// offer.
		offer().keyPressed(SOFT_RIGHT);
		// inMiniGame turning false means the game has read the answer, so assertions after
		// refuse() see its result.
		waitFor("the game takes the answer", () -> !MainGame.inMiniGame);
	}

	//测试自己回答“已付费”，像计费服务那样交回画面
	//The test answers paid and gives the display back, as the billing service would
	static void pay(int result)
	{
		offer();
		// The result is set before the display changes back, so it is already in place when the
		// game regains its canvas; the tests pass 2, and 5 for the level offer.
		MiniGame.result = result;
		MainLet.instance.display.setCurrent(MainLet.instance.canvas);
		waitFor("the game takes the answer", () -> !MainGame.inMiniGame);
	}

	static void systemMenu(int entry)
	{
		// The right soft key in the world opens the system menu; the main menu state must be
		// current before its opening is awaited.
		press(SOFT_RIGHT);
		assertEquals(game.mainMenu, game.currentState);
		// menuOpening reaching zero marks the opening as done, and only then are the entry presses
		// sent.
		waitFor("the system menu opens", () -> MenuTest.menu("menuOpening") == 0);
		// RIGHT is pressed entry times; the tests use 1 for levels, 2 for souls, 3 for the scrolls
		// wheel and 4 for tenfold experience.
		MenuTest.presses(RIGHT, entry);
	}

	/**
	 * Closes the shown message and every queued one, so the next assertion runs with no message
	 * open.
	 */
	static void messages()
	{
		while (GameState.messageShowing || GameState.messageQueue.size() > 0) MenuTest.message();
	}

	@Test
	public void a_chapterGate()
	{
		int gold = GameState.gold;
		openOffer("gate");
		refuse();
		assertEquals(game.battleScreen, game.currentState);
		assertTrue(!GameState.featureUnlocked);
		assertEquals(gold, GameState.gold);
		openOffer("gate");
		// Paying with result 2 sets featureUnlocked, shows one message and adds 20000 gold, e.g.
		// 500 before gives 20500 after.
		pay(2);
		assertEquals("\u0110\u00e3 m\u1edf ra to\u00e0n b\u1ed9 c\u00e1c ch\u01b0\u01a1ng", MenuTest.message());
		assertEquals(game.battleScreen, game.currentState);
		assertTrue(GameState.featureUnlocked);
		assertEquals(gold + 20000, GameState.gold);
	}

	@Test
	public void b_levelDoubles()
	{
		int gold = GameState.gold;
		int level = GameState.player.level;
		systemMenu(1);
		press(FIRE);
		refuse();
		assertEquals(game.mainMenu, game.currentState);
		assertEquals(level, GameState.player.level);
		press(FIRE);
		// Paying doubles the level, e.g. 3 becomes 6, and adds 20000 gold; the right soft key
		// afterwards leaves the menu.
		pay(5);
		messages();
		assertEquals(2 * level, GameState.player.level);
		assertEquals(gold + 20000, GameState.gold);
		press(SOFT_RIGHT);
	}

	@Test
	public void c_soulsFromTheSystemMenuAndTheShop()
	{
		int gold = GameState.gold;
		systemMenu(2);
		press(FIRE);
		refuse();
		assertEquals(gold, GameState.gold);
		press(FIRE);
		pay(2);
		// Souls add 90000 gold whether bought here or in the shop below.
		assertEquals("Nh\u1eadn \u0111\u01b0\u1ee3c 9 v\u1ea1n th\u1ee7y h\u1ed3n", MenuTest.message());
		assertEquals(gold + 90000, GameState.gold);
		press(SOFT_RIGHT);
		runScript("merchant");
		fireUntil(game.mainMenu);
		// Gold is zeroed so the shop route's reward is checked as an exact 90000.
		GameState.gold = 0;
		MenuTest.presses(FIRE, 4);
		refuse();
		assertEquals(game.mainMenu, game.currentState);
		// Refusing in the shop keeps the shop open in menu mode 1 and adds neither gold nor any of
		// item 0.
		assertEquals(1, GameState.menuMode);
		assertEquals(0, GameState.gold);
		assertEquals(0, Inventory.counts[0]);
		// Three presses reopen the offer from where the refusal left the shop.
		MenuTest.presses(FIRE, 3);
		pay(2);
		messages();
		assertEquals(90000, GameState.gold);
		// Two right soft keys leave the shop and return to the world.
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	//五卷秘宝：转盘停下后发奖；不付费后再买功德仍是9万
	//Five scrolls: the wheel pays out; after a refused offer, buying souls still gives 90000
	@Test
	public void d_fiveScrollsWheel()
	{
		int gold = GameState.gold;
		systemMenu(3);
		press(FIRE);
		press(FIRE);
		// missionStep 2 is the wheel spinning; two more FIRE presses then bring up its offer.
		waitFor("the wheel spins", () -> game.mainMenu.missionStep == 2);
		press(FIRE);
		press(FIRE);
		refuse();
		assertTrue(!game.mainMenu.autoArchive);
		assertEquals(gold, GameState.gold);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		// LEFT and FIRE open the souls offer beside the wheel, which must still give 90000 after
		// the wheel was refused.
		press(LEFT);
		press(FIRE);
		pay(2);
		messages();
		assertEquals(gold + 90000, GameState.gold);
		// Buying souls also leaves the wheel back at step 0.
		assertEquals(0, game.mainMenu.missionStep);
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		waitFor("the wheel spins", () -> game.mainMenu.missionStep == 2);
		press(FIRE);
		press(FIRE);
		// Items are summed before and subtracted after, so the result is negative exactly when
		// items were added, e.g. 10 before and 12 after gives -2.
		int items = 0;
		for (int i = 0; i < Inventory.counts.length; i++) items += Inventory.counts[i];
		pay(2);
		// Step 4 is the wheel stopped with its prize.
		waitFor("the wheel stops", () -> game.mainMenu.missionStep == 4);
		messages();
		for (int i = 0; i < Inventory.counts.length; i++) items -= Inventory.counts[i];
		// The prize is either items or gold; the gold branch needs more than 20000 beyond the
		// 90000 already gained.
		assertTrue(items < 0 || GameState.gold > gold + 90000 + 20000);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void e_tenfoldExp()
	{
		int gold = GameState.gold;
		systemMenu(4);
		press(FIRE);
		refuse();
		assertTrue(!GameState.expBoostBought);
		press(FIRE);
		pay(2);
		messages();
		// The purchase sets both the global flag and the menu's own copy.
		assertTrue(GameState.expBoostBought && game.mainMenu.expBought);
		assertEquals(gold + 20000, GameState.gold);
		// Choosing the item again once it is bought shows a message instead of an offer.
		press(FIRE);
		assertEquals("Mua 10 l\u1ea7n kinh nghi\u1ec7m", MenuTest.message());
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
	}

	@Test
	public void f_divineWeapon()
	{
		int gold = GameState.gold;
		// Sprite id 56 is the spirit; it is fetched before the offers so its active flag can be
		// checked after each answer.
		GameCharacter spirit = game.battleScreen.map.sprites.findById(56);
		openOffer("spirit");
		refuse();
		assertEquals(game.battleScreen, game.currentState);
		// After refusal equipped[0] stays -1 and the spirit stays on the map.
		assertEquals(-1, Inventory.equipped[0]);
		assertTrue(spirit.active);
		openOffer("spirit");
		pay(2);
		assertEquals(game.battleScreen, game.currentState);
		// Paying equips item 38, sets weapon index 2, marks the first special weapon owned,
		// removes the spirit and adds 20000 gold.
		assertEquals(38, Inventory.equipped[0]);
		assertEquals(2, GameState.weaponIndex);
		assertTrue(!spirit.active);
		assertTrue(GameState.specialWeapons[0]);
		assertEquals(gold + 20000, GameState.gold);
	}
}
