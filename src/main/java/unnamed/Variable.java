/*
 * Wraps a named integer whose name can route reads and writes to game state. A name matching an
 * entry of VariableNames.names makes getValue return a GameState field or zero, chosen by that
 * entry's position. setValue also copies into GameState.actionTarget for the entry at index 1.
 */
package unnamed;

//变量
//Variables
public final class Variable implements Valued
{
	public Variable(String name, int value)
	{
		this.name = name;
		this.value = value;
	}
	public final int getValue() 
	{ 
		for (int i = 0; i < VariableNames.names.length; i++)
		{
			if (name.equals(VariableNames.names[i]))
			{
				switch (i) // special functions
				{
				case 0:
					break;
				case 1:
					return GameState.actionTarget;
				case 3:
					return 0;	
				case 4:
					return GameState.actionCount;
				case 5:
					return GameState.actionLevel;
				default:
					break;
				}
			}
		}
		// Names with no special case, including the one at index 0, return the stored value.
		return value; 
	}
	public final void setValue(int v) 
	{
		value = v;
		for (int i = 0; i < VariableNames.names.length; i++)
		{
			if (name.equals(VariableNames.names[i]))
			{
				switch (i) // special variables
				{
				case 1:
					GameState.actionTarget = value;
					break;
				default:
					break;
				}
			}
		}
	}
	public final String toString()
	{
		return name + " " + value;
	}
	//变量名
	//Variable name
	public String name;
	//变量值
	//Value
	private int value;
}
