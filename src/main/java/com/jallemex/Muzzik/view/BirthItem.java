/*
 * Numeric stepper with plus and minus tap areas around an editable number, kept inside an
 * inclusive range from ground to ceiling. The step buttons read the current text, add or subtract
 * one and pass the result to setVal, which wraps around when needLoop is set and otherwise ignores
 * values outside the range. CheckVal clamps typed text to the range instead. ground and ceiling
 * both start at 0, so setGround and setCeiling must be called before stepping, or only 0 is
 * accepted.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class BirthItem extends LinearLayout
{
    ImageView addBound;
    ImageView subBound;
    EditText  editText;
    RelativeLayout area;
    /**
     * Inclusive lower and upper bounds used by setVal and CheckVal.
     */
    int ground;
    int ceiling;
    boolean needLoop = false;//标记上下限闭合 调用函数不用再写逻辑

    /**
     * Only onTouch is ever called by this class, and only when a callback has been set.
     */
    BirthItemCallback callback;

    public BirthItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.birth_item, this);
        init();
    }

    public BirthItem(Context context)
    {
        this(context, null);
    }

    public void init()
    {
        addBound = (ImageView)findViewById(R.id.birth_add_bound);
        subBound = (ImageView)findViewById(R.id.birth_sub_bound);
        editText = (EditText)findViewById(R.id.birth_item_val);
        area = (RelativeLayout)findViewById(R.id.birth_item_edit_area);

        ((RelativeLayout)findViewById(R.id.birth_add_bound_area)).setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // The icon animation plays before the step, so it plays even when the step is rejected
            // as out of range.
            AnimationHelper.addAvatarAnimation(addBound, null, null);
              addBound();
          }
        });

        ((RelativeLayout)findViewById(R.id.birth_sub_bound_area)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnimationHelper.addAvatarAnimation(subBound, null, null);
                subBound();
            }
        });

        editText.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(callback != null)
                    callback.onTouch();
                // Returning false leaves the event unconsumed, so the EditText still takes focus
                // and places its cursor after the callback fires.
                return false;
            }
        });

        area.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(callback != null)
                    callback.onTouch();
                return false;
            }
        });

        // Starts empty, which getVal and the step methods read as 0.
        UIHelper.InitTextView(getContext(),editText,1, 25, Color.rgb(119,119,119),"");
    }

    public void setCeiling(int _ceiling)
    {
        ceiling = _ceiling;
    }

    public void setGround(int _ground)
    {
        ground = _ground;
    }

    public void needLoop()
    {
        needLoop = true;
    }

    public void addBound()
    {
        // Empty text counts as 0, so the first plus tap tries 1; text that doesn't parse throws,
        // is caught, and leaves the value as it is.
        int val = 0;
        try
        {
            if(!DataHelper.IsEmpty(editText.getText().toString()))
            {
                val = Integer.parseInt(editText.getText().toString());
            }
            setVal(val + 1);
        }
        catch (Exception e)
        {
            if(lg.isDebug())e.printStackTrace();
        }
    }

    public void subBound()
    {
        int val = 0;
        try
        {
            if(!DataHelper.IsEmpty(editText.getText().toString()))
            {
                val = Integer.parseInt(editText.getText().toString());
            }
            setVal(val - 1);
        }
        catch (Exception e)
        {
            if(lg.isDebug())e.printStackTrace();
        }
    }

    public void setVal(int val)
    {
        try
        {

            // Example with ground 1 and ceiling 12: 13 becomes 1, 0 becomes 12, and 5 stays 5; any
            // value past a bound jumps to the opposite bound, however far past it is.
            if(needLoop)
            {
                if(val > ceiling)
                    editText.setText(""+ground);
                else if(val < ground)
                    editText.setText(""+ceiling);
                else if(ground <= val && val <= ceiling)
                {
                    editText.setText(""+val);
                }
            }
            else
            {
                // Out-of-range values are dropped silently and the text keeps its old value.
                if(ground <= val && val <= ceiling)
                {
                    editText.setText(""+val);
                }
            }
        }
        catch (Exception e)
        {
            if(lg.isDebug())e.printStackTrace();
        }
    }

    public int getVal()
    {
        // Returns 0 for empty or unparsable text, so 0 can't be told apart from no input.
        int val = 0;
        try
        {

            if(!DataHelper.IsEmpty(editText.getText().toString()))
            {
                val = Integer.parseInt(editText.getText().toString());
            }
        }
        catch (Exception e)
        {
            if(lg.isDebug())e.printStackTrace();
        }
        return  val;
    }

    /**
     * Clamps to the nearer bound whether or not needLoop is set, for example "45" with ceiling 31
     * becomes "31" and returns true; empty or unparsable text is left alone and returns false.
     */
    public boolean CheckVal()
    {
        if(lg.isDebug())lg.i(lg.fromHere(),lg._FUNC_(),"ground:"+ground + " ceiling:"+ceiling);
        boolean hasChange = false;
        try
        {

            if(!DataHelper.IsEmpty(editText.getText().toString()))
            {
                int val = Integer.parseInt(editText.getText().toString());

                if(ground <= val && val <= ceiling)
                {

                }
                else if(val > ceiling)
                {
                    editText.setText(""+ceiling);
                    hasChange = true;
                }
                else if(val < ground)
                {
                    editText.setText(""+ground);
                    hasChange = true;
                }
            }
        }
        catch (Exception e)
        {
            if(lg.isDebug())e.printStackTrace();
        }
        return hasChange;
    }

    public void Focus()
    {
        // Pairs with NotFocus, which restores the plain background; neither one calls the
        // callback.
        area.setBackgroundResource(R.drawable.bg_edit_birth_focus);
        editText.requestFocus();
        try
        {
            // Puts the cursor after the last digit so typing appends to the number.
            editText.setSelection(editText.getText().toString().length());
        }
        catch (Exception e)
        {
            if(lg.isDebug())e.printStackTrace();
        }
    }

    public void NotFocus()
    {
        area.setBackgroundResource(R.drawable.bg_edit_birth);
    }

    public void setCallBack(BirthItemCallback cb)
    {
        callback = cb;
    }

    public interface BirthItemCallback
    {
        void onSubBound();

        void onAddBound();

        void onValChange();

        void onTouch();
    }

}
