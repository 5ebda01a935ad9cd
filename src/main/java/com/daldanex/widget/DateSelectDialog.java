/*
 * Shows a dialog along the bottom of the screen with three wheels: a day (today, tomorrow or the
 * day after), an hour and a quarter hour. The choice goes to a SelectDateInterface as a yyyy-MM-dd
 * HH:mm string. The constructor sets up the window and buttons, then init fills the wheels from
 * the current time and adds scroll listeners. The listeners swap the shared hourList and
 * minuteList fields between today's lists and the full lists, and the confirm handler reads
 * whichever pair is current. As a result, a wheel index points into the list that wheel is
 * showing.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DateSelectDialog extends Dialog implements
		View.OnClickListener {

	private WheelView w_date_day;
	private WheelView w_date_hour;
	private WheelView w_date_minute;
	/**
	 * The wheel index 0..2 of these labels also indexes dayValues.
	 */
	private String[] dayList = { "今天", "明天", "后天" };
	/**
	 * The day of month for each dayList label, filled at the end of init.
	 */
	private int[] dayValues = new int[3];
	/**
	 * Hours from the first hour still selectable today up to 23, for example "10时".."23时" at
	 * 10:20.
	 */
	private String[] todayHourList;
	/**
	 * hourList and minuteList are the arrays the hour and minute wheels show now, and onClick
	 * turns wheel indexes back into values through them.
	 */
	private String[] hourList;
	private String[] minuteList;
	private boolean showNowBtn = true;

	private ArrayWheelAdapter<String> dayAdapter;
	private ArrayWheelAdapter<String> hourAdapter;
	private ArrayWheelAdapter<String> minuteAdapter;

	private SelectDateInterface selectDateInterface;

	/**
	 * All 24 hours, used for tomorrow and the day after.
	 */
	private String[] tomaHourList = { "00时", "01时", "02时", "03时", "04时", "05时",
			"06时", "07时", "08时", "09时", "10时", "11时", "12时", "13时", "14时", "15时",
			"16时", "17时", "18时", "19时", "20时", "21时", "22时", "23时" };
	/**
	 * The quarters still open in today's first offered hour, built in init.
	 */
	private String[] nowHourMinuteList;
	/**
	 * The full quarter list, for any hour other than today's first.
	 */
	private String[] nextHourMinuteList = { "00分", "15分", "30分", "45分" };
	/**
	 * init moves this forward two days to read dayValues and then replaces it, and onClick
	 * replaces it again with the time of the click.
	 */
	GregorianCalendar calendar = new GregorianCalendar();
	private Context mContext;

	public DateSelectDialog(Context context, String data) {
		super(context, R.style.custom_dialog);

		mContext = context;
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_date_wheel);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Full display width plus bottom gravity lays the dialog out as a sheet along the bottom
		// edge.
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
				// Sends a fixed literal rather than a wheel value and calls the listener without a
				// null check, so setSelectValue has to be called before this button can be
				// pressed.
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
	 * GONE also frees the button's space in the layout, where INVISIBLE would keep it.
	 */
	public void setShowNowBtn(boolean showNowBtn) {
	    if (showNowBtn) {
	        findViewById(R.id.btn_now).setVisibility(View.VISIBLE);
	    } else {
	        findViewById(R.id.btn_now).setVisibility(View.GONE);
	    }
	}

	/**
	 * Works out the first selectable hour and quarter from the current time, builds the wheel
	 * arrays, attaches adapters and listeners, and records the day of month for the three day
	 * labels.
	 */
	public void init() {
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// 45分以后从下一个小时开始
		if(hour==23)
		{
			hour = 23;
			// From 23:45 onward no quarter is left today.
			if(minute>=45) {
				nowHourMinuteList = new String[0];
			}
		}
		else
		{	
			if(minute>=45) {
				// For example, at 10:50 the first hour offered becomes 11, and all four of its
				// quarters are offered.
				hour++;
				nowHourMinuteList = nextHourMinuteList;
			}
		}
		
		// Counts the first offered hour itself: hour 10 gives 14 entries.
		int todayleftHour = 24 - hour;
		
		todayHourList=new String[todayleftHour];
		for (int i = hour; i <= 23; i++) {
			// The two-digit form is stripped of its suffix and parsed back to a number in onClick.
			if(i<10)
				todayHourList[i-hour] = "0"+ i + "时";
			else
				todayHourList[i-hour] = i + "时";
		}
		hourList = todayHourList;

		// Example at 10:20: f = 1, index = 2, len = 2, and the loop fills "30分","45分". The current
		// quarter is always skipped, so at 10:00 the list is 15, 30, 45.
		if(minute < 45) {
			int f=0,index=1;
			f= minute/15;
			index += f;
			int len=4-index;
			String hhList[]  = new String[len];
			for(int i=index;i<4;i++) {
				// i-index+index is just i, so each entry is i*15 minutes.
				hhList[i-index] = (i-index+index)*15 +"分";
			}
			nowHourMinuteList = hhList;
			minuteList = nowHourMinuteList;
		}
		else
		{
			// Reached only when minute >= 45, where nowHourMinuteList was already set above.
			minuteList = nowHourMinuteList;
		}
		

		LogUtils.e("minuteList" + minuteList.length);
		dayAdapter = new ArrayWheelAdapter<String>(mContext, dayList);
		hourAdapter = new ArrayWheelAdapter<String>(mContext, hourList);
		minuteAdapter = new ArrayWheelAdapter<String>(mContext, minuteList);

		w_date_day = (WheelView) findViewById(R.id.w_date_day);
		w_date_hour = (WheelView) findViewById(R.id.w_date_hour);
		w_date_minute = (WheelView) findViewById(R.id.w_date_minute);
		w_date_day.setBackgroundColor(Color.rgb(255, 255, 255));

		w_date_day.setVisibleItems(5);
		w_date_hour.setVisibleItems(5);
		w_date_minute.setVisibleItems(5);

		w_date_day.setViewAdapter(dayAdapter);
		w_date_hour.setViewAdapter(hourAdapter);
		w_date_minute.setViewAdapter(minuteAdapter);

		w_date_day.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int index = wheel.getCurrentItem();
				// Only today limits hours and minutes; the other two days get every hour and every
				// quarter.
				if (index == 0) {// 判断分钟是否需要加15分钟
					hourList = todayHourList;
					// The hour wheel is reset to the first (current) hour below.
					minuteList = nowHourMinuteList;
				} else {
					hourList = tomaHourList;
					minuteList = nextHourMinuteList;
				}

				// A new adapter is needed because the hour array object itself changes.
				hourAdapter = new ArrayWheelAdapter<String>(mContext, hourList);
				w_date_hour.setViewAdapter(hourAdapter);
				// Moving back to item 0 keeps the index within the new, possibly shorter, list.
				w_date_hour.setCurrentItem(0, true);

				minuteAdapter = new ArrayWheelAdapter<String>(mContext,
						minuteList);
				w_date_minute.setViewAdapter(minuteAdapter);
				w_date_minute.setCurrentItem(0, true);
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
				// Minutes are limited only for today's first offered hour.
				if (index == 0 && dayindex == 0) {// 判断分钟是否需要加15分钟
					minuteList = nowHourMinuteList;
				} else {
					minuteList = nextHourMinuteList;
				}

				minuteAdapter = new ArrayWheelAdapter<String>(mContext,
						minuteList);
				w_date_minute.setViewAdapter(minuteAdapter);
				w_date_minute.setCurrentItem(0, true);
			}
		});
		
		// 今天、明天、后天的日期
		dayValues[0] = calendar.get(Calendar.DAY_OF_MONTH);
		// add carries into the next month and year, so on the 31st dayValues ends up as {31, 1,
		// 2}.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		dayValues[1] = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		dayValues[2] = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Drops the calendar that was moved two days ahead.
		calendar = new GregorianCalendar();
	}
	
	public void setSelect(String date) {

	}

	@Override
	public void onClick(View v) {

		// Builds the result from a fresh calendar at click time, then sets day, hour and minute
		// from the wheels.
		if (v.getId() == R.id.btn_confirm) {
			if (selectDateInterface != null) {
				int dayindex = w_date_day.getCurrentItem();
				calendar = new GregorianCalendar();
				// Example: on the 31st, picking tomorrow gives 1 < 31, so one month is added
				// before the day is set to 1. The month addition also rolls December into January
				// of the next year.
				if (dayValues[dayindex] < dayValues[0])// 第二个月
				{
					calendar.add(Calendar.MONTH, 1);
				}

				calendar.set(Calendar.DAY_OF_MONTH, dayValues[dayindex]);
				int hourindex = w_date_hour.getCurrentItem();
				// "09时" becomes "09", which Integer.valueOf reads as 9.
				String hour = hourList[hourindex].replace("时", "");
				calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
				int mindex = w_date_minute.getCurrentItem();
				// Maps a shortened list back to absolute quarters. With {"30分","45分"}, len is 2,
				// so item 0 hits case 2 and gives 30.
				int len=4-minuteList.length;//当固定分钟小于4时
				switch (mindex+len) {
				case 0:
					calendar.set(Calendar.MINUTE, 0);
					break;
				case 1:
					calendar.set(Calendar.MINUTE, 15);
					break;
				case 2:
					calendar.set(Calendar.MINUTE, 30);
					break;
				case 3:
					calendar.set(Calendar.MINUTE, 45);
				default:
					break;
				}

				// The click time's seconds stay in the calendar, but the pattern drops them.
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
