/*
 * Holds a start and end index for a span in a string, plus an optional type code, which stays 0
 * with the two-argument constructor. It also has a validity flag that starts false and is set only
 * by Valid().
 */
package util.ui;

public class SequenceInString{
		
		public boolean isValidSequence = false;
		public int TYPE;
		public int start,end;
		public SequenceInString(int _start,int _end){
			this.start = _start;
			this.end = _end;
		}
		
		public SequenceInString(int _start,int _end,int _type){
			this.start = _start;
			this.end = _end;
			this.TYPE = _type;
		}
		
		int getStart(){
			return start;
		}
		
		int getEnd(){
			return end;
		}
		
		public void Valid(){
			isValidSequence = true;
		}
		
		public boolean isValid(){
			return isValidSequence;
		}
	}
