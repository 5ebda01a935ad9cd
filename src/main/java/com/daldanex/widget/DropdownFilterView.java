/*
 * A scroll panel with four grid views (status, role, kind, time) lets the user pick one item per
 * group and apply all four with a confirm button. The constructors inflate the layout. bind then
 * wires the adapters, the toolbar button that toggles the panel through its Container, the grid
 * clicks that store each pick in an mCurrent field and show its text, and the confirm click. bind
 * must run before setCurrentSelected or any click, because every view and adapter field is set
 * there.
 */
package com.daldanex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.adapter.OrderFilterAdapter;
import com.daldanex.widget.dropdownmenu.DropdownButton;
import com.daldanex.widget.dropdownmenu.DropdownContainer;
import com.daldanex.widget.dropdownmenu.DropdownItemObject;

import java.util.List;

public class DropdownFilterView extends ScrollView {

	public List<DropdownItemObject> mStatusList;
	public List<DropdownItemObject> mRoleList;
	public List<DropdownItemObject> mKindList;
	public List<DropdownItemObject> mTimeList;

	/**
	 * Picks applied on confirm; each is null until a grid click or the container sets it, except
	 * mCurrentTime, which bind sets to the first time item.
	 */
	public DropdownItemObject mCurrentStatus;
	public DropdownItemObject mCurrentRole;
	public DropdownItemObject mCurrentKind;
	public DropdownItemObject mCurrentTime;

	public Button mBtnConfirm;
	public GridView mGVStauts;
	public GridView mGVRole;
	public GridView mGVKind;
	public GridView mGVTime;

	private TextView tv_selected_status;
	private TextView tv_selected_role;
	private TextView tv_selected_kind;
	private TextView tv_selected_time;
	
	
	private OrderFilterAdapter mAdapterStatus;
	private OrderFilterAdapter mAdapterRole;
	private OrderFilterAdapter mAdapterKind;
	private OrderFilterAdapter mAdapterTime;

	/**
	 * Toolbar button this panel was bound to; the container checks and unchecks it as the panel
	 * opens and closes.
	 */
	public DropdownButton button;

	public DropdownFilterView(Context context) {
		this(context, null);
	}

	public DropdownFilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Attaches the inflated layout to this view, so the findViewById calls in bind search it.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.dropdown_filter_view, this, true);
	}

	public void bind(List<DropdownItemObject> orderStautsList, List<DropdownItemObject> orderRoleList,List<DropdownItemObject> orderKindList, 
			List<DropdownItemObject> orderTimeList,DropdownButton bbutton,
			Container container) {
		button = bbutton;
		bbutton.setText("筛选");
		mGVStauts = (GridView) findViewById(R.id.gv_status);
		mGVRole = (GridView) findViewById(R.id.gv_role);
		mGVKind = (GridView) findViewById(R.id.gv_kind);	
		mGVTime = (GridView) findViewById(R.id.gv_time);
		
		tv_selected_role = (TextView) findViewById(R.id.tv_selected_role);
		tv_selected_kind = (TextView) findViewById(R.id.tv_selected_kind);
		tv_selected_status = (TextView) findViewById(R.id.tv_selected_status);
		tv_selected_time = (TextView) findViewById(R.id.tv_selected_time);
		
		this.mStatusList = orderStautsList;
		this.mRoleList = orderRoleList;
		this.mKindList = orderKindList;
		this.mTimeList = orderTimeList;

		mAdapterStatus = new OrderFilterAdapter(getContext(),
				mStatusList);
		mGVStauts.setAdapter(mAdapterStatus);
		
		mAdapterKind = new OrderFilterAdapter(getContext(),
				mKindList);
		mGVKind.setAdapter(mAdapterKind);

		mAdapterRole = new OrderFilterAdapter(getContext(),
				mRoleList);
		mGVRole.setAdapter(mAdapterRole);
		
		mAdapterTime = new OrderFilterAdapter(getContext(),
				mTimeList);
		mGVTime.setAdapter(mAdapterTime);
		
		this.mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		
		bbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visibility decides the toggle: a visible panel is closed, any other is opened
				// through the container.
				if (getVisibility() == View.VISIBLE) {
					container.hide();
				} else {
					container.show(DropdownFilterView.this);
				}
			}
		});
		
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the panel before reporting; the four values are passed as they stand,
				// including any that are still null.
				container.hide();
				container.onFilterViewSelectionChanged(mCurrentStatus,mCurrentRole, mCurrentKind, mCurrentTime);
			}
		});
		

		mGVStauts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.e("DropdownFilterView " + position);
				mAdapterStatus.changeState(position);
				tv_selected_status.setText(mStatusList.get(position).text);
				mCurrentStatus = mStatusList.get(position);
			}
		});
		// Drops the grid's own press highlight; the chosen cell is marked through the adapter's
		// changeState instead.
		mGVStauts.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mGVKind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapterKind.changeState(position);
				tv_selected_kind.setText(mKindList.get(position).text);
				mCurrentKind = mKindList.get(position);
			}
		});
		mGVKind.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGVRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapterRole.changeState(position);
				tv_selected_role.setText(mRoleList.get(position).text);
				mCurrentRole = mRoleList.get(position);
			}
		});
		mGVRole.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mGVTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mAdapterTime.changeState(position);
				tv_selected_time.setText(mTimeList.get(position).text);
				mCurrentTime = mTimeList.get(position);
			}
		});
		mGVTime.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The first time item is the default, so confirm reports a time even before the user picks
		// one.
		mCurrentTime = mTimeList.get(0);
	}

	public void setCurrentSelected(){
		// indexOf finds each current object in its list; this works because the container passes
		// items taken from the same lists given to bind, and an item not in its list yields -1.
		mAdapterStatus.changeState(mStatusList.indexOf(mCurrentStatus));
		tv_selected_status.setText(mCurrentStatus.text);
		
		mAdapterRole.changeState(mRoleList.indexOf(mCurrentRole));
		tv_selected_role.setText(mCurrentRole.text);
		
		mAdapterKind.changeState(mKindList.indexOf(mCurrentKind));
		tv_selected_kind.setText(mCurrentKind.text);
		
		mAdapterTime.changeState(mTimeList.indexOf(mCurrentTime));
		tv_selected_time.setText(mCurrentTime.text);
	};
	
	/**
	 * Adds, to the show and hide that the button and confirm handlers call, the confirm report and
	 * the hook the holder uses to preset the grids.
	 */
	public interface Container extends DropdownContainer {
		void onFilterViewSelectionChanged(
				DropdownItemObject objectStatus, DropdownItemObject objectRole, DropdownItemObject objectKind, DropdownItemObject objectTime);
		void setFilterViewSelectedItem(int orderStatus,
				int orderRole, int orderKind);
	}
}
