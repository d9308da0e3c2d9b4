package util.ui;

/**
 * A start and end pair of cursor positions in text.
 */
public class AtPersonSequence {
	
	public int start;//游标位置
	public int end;
	
	public AtPersonSequence(int start, int end)
	{
		this.start = start;
		this.end = end;
	}
	
	/**
	 * 返回start锚点位置
	 *	
	 * @return start
	 */
	int getStart(){
		return this.start;
	}
	
	/**
	 * 返回end锚点位置
	 *	
	 * @return end
	 */
	int getEnd(){
		return this.end;
	}
	
}
