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
		setTimeout(10000);
		autoClose=true;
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
		if (line==0)line++;
		int y = (GameData.screenHeight - (line+3)* Fonts.lineHeight) >> 1;
		int x = GameData.screenWidth >> 3;
		int h = (line + 3) * Fonts.lineHeight;
		int w = (GameData.screenWidth >> 2) * 3;
		int y3=y+h-(Fonts.lineHeight>>1);
		// draw the background frame of the menu panel
        g.setColor(0x7AC8FF);
        g.fillRoundRect(x, y, (GameData.screenWidth >> 2) * 3, h, 5, 5);
        g.setColor(0x1184B6);
        g.fillRoundRect(x + 2, y + 2, (GameData.screenWidth >> 2) * 3 - 4, h - 4, 5, 5);
        // draw menu items
        g.setColor(0xF9AF28);
        y+=(Fonts.lineHeight>>1);
        if(names.length==0)g.drawString("", GameData.screenWidth>>1,y,Graphics.TOP|Graphics.HCENTER);
        else
		for (int i = 0; i < line; i++, y += Fonts.lineHeight)
        {
            g.drawString(names[i], x+10, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(""+score[i].intValue(), x + w-10, y, Graphics.TOP | Graphics.RIGHT);
        }
		g.setColor(0xFF0000);
        Draw.drawText(g,"", GameData.screenWidth >> 1, y3,65 );
	}

}
