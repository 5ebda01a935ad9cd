/*
 * Shows the user's shopping cart as a list of shops, each holding item rows, plus a separate list
 * of invalid items, and lets the user select items, edit quantities and specs, delete items, and
 * go to checkout. Each server call posts a form through HttpUtil, stores the raw response text in
 * a field on the network callback thread, then sends a numbered message to the handler, which
 * parses the text on the main thread: 17 for the cart list, 18 for a delete, 19 for an update, 20
 * for goods detail. The field type holds the footer mode: "0" checks out selected items, "1"
 * deletes them. Every local change to selection or quantity goes through recycleCurrentStatuas,
 * which resyncs the per-shop and bottom select-all flags and the total, and then through
 * adapter.setList.
 */
package com.daldanex.ui.activity.shopping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.ShopppingAdapter;
import com.daldanex.ui.activity.shopping.dialog.ProductTypeDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.DeliveryMethodInfo;
import com.daldanex.ui.activity.shopping.moudle.InvalidListInfo;
import com.daldanex.ui.activity.shopping.moudle.ShopTypeInfo;
import com.daldanex.ui.activity.shopping.moudle.ShoppingListInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageView img_select_all;
	private TextView tv_total_sale,tvHEJI,tvYunText,tv_jiesuan;
	private RelativeLayout layout_back,layout_img_select_all;
	/**
	 * Mirrors the bottom select-all icon; recycleCurrentStatuas recomputes it after each change,
	 * so the next tap on the button flips from the real current state.
	 */
	private boolean isSelectAll=false;
	private PullToRefreshRecycleView pulltoRefreshShop;
	private List<ShoppingListInfo> shopListInfo;
	private List<InvalidListInfo> invalidList;
	private UserService user;
	/**
	 * Footer mode: "0" means the button checks out selected items, "1" means at least one shop is
	 * in edit mode and the button deletes them; set by chgCurrentList and reset to "0" after each
	 * list load.
	 */
	private String type="0";
	private ShopppingAdapter adapter;
	/**
	 * Raw response bodies written by OkHttp callbacks and read by the handler once the matching
	 * message arrives, so each must be assigned before its message is sent.
	 */
	private String shoppingCartStr,deleteShopCartStr,updateCartStr,goodsStr;
	private JSONArray jsonArray;
	private LinearLayout layoutEmpty;
	private List<ShopTypeInfo> typeList;
	/**
	 * True when the server returned only invalid items and the shop list holds the rows built by
	 * getData; while true the bottom select-all button does nothing.
	 */
	private boolean isFalseData=false;
	private List<DeliveryMethodInfo> deliverList;
	/**
	 * Arguments saved by getEditShoppingCartInfo and read later by message 20 to build the spec
	 * dialog's map; a second call before the first reply overwrites them.
	 */
	private String isSaveType,deliveryType,updateShopNum,updateImgUrl,cartId;
	private ReceiveBroadCast receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shopping_cart_fragment);
		init();
		CommonUtil.addActivity(this);

	}
	/**
	 * 初始化数据 和id等主要方法
	 */
	private void init(){
		// initView must run first because the listener and data steps use the views it finds, and
		// initData starts the first cart request.
		initView();
		initListener();
		initData();
	}
	/**
	 * findId方法
	 */
	private void initView(){
		user=UserService.getInstance(this);
		tvHEJI=(TextView) findViewById(R.id.tvHEJI);
		tvYunText=(TextView) findViewById(R.id.tvYunText);
		tv_jiesuan=(TextView) findViewById(R.id.tv_jiesuan);
		layout_back=(RelativeLayout) findViewById(R.id.layout_back);
		img_select_all=(ImageView) findViewById(R.id.img_select_all);
		tv_total_sale=(TextView) findViewById(R.id.tv_total_sale);
		pulltoRefreshShop=(PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
		layout_img_select_all=(RelativeLayout) findViewById(R.id.layout_img_select_all);
		layoutEmpty=(LinearLayout) findViewById(R.id.layoutEmpty);
		typeList=new ArrayList<ShopTypeInfo>();
		deliverList=new ArrayList<DeliveryMethodInfo>();
	}
	/**
	 * 设置有关监听的方法
	 */
	private void initListener(){
		tv_jiesuan.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layout_img_select_all.setOnClickListener(this);
		layout_back.setVisibility(View.VISIBLE);
	}
	/**
	 * 数据处理的方法
	 */
	private void initData(){
		pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshShop.setReFreshEnabled(true);
		pulltoRefreshShop.setLoadMoreEnabled(false);
		shopListInfo=new ArrayList<ShoppingListInfo>();
		invalidList=new ArrayList<InvalidListInfo>();
		// The adapter gets the same list objects this activity mutates, and each change is pushed
		// again through setList.
		adapter=new ShopppingAdapter(this,shopListInfo,invalidList,"1");
		pulltoRefreshShop.setAdapter(adapter);
		getShoppingCartListInfo();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				this.finish();
				break;

			case R.id.tv_jiesuan://结算或者删除

				// Checkout mode: gathers every selected item across all shops into
				// comma-terminated id strings, e.g. two selected items give cart_ids "12,15," and
				// the matching goods_ids, and passes both to EnterOrderActivity.
				if(type.equals("0")){
					String cart_ids="",goods_ids="";
					for(int i=0;i<shopListInfo.size();i++){
						List<ShoppingListInfo> info=shopListInfo.get(i).childList;
						for(int j=0;j<info.size();j++){
							if(info.get(j).childSelectStatus.equals("1")){
								cart_ids=cart_ids+info.get(j).cart_id+",";
								goods_ids=goods_ids+info.get(j).goods_id+",";
							}
						}
					}
					// Nothing selected leaves cart_ids empty, so a toast is shown and no screen
					// opens.
					if(CommonUtil.isEmpty(cart_ids)){
						CommonUtil.toast("请选择您要购买的商品",this);
						return;
					}
					Intent intent=new Intent();
					intent.putExtra("cart_ids",cart_ids);
					intent.putExtra("goods_ids",goods_ids);
					intent.setClass(this,EnterOrderActivity.class);
					startActivity(intent);
				}else if(type.equals("1")){//表示删除最后的结算变为删除
					String str="";
					for(int i=0;i<shopListInfo.size();i++){
						List<ShoppingListInfo> info=shopListInfo.get(i).childList;
						for(int j=0;j<info.size();j++){
							if(info.get(j).childSelectStatus.equals("1")){
								str=str+info.get(j).cart_id+",";
							}
						}
					}
					if(CommonUtil.isEmpty(str)){
						CommonUtil.toast("请选择您要删除的商品",this);
						return;
					}
					deleteShoppingCartById(str);
				}
				break;

			case R.id.layout_img_select_all://全选

				if(isFalseData){//如果数据都是失效的，那么点击全选按钮无效

				}else{
					isSelectAll=!isSelectAll;
					selectBotomAll(isSelectAll);
				}
				break;
		}
	}

	/**
	 * 广播
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The null check makes sure the receiver is registered only once even though onResume runs
		// on every return to the screen.
		if (receiver == null) {
			receiver = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("msgNotice");
			Utils.registerAppReceiver(this, receiver, filter);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters only if onResume created a receiver.
		if (!CommonUtil.isEmpty(receiver)){
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 获取购物车列表的方法
	 */
	private void getShoppingCartListInfo(){
		// Posts the user id to fetch the cart and shows a loading dialog that either callback
		// closes; on success message 17 rebuilds both lists.
		FormBody.Builder params=new FormBody.Builder();
		params.add("userId", user.getUserId());
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.getCartGoodsList, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(e)){
					Log.e("error",e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(response)){
					// Reads the body here on the callback thread; the views are touched only after
					// the handler receives message 17.
					shoppingCartStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}
	/**
	 *更新购物车列表
	 */
	private void updateShoppingCartInfo(String cart_ids,String goods_number,String ssd_ids){
		// Sends parallel strings whose entries line up by position, e.g. cart_ids "12-15-",
		// goods_number "1-3-" and the matching ssd_ids; a success reply (message 19) reloads the
		// cart.
		FormBody.Builder params=new FormBody.Builder();
		params.add("userId",user.getUserId());
		params.add("cart_ids",cart_ids);
		params.add("goods_number",goods_number);
		params.add("ssd_ids",ssd_ids);
		System.out.println("获取更新列表的数据是"+cart_ids);
		System.out.println("获取更新列表的数据是"+goods_number);
		System.out.println("获取更新列表的数据是"+ssd_ids);
		HttpUtil.getInstance().post(Constants.updateCartInfo, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if(!CommonUtil.isEmpty(e)){
					Log.e("error",e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(!CommonUtil.isEmpty(response)){
					updateCartStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(19);
				}
			}
		});
	}
	/**
	 * 去商品的详情数据的方法
	 * @param goodsId
	 */
	public void getEditShoppingCartInfo(String goodsId,String url,String num,String isSaType,String cartIds,String delivery){
		// Saves the row's image, quantity, save-type flag, cart id and delivery value before the
		// request so that message 20 can combine them with the fetched goods detail when it opens
		// the spec dialog.
		updateImgUrl=url;
		updateShopNum=num;
		isSaveType=isSaType;
		cartId=cartIds;
		deliveryType=delivery;
		FormBody.Builder params=new FormBody.Builder();
		params.add("goods_id",goodsId);
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.shopDetail, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(e)){
					Log.e("error",e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if(!CommonUtil.isEmpty(response)){
					goodsStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(20);
				}
			}
		});
	}
	/**
	 * 添加的数据
	 * @return
	 */
	private List<ShoppingListInfo> getData(){
		// Builds a list with one shop holding one item row that has only a name and id set; the
		// handler uses it when the server returns only invalid items, so the list still has a shop
		// row.
		List<ShoppingListInfo> shopListInfo=new ArrayList<ShoppingListInfo>();
		ShoppingListInfo info;
		for(int i=0;i<1;i++){
			info=new ShoppingListInfo();
			info.shop_id="我是测试";
			info.shop_name="测试数据";
			List<ShoppingListInfo> info1=new ArrayList<ShoppingListInfo>();
			for(int j=0;j<1;j++){
				ShoppingListInfo info2=new ShoppingListInfo();
				info2.child_shop_name="测试数据1";
				info2.child_shop_id="111";
				info1.add(info2);
			}
			info.childList = info1;
			shopListInfo.add(info);
		}
		return shopListInfo;
	}
	/**
	 * 删除失效的数据
	 */
	public void deleteInvalidListInfo(){
		// Joins every invalid entry's cart id with trailing commas, e.g. "7,9,", and deletes them
		// all in one request; an empty invalid list sends an empty string.
		String str="";
		for(int i=0;i<invalidList.size();i++){
			str=str+invalidList.get(i).cart_id+",";
		}
		deleteShoppingCartById(str);
	}
	/**
	 * 删除购物车的方法
	 * @param id
	 */
	private void deleteShoppingCartById(String id){
		// No loading dialog is shown here; on a success reply message 18 fetches the cart again so
		// both lists match the server.
		FormBody.Builder params=new FormBody.Builder();
		params.add("userId",user.getUserId());
		params.add("cart_ids",id);
		HttpUtil.getInstance().post(Constants.deleteCartByIds, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if(!CommonUtil.isEmpty(e)){
					Log.e("error",e.toString());
				}
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(!CommonUtil.isEmpty(response)){
					deleteShopCartStr=new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(18);
				}
			}
		});
	}
	/**
	 * 点击编辑出现一大坨
	 * @param pos
	 */
	public void chgCurrentList(int pos){
		// Toggles edit mode only for the shop at pos, flipping that shop's current status and each
		// of its items' childStatus between "0" and "1".
		for(int i=0;i<shopListInfo.size();i++){
			if(pos==i){
				if(shopListInfo.get(i).getCurrentStatus().equals("0")){
					shopListInfo.get(i).setCurrentStatus("1");
				}else{
					shopListInfo.get(i).setCurrentStatus("0");
				}
				int num=shopListInfo.get(i).childList.size();
				for(int j=0;j<num;j++){
					if(shopListInfo.get(i).childList.get(j).childStatus.equals("0")){//表示没有编辑状态
						shopListInfo.get(i).childList.get(j).childStatus="1";//表示有编辑状态
					}else{//有编辑状态
						shopListInfo.get(i).childList.get(j).childStatus="0";//表示0，为没编辑状态
					}
				}
			}
		}
		// Any shop still in edit mode switches the footer to delete mode and stops the scan; only
		// if none are does type end as "0" with the totals shown again. An empty shop list leaves
		// type unchanged.
		for(int i=0;i<shopListInfo.size();i++){
			if(shopListInfo.get(i).getCurrentStatus().equals("1")){//表示有编辑状态,有的话为编辑状态不能结算
				type="1";
				tvYunText.setVisibility(View.GONE);
				tvHEJI.setVisibility(View.GONE);
				tv_total_sale.setVisibility(View.GONE);
				tv_jiesuan.setText("删除");
				break;
			}else{//没有编辑状态，则我结算
				type="0";
				tvYunText.setVisibility(View.VISIBLE);
				tvHEJI.setVisibility(View.VISIBLE);
				tv_total_sale.setVisibility(View.VISIBLE);
				tv_jiesuan.setText("结算");
			}
		}
		// On return to checkout mode, the quantities and specs of every item, selected or not, are
		// sent to the server in one dash-separated update, which then reloads the cart.
		if(type.equals("0")){//结算数据
			String cart_ids="";
			String goods_number="";
			String ssd_ids="";
			for(int i=0;i<shopListInfo.size();i++){
				List<ShoppingListInfo> info=shopListInfo.get(i).childList;
				for(int j=0;j<info.size();j++){
						cart_ids=cart_ids+info.get(j).cart_id+"-";
						goods_number=goods_number+info.get(j).goods_number+"-";
						ssd_ids=ssd_ids+info.get(j).ssd_ids+"-";
				}
			}
			updateShoppingCartInfo(cart_ids,goods_number,ssd_ids);
		}
		adapter.setList(shopListInfo,invalidList);
	}
	/**
	 * 底部全选的方法
	 * @param isSelectAll
	 */
	private void selectBotomAll(boolean isSelectAll){
		// Applies one state to every shop flag and every item, then recycleCurrentStatuas
		// recomputes the total and the bottom icon.
		img_select_all.setImageResource(isSelectAll?R.drawable.shopping_select:R.drawable.shopping_unselect);
		for(int i=0;i<shopListInfo.size();i++){
			if(isSelectAll){
				shopListInfo.get(i).isSelectAll="1";
				for(int j=0;j<shopListInfo.get(i).childList.size();j++){
					shopListInfo.get(i).childList.get(j).childSelectStatus="1";
				}
			}else{
				shopListInfo.get(i).isSelectAll="0";
				for(int j=0;j<shopListInfo.get(i).childList.size();j++){
					shopListInfo.get(i).childList.get(j).childSelectStatus="0";
				}
			}
		}
		recycleCurrentStatuas();
		adapter.setList(shopListInfo,invalidList);
	}
	/**
	 * 数量增加或者减少
	 * @param position
	 * @param pos
	 * @param num
	 */
	public void updateShopNum(String position,int pos,int num){
		// Changes only the local quantity of item pos in shop position; it reaches the server when
		// chgCurrentList leaves edit mode.
		for(int i=0;i<shopListInfo.size();i++){
			if(i==Integer.parseInt(position)){
				shopListInfo.get(i).childList.get(pos).goods_number=num+"";
			}
		}
		recycleCurrentStatuas();
		adapter.setList(shopListInfo,invalidList);
	}
	/**
	 * 某个店铺的全选方法
	 * @param pos
	 */
	public void updateAllSelectStatus(int pos){
		// Flips the shop at pos between all selected and none selected, based on its current
		// isSelectAll value.
		for(int i=0;i<shopListInfo.size();i++){
			if(i==pos){
				if(shopListInfo.get(i).isSelectAll.equals("0")){
					shopListInfo.get(i).isSelectAll="1";
					for(int j=0;j<shopListInfo.get(i).childList.size();j++){
						shopListInfo.get(i).childList.get(j).childSelectStatus="1";
					}
				}else{
					shopListInfo.get(i).isSelectAll="0";
					for(int j=0;j<shopListInfo.get(i).childList.size();j++){
						shopListInfo.get(i).childList.get(j).childSelectStatus="0";
					}
				}
			}
		}
		recycleCurrentStatuas();
		adapter.setList(shopListInfo,invalidList);
	}

	/**
	 * 切换单个商品的选中状态
	 * @param position
	 * @param pos
	 */
	public void updateSelectStatus(String position,int pos){
		for(int i=0;i<shopListInfo.size();i++){
			if(i==Integer.parseInt(position)){
				// Any value other than "0" counts as selected, so the toggle sets it to "0".
				if(shopListInfo.get(i).childList.get(pos).childSelectStatus.equals("0")){
					shopListInfo.get(i).childList.get(pos).childSelectStatus="1";
				}else{
					shopListInfo.get(i).childList.get(pos).childSelectStatus="0";
				}
			}
		}
		recycleCurrentStatuas();
		adapter.setList(shopListInfo,invalidList);
	}
	/**
	 * 判断是否都选上的方法
	 */
	private void recycleCurrentStatuas() {
		// For each shop, counts selected items; a shop whose count equals its item count gets
		// isSelectAll "1". A shop with no items therefore counts as fully selected, and an empty
		// shop list turns the bottom icon on, since 0 equals 0.
		int isSelAll=0;
		int isAll=0;
		for(int i=0;i<shopListInfo.size();i++){
			for(int j=0;j<shopListInfo.get(i).childList.size();j++){
				if(shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")){
					isSelAll++;
				}
			}
			if(isSelAll==shopListInfo.get(i).childList.size()){
				isAll++;
				// The counter is reset for each shop, so counts are not carried to the next shop.
				isSelAll=0;
				shopListInfo.get(i).isSelectAll="1";
			}else{
				isSelAll=0;
				shopListInfo.get(i).isSelectAll="0";
			}
		}
		if(isAll==shopListInfo.size()){
			img_select_all.setImageResource(R.drawable.shopping_select);
			isSelectAll=true;
		}else{
			img_select_all.setImageResource(R.drawable.shopping_unselect);
			isSelectAll=false;
		}
		// Each selection or quantity change ends here, so the total always follows the flags just
		// set.
		totalMoney();
	}
	/**
	 * 计算钱的方法
	 */
	private void totalMoney() {
		// Sums quantity times price over selected items only; commas are stripped from the price
		// first, e.g. price "1,200.00" with quantity "2" gives 2400, shown as "¥2400.00".
		double money=0;
		for(int i=0;i<shopListInfo.size();i++){
			for(int j=0;j<shopListInfo.get(i).childList.size();j++){
				if(shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")){
					String pr=shopListInfo.get(i).childList.get(j).goods_price;
					if(pr.contains(",")){
						pr=pr.replaceAll(",","");
					}
					money=money+Double.parseDouble(shopListInfo.get(i).childList.get(j).goods_number)*Double.parseDouble(pr);
				}
			}
		}
		tv_total_sale.setText("¥"+formatNumHaveTwoPosition(money+""));
	}
	/**
	 * 格式化数字保留两位小数
	 * @param num
	 * @return
	 */
	private String formatNumHaveTwoPosition(String num){
		// The ".00" pattern drops the leading zero for values below one, so 0 formats as ".00" and
		// a "0" is prefixed to give "0.00"; 3.5 gives "3.50".
		double money=Double.parseDouble(num);
		DecimalFormat df = new DecimalFormat(".00");
		String str=df.format(Double.parseDouble(num));
		if (!TextUtils.isEmpty(str)) {
			if((str.charAt(0)+"").equalsIgnoreCase(".")){
				str = 0+str;
			}
		}
		return str;
    }
	/**
	 * 删除某个店铺下的某个商品，店铺没有商品时一并移除
	 * @param position
	 * @param pos
	 */
	public void deleteListInfo(String position,int pos){
		// Removes item pos from shop position, then removes any shop left with no items, and
		// recomputes selection and total.
		for(int i=0;i<shopListInfo.size();i++){
			for(int j=0;j<shopListInfo.get(i).childList.size();j++){
				if(i==Integer.parseInt(position)&&pos==j){
					shopListInfo.get(i).childList.remove(pos);
				}
			}
			if(shopListInfo.get(i).childList.size()==0){
				shopListInfo.remove(i);
			}
		}
		recycleCurrentStatuas();
		adapter.setList(shopListInfo,invalidList);
	}
	/**
	 * 异步接口数据处理
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//获取购物车商品列表
			if(msg.what==17){
				System.out.println("获取购物车列表的数据是"+shoppingCartStr);
				try {
					JSONObject jsonObject=new JSONObject(shoppingCartStr);
					if(jsonObject.optString("code").equals(Constants.successCode)){
						ShoppingListInfo info=null;
						jsonArray=jsonObject.optJSONArray("shopList");
						// The shop list is always cleared on success, even if shopList is absent,
						// while invalidList below is cleared only when its array is present.
						shopListInfo.clear();
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
							 info=new ShoppingListInfo();
							 info.parseData(jsonArray.optJSONObject(i));
								shopListInfo.add(info);
							}
						}
						JSONArray jsonArray=jsonObject.optJSONArray("invalidList");//失效的列表数据

						if(jsonArray!=null){
							invalidList.clear();
							for(int i=0;i<jsonArray.length();i++){
								InvalidListInfo invalidListInfo=new InvalidListInfo();
								invalidListInfo.parseData(jsonArray.optJSONObject(i));
								invalidList.add(invalidListInfo);
							}
						}
						// The empty view is shown only when both lists are empty; invalid items
						// alone still show the list.
						if(shopListInfo.size()==0&&invalidList.size()==0){
							layoutEmpty.setVisibility(View.VISIBLE);//表示显示空数据的页面
							pulltoRefreshShop.setVisibility(View.GONE);
						}else{
							layoutEmpty.setVisibility(View.GONE);
							pulltoRefreshShop.setVisibility(View.VISIBLE);
						}
						if(shopListInfo.size()==0&&invalidList.size()!=0){//只有失效数据 的时候
							// Replaces shopListInfo with a new list, so the adapter must get the
							// new reference through setList below.
							shopListInfo= getData();
							isFalseData=true;
						}else {
							isFalseData=false;
						}
						adapter.setList(shopListInfo,invalidList);
						// For a real cart, all selections are cleared, which also sets the total
						// to ¥0.00 and the bottom icon off.
						if(!isFalseData){
							selectBotomAll(false);
						}
						// Each reload leaves edit mode from the footer's view and restores the
						// checkout button and totals.
						type="0";
						tvYunText.setVisibility(View.VISIBLE);
						tvHEJI.setVisibility(View.VISIBLE);
						tv_total_sale.setVisibility(View.VISIBLE);
						tv_jiesuan.setText("结算");
					}else{
						CommonUtil.toast(jsonObject.optString("msg"),ShoppingCartActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			//删除列表的数据
			}else if(msg.what==18){
				try {
					JSONObject jsonObject=new JSONObject(deleteShopCartStr);
					if(jsonObject.optString("code").equals(Constants.successCode)){
						// A successful delete triggers a full reload, not a local removal, so the
						// lists follow the server's state.
						getShoppingCartListInfo();
					}else{
						CommonUtil.toast(jsonObject.optString("msg"),ShoppingCartActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//更新数据列表
			}else if(msg.what==19){
				try {
					JSONObject jsonObject=new JSONObject(updateCartStr);
					System.out.println("获取更新列表的数据是"+updateCartStr);
					if(jsonObject.optString("code").equals(Constants.successCode)){
						// A successful update reloads the cart; this is how quantity edits and
						// broadcast changes become visible.
						getShoppingCartListInfo();
					}else{
						CommonUtil.toast(jsonObject.optString("msg"),ShoppingCartActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//去商品详情的方法
			}else if(msg.what==20){
				System.out.println("获取到的商品详情数据是"+goodsStr);
				try {
					JSONObject jsonObj=new JSONObject(goodsStr);
					if(jsonObj.optString("code").equals(Constants.successCode)){
						// Combines fields saved in getEditShoppingCartInfo with prices and ids
						// from the detail reply into the map passed to the spec dialog.
						HashMap<String,String> typeMap=new HashMap<String,String>();
						typeMap.put("imgUrl",updateImgUrl);
						typeMap.put("SalePrice",jsonObj.optString("price"));
						typeMap.put("purchasePrice",jsonObj.optString("purchase_price"));
						typeMap.put("memberPrice",jsonObj.optString("member_price"));
						typeMap.put("shopNum",updateShopNum+"");
						typeMap.put("cartId",cartId);
						typeMap.put("delivery",deliveryType);
						typeMap.put("goodsId",jsonObj.optString("id"));
						typeMap.put("shop_id",jsonObj.optString("shop_id"));
						JSONArray typeJsonArray=jsonObj.optJSONArray("standard");
						// typeList and deliverList are cleared only when their arrays are present,
						// so a reply missing one keeps the previous goods' entries.
						if(typeJsonArray!=null){
							typeList.clear();
							for(int i=0;i<typeJsonArray.length();i++){
								ShopTypeInfo info=new ShopTypeInfo();
								info.parseData(typeJsonArray.optJSONObject(i));
								typeList.add(info);
							}
						}


						JSONArray jsonArray=jsonObj.optJSONArray("DeliveryMethod");
						if(jsonArray!=null){
							deliverList.clear();
							for(int i=0;i<jsonArray.length();i++){
								DeliveryMethodInfo info=new DeliveryMethodInfo();
								info.parseData(jsonArray.optJSONObject(i));
								deliverList.add(info);
							}
						}
						ProductTypeDialog pDialog=new ProductTypeDialog(ShoppingCartActivity.this,"1",typeList,typeMap,isSaveType,deliverList);
						Window window = pDialog.getWindow();
						// Sizes the dialog to full width at the bottom of the screen and sets its
						// slide animation before it is shown.
						window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.dialog_animation_from_bottom);
						pDialog.showDialog();
					}else{
						CommonUtil.toast(jsonObj.optString("msg"),ShoppingCartActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		;
	};
	/**
	 * 刷新接口
	 */
	private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener=new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
		@Override
	public void onRefresh() {
		pulltoRefreshShop.postDelayed(new Runnable() {
			@Override
			public void run() {
				pulltoRefreshShop.setReFreshComplete();
			}
		},100);
	}

	@Override
	public void onLoadMore() {
		pulltoRefreshShop.postDelayed(new Runnable() {
			@Override
			public void run() {
				pulltoRefreshShop.setloadMoreComplete();
			}
		},100);
	}
	};
	/**
	 * 广播接收器
	 */
	public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent){
			// An intent with no "type" extra gives null here, and calling equals on it throws a
			// NullPointerException.
			if(intent.getStringExtra("type").equals("7")){//更改购物车的数据
				updateShoppingCartInfo(intent.getStringExtra("cart_ids"),intent.getStringExtra("goods_number"),intent.getStringExtra("ssd_ids"));
			}
		}
	}

}
