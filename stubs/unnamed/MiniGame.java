/*
 * STAND-IN for the outside SMS billing service (not part of the game).
 * It shows the offer text with OK and Back and never charges: either key answers
 * "not paid" and gives the display back to the game. It never answers paid; only a
 * test's own call may set MiniGame.result.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MiniGame extends Canvas
{
	//-1 still open; 2 or 5 paid; 0, 1, 3, 4 not paid
	public static int result = 1;

	private static String[] messages = new String[0];

	private Display display;
	private Canvas back;
	private int type;

	public static void setup(String startCode, String endCode, String[] codes, String[] offers, int[] durations)
	{
		messages = offers;
	}

	public MiniGame(MIDlet midlet, Display display, Canvas back, int type)
	{
		this.display = display;
		this.back = back;
		this.type = type;
		setFullScreenMode(true);
	}

	public final void start()
	{
		result = -1;
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		String[] lines = GameUtil.wrapText(g.getFont(), messages[type], getWidth() - 20);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], 10, 10 + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("OK", 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Back", getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	//任何一个键：不付费
	//Either key: not paid
	protected final void keyPressed(int keyCode)
	{
		if (keyCode == -6 || keyCode == -7 || keyCode == -5)
		{
			result = keyCode == -7 ? 0 : 1;
			display.setCurrent(back);
		}
	}
}
