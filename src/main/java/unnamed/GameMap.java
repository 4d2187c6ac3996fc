package unnamed;

import java.util.Vector;

/**
 * 地图：格子、角色和事件
 * A map read from a text file "/Name.map", one entry a line:
 *   size W H
 *   row ....#..          one line a tile row: '#' blocks, anything else is walkable
 *   actor id name sprite tileX tileY wander(0/1)
 *   event type x y w h actorId script repeatable(0/1)   rectangle in tiles; actorId -1 for none
 *   player tileX tileY
 */
public final class GameMap
{
	public static int TILE_SIZE = 16;

	public String mapName;
	public int width;
	public int height;
	public boolean[] blocked = new boolean[0];
	public Vector events = new Vector();
	public SpriteList sprites = new SpriteList(this);
	//镜头左上角
	//Camera: the top-left pixel on screen
	public int offsetX;
	public int offsetY;
	public int playerX;
	public int playerY;

	private String[] lines = new String[0];
	private int lineIndex;
	private int row;

	//读入地图文件，由 loadNext 分十次解析
	//Reads the map file; loadNext parses it in ten parts
	public GameMap(String name)
	{
		mapName = name;
		try
		{
			lines = GameUtil.readLines("/" + name);
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	public final boolean isLoaded()
	{
		return lineIndex >= lines.length;
	}

	public final void loadNext()
	{
		int end = Math.min(lines.length, lineIndex + lines.length / 10 + 1);
		for (; lineIndex < end; lineIndex++)
		{
			String[] t = GameUtil.split(lines[lineIndex].trim(), " ");
			if (t[0].equals("size"))
			{
				width = Integer.parseInt(t[1]);
				height = Integer.parseInt(t[2]);
				blocked = new boolean[width * height];
			}
			else if (t[0].equals("row"))
			{
				for (int i = 0; i < width && i < t[1].length(); i++)
				{
					blocked[row * width + i] = t[1].charAt(i) == '#';
				}
				row++;
			}
			else if (t[0].equals("actor"))
			{
				GameCharacter c = new GameCharacter();
				c.id = Integer.parseInt(t[1]);
				c.name = t[2];
				c.sprite = new Sprite("/" + t[3]);
				c.sprite.setAction(0, -1);
				c.setTile(Integer.parseInt(t[4]), Integer.parseInt(t[5]));
				c.origin = new GameCharacter();
				c.origin.setTile(c.tileX, c.tileY);
				if (t[6].equals("1"))
				{
					c.pathFinder = new PathFinder(this);
					c.mover = new PathMover(c);
				}
				sprites.add(c);
			}
			else if (t[0].equals("event"))
			{
				int actor = Integer.parseInt(t[6]);
				ScriptEvent e = new ScriptEvent(false, actor < 0 ? null : sprites.findById(actor));
				e.type = Integer.parseInt(t[1]);
				e.rect = new Cell();
				e.rect.x = Integer.parseInt(t[2]) * TILE_SIZE;
				e.rect.y = Integer.parseInt(t[3]) * TILE_SIZE;
				e.rect.dx = Integer.parseInt(t[4]) * TILE_SIZE;
				e.rect.dy = Integer.parseInt(t[5]) * TILE_SIZE;
				e.script = t[7];
				e.repeatable = t[8].equals("1");
				events.addElement(e);
			}
			else if (t[0].equals("player"))
			{
				playerX = Integer.parseInt(t[1]);
				playerY = Integer.parseInt(t[2]);
			}
		}
	}

	//格子可走：在地图内，不是墙，也没有别的角色
	//A tile is walkable inside the map, off the walls, and where no other actor stands or walks to
	public final boolean isWalkable(GameCharacter mover, int tx, int ty)
	{
		if (tx < 0 || ty < 0 || tx >= width || ty >= height || blocked[ty * width + tx]) return false;
		for (GameCharacter c = sprites.head; c != null; c = c.next)
		{
			if (c != mover && c.active && ((c.x + c.offsetX) / TILE_SIZE == tx && (c.y + c.offsetY) / TILE_SIZE == ty
					|| c.tileX == tx && c.tileY == ty))
			{
				return false;
			}
		}
		return true;
	}

	//角色表变化后：重新计数
	//After the actor list changes: keeps the count in step
	public final void refresh()
	{
		int n = 0;
		for (GameCharacter c = sprites.head; c != null; c = c.next) n++;
		sprites.count = n;
	}

	public final void centreOn(int x, int y)
	{
		offsetX = Math.max(0, Math.min(width * TILE_SIZE - GameState.screenWidth, x - (GameState.screenWidth >> 1)));
		offsetY = Math.max(0, Math.min(height * TILE_SIZE - GameState.screenHeight, y - (GameState.screenHeight >> 1)));
	}
}
