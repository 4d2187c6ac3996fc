package unnamed;

//有值的对象
//Something holding an int value
public interface Valued
{
	int getValue();

	/**
	 * Setter paired with getValue; the interface itself enforces no range.
	 */
	void setValue(int v);
}
