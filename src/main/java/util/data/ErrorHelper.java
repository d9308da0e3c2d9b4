package util.data;

import config.cfg_Error;
import config.cfg_Operate.OperateCode.NoticeMsg;

/**
 * Turns an error text (a server message or an exception class name from cfg_Error) into its
 * NoticeMsg error type. A text that is no known error gives -1.
 */
public class ErrorHelper {

	/**
	 * from only tags the debug log line; it has no effect on the result.
	 */
	public static int GetErrorType(String from, String errorMsg) {
		int type = -1;
		// Checked first because errorMsg.equals below would throw on null.
		if (errorMsg == null) {
			return type;
		}
		Object[][] types = {
				{ cfg_Error.wrong_Tw_id, NoticeMsg.WRONG_TW_ID },
				{ cfg_Error.wrong_user_id, NoticeMsg.WRONG_USER_ID },
				{ cfg_Error.user_id_existed, NoticeMsg.USER_ID_EXISTED },
				{ cfg_Error.sign_in_error, NoticeMsg.SIGN_IN_ERROR },
				{ cfg_Error.wrong_Tw_info, NoticeMsg.WRONG_TW_INFO },
				{ cfg_Error.push_Tw_error, NoticeMsg.PUSH_TW_ERROR },
				{ cfg_Error.token_expire, NoticeMsg.TOKEN_EXPIRE },
				// NoticeMsg has no name for 9; it lies between TOKEN_EXPIRE and MSG_PRIVATE, the
				// same place msg_deleted has in cfg_Error.
				{ cfg_Error.msg_deleted, 9 },
				{ cfg_Error.msg_private, NoticeMsg.MSG_PRIVATE },
				{ cfg_Error.wrong_Cmt_info, NoticeMsg.WRONG_CMT_INFO },
				{ cfg_Error.connect_exception, NoticeMsg.CONNECT_EXCEPTION },
				{ cfg_Error.connect_time_out, NoticeMsg.CONNECT_TIME_OUT },
				{ cfg_Error.unknowing_host, NoticeMsg.UNKNOWN_HOST },
				{ cfg_Error.device_network_error, NoticeMsg.DEVICE_NETWORK_ERROR },
				{ cfg_Error.no_md5, NoticeMsg.NO_MD5 },
				{ cfg_Error.rt_himself_error, NoticeMsg.RETWEET_ONESELF_ERROR },
				{ cfg_Error.follow_himself_error, NoticeMsg.FOLLOW_ONESELF_ERROR },
				{ cfg_Error.unfollow_himself_error, NoticeMsg.UN_FOLLOW_ONESELF_ERROR },
				{ cfg_Error.wrong_username_format, NoticeMsg.WRONG_USERNAME_FORMAT },
				{ cfg_Error.wrong_name_format, NoticeMsg.WRONG_NAME_FORMAT },
				{ cfg_Error.invalid_fbtoken, NoticeMsg.WRONG_FACEOOK_TOKEN } };
		// Texts are compared exactly, case included. The first matching row wins, so a text listed
		// twice keeps its earlier type.
		for (Object[] item : types) {
			if (errorMsg.equals(item[0])) {
				// Unboxing: every second column must hold an int.
				type = (Integer) item[1];
				break;
			}
		}
		if (lg.isDebug()) {
			lg.i(from, "GetErrorType", errorMsg + " -> " + type);
		}
		return type;
	}
}
