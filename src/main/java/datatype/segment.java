/*
 * Holds a start and end int pair; no order between the two is enforced.
 */
package datatype;

/**
 * 简单的范围保存类
 */

public class segment {
	public int start;
	public int end;

	public segment() {
		
	}
	public segment(int s_,int e_) {
		start = s_;
		end = e_;
	}

}
