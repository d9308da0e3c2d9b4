/*
 * Forwards a view click to a ClickCallback, calling its no-argument onClick first and then onClick
 * with the view; a null callback makes clicks do nothing.
 */
package util.ClickListener;

import android.view.View;

public class WrapperClickListener implements View.OnClickListener
{
	ClickCallback callback;
	public WrapperClickListener(ClickCallback callback_)
	{
		callback = callback_;
	}
	@Override
	public void onClick(View v) 
	{
		if(callback!=null)
		{
			callback.onClick();
		}
		if(callback!=null)
		{
			callback.onClick(v);
		}
	}
}
