/*
 * Holds one character's script state: a command table of integer and string arguments indexed by
 * currentIndex, a label table for jumps, and global and local variables. Integer arguments at or
 * above VAR_BASE are read through the variable lists instead of as literals. pushScope and
 * popScope swap in a fresh local list and then restore the caller's, so calls to them must be
 * paired.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class CommandReader
{	
	public int lineNumber;

	public int currentIndex;
	
	public boolean isRunning;
	
	//命令阅读器拥有者，角色
	public GameCharacter owner;
	
	public CommandReader(GameCharacter owner)
	{
		this.owner = owner;
	}
	
	public final void jumpToMain()
	{
		final String mainLabel = "main";
		// With no label named main, execution starts from command 0.
		Label label = (Label)labels.get(mainLabel);
		if (label == null) 
			{
			currentIndex = 0; 
			}
		 else 
			{
			currentIndex = label.index; 
			}
	}
	
	/**
	 * Lists only the current command's arguments, integers first and then each string in quotes,
	 * each followed by a space.
	 */
	public final String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("参数：");
		for (int i = 0; i < intArgs[currentIndex].length; i++) {
			s.append(intArgs[currentIndex][i]);
			s.append(" ");
		}
		for (int i = 0; i < stringArgs[currentIndex].length; i++) {
			s.append("\"");
			s.append(stringArgs[currentIndex][i]);
			s.append("\"");
			s.append(" ");
		}
		return s.toString();
	}
	
	public final int resolveInt(int at)
	{
		int arg = intArgs[currentIndex][at];	
		// Example: with 3 globals, an argument of VAR_BASE + 1 reads globals[1], while VAR_BASE +
		// 4 reads locals[1], because any index past the globals spills into the current locals.
		if (arg >= VAR_BASE)
		{
			arg -= VAR_BASE;
			if (arg < globals.size())
				return ((Variable)globals.elementAt(arg)).getValue();
			else
				return ((Variable)locals.elementAt(arg - globals.size())).getValue();
		}
		return arg;
	}
	
	//只检查当前命令的第一个整数参数是否非零
	public final boolean hasFlag(int at)
	{
		int f = intArgs[currentIndex][0];
		if (f != 0) return true;
		return false;
	}
	
	//获得在 at 位置上的字符参数
	//Get the string arg on given position
	public final String getStringArg(int at) { return stringArgs[currentIndex][at]; }
	
	/**
	 * 在当前局部变量列表中寻找与名字匹配的变量
	 * Find a local variable which has the same name, or this method returns null
	 */
	public final Variable findVariable(String name)
	{
		for (int i = 0; i < locals.size(); i++)
		{
			Variable current = (Variable)locals.elementAt(i);
			if (current.name.equals(name)) return current;
		}
		return null;
	}
	
	public final void pushScope()
	{
		scopeStack.addElement(locals);
		locals = new Vector();
	}
	
	public final void popScope()
	{
		// The scope's variables are dropped before the saved list comes back; popping an empty
		// stack throws EmptyStackException.
		locals.removeAllElements();
		locals = (Vector)scopeStack.pop();
	}
	
	//全局变量列表
	//Global variables
	public Vector globals = new Vector();
	
	//变量访问基准数：参数不小于这个数时表示变量引用，
	//先按序号取全局变量，超出部分取局部变量
	static int VAR_BASE = 1024 * 1024; 
	
	//局部变量列表
	//Local variables
	public Vector locals = new Vector();
	private Stack scopeStack = new Stack();
	
	//标签表
	//Label list
	public Hashtable labels = new Hashtable();
	
	//命令字表 命令号都在这个Table里
	//Command code buffer
	public int intArgs[][];
	
	//字符串参数表
	//String argument buffer
	public String stringArgs[][];
	
	public boolean isDone;
	public String name;
	public long lastTime;
	public boolean isPersistent;
	public boolean isVisible;
	public boolean isEnabled;
	public short[] shorts;
}
