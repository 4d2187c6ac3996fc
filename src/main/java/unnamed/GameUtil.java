package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 工具：资源、文本、随机数、存档
 * Static helpers: resources, text, random numbers, saves
 */
public final class GameUtil
{
	//存档记录仓库：记录 1-3 是存档位，4 是购买记录
	//The record store: records 1-3 hold the save slots, 4 the purchases
	public static final String STORE_NAME = "TBTK";
	/**
	 * RMS record ids start at 1, so save slot n is record n + 1.
	 */
	public static final int PURCHASE_RECORD = 4;

	private static Random random = new Random();

	public static int nextInt()
	{
		return random.nextInt();
	}

	public static DataInputStream openStream(String name)
	{
		return new DataInputStream(GameUtil.class.getResourceAsStream(name));
	}

	//读出文本资源（UTF-8）的各行
	//The lines of a UTF-8 text resource
	public static String[] readLines(String name) throws java.io.IOException
	{
		DataInputStream in = openStream(name);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) data.write(c);
		in.close();
		return split(new String(data.toByteArray(), "UTF-8"), "\n");
	}

	public static Image loadImage(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
			// null when the image can't be made; paintHud checks for it.
			return null;
		}
	}

	public static Image loadImage(String name, int colors)
	{
		// colors isn't used.
		return loadImage(name);
	}

	public static String[] split(String text, String separator)
	{
		Vector parts = new Vector();
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0)
		{
			parts.addElement(text.substring(start, at));
			start = at + separator.length();
		}
		// The tail always goes in: "" gives {""}, and "a\nb\n" gives {"a", "b", ""}.
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * 按宽度折行，尽量在空格处断开
	 * Wraps text into lines no wider than width, breaking at spaces where it can
	 */
	public static String[] wrapText(Font font, String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = start;
			int lastSpace = -1;
			// Grows the line while the text up to end still fits.
			while (end < text.length() && font.substringWidth(text, start, end - start + 1) <= width)
			{
				if (text.charAt(end) == ' ') lastSpace = end;
				end++;
			}
			// Backs up to just after the last space, but only when text remains and the space
			// isn't the first character.
			if (end < text.length() && lastSpace > start) end = lastSpace + 1;
			// A character wider than the line still gets a line of its own, so the loop always
			// moves on.
			if (end == start) end++;
			lines.addElement(text.substring(start, end).trim());
			start = end;
		}
		// Empty text gives one empty line, never an empty array.
		if (lines.size() == 0) lines.addElement("");
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	//取脚本全局变量，没有则新建
	//The script global of that name, made when missing
	public static Variable getVariable(String name)
	{
		// Linear search with exact name match.
		for (int i = 0; i < MessageScreen.globals.size(); i++)
		{
			Variable v = (Variable) MessageScreen.globals.elementAt(i);
			if (v.name.equals(name)) return v;
		}
		Variable v = new Variable(name, 0);
		MessageScreen.globals.addElement(v);
		return v;
	}

	//脚本4号命令：复位幕布和场景叠加层
	//Script command 4: resets the curtains and the scene overlays
	public static void initScreen(MainGame game)
	{
		game.reset();
		GameState.clearScene();
	}

	//镜头对准 (x, y)
	//Centres the camera on (x, y)
	public static void setPosition(MainGame game, int x, int y)
	{
		game.battleScreen.map.centreOn(x, y);
	}

	//读入地图并把主角放在 (x, y)
	//Loads a map, puts the player at (x, y) and shows the world
	public static void loadMap(MainGame game, String name, int x, int y)
	{
		game.battleScreen.load(name + ".map", x, y);
		game.setGameState(game.battleScreen, -1, false, false, false);
	}

	public static DataInputStream readRecord(int id)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// A record past the end, or an empty placeholder, reads as no data.
			byte[] data = id <= store.getNumRecords() ? store.getRecord(id) : null;
			store.closeRecordStore();
			if (data == null || data.length == 0) return null;
			return new DataInputStream(new ByteArrayInputStream(data));
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
			return null;
		}
	}

	//写不进时抛出，调用者记下错误
	//Throws when the record can't be written; the callers log it
	public static void writeRecord(int id, byte[] data) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
		try
		{
			// Pads with empty records so id exists. Writing record 4 to a fresh store first adds
			// records 1-4.
			while (store.getNumRecords() < id)
			{
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(id, data, 0, data.length);
		}
		finally
		{
			// Closed even when the write throws.
			store.closeRecordStore();
		}
	}

	/**
	 * 存档：地图、位置、主角、物品、金钱、技能、标志、音乐
	 * Saves the game into a slot (0, 1 manual, 2 auto)
	 */
	public static void saveGame(MainGame game, int slot)
	{
		try
		{
			Player p = GameState.player;
			GameMap map = game.battleScreen.map;
			// The detail line is the map name without its last 4 characters: Map_01.map gives
			// Map_01.
			String title = "C\u1ea5p " + p.level;
			String detail = map.mapName.substring(0, map.mapName.length() - 4);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// loadGame reads field for field in this order. Arrays are written without a length,
			// so their sizes must match between save and load.
			out.writeUTF(title);
			out.writeUTF(detail);
			out.writeUTF(map.mapName);
			out.writeInt(p.x);
			out.writeInt(p.y);
			int[] stats = p.stats();
			for (int i = 0; i < stats.length; i++) out.writeInt(stats[i]);
			writeInts(out, Inventory.counts);
			writeInts(out, Inventory.equipped);
			out.writeInt(GameState.gold);
			out.writeInt(GameState.experience);
			out.writeInt(GameState.points);
			out.writeInt(GameState.weaponIndex);
			out.writeInt(GameState.weaponLevel);
			writeInts(out, GameState.skillLevels);
			writeInts(out, GameState.flags);
			out.write(GameState.tileFlags);
			out.writeBoolean(GameState.musicEnabled);
			out.writeInt(MessageScreen.globals.size());
			for (int i = 0; i < MessageScreen.globals.size(); i++)
			{
				Variable v = (Variable) MessageScreen.globals.elementAt(i);
				out.writeUTF(v.name);
				out.writeInt(v.getValue());
			}
			out.writeInt(MessageScreen.done.size());
			for (java.util.Enumeration e = MessageScreen.done.keys(); e.hasMoreElements();)
			{
				out.writeUTF((String) e.nextElement());
			}
			// Slot n goes to record n + 1.
			writeRecord(slot + 1, bytes.toByteArray());
			//已购买的功能对所有存档有效，写进购买记录
			//The bought features hold for every slot: they go into the purchase record
			GameState.save();
			// Reached only when the write succeeded. Otherwise the slot listing keeps its old
			// values.
			GameState.slotHasData[slot] = true;
			GameState.slotTitles[slot] = title;
			GameState.slotDetails[slot] = detail;
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	//购买之后：把结果写进自动存档
	//After a purchase: its result goes into the auto-save slot
	public static void saveData(MainGame game, int kind)
	{
		// kind isn't read. autoSaveSlot 3 is slot 2, which is record 3.
		saveGame(game, GameState.autoSaveSlot - 1);
	}

	/**
	 * 读档
	 * Restores a slot into the game state; returns the map name, or null for an empty slot
	 */
	public static String loadGame(int slot, int[] position)
	{
		// GameState.player must already exist: the stats are read into it.
		DataInputStream in = readRecord(slot + 1);
		if (in == null) return null;
		try
		{
			// Title and detail are only for the slot listing.
			in.readUTF();
			in.readUTF();
			String mapName = in.readUTF();
			position[0] = in.readInt();
			position[1] = in.readInt();
			int[] stats = GameState.player.stats();
			for (int i = 0; i < stats.length; i++) stats[i] = in.readInt();
			GameState.player.setStats(stats);
			readInts(in, Inventory.counts);
			readInts(in, Inventory.equipped);
			GameState.gold = in.readInt();
			GameState.experience = in.readInt();
			GameState.points = in.readInt();
			GameState.weaponIndex = in.readInt();
			GameState.weaponLevel = in.readInt();
			readInts(in, GameState.skillLevels);
			readInts(in, GameState.flags);
			in.readFully(GameState.tileFlags);
			GameState.musicEnabled = in.readBoolean();
			// Globals are merged: names missing from the save keep their current values.
			for (int i = in.readInt(); i > 0; i--)
			{
				getVariable(in.readUTF()).setValue(in.readInt());
			}
			// The finished scripts are replaced, not merged.
			MessageScreen.done.clear();
			for (int i = in.readInt(); i > 0; i--)
			{
				String script = in.readUTF();
				MessageScreen.done.put(script, script);
			}
			GameState.updateWeapon();
			return mapName;
		}
		catch (Exception e)
		{
			// A failed read leaves what was restored so far in place.
			ErrorLogger.log(e);
			return null;
		}
	}

	//读出各存档位的标题
	//Reads each slot's title and detail line
	public static void readSlots()
	{
		for (int slot = 0; slot < GameState.slotCount; slot++)
		{
			DataInputStream in = readRecord(slot + 1);
			// Each slot shows as empty until its title reads in.
			GameState.slotHasData[slot] = false;
			GameState.slotTitles[slot] = "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u";
			try
			{
				if (in != null)
				{
					GameState.slotTitles[slot] = in.readUTF();
					GameState.slotDetails[slot] = in.readUTF();
					GameState.slotHasData[slot] = true;
				}
			}
			catch (Exception e)
			{
				ErrorLogger.log(e);
			}
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException
	{
		for (int i = 0; i < values.length; i++) out.writeInt(values[i]);
	}

	private static void readInts(DataInputStream in, int[] values) throws java.io.IOException
	{
		for (int i = 0; i < values.length; i++) values[i] = in.readInt();
	}
}
