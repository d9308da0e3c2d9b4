/*
 * Integer type codes for special sequences in text: emotion, topic, @-mention and URL.
 */
package util.ui;

public class cfg_SquenceType {
	public static final int SQUENCE_TYPE_EMOTION = 0;	//表情
	public static final int SQUENCE_TYPE_TOPIC = 1;		//话题
	public static final int SQUENCE_TYPE_AT_PERSON = 2; //@人
	public static final int SQUENCE_TYPE_URL = 3;		//url
}
