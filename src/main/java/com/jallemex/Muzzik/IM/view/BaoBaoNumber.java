package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.view.NumberLinearLayout;
import com.jallemex.Muzzik.view.OnScrollFinishListener;

import java.util.ArrayList;

import util.data.lg;

/**
 * Shows an integer as a row of digit views, placing a "," view before every group of three digits
 * counted from the right.
 */
public class BaoBaoNumber extends LinearLayout
{
	ArrayList<NumberLinearLayout> childs = new ArrayList<NumberLinearLayout>();

	public BaoBaoNumber(Context context)
	{
		this(context, null);
	}

	public BaoBaoNumber(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	int currentNumber;
	int lastNumber;

	/**
	 * Negative numbers make no digit views, since the loop runs only while number > 0.
	 */
	public void init(int number)
	{
		// the digit loop below consumes number
		final int originalNumber = number;
		if (this.childs == null)
			this.childs = new ArrayList<NumberLinearLayout>();
		for (NumberLinearLayout child : this.childs)
		{
			child.release();
		}
		this.childs.clear();
		this.removeAllViews();

		if (number == 0)
		{
			final NumberLinearLayout num = new NumberLinearLayout(this
					.getContext());
			num.init(0);
			this.childs.add(num);
			this.addView(num);
		}
		else
		{
			int cnt = 0;
			while (number > 0)
			{
				final NumberLinearLayout num = new NumberLinearLayout(
						this.getContext());
				num.init(number % 10);
				num.addListener(new OnScrollFinishListener()
				{

					@Override
					public void onFinish()
					{
						BaoBaoNumber.this.UpdateFinish();
					}

				});
				// Each new digit goes to index 0, so the most significant digit ends up first.
				// Example: 1234 gives the list "1", ",", "2", "3", "4".
				this.childs.add(0, num);
				this.addView(num, 0);
				number = number / 10;
				cnt++;

				// a comma separator after every three digits
				if (cnt == 3 && number > 0)
				{
					cnt = 0;
					NumberLinearLayout simbol = new NumberLinearLayout(
							this.getContext());
					simbol.init(",");
					// This listener is registered on the digit view num, not on the separator
					// view.
					num.addListener(new OnScrollFinishListener()
					{

						@Override
						public void onFinish()
						{
							BaoBaoNumber.this.UpdateFinish();
						}

					});
					this.childs.add(0, simbol);
					this.addView(simbol, 0);
				}
			}
		}

		this.currentNumber = originalNumber;
	}

	int LastUpdatePosition = 0;

	/**
	 * Each call finds the first digit position after LastUpdatePosition and updates that digit's
	 * view. cnt counts digits from the right, starting at 1; the view index counts from the right
	 * too, past the cnt - 1 digits and the (cnt - 1) / 3 separators to its right. A failed lookup,
	 * such as a digit the views don't have, is logged and skipped.
	 */
	public void UpdateFinish()
	{
		NumberLinearLayout simbol = null;

		int cnt = 0;
		int num = this.currentNumber;
		int res = 0;
		while (true)
		{
			res = num % 10;
			num = num / 10;
			cnt++;

			if (cnt > LastUpdatePosition)
			{
				try
				{
					simbol = this.childs.get(this.childs.size() - cnt - (cnt - 1) / 3);
					simbol.setNext("" + res);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
				LastUpdatePosition = cnt;
				break;
			}

		}

		if (simbol != null)
			simbol.show();
	}

	public void updateNumber(int number)
	{
		this.lastNumber = this.currentNumber;
		this.currentNumber = number;

		// Resetting to 0 makes the next UpdateFinish start again from the first digit.
		LastUpdatePosition = 0;

		this.UpdateFinish();
	}
}
