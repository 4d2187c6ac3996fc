package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 脚本运行器：编译脚本文件，按帧执行命令
 * Runs event scripts. A script "/name.scr" holds one command a line:
 *   :label                      a label (":main" is where a finished, non-repeatable script starts again)
 *   opcode arg arg "text" ...   integers, $name for a global variable, and quoted strings
 * Opcodes 2, 3, 6, 12 and 14 are run here, every other one by ScriptHandler:
 *   2 "text"                 dialog box
 *   3 "question|a|b"         choice box, the answer goes into the variable TextIds.keys[2]
 *   6 "row|row|row"          list box, the chosen row goes into the same variable
 *   12 "line|line"           credits roll
 *   14 a b "label"           jump to label when a equals b
 */
public final class MessageScreen
{
	//脚本全局变量
	//Script globals, shared by every script
	public static Vector globals = new Vector();

	private static Vector queue = new Vector();
	private static CommandReader current;
	//运行过的不可重复脚本
	//Non-repeatable scripts that have run once
	static Hashtable done = new Hashtable();

	private MainGame game;
	private ScriptHandler handler;

	public MessageScreen(MainGame game)
	{
		this.game = game;
		queue.removeAllElements();
		current = null;
	}

	public final void setHandler(ScriptHandler handler)
	{
		this.handler = handler;
	}

	public static boolean isRunning()
	{
		return current != null || queue.size() > 0;
	}

	/**
	 * 编译脚本
	 * Compiles a script file into a command reader owned by the actor
	 */
	public static CommandReader createBlock(String script, GameCharacter owner, boolean repeatable)
	{
		CommandReader block = new CommandReader(owner);
		block.name = script;
		block.isPersistent = repeatable;
		block.isDone = !repeatable && done.containsKey(script);
		block.globals = globals;
		Vector ints = new Vector();
		Vector strings = new Vector();
		try
		{
			String[] lines = GameUtil.readLines("/" + script + ".scr");
			for (int line = 0; line < lines.length; line++)
			{
				String text = lines[line].trim();
				if (text.length() == 0 || text.startsWith("#")) continue;
				if (text.startsWith(":"))
				{
					block.labels.put(text.substring(1), new Label(text.substring(1), line, ints.size()));
					continue;
				}
				Vector args = new Vector();
				Vector texts = new Vector();
				int at = 0;
				while (at < text.length())
				{
					if (text.charAt(at) == ' ')
					{
						at++;
					}
					else if (text.charAt(at) == '"')
					{
						int end = text.indexOf('"', at + 1);
						texts.addElement(text.substring(at + 1, end));
						at = end + 1;
					}
					else
					{
						int end = text.indexOf(' ', at);
						if (end < 0) end = text.length();
						String word = text.substring(at, end);
						int value;
						if (word.startsWith("$"))
						{
							GameUtil.getVariable(word.substring(1));
							value = CommandReader.VAR_BASE + indexOf(word.substring(1));
						}
						else
						{
							value = Integer.parseInt(word);
						}
						args.addElement(new Integer(value));
						at = end;
					}
				}
				int[] a = new int[args.size()];
				for (int i = 0; i < a.length; i++) a[i] = ((Integer) args.elementAt(i)).intValue();
				String[] s = new String[texts.size()];
				texts.copyInto(s);
				ints.addElement(a);
				strings.addElement(s);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
		block.intArgs = new int[ints.size()][];
		ints.copyInto(block.intArgs);
		block.stringArgs = new String[strings.size()][];
		strings.copyInto(block.stringArgs);
		return block;
	}

	private static int indexOf(String name)
	{
		for (int i = 0; i < globals.size(); i++)
		{
			if (((Variable) globals.elementAt(i)).name.equals(name)) return i;
		}
		return -1;
	}

	//排队，运行过的不可重复脚本从 main 标签开始
	//Queues a block; a finished non-repeatable script starts again at its "main" label
	public static void start(CommandReader block)
	{
		if (block.isDone)
		{
			block.jumpToMain();
		}
		queue.addElement(block);
	}

	/**
	 * 每帧执行命令，直到打开一个叠加层或离开游戏世界
	 * Runs commands each frame until one opens an overlay or leaves the world
	 */
	public final void update()
	{
		while (GameState.dialogMode == 0 && game.currentState == game.battleScreen && !MainGame.inMiniGame)
		{
			if (current == null)
			{
				if (queue.size() == 0) return;
				current = (CommandReader) queue.elementAt(0);
				queue.removeElementAt(0);
				current.isRunning = true;
			}
			if (current.currentIndex >= current.intArgs.length)
			{
				if (!current.isPersistent) done.put(current.name, current);
				current.isRunning = false;
				current = null;
				GameState.spriteActive = 0;
				GameState.rectReady = false;
				continue;
			}
			int at = current.currentIndex;
			boolean wait = run(current);
			if (current.currentIndex == at) current.currentIndex++;
			if (wait) return;
		}
	}

	//执行一条命令；打开叠加层时返回 true
	//Runs one command; true when it opened an overlay to wait for
	private boolean run(CommandReader block)
	{
		int op = block.resolveInt(0);
		switch (op)
		{
		case 2:
			showDialog(block.getStringArg(0));
			return true;
		case 3:
		{
			String[] parts = GameUtil.split(block.getStringArg(0), "|");
			GameState.textLines = GameUtil.wrapText(GameState.font, parts[0], (GameState.screenWidth >> 2) * 3 - 30);
			GameState.choices = new String[parts.length - 1];
			System.arraycopy(parts, 1, GameState.choices, 0, GameState.choices.length);
			GameUtil.getVariable(TextIds.keys[2]).setValue(0);
			MainGame.charsShown = 0;
			GameState.choiceShowing = true;
			return true;
		}
		case 6:
			GameState.listItems = GameUtil.split(block.getStringArg(0), "|");
			GameState.listIndex = 0;
			GameUtil.getVariable(TextIds.keys[2]).setValue(0);
			GameState.listClip[0] = 40;
			GameState.listClip[1] = 90;
			GameState.listClip[2] = GameState.screenWidth - 80;
			GameState.listClip[3] = 28;
			GameState.uiSprite.animate(GameState.uiSprite.frames, 0, 32, GameState.offsetX, GameState.offsetY, 0, 0, 1, -1, 0, -1, GameState.uiSprite, 0);
			GameState.uiSprite.animate(GameState.uiSprite.frames, 1, 33, GameState.offsetX, GameState.offsetY, 0, 0, 1, -1, 0, -1, GameState.uiSprite, 0);
			GameState.listShowing = true;
			return true;
		case 12:
			GameState.textLines = GameUtil.split(block.getStringArg(0), "|");
			GameState.creditsX = 20;
			GameState.creditsY = GameState.screenHeight;
			GameState.creditsShowing = true;
			return true;
		case 14:
			if (block.resolveInt(1) == block.resolveInt(2))
			{
				Label label = (Label) block.labels.get(block.getStringArg(0));
				if (label != null) block.currentIndex = label.index;
			}
			return false;
		default:
			handler.runCommand(block);
			return false;
		}
	}

	//对话框：有气泡时写在气泡的文字框里
	//The dialog box; with a speech balloon up, the text goes into the balloon's text box
	private void showDialog(String text)
	{
		int width = GameState.screenWidth - 40;
		GameState.textX = 20;
		GameState.textY = GameState.screenHeight - 70;
		if (GameState.spriteActive == 1 && GameState.drawW > 0)
		{
			width = GameState.drawW;
			GameState.textX = GameState.drawX;
			GameState.textY = GameState.drawY;
		}
		GameState.textLines = GameUtil.wrapText(GameState.font, text, width);
		GameState.colorMarks = new int[] { 0 };
		GameState.markColors = new int[] { 0xFFFFFF };
		GameState.dialogAnim = 30;
		GameState.dialogX = GameState.offsetX;
		GameState.dialogY = GameState.screenHeight - 40;
		GameState.uiSprite.animate(GameState.uiSprite.frames, 0, GameState.dialogAnim, GameState.dialogX, GameState.dialogY, 0, 0, 1, -1, 0, 1, GameState.uiSprite, 0);
		GameState.dialogStage = 1;
		MainGame.charsShown = 0;
		GameState.dialogShowing = true;
	}
}
