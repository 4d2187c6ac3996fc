package unnamed;

import javax.microedition.lcdui.Graphics;

//第一个画面之前的空状态
//The empty state before the first screen is set
public final class IntroState implements GameScreen
{
	public final void init()
	{
	}

	/**
	 * Does nothing, so the frame loop can call it before a real screen exists.
	 */
	public final void update()
	{
	}

	public final void paint(Graphics g)
	{
	}

	public final void release()
	{
	}
}
