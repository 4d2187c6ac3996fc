/*
 * Keeps a map's characters in a doubly linked list starting at head, with count tracking how many
 * were added. Adding appends at the tail and tells the owning map to refresh; lookups walk the
 * chain from head; clearing resets every character and unlinks it.
 */
package unnamed;

public final class SpriteList{
    public SpriteList(GameMap owner)
    {
    	this.owner = owner;
    }
    //拥有者
    //Owner
    public GameMap owner;
    //角色表
    //Sprite list
    public GameCharacter head;
    //列表中的元素数量
    //Element count 
    public int count;
    /**
     * 添加精灵到精灵列表尾
     * Append sprite to list tail
     */
    public final void add(GameCharacter s)
    {
    	if (head == null) {
    		head = s;
    		if (Fonts.debug)
    			System.out.println("add new role");
    	}
    	else
    	{
    		// A character with a non-negative id already in the list is skipped, while negative
    		// ids are not checked and can repeat; the first character becomes head without this
    		// check.
    		if (s.id >= 0 && findById(s.id) != null) {
    			//已经包含则不重复添加
    			if (Fonts.debug)
    				System.out.println(" already contain ");
    			return ;
    		}
    		if (Fonts.debug)
    			System.out.println(" not contain " + s.id);
    	    GameCharacter last = getTail();
    	    last.next = s;
    	    s.prev = last;
    	}
    	// Counted and refreshed only when the character was actually linked in.
    	count++;
    	owner.refresh();
    }
    //取得链表最后一个元素
    private GameCharacter getTail(){
    	GameCharacter current = head;
    	
    	if(head.next==null){
    		return head;
    	}
    	
    	while(current.next!=null){
    		current = current.next;
    	}
    	
    	return current;
    }
    /**
     * 用ID查找精灵
     * @param id 精灵ID
     */
    public final GameCharacter findById(int id)
    {
    	GameCharacter current = head;
    	while (current != null)
    	{
    		if (current.id == id) 
    		{
    			return current;
    		}
    		current = current.next;
    	}
    	if (Fonts.debug)
    		System.out.println("Sprite get null of id " + id);
    	return null;
    }
    //取第 index 个精灵
    //The sprite at a position in the list
    public final GameCharacter get(int index)
    {
    	GameCharacter current = head;
    	// Returns null when index is past the end; a negative index returns head.
    	for (int i = 0; current != null && i < index; i++) current = current.next;
    	return current;
    }
    //清除列表
    //Remove all
    public final void clear()
    {
    	// An empty list is left untouched; otherwise next is saved before each node's links are
    	// cut, so the walk can continue.
    	if(count == 0) return;
    	if (head == null) return;
    	GameCharacter current = head, next;
    	while (current != null) 
    	{
    		next = current.next;
    		current.reset();
    		current.prev = null;
    		current.next = null;
    		current = next;	
    	}
    	head.prev = null;
    	head.next = null;
    	head = null;
        count = 0;
    }
}
