package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵：帧、帧区域、动画和动画层
 * Sprite read from a text file "name.spr", one entry a line:
 *   F n x y w h [fill] frame n, a blank rectangle relative to the anchor, filled with the hex colour when given
 *   R n x y w h type   next region of frame n
 *   A n f f f ...      animation n, one frame index a tick
 *   G n x y w h type   next object of group n (map.groups[n].objects[0])
 * The art is a placeholder: a frame draws its rectangle.
 */
public final class Sprite
{
	//动画层状态：[0] 隐藏, [1] 动画, [2] 步, [4] x, [5] y, [6] 循环次数, [7] 播放中
	//Layer state: [0] hidden, [1] animation, [2] step, [4] x, [5] y, [6] loops left, [7] playing
	public int[][] frames = new int[24][8];
	public Map map = new Map();
	public int action = -1;

	private Frame[] frameTable = new Frame[0];
	private int[][] animations = new int[0][];
	private int step;
	private int loops;
	private int played;

	public final class Frame
	{
		private int x, y, w, h, fill = -1;
		private UiRect[] regions = new UiRect[0];

		public final UiRect[] getRegions()
		{
			return regions;
		}

		public final void draw(Graphics g, int ax, int ay)
		{
			if (w <= 0 || h <= 0) return;
			int color = g.getColor();
			if (fill >= 0)
			{
				g.setColor(fill);
				g.fillRect(ax + x, ay + y, w, h);
			}
			g.setColor(0x808080);
			g.drawRect(ax + x, ay + y, w - 1, h - 1);
			g.setColor(color);
		}
	}

	public static final class Map
	{
		public Group[] groups = new Group[0];
	}

	public static final class Group
	{
		public Layer[] objects = { new Layer() };
	}

	public static final class Layer
	{
		private UiRect[] rects = new UiRect[0];

		public final UiRect[] getObjects()
		{
			return rects;
		}
	}

	public Sprite(String name)
	{
		this(name, true);
	}

	public Sprite(String name, boolean unused)
	{
		try
		{
			String[] lines = GameUtil.readLines(name + ".spr");
			for (int i = 0; i < lines.length; i++)
			{
				String[] t = GameUtil.split(lines[i].trim(), " ");
				if (t.length < 2 || t[0].startsWith("#")) continue;
				int n = Integer.parseInt(t[1]);
				int[] v = new int[t.length - 2];
				for (int k = 0; k < v.length; k++) v[k] = Integer.parseInt(t[k + 2], t[0].equals("F") && k == 4 ? 16 : 10);
				if (t[0].equals("F"))
				{
					Frame f = getFrame(n);
					f.x = v[0]; f.y = v[1]; f.w = v[2]; f.h = v[3];
					if (v.length > 4) f.fill = v[4];
				}
				else if (t[0].equals("R"))
				{
					Frame f = getFrame(n);
					f.regions = append(f.regions, new UiRect(v[0], v[1], v[2], v[3], v[4]));
				}
				else if (t[0].equals("A"))
				{
					if (n >= animations.length)
					{
						int[][] grown = new int[n + 1][];
						System.arraycopy(animations, 0, grown, 0, animations.length);
						animations = grown;
					}
					animations[n] = v;
				}
				else if (t[0].equals("G"))
				{
					if (n >= map.groups.length)
					{
						Group[] grown = new Group[n + 1];
						System.arraycopy(map.groups, 0, grown, 0, map.groups.length);
						for (int k = map.groups.length; k <= n; k++) grown[k] = new Group();
						map.groups = grown;
					}
					Layer l = map.groups[n].objects[0];
					l.rects = append(l.rects, new UiRect(v[0], v[1], v[2], v[3], v[4]));
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	private static UiRect[] append(UiRect[] list, UiRect r)
	{
		UiRect[] grown = new UiRect[list.length + 1];
		System.arraycopy(list, 0, grown, 0, list.length);
		grown[list.length] = r;
		return grown;
	}

	//取帧，没有的帧是空白帧
	//The n-th frame; a frame the file lacks is empty
	public final Frame getFrame(int n)
	{
		if (n >= frameTable.length)
		{
			Frame[] grown = new Frame[n + 1];
			System.arraycopy(frameTable, 0, grown, 0, frameTable.length);
			for (int k = frameTable.length; k <= n; k++) grown[k] = new Frame();
			frameTable = grown;
		}
		return frameTable[n];
	}

	private int[] animation(int a)
	{
		if (a >= 0 && a < animations.length && animations[a] != null) return animations[a];
		return new int[] { a };
	}

	/**
	 * 在动画层上播放动画
	 * Starts animation anim on a layer at (x, y), playing it loops times (-1 forever)
	 */
	public final void animate(int[][] layers, int layer, int anim, int x, int y, int a, int b, int c, int d, int e,
			int loops, Sprite owner, int f)
	{
		int[] l = layers[layer];
		l[0] = 0;
		l[1] = anim;
		l[2] = 0;
		l[4] = x;
		l[5] = y;
		l[6] = loops;
		l[7] = 1;
	}

	/**
	 * 画出一个动画层的当前帧并前进一步
	 * Draws a layer's current frame of owner's animation and steps it on
	 */
	public static void drawFrame(int[] layer, int x, int y, Graphics g, Sprite owner)
	{
		int[] anim = owner.animation(layer[1]);
		if (layer[2] >= anim.length) layer[2] = anim.length - 1;
		owner.getFrame(anim[layer[2]]).draw(g, layer[4] + x, layer[5] + y);
		if (layer[7] > 0 && ++layer[2] >= anim.length)
		{
			if (layer[6] > 0 && --layer[6] == 0)
			{
				layer[2] = anim.length - 1;
				layer[7] = 0;
			}
			else
			{
				layer[2] = 0;
			}
		}
	}

	//选择动作及循环次数（-1 为无限）；同一动作不重新开始
	//Selects an action and how often it plays (-1 forever); the same action is not restarted
	public final void setAction(int a, int times)
	{
		if (a != action)
		{
			action = a;
			step = 0;
			played = 0;
		}
		loops = times;
	}

	public final void setFrame(int a)
	{
		action = a;
		step = 0;
		played = 0;
	}

	public final void setSequence(int times)
	{
		loops = times;
	}

	public final boolean isFinished()
	{
		return loops > 0 && played >= loops;
	}

	public final void nextFrame()
	{
		if (isFinished()) return;
		if (++step >= animation(action).length)
		{
			played++;
			step = isFinished() ? step - 1 : 0;
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		int[] anim = animation(action);
		getFrame(anim[Math.min(step, anim.length - 1)]).draw(g, x, y);
		nextFrame();
	}

	public final void drawAnim(Graphics g, int a, int x, int y)
	{
		if (a != action) setAction(a, -1);
		draw(g, x, y);
	}

	//停止所有动画层
	//Stops every layer
	public final void reset()
	{
		for (int i = 0; i < frames.length; i++) frames[i][7] = 0;
	}

	public final void release()
	{
		reset();
		frameTable = new Frame[0];
		animations = new int[0][];
	}
}
