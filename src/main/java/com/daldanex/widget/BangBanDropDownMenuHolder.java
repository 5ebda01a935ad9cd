/*
 * Wires three dropdown filters (order role, order status and order kind) on an activity screen to
 * shared animations, a dimming mask and one selection callback. init finds the buttons, lists and
 * mask by resource id and loads the animations. It then fills each list's items and binds them to
 * the inner controller, which tracks the single open dropdown. Opening, closing and selecting all
 * pass through that controller, and selections go on to the listener set with setDropDownListener.
 * init must run before setSelector or any dropdown use, since every view field stays null until
 * then.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.daldanex.R;
import com.daldanex.widget.dropdownmenu.DropdownButton;
import com.daldanex.widget.dropdownmenu.DropdownItemObject;
import com.daldanex.widget.dropdownmenu.DropdownListView;

import java.util.ArrayList;
import java.util.List;

public class BangBanDropDownMenuHolder {

	/**
	 * Id of the entry for all items in every list; setSelector turns a button's highlight off only
	 * when this id is chosen.
	 */
	private static final int ID_ALL = 0;
	public static int order_type_1 = 1;
	public static int order_type_2 = 2;
	public static int order_type_4 = 4;
	public static int order_type_8 = 8;

	public static int order_status_1 = 1;
	public static int order_status_2 = 2;
	public static int order_status_3 = 3;
	public static int order_status_4 = 4;
	public static int order_status_5 = 5;
	public static int order_status_6 = 6;
	public static int order_status_7 = 7;

	/**
	 * ORDER_STATUS and ORDER_STATUS_TITLE both have eight entries and init reads them by the same
	 * index, so item i gets id i; their lengths must stay equal.
	 */
	public static String[] ORDER_STATUS = { "全部", "待付款", "待应答", "己接单", "服务中",
			"待确认", "已完成", "已取消" };
	public static String[] ORDER_STATUS_TITLE = { "所有状态", "待付款", "待应答", "待取件",
			"待收件", "待确认", "已完成", "已取消" };
	public static String[] ORDER_ROLE = { "全部", "我捎货的", "我下单的" };
	public static String[] ORDER_ROLE_TITLE = { "所有角色", "我捎货的", "我下单的" };
	/**
	 * Each of these status info tables has eight entries, the same length as ORDER_STATUS, and all
	 * of them share the same first two entries.
	 */
	public static String[] PAIDUI_ORDER_STATUS_INFOS = { "全部状态", "",
			"正在等待捎货人应答", "正在飞奔途中", "正在排队中",
			"请确认并评价（否则默认在排队完成24小时后,系统自动确认）", "感谢使用捎货，期待再次为您服务！",
			"感谢使用捎货，期待再次为您服务！" };
	public static String[] EXPRESS_ORDER_STATUS_INFOS = { "全部状态", "",
			"正在等待捎货人应答", "正在飞奔途中", "",
			"请确认并评价（否则默认在完成24小时后,系统自动确认）",
			"感谢使用捎货，期待再次为您服务！", "感谢使用捎货，期待再次为您服务！" };
	public static String[] DRIVER_ORDER_STATUS_INFOS = { "全部状态", "",
			"正在等待代驾员应答", "正在飞奔途中", "",
			"请确认并评价（否则默认在完成24小时后,系统自动确认）",
			"感谢使用捎货，期待再次为您服务！", "感谢使用捎货，期待再次为您服务！" };
	public static String[] JIAZHENG_ORDER_STATUS_INFOS = { "全部状态", "",
			"正在等待家政员应答", "正在飞奔途中", "",
			"请确认并评价（否则默认在完成24小时后,系统自动确认）",
			"感谢使用捎货，期待再次为您服务！", "感谢使用捎货，期待再次为您服务！" };
	/**
	 * The _SHIPPER variants keep the same eight-slot layout as the tables above.
	 */
	public static String[] PAIDUI_ORDER_STATUS_INFOS_SHIPPER = { "全部状态", "",
			"", "排队地址:", "排队时间:", "等待用户确认", "感谢使用捎货，期待再次为您服务！",
			"感谢使用捎货，期待再次为您服务" };
	public static String[] EXPRESS_ORDER_STATUS_INFOS_SHIPPER = { "全部状态", "",
			"", "", "", "等待用户确认", "感谢使用捎货，期待再次为您服务！", "感谢使用捎货，期待再次为您服务" };
	public static String[] DRIVER_ORDER_STATUS_INFOS_SHIPPER = { "全部状态", "",
			"", "目的地:", "", "等待用户确认", "感谢使用捎货，期待再次为您服务！",
			"感谢使用捎货，期待再次为您服务" };
	public static String[] JIAZHENG_ORDER_STATUS_INFOS_SHIPPER = { "全部状态", "",
			"", "目的地:", "", "等待用户确认", "感谢使用捎货，期待再次为您服务！",
			"感谢使用捎货，期待再次为您服务" };

	/**
	 * ORDER_KIND and ORDER_KIND_TITLE each have five entries; init pairs them by index but gives
	 * them ids 0 and 10 to 13 rather than their positions.
	 */
	public static String[] ORDER_KIND = { "全部", "帮排队", "找快递", "找代驾", "找家政" };
	public static String[] ORDER_KIND_TITLE = { "订单分类", "帮排队", "找快递", "找代驾",
			"找家政" };
	View mask;
	DropdownButton dropdownBtnOrderRole;
	DropdownButton dropdownBtnOrderStatus;
	DropdownButton dropdownBtnOrderKind;
	DropdownListView dropdownLVOrderRole;
	DropdownListView dropdownLVOrderStatus;

	DropdownListView dropdownLVOrderKind;
	Animation dropdown_in;
	Animation dropdown_out;
	Animation dropdown_mask_out;

	/**
	 * Created with the holder, but its init runs only from the holder's init.
	 */
	private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();

	/**
	 * The activity's layout must already contain all seven views looked up here. The controller's
	 * init appends items, so a second call would add duplicate entries.
	 */
	public void init(Activity activity) {
		this.mask = activity.findViewById(R.id.mask);
		this.dropdownBtnOrderRole = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderRole);
		this.dropdownBtnOrderStatus = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderStatus);
		this.dropdownBtnOrderKind = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderKind);

		this.dropdownLVOrderRole = (DropdownListView) activity
				.findViewById(R.id.dropdownLVOrderRole);
		this.dropdownLVOrderStatus = (DropdownListView) activity
				.findViewById(R.id.dropdownLVOrderStatus);
		this.dropdownLVOrderKind = (DropdownListView) activity
				.findViewById(R.id.dropdownLVOrderKind);
		this.dropdown_in = AnimationUtils.loadAnimation(activity,
				R.anim.dropdown_in);
		this.dropdown_out = AnimationUtils.loadAnimation(activity,
				R.anim.dropdown_out);
		this.dropdown_mask_out = AnimationUtils.loadAnimation(activity,
				R.anim.dropdown_mask_out);

		// Runs after the views and animations are assigned, because the controller's reset and
		// bind calls use these fields and it attaches a listener to dropdown_mask_out.
		dropdownButtonsController.init();

		// Tapping the dimmed area closes whichever dropdown is open.
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropdownButtonsController.hide();
			}
		});

		// flush is called on each list only after all three have been bound.
		dropdownButtonsController.flushCounts();
	}

	/**
	 * Keeps at most one dropdown open at a time in currentDropdownView, which is null when none is
	 * open.
	 */
	private class DropdownButtonsController implements DropdownListView.Container {

		private ScrollView currentDropdownView;
		private List<DropdownItemObject> datasetOrderRole = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderStauts = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderKind = new ArrayList<DropdownItemObject>();

		/**
		 * Closes the open dropdown without touching the mask, so switching from one dropdown to
		 * another keeps the mask visible. It then plays dropdown_in on val and checks its button.
		 * Any view that is not a DropdownListView is cast to DropdownFilterView, so val must be
		 * one of those two types.
		 */
		@Override
		public void show(ScrollView val) {
			if (currentDropdownView != null) {
				currentDropdownView.clearAnimation();
				currentDropdownView.startAnimation(dropdown_out);

				currentDropdownView.setVisibility(View.GONE);
				if (currentDropdownView instanceof DropdownListView)
					((DropdownListView) currentDropdownView).button
							.setChecked(false);

				else
					((DropdownFilterView) currentDropdownView).button
							.setChecked(false);
			}

			currentDropdownView = val;

			mask.clearAnimation();
			mask.setVisibility(View.VISIBLE);

			currentDropdownView.clearAnimation();
			currentDropdownView.startAnimation(dropdown_in);

			currentDropdownView.setVisibility(View.VISIBLE);

			if (val instanceof DropdownListView)
				((DropdownListView) currentDropdownView).button.setChecked(true);
			else
				((DropdownFilterView) currentDropdownView).button
						.setChecked(true);
		}

		@Override
		public void hide() {
			// Calling hide with nothing open only clears the field again; no animation runs.
			if (currentDropdownView != null) {
				currentDropdownView.clearAnimation();
				currentDropdownView.startAnimation(dropdown_out);

				if (currentDropdownView instanceof DropdownListView)
					((DropdownListView) currentDropdownView).button
							.setChecked(false);
				else
					((DropdownFilterView) currentDropdownView).button
							.setChecked(false);

				// The mask is not hidden here; the end of dropdown_mask_out triggers reset, which
				// hides the mask and all lists.
				mask.clearAnimation();
				mask.startAnimation(dropdown_mask_out);
			}

			currentDropdownView = null;
		}

		/**
		 * Puts every list and the mask back in the gone state and drops any pending animations.
		 */
		void reset() {
			dropdownLVOrderRole.setVisibility(View.GONE);
			dropdownLVOrderStatus.setVisibility(View.GONE);
			dropdownLVOrderKind.setVisibility(View.GONE);

			mask.setVisibility(View.GONE);

			dropdownLVOrderStatus.clearAnimation();
			dropdownLVOrderRole.clearAnimation();
			dropdownLVOrderKind.clearAnimation();
			mask.clearAnimation();
		}

		void init() {
			reset();

			// Role item ids are 0, 4 and 8, not their positions, so setSelector must be given
			// these ids, for example "4" for the second role entry.
			datasetOrderRole.add(new DropdownItemObject(ORDER_ROLE_TITLE[0],
					ORDER_ROLE[0], ID_ALL, ID_ALL + ""));
			datasetOrderRole.add(new DropdownItemObject(ORDER_ROLE_TITLE[1],
					ORDER_ROLE[1], 4, 4 + ""));
			datasetOrderRole.add(new DropdownItemObject(ORDER_ROLE_TITLE[2],
					ORDER_ROLE[2], 8, 8 + ""));

			// Each list gets this controller as its Container, so its show, hide and selection
			// callbacks come back to this object.
			dropdownLVOrderRole.bind(datasetOrderRole, dropdownBtnOrderRole,
					this, ID_ALL);

			// Status ids equal their index, 0 to 7.
			for (int i = 0; i < ORDER_STATUS.length; i++)
				datasetOrderStauts.add(new DropdownItemObject(
						ORDER_STATUS_TITLE[i], ORDER_STATUS[i], i, i + ""));
			dropdownLVOrderStatus.bind(datasetOrderStauts,
					dropdownBtnOrderStatus, this, ID_ALL);

			// Kind ids are 0, 10, 11, 12 and 13.
			datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[0],
					ORDER_KIND[0], ID_ALL, ID_ALL + ""));
			datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[1],
					ORDER_KIND[1], 10, 10 + ""));
			datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[2],
					ORDER_KIND[2], 11, 11 + ""));
			datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[3],
					ORDER_KIND[3], 12, 12 + ""));
			datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[4],
					ORDER_KIND[4], 13, 13 + ""));
			dropdownLVOrderKind.bind(datasetOrderKind, dropdownBtnOrderKind,
					this, ID_ALL);

			dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// If another dropdown was opened while the mask was fading,
					// currentDropdownView is set again and the reset is skipped, so the newly
					// opened list stays visible.
					if (currentDropdownView == null)
						reset();
				}
			});
		}

		public void flushCounts() {
			dropdownLVOrderRole.flush();
			dropdownLVOrderStatus.flush();
			dropdownLVOrderKind.flush();
		}

		/**
		 * Forwards only when a listener has been set; with none, selections are dropped.
		 */
		@Override
		public void onSelectionChanged(DropdownListView sender,
				DropdownItemObject val) {
			if (listener != null) {
				listener.onSelectionChanged(sender, val);
			}
		}

		// tag 0 selects the status list, 1 the role list, anything else the kind list
		@Override
		public void setSelector(String id, int tag) {

			if (tag == 0) {
				// A non-numeric id throws NumberFormatException; an id that matches no item
				// changes nothing.
				int val = Integer.valueOf(id);
				for (int i = 0; i < ORDER_STATUS.length; i++) {
					DropdownItemObject object = datasetOrderStauts.get(i);
					if (object.id == val) {
						// Example: setSelector("3", 0) finds the status item with id 3, makes it
						// current, calls flush and highlights the button; setSelector("0", 0)
						// selects the first entry and clears the highlight.
						dropdownLVOrderStatus.current = object;
						dropdownLVOrderStatus.flush();
						if (object.id != ID_ALL) {
							dropdownBtnOrderStatus.setTextHighLight(true);
						} else {
							dropdownBtnOrderStatus.setTextHighLight(false);
						}
						break;
					}
				}
			} else if (tag == 1) {
				// Role lookup compares against the ids 0, 4 and 8 set in init, so "1" or "2" match
				// nothing.
				int val = Integer.valueOf(id);
				for (int i = 0; i < ORDER_ROLE.length; i++) {
					DropdownItemObject object = datasetOrderRole.get(i);
					if (object.id == val) {
						dropdownLVOrderRole.current = object;
						dropdownLVOrderRole.flush();
						if (object.id != ID_ALL) {
							dropdownBtnOrderRole.setTextHighLight(true);
						} else {
							dropdownBtnOrderRole.setTextHighLight(false);
						}
						break;
					}
				}
			} else {
				// Any tag other than 0 and 1 lands here; for example, setSelector("12", 5) selects
				// the kind item with id 12 and highlights the kind button.
				int val = Integer.valueOf(id);
				for (int i = 0; i < ORDER_KIND.length; i++) {
					DropdownItemObject object = datasetOrderKind.get(i);
					if (object.id == val) {
						dropdownLVOrderKind.current = object;
						dropdownLVOrderKind.flush();
						if (object.id != ID_ALL) {
							dropdownBtnOrderKind.setTextHighLight(true);
						} else {
							dropdownBtnOrderKind.setTextHighLight(false);
						}
					}
				}
			}

		}
	}

	/**
	 * Null until setDropDownListener is called.
	 */
	private BangBanDropDownListener listener;

	public void setDropDownListener(BangBanDropDownListener listener) {
		this.listener = listener;
	}

	/**
	 * Delegates to the controller, whose tag rules decide which list is searched.
	 */
	public void setSelector(String id, int tag) {
		dropdownButtonsController.setSelector(id, tag);
	}

	/**
	 * Receives the list that changed and the item chosen in it.
	 */
	public interface BangBanDropDownListener {
		public void onSelectionChanged(DropdownListView sender,
				DropdownItemObject item);
	}
}
