/*
 * Starts the game through GameRunner; the title screen is current at once and then reaches the
 * music prompt, screenState 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void midletStartsAndReachesTheMusicPrompt()
	{
		final MainGame game = GameRunner.start();
		assertEquals(game.titleScreen, game.currentState);
		GameRunner.waitFor("the music prompt", new GameRunner.Condition() {
			public boolean holds() { return game.titleScreen.screenState == 2; }
		});
	}
}
