/*
 * Lets the user pick a birth date on three BirthItem controls for year, month and day, bounded
 * below by year 1900 and above by today's date, and saves it on pause. Year and month changes move
 * the month and day ceilings through the callbacks and resetDay, and the day is checked again
 * against the new length of the month. The start value comes from a KEY_BIRTHDAY extra in dotted
 * year.month.day form, with year 1990, month 1 and day 1 when the extra is missing or unreadable.
 * onPause writes the checked values back through UserProfile.setBirth in the same dotted form.
 */
package com.jallemex.Muzzik.activity;

import android.os.Bundle;
import android.view.Window;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.BirthItem;
import com.umeng.analytics.MobclickAgent;

import config.cfg_key;

import java.util.Calendar;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class EditBirth extends BaseActivity {
	BirthItem year;
	BirthItem month;
	BirthItem day;
	
	int toyear;
	int tomonth;
	int today;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Tag = DataHelper.GetFileNameFromFilePath( "/" +  lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_edit_birth);
        
        Calendar c = Calendar.getInstance();
    	toyear = c.get(Calendar.YEAR);
    	// Calendar.MONTH is zero-based, so 1 is added to match the 1 to 12 range of the month
    	// control.
    	tomonth = c.get(Calendar.MONTH) + 1;
    	today = c.get(Calendar.DAY_OF_MONTH);
        
    	init();
    }

	public void init()
	{
        year = (BirthItem) findViewById(R.id.edit_birth_year);
        month = (BirthItem) findViewById(R.id.edit_birth_month);
        day = (BirthItem) findViewById(R.id.edit_birth_day);
        
        year.setCallBack(new BirthItem.BirthItemCallback() {
			
			@Override
			public void onValChange() {
				
				// A year change first fixes the month cap, then resets the day cap only when
				// month.CheckVal() returns false.
				if(year.getVal() == toyear)
				{
					month.setCeiling(tomonth);
				}
				else
				{
					month.setCeiling(12);
				}
				
				if(!month.CheckVal())
				{
					resetDay();
				}
				
			}
			
			@Override
			public void onSubBound() {
				
			}
			
			@Override
			public void onAddBound() {
				
			}
			
			@Override
			public void onTouch() {
				// A touch gives focus to the touched control and takes it from the other two; the
				// month and day callbacks do the same.
				year.Focus();
				month.NotFocus();
				day.NotFocus();
			}
		});
        
        month.setCallBack(new BirthItem.BirthItemCallback() {
			
			@Override
			public void onValChange() {
				resetDay();
			}
			
			@Override
			public void onSubBound() {
				
			}
			
			@Override
			public void onAddBound() {
				
			}
			
			@Override
			public void onTouch() {
				month.Focus();
				year.NotFocus();
				day.NotFocus();
			}
		});
        
        day.setCallBack(new BirthItem.BirthItemCallback() {
			
			@Override
			public void onValChange() {
				
			}
			
			@Override
			public void onSubBound() {
				
			}
			
			@Override
			public void onAddBound() {
				
			}
			
			@Override
			public void onTouch() {
				day.Focus();
				year.NotFocus();
				month.NotFocus();
			}
		});
        
        if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(),
					"today: " + toyear + " " + tomonth + " " + today);
		}
        
        // Floors and the year ceiling are set before any value, so the setVal calls below work
        // within the final range.
        year.setGround(1900);
        month.setGround(1);
        day.setGround(1);
        
        month.needLoop();
        day.needLoop();
        
        year.setCeiling(toyear);
        
        boolean getValSuccess = false;
        if(getIntent() != null && getIntent().getExtras() != null
        		&& getIntent().hasExtra(cfg_key.KEY_BIRTHDAY)){
        	try
        	{
        		String birth = getIntent().getExtras().getString(cfg_key.KEY_BIRTHDAY);
        		if(lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(),
							birth);
				}
        		
                // split takes a regex, so the dot is escaped; an input such as 1992.2.29 gives
                // three parts, and any other count keeps the defaults.
                String[] arr = birth.split("\\.");
                if(arr != null && 3 == arr.length)
                {
                	if(lg.isDebug())
    				{
    					lg.i(lg.fromHere(), lg._FUNC_(),
    							arr[0] + arr[1] + arr[2]);
    				}
                	
                	// Each ceiling is set before its value: year, then the month cap for that
                	// year, then the month, then resetDay, then the day. For 1992.2.29 the year is
                	// not the current one, so the month cap is 12, and February of a leap year
                	// gives a day cap of 29, so day 29 fits.
                	year.setVal(Integer.parseInt(arr[0]));
                    
                    if(year.getVal() == toyear)
        			{
        				month.setCeiling(tomonth);
        			}
        			else
        			{
        				month.setCeiling(12);
        			}
        			
                    month.setVal(Integer.parseInt(arr[1]));
                    
                    resetDay();
                    
                    day.setVal(Integer.parseInt(arr[2]));
                    
                    getValSuccess = true;
                }
                else
                {
                	if(lg.isDebug())
    				{
    					lg.i(lg.fromHere(), lg._FUNC_(),
    							arr.toString() + " length = " + arr.length);
    				}
                }
                
        	}
        	catch (Exception e) 
        	{
                if(lg.isDebug()) 
                {
                	e.printStackTrace();
                }
        	}
        	
        }
        
	
        // A missing extra, a wrong part count or a NumberFormatException leaves getValSuccess
        // false, and these defaults overwrite any parts already set.
        if(!getValSuccess)
        {
        	year.setVal(1990);
        
        
        	month.setCeiling(12);
        	month.setVal(1);
        
        	day.setCeiling(31);
        	day.setVal(1);
        }
        
	}
	
	public void resetDay()
	{
		// In the current year the day cap is today's day of month; in other years it is the length
		// of the month.
		if(year.getVal() == toyear)
		{
			day.setCeiling(today);
		}
		else
		{
			int month_ = month.getVal();
			
    		if(1 == month_ || 3 == month_ || 5 == month_ || 7 == month_
    				|| 8 == month_ || 10 == month_ || 12 == month_)
    		{
    			day.setCeiling(31);
    		}
    		else if(4 == month_ || 6 == month_ || 9 == month_|| 11 == month_)
    		{
    			day.setCeiling(30);
    		}
    		else
    		{
    			// Gregorian leap year
    			int year_ = year.getVal();
    			// For example 2000 gives 29 because it divides by 400, while 1900 gives 28 because
    			// it divides by 100 but not by 400.
    			if(year_ % 4 == 0 && (year_ % 100 != 0 || year_ % 400 == 0))
    			{
    				day.setCeiling(29);
    			}
    			else
    			{
    				day.setCeiling(28);
    			}
    			
    		}
		}
		
		// Rechecks the day against the new cap after every change of year or month.
		day.CheckVal();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Replays the order used in init (year, month cap, month, then day cap and day), so the
		// saved value lies within the current caps.
		year.CheckVal();
		
		if(year.getVal() == toyear)
		{
			month.setCeiling(tomonth);
		}
		else
		{
			month.setCeiling(12);
		}
		month.CheckVal();
		
		resetDay();
		day.CheckVal();
		
		// Saved on every pause, in the same dotted form that init parses, for example 1992.2.29.
		UserProfile.setBirth(year.getVal() 
				+ "." + month.getVal()
					+ "." + day.getVal());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
