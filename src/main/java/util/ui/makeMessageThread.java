/*
 * Builds the styled text of one timeline message on a background thread. It looks up the raw text
 * by msgid in TwDetailPool, finds its special sequences and turns them into a SpannableString
 * using offset. It then caches the result in MessagePool and sends the handler the msgid.
 */
package util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;

import config.cfg_key;
import config.cfg_Operate.OperateType;

import java.util.ArrayList;

import model.TwDetailPool;

import util.DataHelper;

public class makeMessageThread extends Thread{

	Handler message_queue;
	Context mContext;
	String msgid;
	int offset;
	public makeMessageThread(Context context,Handler msgQ,String msgid_,int offset_){
		this.mContext = context;
		this.message_queue = msgQ;
		this.msgid = msgid_;
		this.offset = offset_;
	}
	
	
	@Override
	public void run(){
		// Without a handler nothing is done, not even the pool lookup.
		if(message_queue!=null){
			String msg = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MSG);
			ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
			SpannableString spannableString = UIHelper.makeTimelineSpannableMessage(mContext,msg,offset,seqArr);
			// The message is stored in the pool before REQUEST_RENDER_MESSAGE_FINISH is sent, so a receiver handling it
			// can look up msgid in MessagePool.
			MessagePool.addMessage(msgid, spannableString);
			Message mm = new Message();
			mm.what = OperateType.REQUEST_RENDER_MESSAGE_FINISH;
			mm.obj = msgid;
			message_queue.sendMessage(mm);
		}
	}
	
	
	
}
