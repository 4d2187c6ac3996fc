package unnamed;

//格子：转场碎片（位置和速度），或事件的触发矩形（位置和大小）
//A falling transition piece (position and speed), or an event's trigger rectangle (position and size)
public final class Cell
{
	public int x;
	public int y;
	public int dx;
	public int dy;

	public final boolean contains(int px, int py)
	{
		return px >= x && py >= y && px < x + dx && py < y + dy;
	}

	public final String toString()
	{
		return "(" + x + "," + y + " " + dx + "x" + dy + ")";
	}
}
