/*
 * Shows a dialog along the bottom of the screen with wheels for one of the next seven days, an
 * hour and a minute. The choice goes to a SelectDateInterface as a yyyy-MM-dd HH:mm string. init
 * builds full lists (24 hours, 60 minutes) and today's lists (hours from now, minutes from two
 * ahead). Scroll listeners then swap the shared hourList and minuteList fields between them.
 * setSelect and the confirm handler both index into whichever lists are current. The calendar
 * field is not changed after init; setSelect and confirm each work on a clone of it.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.daldanex.R;
import com.daldanex.adapter.DateListWheelAdapter;
import com.daldanex.bean.DateObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 *
 * 时间选择器
 **/

public class DateTimePickerDialog extends Dialog implements
		 View.OnClickListener {

	private WheelView w_date_day;
	private WheelView w_date_hour;
	private WheelView w_date_minute;

	/**
	 * Seven day entries starting today; the day wheel index points into this list.
	 */
	private ArrayList<DateObject> dateList=new ArrayList<DateObject>();
	/**
	 * The lists the hour and minute wheels show now, reassigned by init and the scroll listeners.
	 */
	private ArrayList<DateObject> hourList=new ArrayList<DateObject>();
	private ArrayList<DateObject> minuteList=new ArrayList<DateObject>();

	/**
	 * allHourList holds hours 0..23; todayHourList holds the current hour to 23.
	 */
	private ArrayList<DateObject> allHourList=new ArrayList<DateObject>();
	private ArrayList<DateObject> todayHourList=new ArrayList<DateObject>();

	/**
	 * allMinuteList holds minutes 0..59; nowHourMinuteList holds minutes from two ahead of now, or
	 * all 60.
	 */
	private ArrayList<DateObject> allMinuteList=new ArrayList<DateObject>();
	private ArrayList<DateObject> nowHourMinuteList=new ArrayList<DateObject>();

	private DateListWheelAdapter dateAdapter;
	private DateListWheelAdapter hourAdapter;
	private DateListWheelAdapter minuteAdapter;

	private SelectDateInterface selectDateInterface;

	private boolean showNowBtn = true;
	
	/**
	 * Set to construction time and replaced once at the end of init; afterwards it is only cloned.
	 */
	GregorianCalendar calendar = new GregorianCalendar();
	
	private Context mContext;

	public DateTimePickerDialog(Context context, String data) {
		super(context, R.style.custom_dialog);

		mContext = context;
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_date_wheel);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point size = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int height = size.y;
		lp.width = (int) width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_now).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends a fixed literal without a null check, so setSelectValue has to be called
				// before this button can be pressed.
				selectDateInterface.onClick("0000-00-00 00:00:00");
				dismiss();
			}
		});;
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Must follow setContentView, because init looks up the wheels by id.
		init();
	}
	
	/**
	 * GONE also frees the button's space in the layout.
	 */
	public void setShowNowBtn(boolean showNowBtn) {
	    if (showNowBtn) {
	        findViewById(R.id.btn_now).setVisibility(View.VISIBLE);
	    } else {
	        findViewById(R.id.btn_now).setVisibility(View.GONE);
	    }
	}

	/**
	 * Called once from the constructor. Its lists are declared non-empty-free and only appended to
	 * here, never cleared.
	 */
	public void init() {
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;// Calendar中月份为0~11
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs 1..7 starting with Sunday, and week+i below is passed on without
		// wrapping.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
			
	    // 今天起的7天
	    for( int i = 0 ; i < 7 ; i++ ){
	    	// day+i is passed as is, so on the 30th the constructor receives 30..36.
	    	DateObject dateObject = new DateObject(year, month, day+i, week+i);
	    	dateList.add(dateObject);
	    }

		// 24 hour entries, used for any day after today.
		for (int i = 0; i < 24; i++) {
			DateObject dateObject=new DateObject(i, 0, true);
			allHourList.add(dateObject);
		}

		for (int i = 0; i < 60; i++) {
			DateObject dateObject=new DateObject(0, i, false);
			allMinuteList.add(dateObject);
		}

		int nowm = calendar.get(Calendar.MINUTE);
        // Minutes begin two ahead of now. At 10:57 only 59 is offered. From :58 on this list is
        // filled with the full 60 minutes instead.
        for( int i = nowm+2 ; i < 60 ; i++ ){// 从两分钟后开始
        	DateObject dateObject=new DateObject(0, i, false);
			nowHourMinuteList.add(dateObject);
        }

        if(nowHourMinuteList.size()==0){
            // Copying the 60 entries means the listeners, which switch to nowHourMinuteList for
            // today's first hour, never show an empty wheel.
            nowHourMinuteList.addAll(allMinuteList);
            minuteList = allMinuteList;
        }else{
            minuteList = nowHourMinuteList;
        }

		// For example, at 10:57 todayHourList holds 10..23, 14 entries.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		for (int i = hour; i < 24; i++) {
			DateObject dateObject = new DateObject(i, 0, true);
			todayHourList.add(dateObject);
		}

		if(todayHourList.size()==0){
			hourList = allHourList;
		}else{
			hourList = todayHourList;
		}

        
		dateAdapter = new DateListWheelAdapter(mContext, dateList);
		hourAdapter = new DateListWheelAdapter(mContext, hourList);
		minuteAdapter = new DateListWheelAdapter(mContext, minuteList);

		w_date_day = (WheelView) findViewById(R.id.w_date_day);
		w_date_hour = (WheelView) findViewById(R.id.w_date_hour);
		w_date_minute = (WheelView) findViewById(R.id.w_date_minute);

		w_date_day.setViewAdapter(dateAdapter);
		w_date_hour.setViewAdapter(hourAdapter);
		w_date_minute.setViewAdapter(minuteAdapter);

		w_date_day.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int index = wheel.getCurrentItem();
				if (index == 0) {// 判断分钟是否需要加15分钟
					hourList = todayHourList;
					// The hour wheel is moved to its first item before it is read back, so today's
					// first hour pairs with nowHourMinuteList.
					w_date_hour.setCurrentItem(0);
					int hourindex = w_date_hour.getCurrentItem();
					if (hourindex == 0) {
						minuteList = nowHourMinuteList;
					} else {
						minuteList = allMinuteList;
					}
				} else {
					hourList = allHourList;
					minuteList = allMinuteList;
				}

				// New adapters are needed because the list objects change, and the reset to item 0
				// keeps the indexes in range.
				hourAdapter = new DateListWheelAdapter(mContext,hourList);
				w_date_hour.setViewAdapter(hourAdapter);
				w_date_hour.setCurrentItem(0);

				minuteAdapter = new DateListWheelAdapter(mContext, minuteList);
				w_date_minute.setViewAdapter(minuteAdapter);
				w_date_minute.setCurrentItem(0);
			}
		});

		w_date_hour.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int index = wheel.getCurrentItem();
				int dayindex = w_date_day.getCurrentItem();
				// Only today's first hour skips the minutes already past.
				if (index == 0 && dayindex == 0) {// 判断分钟是否需要加15分钟
					minuteList = nowHourMinuteList;
				} else {
					minuteList = allMinuteList;
				}

				minuteAdapter = new DateListWheelAdapter(mContext, minuteList);
				w_date_minute.setViewAdapter(minuteAdapter);
				w_date_minute.setCurrentItem(0);
			}
		});

		// This fresh instance is the base that setSelect and confirm clone.
		calendar = new GregorianCalendar();
	}
	
	/**
	 * Moves the wheels to a yyyy-MM-dd HH:mm string. An empty string does nothing. If parsing
	 * fails, the wheels follow the construction time. The date is parsed into a copy, so the
	 * field keeps the year and month that the day list was built from.
	 */
	public void setSelect(String date) {
		if(!TextUtils.isEmpty(date)){
			Calendar calendar = (Calendar) this.calendar.clone();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				calendar.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A day with no match in dateList leaves the day wheel where it is.
			int dayval = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = 0;i < dateList.size(); i++) {
				if(dayval==dateList.get(i).getDay()){
					w_date_day.setCurrentItem(i);
					break;
				}
			}
			// The lookups search whichever lists are assigned now, because setSelect does not swap
			// them. If hourList starts at 14, asking for 09:00 finds no match and the wheel goes
			// to item 0, which is 14.
			int hourval = calendar.get(Calendar.HOUR_OF_DAY);
			boolean bHourInList=false;
			for (int i = 0;i < hourList.size(); i++) {
				if(hourval==hourList.get(i).getHour()){
					w_date_hour.setCurrentItem(i);
					bHourInList=true;
				}
			}

			if(!bHourInList){
				w_date_hour.setCurrentItem(0);
			}

			// Likewise, if minuteList starts at 22, a requested minute of 5 falls back to item 0,
			// which is 22.
			int mval = calendar.get(Calendar.MINUTE);
			boolean bMinuteInList=false;
			for (int i = 0;i < minuteList.size(); i++) {
				if(mval==minuteList.get(i).getMinute()){
					w_date_minute.setCurrentItem(i);
					bMinuteInList=true;
				}
			}

			if(!bMinuteInList){
				w_date_minute.setCurrentItem(0);
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_confirm) {
			if (selectDateInterface != null) {
				int dayindex = w_date_day.getCurrentItem();
				// Only day, hour and minute are overwritten, on a copy. Year, month and seconds come
				// from the calendar, which stays the construction time that the day list was built
				// from, whatever an earlier confirm rolled into.
				Calendar calendar = (Calendar) this.calendar.clone();
				// GregorianCalendar is lenient by default, so a day past the end of the month
				// rolls into the next month.
				calendar.set(Calendar.DAY_OF_MONTH, dateList.get(dayindex).getDay());
				// hourList and minuteList are the lists the listeners last assigned, so the wheel
				// indexes line up with them.
				int hourindex = w_date_hour.getCurrentItem();
				calendar.set(Calendar.HOUR_OF_DAY, hourList.get(hourindex).getHour());
				int minuteindex = w_date_minute.getCurrentItem();
				calendar.set(Calendar.MINUTE, minuteList.get(minuteindex).getMinute());

				// The seconds of the cloned calendar are dropped by this pattern.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String date = sdf.format(calendar.getTime());

				selectDateInterface.onClick(date);

			}
			// The dialog is dismissed even if no listener was registered.
			dismiss();
		}
	}

	/**
	 * The callback is used by both the confirm and the now buttons.
	 */
	public void setSelectValue(SelectDateInterface selectDateInterface) {
		this.selectDateInterface = selectDateInterface;
	}

	public interface SelectDateInterface {
		public void onClick(String date);
	}
}
