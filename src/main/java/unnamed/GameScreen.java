package unnamed;

import javax.microedition.lcdui.Graphics;

//游戏画面接口
//Screen contract: MainGame inits, updates, paints and releases the current screen
public interface GameScreen
{
	void init();

	void update();

	void paint(Graphics g);

	/**
	 * BattleScreen drops the images init loaded here.
	 */
	void release();
}
