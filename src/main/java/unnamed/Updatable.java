package unnamed;

//每帧在地图上更新的对象
//Something moved on the map each frame
public interface Updatable
{
	/**
	 * Called once per frame with the map the object moves on.
	 */
	boolean move(GameMap map);
}
