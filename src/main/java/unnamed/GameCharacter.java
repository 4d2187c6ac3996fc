package unnamed;

/**
 * 角色：主角、NPC 和怪物都是角色
 * An actor on the map: the player, NPCs and monsters
 */
public class GameCharacter
{
	//为真时，会走动的角色都停下（脚本33号命令）
	//When true, every wandering actor stands still (script command 33)
	public static boolean moversStopped;

	public int id = -1;
	public String name;
	public Sprite sprite;
	//像素坐标（格子中心）和格子坐标
	//Pixel position (tile centre) and tile
	public int x;
	public int y;
	public int tileX;
	public int tileY;
	//还要走的一步
	//The step still to walk
	public int offsetX;
	public int offsetY;
	public int[] path;
	public int pathIndex;
	public GameCharacter next;
	public GameCharacter prev;
	public GameCharacter origin;
	public PathFinder pathFinder;
	public PathMover mover;
	public boolean active = true;
	public boolean playerControlled;
	private int direction;

	//放到格子上
	//Places the actor on a tile
	public final void setTile(int tx, int ty)
	{
		tileX = tx;
		tileY = ty;
		// Pixel position is the tile centre: with a tile size of 16, tile 3 centres at 56.
		x = tx * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1);
		y = ty * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1);
		offsetX = offsetY = 0;
	}

	public final void setDirection(int d)
	{
		direction = d;
	}

	public final int getDirection()
	{
		return direction;
	}

	//是否在旁边的格子上
	//Whether the other actor stands on a neighbouring tile
	public final boolean isNear(GameCharacter other)
	{
		// Exactly one tile apart across or down. The same tile and diagonal tiles don't count.
		return Math.abs(tileX - other.tileX) + Math.abs(tileY - other.tileY) == 1;
	}

	public final boolean isMoving()
	{
		return offsetX != 0 || offsetY != 0;
	}

	//沿着还要走的一步前进，走完时返回 true
	//Walks on along the pending step; true when it arrives on the next tile
	public final boolean walk(int speed)
	{
		if (!isMoving()) return false;
		// Each frame moves at most speed px and the remaining offset shrinks to 0. A 16 px step at
		// speed 4 takes 4 frames.
		int sx = Math.max(-speed, Math.min(speed, offsetX));
		int sy = Math.max(-speed, Math.min(speed, offsetY));
		x += sx;
		y += sy;
		offsetX -= sx;
		offsetY -= sy;
		if (isMoving()) return false;
		// The tile is updated only on arrival, so during a step tileX/tileY still name the tile it
		// left.
		tileX = x / GameMap.TILE_SIZE;
		tileY = y / GameMap.TILE_SIZE;
		return true;
	}

	public final void stop()
	{
		path = null;
		pathIndex = 0;
		offsetX = offsetY = 0;
	}

	public final void reset()
	{
		stop();
		// Back to the origin actor's tile when one is set.
		if (origin != null) setTile(origin.tileX, origin.tileY);
	}
}
