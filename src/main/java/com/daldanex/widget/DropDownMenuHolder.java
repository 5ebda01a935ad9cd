/*
 * Builds a dropdown filter bar with four toolbar buttons, three single-choice list panels (role,
 * status, kind), one combined filter panel, and a mask shown behind whichever panel is open. init
 * finds the views and loads the animations, then the inner controller builds the item lists from
 * the parallel string arrays, binds them to the panels and acts as the container that opens and
 * closes them. At most one panel is tracked as open at a time. Choices made in the panels go out
 * through DropDownListener, while setSelector and setFilterViewSelectedItem push a selection in by
 * item id.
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

public class DropDownMenuHolder {
	public static int order_type_1 = 1 ;
	public static int order_type_2 = 2 ;
	public static int order_type_4 = 4 ;
	public static int order_type_8 = 8 ;
	
	public static int order_status_1 = 1 ;
	public static int order_status_2 = 2 ;
	public static int order_status_3 = 3 ;
	public static int order_status_4 = 4 ;
	public static int order_status_5 = 5 ;
	public static int order_status_6 = 6 ;
	public static int order_status_7 = 7 ;
	/**
	 * ORDER_STATUS, ORDER_STATUS_TITLE and ORDER_STATUS_INFOS line up by status id 0 to 7, where 0
	 * is ID_ALL and 1 to 7 match order_status_1 to order_status_7; init reads the first two by the
	 * same index, so they must keep equal length.
	 */
	public static String[] ORDER_STATUS = new String[] { "全部", "待付款", "待应答",
			"待取件", "待收件", "待确认", "已完成", "已取消" };
	
	public static String[] ORDER_STATUS_TITLE = new String[] { "状态", "待付款", "待应答",
		"待取件", "待收件", "待确认", "已完成", "已取消" }; 
	
	public static String[] ORDER_STATUS_INFOS = new String[] { "全部状态", "",
		"正在等待捎货人应答", "将按时取件", "正在派件中",
		"请确认签收并评价（否则默认在派件完成24小时后自动确认）", "感谢使用捎货，期待再次为您服务！",
		"感谢使用捎货，期待再次为您服务！" };

	/**
	 * Each display array and its _TITLE partner are read by the same index in init, so an entry
	 * added to one and not the other throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] ORDER_ROLE  = new String[] { "全部", "我寄出的", "我收到的",
		"我捎货的", "我代下单的" };

	public static String[] ORDER_ROLE_TITLE = new String[] { "角色", "我寄出的", "我收到的",
		"我捎货的", "我代下单的" };

	public static String[] ORDER_KIND  = new String[] { "全部", "帮我送", "帮我买", "捎货云商" };

	public static String[] ORDER_KIND_TITLE = new String[] {"订单分类", "帮我送", "帮我买", "捎货云商" };

	public static String[] ORDER_TIME = new String[] { "全部", "今天", "最近三天",
		"更早" };

	public static String[] ORDER_TIME_TITLE = new String[] { "下单时间", "今天", "最近三天",
		"更早" };
	/**
	 * Id of the first item in every list; it is the initial selection given to each list view's
	 * bind and the id that turns a button's highlight off.
	 */
	private static final int ID_ALL = 0;

	/**
	 * Overlay shown while a panel is open; a tap on it closes the panel.
	 */
	View mask;

	DropdownButton dropdownBtnOrderRole;
	DropdownButton dropdownBtnOrderStatus;
	DropdownButton dropdownBtnOrderKind;
	DropdownButton dropdownBtnOrderFilter;
	Animation dropdown_out;
	Animation dropdown_in;
	Animation dropdown_mask_out;
	
	DropdownListView dropdownLVOrderRole;
	DropdownListView dropdownLVOrderStatus;
	DropdownListView dropdownLVOrderKind;
	DropdownFilterView dropdownFVOrderFilter;
	
	private DropdownButtonsController dropdownButtonsController =  new DropdownButtonsController();
	
	public void init(Activity activity){
		
		mask = activity.findViewById(R.id.mask);
		
		dropdownBtnOrderRole = (DropdownButton) activity.findViewById(R.id.dropdownBtnOrderRole);
		dropdownBtnOrderStatus = (DropdownButton) activity.findViewById(R.id.dropdownBtnOrderStatus);
		dropdownBtnOrderKind = (DropdownButton) activity.findViewById(R.id.dropdownBtnOrderKind);
		dropdownBtnOrderFilter = (DropdownButton) activity.findViewById(R.id.dropdownBtnOrderFilter);
		
		dropdownLVOrderRole = (DropdownListView) activity.findViewById(R.id.dropdownLVOrderRole);
		dropdownLVOrderStatus = (DropdownListView) activity.findViewById(R.id.dropdownLVOrderStatus);
		dropdownLVOrderKind = (DropdownListView) activity.findViewById(R.id.dropdownLVOrderKind);
		dropdownFVOrderFilter = (DropdownFilterView) activity.findViewById(R.id.dropdownFVOrderFilter);
		
		dropdown_in = AnimationUtils.loadAnimation(activity, R.anim.dropdown_in);
		dropdown_out = AnimationUtils.loadAnimation(activity, R.anim.dropdown_out);
		dropdown_mask_out = AnimationUtils.loadAnimation(activity, R.anim.dropdown_mask_out);
		// Must come after the animations are loaded, because the controller's init attaches the
		// end listener to dropdown_mask_out.
		dropdownButtonsController.init();
		
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropdownButtonsController.hide();
			}
		});
		// Redraws the three list views once bound; the filter view is not included.
		dropdownButtonsController.flushCounts();
	}
	
	
	/**
	 * While null, choices made in the panels are dropped.
	 */
	private DropDownListener listener;
	
	public void setDropDownListener(DropDownListener l){
		listener = l;
	}
	
	
	/**
	 * which is an item id as text; num picks the list: 0 status, 1 role, anything else kind.
	 */
	public void setSelector(String which, int num) {
		dropdownButtonsController.setSelector(which, num);
	}
	
	public void setFilterViewSelectedItem(int orderStatus,int orderRole, int orderKind){
		dropdownButtonsController.setFilterViewSelectedItem(orderStatus, orderRole, orderKind);
	}
	
	private class DropdownButtonsController implements DropdownListView.Container,DropdownFilterView.Container{
		/**
		 * Open panel, or null when none is; show and hide keep its button the only checked one.
		 */
		private ScrollView currentDropdownView;
		private List<DropdownItemObject> datasetOrderRole = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderStauts = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderKind = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderTime = new ArrayList<DropdownItemObject>();
		
		@Override
		public void show(ScrollView view) {
			// Switching straight from one panel to another hides the old one at once, without
			// waiting for a mask fade, and the mask stays up.
			if (currentDropdownView != null) {
				currentDropdownView.clearAnimation();
				currentDropdownView.startAnimation(dropdown_out);
				currentDropdownView.setVisibility(View.GONE);
				if(currentDropdownView instanceof DropdownListView){
					((DropdownListView) currentDropdownView).button.setChecked(false);			
				}else{
					((DropdownFilterView)currentDropdownView).button.setChecked(false);
				}
			} else {
				// A panel closed by hide may still be fading out and VISIBLE; it goes now.
				reset();
			}
			currentDropdownView = view;
			// Stops any mask fade; if its end callback still fires, currentDropdownView is no
			// longer null, so reset does not hide the new panel.
			mask.clearAnimation();
			mask.setVisibility(View.VISIBLE);
			currentDropdownView.clearAnimation();
			currentDropdownView.startAnimation(dropdown_in);
			currentDropdownView.setVisibility(View.VISIBLE);
			if(view instanceof DropdownListView){
				((DropdownListView) currentDropdownView).button.setChecked(true);			
			}else{
				((DropdownFilterView)currentDropdownView).button.setChecked(true);
			}
		}

		@Override
		public void hide() {
			// hide only starts animations; the panel and mask stay VISIBLE until dropdown_mask_out
			// ends and its listener calls reset.
			if (currentDropdownView != null) {
				currentDropdownView.clearAnimation();
				currentDropdownView.startAnimation(dropdown_out);
				if(currentDropdownView instanceof DropdownListView){
					((DropdownListView) currentDropdownView).button.setChecked(false);			
				}else{
					((DropdownFilterView)currentDropdownView).button.setChecked(false);
				}
				mask.clearAnimation();
				mask.startAnimation(dropdown_mask_out);
			}
			// Set to null even when nothing was open; the mask-fade listener relies on this to
			// know no panel was opened meanwhile.
			currentDropdownView = null;
		}

        /**
         * Hides every panel and the mask at once and stops their animations; called at startup,
         * when the mask fade ends, and by show when no panel is tracked.
         */
        void reset(){
        	dropdownLVOrderRole.setVisibility(View.GONE);
        	dropdownLVOrderStatus.setVisibility(View.GONE);
        	dropdownLVOrderKind.setVisibility(View.GONE);
        	dropdownFVOrderFilter.setVisibility(View.GONE);
              
        	mask.setVisibility(View.GONE);
        	dropdownLVOrderStatus.clearAnimation();
            dropdownLVOrderRole.clearAnimation();
            dropdownLVOrderKind.clearAnimation();
            dropdownFVOrderFilter.clearAnimation();
            mask.clearAnimation();
        }

        void init() {
            reset();
            // role ids are bit flags: 0 for all, then 1, 2, 4, 8
            for (int i = 0; i < ORDER_ROLE.length; i++) {
            	int id = ID_ALL;
            	if(i!=0){
            		// Example: i = 3 gives 1 << 2 = 4, the same value as order_type_4, with string
            		// id "4".
            		id = 1 << (i-1);
            	}
                DropdownItemObject itemObject = new DropdownItemObject(
                		ORDER_ROLE_TITLE[i],ORDER_ROLE[i], id , id+"");
                datasetOrderRole.add(itemObject);
            }
            dropdownLVOrderRole.bind(datasetOrderRole, dropdownBtnOrderRole, this, ID_ALL);
          
            for (int i = 0; i < ORDER_STATUS.length; i++) {
                DropdownItemObject itemObject = new DropdownItemObject(ORDER_STATUS_TITLE[i],ORDER_STATUS[i],i, i+"");
                datasetOrderStauts.add(itemObject);
            }
            dropdownLVOrderStatus.bind(datasetOrderStauts, dropdownBtnOrderStatus, this, ID_ALL);
            
            for (int i = 0; i < ORDER_KIND.length; i++) {
                DropdownItemObject itemObject = new DropdownItemObject(ORDER_KIND_TITLE[i],ORDER_KIND[i],i, i+"");
                datasetOrderKind.add(itemObject);
            }
            dropdownLVOrderKind.bind(datasetOrderKind, dropdownBtnOrderKind, this, ID_ALL);
            
            for (int i = 0; i < ORDER_TIME.length; i++) {
                DropdownItemObject itemObject = new DropdownItemObject(ORDER_TIME_TITLE[i],ORDER_TIME[i],i, i+"");
                datasetOrderTime.add(itemObject);
            }
            // The filter view receives the same item objects as the list views, so the items that
            // setFilterViewSelectedItem picks from these lists are found by indexOf in the filter
            // view.
            dropdownFVOrderFilter.bind(datasetOrderStauts, datasetOrderRole, datasetOrderKind, datasetOrderTime, dropdownBtnOrderFilter, this);
           
            dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
            	
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Skips the reset when show opened a panel during the fade, so that panel
					// stays visible.
					if(currentDropdownView == null)
					reset();
				}
			});
        }
        
        public void flushCounts(){
        	dropdownLVOrderRole.flush();
        	dropdownLVOrderStatus.flush();
        	dropdownLVOrderKind.flush();
        }

		@Override
		public void onSelectionChanged(DropdownListView view, DropdownItemObject object) {
			if(listener != null)
			listener.onSelectionChanged(view, object);
		}


		@Override
		public void setSelector(String which, int num) {
			// Each branch makes the item whose id equals which the list view's current item,
			// redraws it, and highlights the button unless the id is ID_ALL; an unmatched id
			// changes nothing, and a non-numeric which makes Integer.valueOf throw
			// NumberFormatException.
			if(num == 0){
				int item = Integer.valueOf(which);
				for(int i = 0;i<ORDER_STATUS.length;i++){
					DropdownItemObject object = (DropdownItemObject) datasetOrderStauts.get(i);
					if(object.id == item){
						dropdownLVOrderStatus.current = object;
						dropdownLVOrderStatus.flush();
						if(object.id != ID_ALL){
							dropdownBtnOrderStatus.setTextHighLight(true);
						}else dropdownBtnOrderStatus.setTextHighLight(false);
						return;
					}
				}
			}
			else if(num == 1){
				int item = Integer.valueOf(which);
				// Role ids are flags, so which must be "1", "2", "4" or "8", not an index:
				// setSelector("4", 1) selects ORDER_ROLE[3].
				for(int i = 0;i<ORDER_ROLE.length;i++){
					DropdownItemObject object = (DropdownItemObject) datasetOrderRole.get(i);
					if(object.id == item){
						dropdownLVOrderRole.current = object;
						dropdownLVOrderRole.flush();
						if(object.id != ID_ALL){
							dropdownBtnOrderRole.setTextHighLight(true);
						}else dropdownBtnOrderRole.setTextHighLight(false);
						return;
					}
				}
			}
			else{
				int item = Integer.valueOf(which);
				for(int i = 0;i<ORDER_KIND.length;i++){
					DropdownItemObject object = (DropdownItemObject) datasetOrderKind.get(i);
					if(object.id == item){
						dropdownLVOrderKind.current = object;
						dropdownLVOrderKind.flush();
						if(object.id != ID_ALL){
							dropdownBtnOrderKind.setTextHighLight(true);
						}else dropdownBtnOrderKind.setTextHighLight(false);
						break;
					}
				}
			}
		}


		@Override
		public void onFilterViewSelectionChanged(
				DropdownItemObject objectStatus, DropdownItemObject objectRole, DropdownItemObject objectKind, DropdownItemObject objectTime) {
			if(listener != null)
			listener.onFilterViewSelectionChanged(objectStatus, objectRole, objectKind, objectTime);
		}


		@Override
		public void setFilterViewSelectedItem(int orderStatus,
				int orderRole, int orderKind) {
			// Each lookup matches by id and leaves the filter view's value unchanged when nothing
			// matches; the time choice is not set here and keeps its earlier value.
			for(DropdownItemObject item : datasetOrderStauts){
				if(item.id == orderStatus){
					dropdownFVOrderFilter.mCurrentStatus = item;
					break;
				}
			}
			for(DropdownItemObject item : datasetOrderRole){
				if(item.id == orderRole){
					dropdownFVOrderFilter.mCurrentRole = item;
					break;
				}
			}
			for(DropdownItemObject item : datasetOrderKind){
				if(item.id == orderKind){
					dropdownFVOrderFilter.mCurrentKind = item;
					break;
				}
			}
			// All four current values must be non-null by now, since setCurrentSelected reads
			// their text.
			dropdownFVOrderFilter.setCurrentSelected();
		}
    }

	public interface DropDownListener{
		void onSelectionChanged(DropdownListView view, DropdownItemObject object);
		void onFilterViewSelectionChanged(
				DropdownItemObject objectStatus, DropdownItemObject objectRole, DropdownItemObject objectKind, DropdownItemObject objectTime);
		
	}
	
}
