/*
 * Loads the enemy type table from /EnemyPrate.bin: an int count, that many bytes into data, an int
 * count of types, then each type's record. Only the nine stat ints of each record are kept; any
 * exception is printed and loading stops where it failed.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 敌人种类数据加载
 */
public final class EnemyData{
	// 数据表
    private static int[] data;
    public static EnemyType[] enemyTypes;
    /**
	 * 加载敌人种类数据文件
	 */
    public static void load(){
        try{
            //数据输入流对象
            DataInputStream dos = GameUtil.openStream("/EnemyPrate.bin");
            //转换字节到整形
            data = new int[dos.readInt()];
            for (int i = 0; i < data.length; i++) {
              // readByte is signed, so each entry ranges from -128 to 127.
              data[i] = dos.readByte();
            }
            enemyTypes = new EnemyType[dos.readInt()];
            for (int i = 0; i < enemyTypes.length; i++) {
            	EnemyType t = new EnemyType();
            	// The id and the UTF name are read only to move past them in the stream.
            	dos.readInt();
            	dos.readUTF();
            	t.stat1 = dos.readInt();
            	t.stat2 = dos.readInt();
            	t.stat3 = dos.readInt();
           		t.stat4 = dos.readInt();
           		t.stat5 = dos.readInt();
           		t.stat6 = dos.readInt();
           		t.stat7 = dos.readInt();
           		t.stat8 = dos.readInt();
           		t.stat9 = dos.readInt();
           		enemyTypes[i] = t;
            }
            dos.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
