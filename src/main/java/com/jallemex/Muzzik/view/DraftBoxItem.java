/*
 * Builds one draft-box row from draftbox_item, with a delete button. A click builds message 8276
 * carrying the row's current position in arg1 and passes it to the owner's handler through a
 * delete animation. setMessageQueue and setPosition must be called when the row is bound. Without
 * a queue the click does nothing, and the position stays -1 until it is set.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.R;

import util.Animination.AnimationHelper;

/**
 * contain the basic UI element for draftbox_item.xml
 */
public class DraftBoxItem extends FrameLayout{
	Handler father_message_queue;
	public DraftBoxItem(Context context) {
		this(context, null);
	}
	
	public DraftBoxItem(Context context, AttributeSet attributeSet)
	{
		super(context , attributeSet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.draftbox_item, this);
		IconButton Delete = (IconButton) findViewById(R.id.btn_draft_delte);
		Delete.setIcon(R.drawable.icon_draft_delete);
		Delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(father_message_queue != null)
				{
					// ask the owner to delete the draft at this position
					Message msg = new Message();
					msg.what = 8276;
					// position is read at click time, so calling setPosition again on a reused row
					// changes which draft gets deleted.
					msg.arg1 = position;
					AnimationHelper.addDeleteAnimation(v, father_message_queue, msg);
				}
			}
		});
	}
	
	public void setMessageQueue(Handler message_queue)
	{
		this.father_message_queue = message_queue;
	}
	
	/**
	 * Defaults to -1 until setPosition is called, so an unbound row would send arg1 = -1.
	 */
	int position = -1;
	public void setPosition(int position_)
	{
		this.position = position_;
	}
}
