/*
 * Shows a timed panel of names and scores that does not wait for a key. The constructor copies
 * both vectors into arrays, and drawPanel centers a rounded box sized for the entries plus three
 * extra lines. Each name is left-aligned and its score right-aligned on the same row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//成绩榜，静态表
//High score board, static
public final class ScoreBoard extends MessageBox
{
	/**
	 * 构造成绩榜
	 * Construction method for ScoreBoard
	 * @param names 项目名称序列
	 * @param score 项目成绩序列
	 */
	public ScoreBoard(Vector names,Vector score,int duration, boolean annoy)
	{
		setTimeout(duration);
		waitsForKey=false;
		this.names=new String[names.size()];
		names.copyInto(this.names);
		this.score=new Integer[score.size()];
		score.copyInto(this.score);
    }
	//成绩项目
	//Information names
	private String[] names;
	//成绩数字
	//Scores 
	private Integer[] score;
	public final void drawPanel(Graphics g)
	{
		int line=names.length;
		// An empty board is sized as one line, so the frame keeps room for the blank row.
		if (line==0)line++;
		// Example: 4 entries, lineHeight 20 and a screen 320 high give h = 140 and y = (320 - 140)
		// / 2 = 90.
		int y = (GameState.screenHeight - (line+3)* GameState.lineHeight) >> 1;
		int x = GameState.screenWidth >> 3;
		int h = (line + 3) * GameState.lineHeight;
		int w = (GameState.screenWidth >> 2) * 3;
		int y3=y+h-(GameState.lineHeight>>1);
		// draw the background frame of the menu panel
        g.setColor(0x7AC8FF);
        g.fillRoundRect(x, y, (GameState.screenWidth >> 2) * 3, h, 5, 5);
        g.setColor(0x1184B6);
        g.fillRoundRect(x + 2, y + 2, (GameState.screenWidth >> 2) * 3 - 4, h - 4, 5, 5);
        // draw menu items
        g.setColor(0xF9AF28);
        y+=(GameState.lineHeight>>1);
        if(names.length==0)g.drawString("", GameState.screenWidth>>1,y,Graphics.TOP|Graphics.HCENTER);
        else
		for (int i = 0; i < line; i++, y += GameState.lineHeight)
        {
            g.drawString(names[i], x+10, y, Graphics.TOP | Graphics.LEFT);
            // Scores are indexed like names, so the score vector needs at least as many entries as
            // names.
            g.drawString(""+score[i].intValue(), x + w-10, y, Graphics.TOP | Graphics.RIGHT);
        }
		g.setColor(0xFF0000);
        TextRenderer.drawText(g,"", GameState.screenWidth >> 1, y3,65 );
	}

}
