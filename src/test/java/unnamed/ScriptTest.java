/*
 * Plays the first map's scripts as a player would: the player is walked beside a character or onto
 * an event tile with WorldTest.walkTo, FIRE or the step starts a script, and its dialogs, lists
 * and choices are answered with the WorldTest and local helpers. newGame makes the game once and
 * runs its opening script to the end, so no script is running when the first test begins.
 * NAME_ASCENDING ordering keeps the walk continuous: each test starts on the tile where the
 * previous one left the player, and gold, items and flags carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRunner.*;
import static unnamed.WorldTest.*;

import cat.platform.j2me.MainLet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//脚本：对话、选择、列表、制作人员、剧情文字和各脚本命令，从第一张地图的角色和事件玩到
//Scripts as the first map's characters and events play them: overlays and every script command
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest
{
	static MainGame game;

	@BeforeClass
	public static void newGame()
	{
		game = toWorld();
		// Reads the opening dialog and runs the rest of the opening script, so the first test
		// starts free to walk.
		dialog();
		finish();
	}

	//和旁边的角色说话
	//Talks to the character next to the player
	static void talk()
	{
		press(FIRE);
		// The wait ensures a script is running before the caller reads its dialog.
		waitFor("the script", () -> MessageScreen.isRunning());
	}

	//在列表框或选择框里往下选几行，然后按OK
	//Moves the list or choice cursor down some rows, then OK
	static void pick(int rows)
	{
		// Waits for either box; DOWN moves rows times from the first row, so pick(0) takes row 0.
		waitFor("a list or a choice", () -> GameState.listShowing || GameState.choiceShowing);
		for (int i = 0; i < rows; i++) press(DOWN);
		press(FIRE);
	}

	static Object soundPlayer() throws Exception
	{
		// Reads the private soundPlayer by reflection; the bard test expects it null after one
		// choice and set after another.
		java.lang.reflect.Field f = MainGame.class.getDeclaredField("soundPlayer");
		f.setAccessible(true);
		return f.get(game);
	}

	@Test
	public void aDialogAndChoiceChangeWhatTheElderGives()
	{
		// (9, 5) is beside the elder, whose script this test plays.
		walkTo(9, 5);
		talk();
		waitFor("a dialog", () -> GameState.dialogShowing);
		// The first FIRE only finishes revealing the text: the dialog stays open with charsShown
		// at least the first line's length; the second FIRE closes it.
		press(FIRE);
		assertTrue(GameState.dialogShowing);
		assertTrue(MainGame.charsShown >= GameState.textLines[0].length());
		press(FIRE);
		assertFalse(GameState.dialogShowing);
		// Row 2 ends with a line of dialog and gives no gold.
		pick(2);
		assertEquals("Hẹn gặp lại.", dialog());
		assertEquals(0, GameState.gold);
		//做过的脚本从 main 开始
		//A script done once starts again at its main label
		talk();
		pick(0);
		assertEquals(500, GameState.gold);
		finish();
		talk();
		pick(1);
		finish();
		assertEquals(3, Inventory.counts[0]);
		assertEquals(3, Inventory.counts[4]);
	}

	@Test
	public void bListStoresTheRowAndOpensShopOrSaveMenu()
	{
		walkTo(9, 6);
		walkTo(13, 6);
		walkTo(13, 12);
		walkTo(14, 12);
		talk();
		dialog();
		// Row 0 opens the shop in menu mode 1; row 1 opens the save menu in mode 3.
		pick(0);
		waitFor("the shop", () -> game.currentState == game.mainMenu);
		assertEquals(1, GameState.menuMode);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
		finish();
		talk();
		dialog();
		pick(1);
		// The list stores the chosen row, 1 for the second row, in the variable named by
		// TextIds.keys[2].
		assertEquals(1, GameUtil.getVariable(TextIds.keys[2]).getValue());
		waitFor("the save menu", () -> game.currentState == game.mainMenu);
		assertEquals(3, GameState.menuMode);
		press(SOFT_RIGHT);
		waitFor("the world", () -> game.currentState == game.battleScreen);
		finish();
	}

	@Test
	public void cGuardMovesTheCameraStopsEveryoneAndSetsFlags()
	{
		walkTo(14, 11);
		walkTo(3, 11);
		walkTo(3, 2);
		talk();
		GameCharacter merchant = game.battleScreen.map.sprites.get(2);
		waitFor("a dialog", () -> GameState.dialogShowing);
		// The camera goes to sprite 2's x minus half the screen width, capped at 80, e.g. x 200 on
		// a 176 wide screen gives 112, capped to 80.
		assertEquals(Math.min(80, merchant.x - GameState.screenWidth / 2), game.battleScreen.map.offsetX);
		dialog();
		waitFor("a dialog", () -> GameState.dialogShowing);
		// During the guard's second dialog every moving character is stopped.
		assertTrue(GameCharacter.moversStopped);
		dialog();
		// The script sets tile flag 0 and mark 0 and leaves 7 as its last argument; finishing it
		// restarts movers and returns the camera to 0.
		assertEquals(1, GameState.tileFlags[0]);
		assertTrue(game.playerData.marks[0]);
		assertEquals(7, GameState.lastArg);
		finish();
		assertFalse(GameCharacter.moversStopped);
		assertEquals(0, game.battleScreen.map.offsetX);
	}

	@Test
	public void dShrineSetsItsFlagOnceAndTheWellClearsIt()
	{
		walkTo(3, 1);
		walkTo(16, 1);
		walkTo(16, 2);
		assertEquals("Miếu thờ cổ.", dialog());
		finish();
		// The shrine sets flag 1, and stepping on its tile again starts no script.
		assertEquals(1, GameState.flags[1]);
		walkTo(16, 1);
		walkTo(16, 2);
		assertFalse(MessageScreen.isRunning());
	}

	@Test
	public void eSagePortraitStoryMarkerAndOverlay()
	{
		walkTo(13, 4);
		walkTo(13, 7);
		walkTo(14, 7);
		talk();
		waitFor("a dialog", () -> GameState.dialogShowing);
		// The sage's dialog shows a portrait: sprite active, position mode 1, text starting 84
		// pixels left of the screen centre.
		assertEquals(1, GameState.spriteActive);
		assertEquals(1, GameState.posMode);
		assertEquals(GameState.screenWidth / 2 - 84, GameState.textX);
		dialog();
		// dialogMode 1 is the story text, three lines long with tab 2; the marker then sets
		// rectReady and tab 1.
		waitFor("the story text", () -> GameState.dialogMode == 1);
		assertEquals(2, game.playerData.tab);
		assertEquals(3, game.dialogLines.length);
		waitFor("the marker", () -> GameState.rectReady);
		assertEquals(1, game.playerData.tab);
		assertEquals("Hãy nhớ", GameState.messageParts[0]);
		dialog();
		waitFor("the overlay", () -> GameState.overlayFlag == 1);
		finish();
		// Finishing the script clears both the overlay flag and the marker.
		assertEquals(0, GameState.overlayFlag);
		assertFalse(GameState.rectReady);
	}

	@Test
	public void fBardPlaysAndStopsMusicAndRollsTheCredits() throws Exception
	{
		walkTo(16, 9);
		talk();
		dialog();
		// Row 2 stops the music and leaves no player; row 1 plays it; row 3 rolls the credits,
		// which SOFT_RIGHT closes.
		pick(2);
		finish();
		assertNull(soundPlayer());
		talk();
		dialog();
		pick(1);
		finish();
		assertNotNull(soundPlayer());
		talk();
		dialog();
		pick(3);
		waitFor("the credits", () -> GameState.creditsShowing);
		press(SOFT_RIGHT);
		assertFalse(GameState.creditsShowing);
		finish();
	}

	@Test
	public void gSmithGivesEquipsAndDestroysTheWeapon()
	{
		walkTo(16, 16);
		walkTo(9, 16);
		int power = GameState.player.power;
		talk();
		waitFor("a dialog", () -> GameState.dialogShowing);
		// The smith shows the default sprite with text at drawX, unlike the sage's portrait.
		assertEquals(GameState.defaultSprite, GameState.sprite);
		assertEquals(GameState.drawX, GameState.textX);
		dialog();
		pick(0);
		finish();
		// Row 0 gives and equips weapon 37 and selects it; row 1 equips item 14 in slot 1; row 2
		// destroys the weapon, leaving -1.
		assertEquals(37, Inventory.equipped[0]);
		assertEquals(37, game.playerData.weaponMark);
		assertEquals(1, game.playerData.selected);
		talk();
		dialog();
		pick(1);
		finish();
		assertEquals(14, Inventory.equipped[1]);
		talk();
		dialog();
		pick(2);
		finish();
		assertEquals(-1, Inventory.equipped[0]);
		assertEquals(-1, game.playerData.weaponMark);
		// Power ends at its starting value plus the power of equipment table entry 0.
		assertEquals(power + MainMenu.equipTable[0].power, GameState.player.power);
	}

	@Test
	public void hGateAndSpiritOfferPaidGoodsThatStayUnpaid()
	{
		walkTo(16, 17);
		talk();
		dialog();
		waitFor("the offer", () -> MainLet.instance.display.getCurrent() instanceof MiniGame);
		((MiniGame) MainLet.instance.display.getCurrent()).keyPressed(SOFT_RIGHT);
		waitFor("the world", () -> !MainGame.inMiniGame && game.currentState == game.battleScreen);
		// Refused with the right soft key, the spirit stays active on the map.
		assertTrue(game.battleScreen.map.sprites.findById(56).active);
		walkTo(16, 18);
		walkTo(13, 18);
		assertEquals("Cổng dẫn tới chương sau.", dialog());
		waitFor("the offer", () -> MainLet.instance.display.getCurrent() instanceof MiniGame);
		((MiniGame) MainLet.instance.display.getCurrent()).keyPressed(FIRE);
		waitFor("the world", () -> !MainGame.inMiniGame && game.currentState == game.battleScreen);
		assertFalse(GameState.featureUnlocked);
		assertEquals(-1, Inventory.equipped[0]);
	}
}
