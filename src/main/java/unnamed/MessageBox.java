/*
 * A centred, rounded blue panel showing wrapped white text. DialogManager sets startTime so queued
 * boxes follow each other, and duration decides when a box ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//消息框：定时关闭，或等待确认键
//A message box: closes after its duration, or earlier on OK when it waits for a key
public class MessageBox
{
	public boolean waitsForKey;
	public long startTime;
	/**
	 * Defaults to three seconds; setTimeout replaces it.
	 */
	public long duration = 3000;
	private String[] lines;

	public MessageBox()
	{
	}

	public MessageBox(String text, boolean waitsForKey)
	{
		// Wraps the text to the panel width minus 20 px of padding. On a 240 px screen: 60 * 3 =
		// 180, so the text wraps at 160.
		this.lines = GameUtil.wrapText(GameState.font, text, (GameState.screenWidth >> 2) * 3 - 20);
		this.waitsForKey = waitsForKey;
	}

	public final void setTimeout(int ms)
	{
		duration = ms;
	}

	public final void draw(Graphics g)
	{
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setFont(GameState.font);
		drawPanel(g);
	}

	public void drawPanel(Graphics g)
	{
		// One extra line of height pads the text. Two lines at a lineHeight of 16 give 48 px.
		int h = (lines.length + 1) * GameState.lineHeight;
		// A one-eighth margin plus a three-quarter width leaves the panel horizontally centred.
		int x = GameState.screenWidth >> 3;
		int y = (GameState.screenHeight - h) >> 1;
		g.setColor(0x1184B6);
		g.fillRoundRect(x, y, (GameState.screenWidth >> 2) * 3, h, 5, 5);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], GameState.offsetX, y + (GameState.lineHeight >> 1) + i * GameState.lineHeight,
					Graphics.TOP | Graphics.HCENTER);
		}
	}
}
