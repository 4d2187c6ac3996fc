/*
 * Steps a character along its stored tile path one tile per call, turning it to face each step and
 * setting the pixel offset to the next tile's center. When the path is finished or absent, it
 * picks a tile two tiles away, preferring the direction leading away from the character's origin,
 * and asks the shared path finder for a new route.
 */
package unnamed;

/**
 * 路径移动
 */
public final class PathMover implements Updatable
{
	private PathFinder pathFinder;
	
	private int stepSize;
	
	private GameCharacter sprite;
	private GameCharacter origin;
	public PathMover(GameCharacter c)
	{
		sprite = c;
		origin = sprite.origin;
		pathFinder = sprite.pathFinder;
		// Twice a tile, so the wander target computed below lies two tiles away.
		stepSize = GameMap.TILE_SIZE << 1;
	}
	
	/**
	 * 执行移动
	 * @return 是否继续移动（被阻挡时返回false）
	 */
	public final boolean move(GameMap map)
	{
		if (sprite.path != null && sprite.pathIndex < sprite.path.length)
		{
			if (sprite.path != null && sprite.pathIndex < sprite.path.length)
			{
				
				  // Tile centers: x is decoded from the low 16 bits and y from the high 16 bits of
				  // the packed path point, then scaled and moved in by half a tile.
				  int targetX = (sprite.path[sprite.pathIndex] & 0xFFFF) * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1);
				  int targetY = (sprite.path[sprite.pathIndex] >>> 16) * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1);
				int x1 = sprite.tileX * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1);
				int y1 = sprite.tileY * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1);
				// Directions used here: 3 right, 2 left, 0 down toward larger y, 1 up.
				if (targetY == y1 && targetX > x1 )
				{
					sprite.setDirection(3);
				}
				else if (targetY == y1 && targetX < x1)
				{
					sprite.setDirection(2);
				}
				else if (targetX == x1 && targetY > y1)
				{
					sprite.setDirection(0);
				}
				else if (targetX == x1 && targetY < y1)
				{
					sprite.setDirection(1);
				}
				
				if (map.isWalkable(sprite, sprite.path[sprite.pathIndex] & 0xFFFF, sprite.path[sprite.pathIndex] >>> 16))
				{
					if (sprite.getDirection() != -1)
					{
						sprite.setDirection(sprite.getDirection());
						// Walking actions are numbered 4 plus the direction; the action is
						// restarted only when it differs, so a running animation is not reset on
						// every step.
						if (sprite.sprite.action != 4 + sprite.getDirection())
							sprite.sprite.setAction(4 + sprite.getDirection(), -1);
					}
					
					sprite.offsetX = targetX - x1;
					sprite.offsetY = targetY - y1;
					
					sprite.pathIndex++;
					
					return true;
				}
				else
				{
					// A blocked next tile stops the character, and the method reports false.
					sprite.stop();
				}
			}
			
			return false;
		}
	
		// Example: dx = -40 and dy = 10 give |dx| > |dy| with dx < 0, so dir = 2 and the order
		// tried is 2, 1, 0, 3; ties go to the vertical axis.
		int dx = sprite.x - origin.x, dy = sprite.y - origin.y;
		int dir;
		if (Math.abs(dx) > Math.abs(dy))
			dir = dx >= 0 ? 3 : 2;
		else
			dir = dy >= 0 ? 0 : 1;
		int[] path=null;
		// 以背离原点的方向为首选，依次尝试四个方向
		for (int i = 0; i < 4; i++)
		{
			int tryDir;
			switch (dir)
			{
			case 0:
				switch (i)
				{
				case 0:
					tryDir = 0;
					break;
				case 1:
					tryDir = 3;
					break;
				case 2:
					tryDir = 2;
					break;
				case 3:
					tryDir = 1;
					break;
				default:
					tryDir = -1;
				}
				break;
			case 1:
				switch (i)
				{
				case 0:
					tryDir = 1;
					break;
				case 1:
					tryDir = 2;
					break;
				case 2:
					tryDir = 3;
					break;
				case 3:
					tryDir = 0;
					break;
				default:
					tryDir = -1;
				}
				break;
			case 2:
				switch (i)
				{
				case 0:
					tryDir = 2;
					break;
				case 1:
					tryDir = 1;
					break;
				case 2:
					tryDir = 0;
					break;
				case 3:
					tryDir = 3;
					break;
				default:
					tryDir = -1;
				}
				break;
			case 3:
				switch (i)
				{
				case 0:
					tryDir = 3;
					break;
				case 1:
					tryDir = 0;
					break;
				case 2:
					tryDir = 1;
					break;
				case 3:
					tryDir = 2;
					break;
				default:
					tryDir = -1;
				}
				break;
			default:
				tryDir = -1;
			}
			int idleX = sprite.x / GameMap.TILE_SIZE;
			int idleY = sprite.y / GameMap.TILE_SIZE;
			
			switch (tryDir)
			{
			case 0:
				idleY += stepSize / GameMap.TILE_SIZE;
				break;
			case 1:
				idleY -= stepSize / GameMap.TILE_SIZE;
				break;
			case 2:
				idleX -= stepSize / GameMap.TILE_SIZE;
				break;
			case 3:
				idleX += stepSize / GameMap.TILE_SIZE;
				break;
			}
			
			if ((path = pathFinder.findPath(sprite, idleX * GameMap.TILE_SIZE, idleY * GameMap.TILE_SIZE)) != null) break;
		}
		
		// The path stays null when every try fails, so the next call returns here to try again;
		// the method still returns true.
		sprite.path=path;
		sprite.pathIndex = 0;
		
		return true;
	}
	
	
	
	
}
