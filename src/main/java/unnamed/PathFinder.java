/*
 * Finds a four-way tile path for a character by best-first search. Nodes sit in two singly linked
 * lists behind sentinel heads, and each round the open list is scanned for its lowest-cost node.
 * Reaching the target tile walks the parent chain back and stores it reversed in the mover's path.
 * If the open list runs dry first, the path is cleared. The lists and target are static, so every
 * instance shares them.
 */
package unnamed;

public final class PathFinder
{
	public PathFinder(GameMap map)
	{
		this.map = map;
	}	
	
	public final int[] findPath(GameCharacter mover, int x, int y)
	{
		// Pixel coordinates become tile coordinates by integer division, so any point inside a
		// tile maps to that tile.
		int startX = mover.x / GameMap.TILE_SIZE;
		int startY = mover.y / GameMap.TILE_SIZE;
		int destX = x / GameMap.TILE_SIZE;
		int destY = y / GameMap.TILE_SIZE;
		
		targetX = destX;
		targetY = destY;
		
		openList.next = null;
		closedList.next = null;
		
		addToList(openList, new PathNode(startX, startY, null));
		
		PathNode current = null;
		
		while (openList.next != null)
		{
			PathNode lowestNode = openList.next;
			PathNode currentNode = openList.next.next;
			
			while (currentNode != null)
			{
				if (currentNode.cost < lowestNode.cost)
					lowestNode = currentNode;
				currentNode = currentNode.next;
			}
			
			current = lowestNode;
			
			if (current.x == targetX && current.y == targetY) break;
			
			addToList(closedList, current);
			
			// Unlinks the chosen node from the open list by identity, keeping the predecessor so
			// the list can be spliced around it.
			PathNode last = openList;
			currentNode = openList.next;
			while (currentNode != null)
			{
				if (currentNode == current)
				{
					last.next = currentNode.next;
					currentNode.next = null;
					break;
				}
				last = currentNode;
				currentNode = currentNode.next;
			}
			
			for (int i = 0; i < 4; i++)
			{
				int newX = current.x + DX[i];
				int newY = current.y + DY[i];
				
				// A neighbour already in either list is skipped, so each tile is queued at most
				// once per search.
				if ((newX < 0) || (newX >= map.width) || (newY < 0) || (newY >= map.height) || (containsNode(newX, newY, openList)) || (containsNode(newX, newY, closedList)))
					continue;
				
				if (map.isWalkable(mover, newX, newY))
					addToList(openList, new PathNode(newX, newY, current));
			}
		}
		
		if (openList.next == null && (current.x != targetX || current.y != targetY)) // no way to go
			
		{
			if (Fonts.debug)
				System.out.println("no way");
			mover.path = null;
		}
		else
		{
			int[] pathBuffer = new int[512];
			int count = 0;
			
			// 路径点编码：高16位为y，低16位为x
			while (current != null)
			{
				// Example: tile (5, 3) packs to (3 << 16) + 5 = 196613; readers take x from the
				// low 16 bits and y from the high bits.
				pathBuffer[count++] = (current.y << 16) + current.x;
				current = current.parent;
			}
			
			mover.path = new int[count];
			
			for (int i = 0; i < count; i++)
				mover.path[count - i - 1] = pathBuffer[i];
			
			mover.pathIndex = 0;
		}
		
		// Both lists are emptied after every search so the static sentinels start clean on the
		// next call.
		openList.next = null;
		closedList.next = null;
		
		return mover.path;
	}
	
	private static void addToList(PathNode head, PathNode node)
	{
		PathNode currentNode = head;
		
		while (currentNode.next != null) currentNode = currentNode.next;
		
		currentNode.next = node;
	}
	
	private static boolean containsNode(int x, int y, PathNode head)
	{
		boolean result = false;
		
		PathNode currentNode = head.next;
		
		while (currentNode != null)
		{
			if (currentNode.x == x && currentNode.y == y)
			{
				result = true;
				break;
			}
			currentNode = currentNode.next;
		}
		
		return result;
	}
	
	private static final int[] DX = new int[] { 0, -1, 0, 1};
	private static final int[] DY = new int[] { -1, 0, 1, 0};
	
	private static PathNode openList = new PathNode();
	private static PathNode closedList = new PathNode();
	
	protected static int targetX;
	protected static int targetY;
	private GameMap map;
	
}
