package unnamed;

import javax.microedition.lcdui.Graphics;

//战斗特效，画在游戏世界之上
//A battle effect drawn over the world
public interface Effect
{
	void draw(Graphics g, int x, int y);
}
