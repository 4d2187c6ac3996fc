package unnamed;

//界面矩形：帧的区域或对象（3 锚点，4 文字框）
//A frame's region or object rectangle (type 3 anchor, 4 text box)
public final class UiRect
{
	public int x;
	public int y;
	public int w;
	public int h;
	public int type;

	/**
	 * Stores the five values as given; nothing checks width or height for sign.
	 */
	public UiRect(int x, int y, int w, int h, int type)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.type = type;
	}
}
