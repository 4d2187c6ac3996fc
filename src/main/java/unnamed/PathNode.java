package unnamed;

//寻路节点，按到目标的距离打分
//A path-finding node, scored by its distance to PathFinder's target
public final class PathNode
{
	public int x;
	public int y;
	public int cost;
	public PathNode next;
	public PathNode parent;

	public PathNode()
	{
	}

	public PathNode(int x, int y, PathNode parent)
	{
		this.x = x;
		this.y = y;
		this.parent = parent;
		this.cost = Math.abs(x - PathFinder.targetX) + Math.abs(y - PathFinder.targetY);
	}
}
