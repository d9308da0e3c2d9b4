/*
 * Keeps a static, lazily created map from file name to percent done. getProgress registers an
 * unknown name with 0, and setProgress only updates names already registered. A name must
 * therefore be polled before its progress can be set.
 */
package datatype;

import java.util.HashMap;

/**
 * 传输过程的进度条
 *
 */
public class TransferProgress {
	static HashMap<String,Integer> ProgressPool;
	/**
	 * 
	 * @param name		文件
	 * @return 			返回下载进度
	 */
	public static int getProgress(String name) {
		int ret = 0;

		if (getPool().containsKey(name))
			ret = getPool().get(name);
		else {
			getPool().put(name, 0);
		}
		return ret;
	}

	public static void setProgress(String name,int percent) {
		
		if (getPool().containsKey(name)) {
			getPool().put(name, percent);
		}
	}
	public static  void remove(String filePath){
		if(getPool().containsKey(filePath)){
			getPool().remove(filePath);
		}
	}

	/***
	 * 初始化对象
	 * @return 返回对象
	 */
	private static HashMap<String, Integer> getPool() {
		if (ProgressPool == null) {
			ProgressPool = new HashMap<String, Integer>();
			
		}
		return ProgressPool;
		
	}

}
