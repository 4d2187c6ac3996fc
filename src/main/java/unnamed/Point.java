package unnamed;

//点
//A point
public final class Point
{
	/**
	 * Public mutable fields: anyone holding a reference can change x and y.
	 */
	public int x;
	public int y;

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
