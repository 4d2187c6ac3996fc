package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文字绘制：所有文字都经 drawText(g, text, x, y, anchor)
 * Text drawing; every text goes through drawText(g, text, x, y, anchor)
 */
public final class TextRenderer
{
	public TextRenderer()
	{
		GameState.lineHeight = GameState.font.getHeight() + 2;
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		g.drawString(text, x, y, anchor);
	}

	/**
	 * 颜色为 4 位 RGB，align 0 左、1 中、2 右（在宽 w 内），3 居中，style 不为 0 时描边
	 * Colour as 4-bit red, green, blue; align 0 left, 1 or 3 centred, 2 right within width w; a style other than 0 outlines
	 */
	public static void drawText(Graphics g, String text, int x, int y, int r, int gr, int b, int align, int style, int w)
	{
		int anchor = Graphics.TOP | Graphics.LEFT;
		if (align == 2)
		{
			x += w;
			anchor = Graphics.TOP | Graphics.RIGHT;
		}
		else if (align == 1 || align == 3)
		{
			x += w >> 1;
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		int color = (r * 17 << 16) | (gr * 17 << 8) | b * 17;
		if (style != 0)
		{
			drawBorderedText(g, text, x, y, anchor, color);
		}
		else
		{
			g.setColor(color);
			drawText(g, text, x, y, anchor);
		}
	}

	public static void drawBorderedText(Graphics g, String text, int x, int y, int anchor, int color)
	{
		g.setColor(0);
		drawText(g, text, x - 1, y, anchor);
		drawText(g, text, x + 1, y, anchor);
		drawText(g, text, x, y - 1, anchor);
		drawText(g, text, x, y + 1, anchor);
		g.setColor(color);
		drawText(g, text, x, y, anchor);
	}
}
