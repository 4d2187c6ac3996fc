package unnamed;

import javax.microedition.lcdui.Graphics;

//自动存档时的画面：显示游戏世界，下一帧回到游戏世界
//Shown while the game auto-saves: draws the world, and returns to it on the next frame
public final class MenuScreen implements GameScreen
{
	private MainGame game;

	public MenuScreen(MainGame game)
	{
		this.game = game;
	}

	public final void init()
	{
	}

	public final void update()
	{
		// Switches back after one update, so this screen lasts one frame while paint shows the
		// world.
		game.setGameState(game.battleScreen, -1, false, true, false);
	}

	public final void paint(Graphics g)
	{
		game.battleScreen.paint(g);
	}

	public final void release()
	{
	}
}
