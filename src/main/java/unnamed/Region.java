package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//时间轴上的一段：从第 first 帧到第 last 帧
//A stretch of a timeline, from frame first to frame last
public class Region
{
	public int first;
	public int last;

	public void load(DataInputStream stream, ItemScreen owner) throws IOException
	{
		first = stream.readShort();
		last = stream.readShort();
	}
}
