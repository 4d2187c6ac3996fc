package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache 
{
	/**
	 * 构造图片缓存
	 * Constructor of ImageCache
	 */
	public ImageCache()
	{
		
	}
	/**
     * 根据图片名和加载参数获得图片实例
     * Image get method
     * @param id 图片名
     * @param colors 图片加载参数
     * @return 图片实例
     */
	public final Image getImage(String id, int colors)
	{
		// Images are keyed by id only. A later call with other colors returns the image loaded
		// first.
		if (cache.containsKey(id))
			return (Image)cache.get(id);
		else
		{
			// The id is resolved from the resource root.
			Image img = GameUtil.loadImage("/" + id, colors);
			if (!cache.containsKey(id))
				cache.put(id, img);
			return img;
		}
	}
	
	public void clearCache()
	{
		// Every image is reloaded on its next request.
		cache.clear();
	}
    
	//缓存图片表
	//Image cache
	private Hashtable cache = new Hashtable();
}
