/*
 * Runs the world screen: it loads a map, moves the player and the wandering actors, fires the
 * map's events, and paints tiles, actors, script overlays and the HUD. load must run before update
 * or paint, because player is set only there. start calls load with the first map, and
 * DialogManager.openSlot and GameUtil.loadMap call it with other maps. update reads the key bits
 * in GameState, walks actors a few pixels a frame and clears the keys at the end; paint draws
 * through the camera offsets that map.centreOn sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏世界：地图、角色、事件和状态栏
 * The world the game is played in: the map, its actors and events, and the HUD
 */
public final class BattleScreen implements GameScreen
{
	//新游戏的第一张地图
	//The map a new game opens
	public static final String FIRST_MAP = "Map_01.map";

	private MainGame game;
	private Player player;
	/**
	 * Counts update calls. Wandering actors try a new move only when (frame + id) % 8 == 0, so an
	 * actor with id 3 tries on frames 5, 13, 21 and so on.
	 */
	private int frame;
	public GameMap map = new GameMap(FIRST_MAP);
	public int state;
	//*键和#键的快捷物品
	//Items on the * (HP) and # (MP) shortcut keys
	public int hpShortcut = -1;
	/**
	 * -1 means no item is set; useShortcut then shows the "no item" message.
	 */
	public int mpShortcut = -1;
	public Sprite iconSheet;
	public Sprite iconSheetB;
	/**
	 * Holds two bars stacked: the top half is drawn as HP and the bottom half as MP.
	 */
	public Image hudImage;

	public BattleScreen(MainGame game)
	{
		this.game = game;
	}

	//新游戏：打开第一张地图
	//New game: opens the first map
	public final void start()
	{
		// Negative coordinates make load put the player on the map's own start tile.
		load(FIRST_MAP, -1, -1);
		game.setGameState(this, -1, false, true, true);
	}

	//结束当前的世界
	//Ends the current world
	public final void stop()
	{
		map.sprites.clear();
		map.events.removeAllElements();
		hpShortcut = mpShortcut = -1;
		state = 0;
	}

	/**
	 * 读入地图，主角放在像素 (x, y)，负数时放在地图的起点
	 * Loads a map with its loading bar and puts the player at pixel (x, y), or at the map's start when negative
	 */
	public final void load(String name, int x, int y)
	{
		map = new GameMap(name);
		// Progress restarts at 0 of 100 before the wait. GameMap.loadNext fills the size, tiles,
		// actors and playerX/playerY, which the lines below read.
		MainGame.loadProgress = 0;
		MainGame.loadTarget = 100;
		game.waitForLoad();
		player = GameState.player;
		// Drops any half-walked step or path left over from the previous map.
		player.stop();
		if (x < 0)
		{
			player.setTile(map.playerX, map.playerY);
		}
		else
		{
			// Pixels become tiles by integer division: (40, 70) with 16-pixel tiles gives tile (2,
			// 4), and setTile then centres the player at pixel (40, 72).
			player.setTile(x / GameMap.TILE_SIZE, y / GameMap.TILE_SIZE);
		}
		// The sprite is kept across maps and made only the first time.
		if (player.sprite == null)
		{
			player.sprite = new Sprite("/Hero");
			player.sprite.setAction(0, -1);
		}
		// Adding the player to the new map's list lets isWalkable block it and paint draw it.
		map.sprites.add(player);
		map.centreOn(player.x, player.y);
	}

	public final GameCharacter getCharacter()
	{
		return player;
	}

	public final void init()
	{
		iconSheet = new Sprite("/Icon");
		iconSheetB = new Sprite("/IconB");
		hudImage = GameUtil.loadImage("/hud.png");
		GameState.defaultSprite = new Sprite("/Balloon");
		GameState.uiSprite = new Sprite("/U_01");
		game.playerData.menu = new Sprite("/U_01");
	}

	public final void release()
	{
		iconSheet = iconSheetB = null;
		hudImage = null;
	}

	public final void update()
	{
		frame++;
		// While a script message runs, input is ignored and events are not fired, but actors still
		// walk.
		boolean scripted = MessageScreen.isRunning();
		player.playerControlled = !scripted;
		if (!scripted)
		{
			if ((GameState.keyPressed & GameState.KEY_SOFT_LEFT) != 0)
			{
				// The soft keys open the main menu in mode 0 or 2. The return skips the rest of
				// the frame, including clearKeys.
				GameState.menuMode = 0;
				game.setGameState(game.mainMenu, -1, false, true, false);
				return;
			}
			if ((GameState.keyPressed & GameState.KEY_SOFT_RIGHT) != 0)
			{
				GameState.menuMode = 2;
				game.setGameState(game.mainMenu, -1, false, true, false);
				return;
			}
			if ((GameState.keyPressed & GameState.KEY_STAR) != 0)
			{
				useShortcut(hpShortcut, player.hp, true);
			}
			if ((GameState.keyPressed & GameState.KEY_POUND) != 0)
			{
				useShortcut(mpShortcut, player.mp, false);
			}
			if (!player.isMoving())
			{
				// A new step starts only after the last one ends, so the player always moves whole
				// tiles. Adding keyHeld lets a held key keep walking.
				step(GameState.keyHeld | GameState.keyPressed);
			}
		}
		// At 4 pixels a frame, a 16-pixel tile takes 4 frames; arrived is true only on the frame
		// the step ends.
		boolean arrived = player.walk(4);
		for (GameCharacter c = map.sprites.head; c != null; c = c.next)
		{
			if (c != player && c.mover != null && c.active && !GameCharacter.moversStopped)
			{
				if (!c.isMoving() && (frame + c.id) % 8 == 0)
				{
					c.mover.move(map);
				}
				// Wanderers walk at 2 pixels a frame, so 8 frames a tile.
				c.walk(2);
			}
		}
		if (!scripted)
		{
			// Events are checked from last to first. The loop stops once a triggered event starts
			// a message. Type 0 events are tried only on the frame the player arrives on a tile;
			// other types are tried every frame.
			for (int i = map.events.size() - 1; i >= 0 && !MessageScreen.isRunning(); i--)
			{
				ScriptEvent e = (ScriptEvent) map.events.elementAt(i);
				if (e.type != 0 || arrived)
				{
					e.trigger(this);
				}
			}
			map.centreOn(player.x, player.y);
		}
		GameState.clearKeys();
	}

	//主角朝按下的方向走一格
	//Turns the player to the pressed direction and steps one tile when it is free
	private void step(int keys)
	{
		int dx = 0, dy = 0, dir;
		// Down wins over Up, then Left, then Right. dir 0-3 picks the walking action 4 + dir.
		if ((keys & GameState.KEY_DOWN) != 0) { dy = 1; dir = 0; }
		else if ((keys & GameState.KEY_UP) != 0) { dy = -1; dir = 1; }
		else if ((keys & GameState.KEY_LEFT) != 0) { dx = -1; dir = 2; }
		else if ((keys & GameState.KEY_RIGHT) != 0) { dx = 1; dir = 3; }
		else return;
		player.setDirection(dir);
		player.sprite.setAction(4 + dir, -1);
		// The player turns even when the tile is blocked; it moves only when the tile is free.
		// walk then consumes the whole-tile offset.
		if (map.isWalkable(player, player.tileX + dx, player.tileY + dy))
		{
			player.offsetX = dx * GameMap.TILE_SIZE;
			player.offsetY = dy * GameMap.TILE_SIZE;
		}
	}

	//用快捷键上的药品
	//Uses the potion set on a shortcut key
	private void useShortcut(int item, int[] bar, boolean hp)
	{
		if (item == -1 || Inventory.counts[item] <= 0)
		{
			DialogManager.show("kh\u00f4ng c\u00f3 \u0111\u1ea1o c\u1ee5", true);
			return;
		}
		// bar is {current, max}. A full bar shows a message and spends no item.
		if (bar[0] >= bar[1])
		{
			DialogManager.show(hp ? "Kh\u00f4ng c\u1ea7n ph\u1ee5c h\u1ed3i HP" : "Kh\u00f4ng c\u1ea7n ph\u1ee5c h\u1ed3i MP", true);
			return;
		}
		// The gain is capped at the maximum: HP 90/100 with a restore of 50 gives 100.
		bar[0] = Math.min(bar[1], bar[0] + (hp ? MainMenu.itemTable[item].hpRestore : MainMenu.itemTable[item].mpRestore));
		Inventory.counts[item]--;
	}

	public final void paint(Graphics g)
	{
		// Resets the clip, which paintHud narrows on the previous frame.
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		int ts = GameMap.TILE_SIZE;
		for (int ty = 0; ty < map.height; ty++)
		{
			for (int tx = 0; tx < map.width; tx++)
			{
				g.setColor(map.blocked[ty * map.width + tx] ? 0x4A3B2A : 0x2E5A2E);
				g.fillRect(tx * ts - map.offsetX, ty * ts - map.offsetY, ts, ts);
			}
		}
		g.setColor(0x6A6A20);
		for (int i = 0; i < map.events.size(); i++)
		{
			Cell r = ((ScriptEvent) map.events.elementAt(i)).rect;
			// Trigger rectangles are in pixels; drawing dx-1 by dy-1 keeps the outline inside
			// them.
			g.drawRect(r.x - map.offsetX, r.y - map.offsetY, r.dx - 1, r.dy - 1);
		}
		for (GameCharacter c = map.sprites.head; c != null; c = c.next)
		{
			if (!c.active) continue;
			int sx = c.x - map.offsetX;
			int sy = c.y - map.offsetY;
			g.setColor(c == player ? 0x3070FF : 0xE0C040);
			// A square inset by 2 pixels is centred on the actor's pixel position: 12x12 with
			// 16-pixel tiles.
			g.fillRect(sx - (ts >> 1) + 2, sy - (ts >> 1) + 2, ts - 4, ts - 4);
			c.sprite.draw(g, sx, sy);
		}
		if (GameState.spriteActive == 1 && GameState.sprite != null)
		{
			Sprite.drawFrame(GameState.sprite.frames[0], 0, 0, g, GameState.sprite);
		}
		// The script frame pair is drawn, then the message lines go down from hitRect's corner,
		// lineHeight apart.
		if (GameState.rectReady && GameState.sprite != null)
		{
			Sprite.drawFrame(GameState.sprite.frames[0], 0, 0, g, GameState.sprite);
			Sprite.drawFrame(GameState.sprite.frames[1], 0, 0, g, GameState.sprite);
			g.setColor(0xFFFFFF);
			for (int i = 0; GameState.messageParts != null && i < GameState.messageParts.length; i++)
			{
				g.drawString(GameState.messageParts[i], GameState.hitRect[0], GameState.hitRect[1] + i * GameState.lineHeight, 0);
			}
		}
		paintHud(g);
	}

	//状态栏：生命和法力条
	//The HUD: HP and MP bars from the two rows of hudImage
	private void paintHud(Graphics g)
	{
		// The HUD is hidden while the player data's tab is 2.
		if (hudImage == null || game.playerData.tab == 2) return;
		int w = hudImage.getWidth();
		int h = hudImage.getHeight() >> 1;
		// The clip width is proportional to current/max: a 60-pixel bar with HP 30/120 shows 15
		// pixels.
		g.setClip(4, 4, w * player.hp[0] / player.hp[1], h);
		g.drawImage(hudImage, 4, 4, 0);
		g.setClip(4, 6 + h, w * player.mp[0] / player.mp[1], h);
		// The image is drawn h-2 pixels higher than the MP clip, so only its bottom half shows
		// there.
		g.drawImage(hudImage, 4, 6, 0);
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0xFFFFFF);
		g.setFont(GameState.font);
		g.drawString(player.hp[0] + "/" + player.hp[1], w + 8, 2, 0);
		g.drawString(player.mp[0] + "/" + player.mp[1], w + 8, 4 + h, 0);
		PlayerData data = game.playerData;
		for (int i = 0; i < data.marks.length; i++)
		{
			// Each set mark fills an 8-pixel square, right to left, 10 pixels apart.
			if (data.marks[i]) g.fillRect(GameState.screenWidth - 12 - i * 10, 4, 8, 8);
		}
		if (data.weaponMark >= 0)
		{
			iconSheetB.getFrame(data.weaponMark - 14).draw(g, GameState.screenWidth - 20, 30);
		}
		Sprite menu = game.playerData.menu;
		if (GameState.overlayFlag != 0 && menu != null)
		{
			Sprite.drawFrame(menu.frames[21], 0, 0, g, menu);
		}
	}
}
