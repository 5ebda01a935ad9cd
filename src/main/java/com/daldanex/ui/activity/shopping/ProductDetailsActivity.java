/*
 * Shows one product's detail page. It reads the goods id from the intent extra "id" and posts it
 * to the detail endpoint. The OkHttp callbacks run off the main thread, so each one stores the raw
 * body in a field and then sends a message or posts a runnable; views are changed only on the main
 * thread. Message 17 parses banner images, spec options, delivery methods, prices and the rich
 * description. The banner auto-advances every 3 seconds through a scheduler that updates
 * currentItem and messages a second handler, and onDestroy stops both.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.IM.KeFuLoginActivity;
import com.daldanex.ui.activity.shopping.adapter.MyPagerAdapter;
import com.daldanex.ui.activity.shopping.dialog.ProductTypeDialog;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.DeliveryMethodInfo;
import com.daldanex.ui.activity.shopping.moudle.ShopTypeInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.ui.activity.shopping.tools.WebLoadView;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selecting a type, buying now and adding to the cart all open ProductTypeDialog with the loaded
 * values. updatePriceInfo, joinCartInfo and setCurrentProductType are public entry points that
 * take the values a caller has picked.
 */
public class ProductDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout layout_back;
	private LinearLayout linerlayout_circle_one;
	private ViewPager productPager;
	private List<String> imgList;
	/**
	 * Both arrays are sized to the banner count. getCircleImageLayout stores each dot in
	 * imageViews and returns that same object, which setGalleryInfo puts in imageCircleViews, so
	 * the two arrays hold the same dots.
	 */
	private ImageView[] imageCircleViews = null;
	private ImageView[] imageViews = null;
	/**
	 * Holds the dot built most recently; every call to getCircleImageLayout overwrites it.
	 */
	private ImageView imageView = null;
	private LinearLayout layoutHomePage, layoutCar, layoutKeFu;
	private List<View> botomList;
	private MyPagerAdapter botomPagerAdapter;


	private List<View> viewList;
	private MyPagerAdapter pagerAdapter;
	private RelativeLayout layoutSelectType,toptitle_layout;
	private RelativeLayout layoutLookAllShop;
	private TextView tvCurrentType,tvJoinCart,tvBuyNow;
	private ScheduledExecutorService scheduledExecutorService;

	private WebView myWeb;
	// 轮播图变量
	private int numNavigation = 0;
	/**
	 * Written by the page listener on the main thread and by ViewPagerTask on the scheduler
	 * thread.
	 */
	private int currentItem = 0;

	private TextView tvDeletePrice,tvYouHuiPrice,tvDesc,tvShopName,tvGrayPrice;

	private String goodsId,shop_id;
	/**
	 * Raw JSON body of the detail response, assigned in onResponse just before message 17 is sent.
	 */
	private String shopStr;
	/**
	 * First banner URL, or a fixed fallback when there are no banners; passed to the
	 * customer-service screen as "shopUrl".
	 */
	private String ShopUrl;
	private List<ShopTypeInfo> typeList;

	private List<DeliveryMethodInfo> deliverList;


	/**
	 * The handler is created while the activity is constructed, so it uses the main looper.
	 * Message 17 fills the page, 18 only logs and 19 shows the add-to-cart result; every branch
	 * returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				try {
					System.out.println("获取到的商品详情界面是" +shopStr);
					JSONObject jsonObj = new JSONObject(shopStr);
					// Fields are filled only when "code" equals Constants.successCode; otherwise
					// the server's "msg" is toasted.
					if (jsonObj.optString("code").equals(Constants.successCode)) {
						JSONArray bannerJsonArray = jsonObj.optJSONArray("goods_img_sub");

						// Blank entries are skipped, and the gallery is built only when the array
						// exists at all. If "goods_img_sub" is absent, no pages, dots or
						// auto-advance timer are set up.
						if (bannerJsonArray != null) {
							for (int i = 0; i < bannerJsonArray.length(); i++) {
								if (!CommonUtil.isEmpty(bannerJsonArray.optString(i))) {
									imgList.add(bannerJsonArray.optString(i));
								}
							}
							setGalleryInfo(imgList);
						}
						// Example: with banners [a, b], ShopUrl becomes a.
						if(imgList.size() != 0){
							ShopUrl = imgList.get(0);
						}else{
							ShopUrl = "http://www.baidu.com";
						}
						shop_id = jsonObj.optString("shop_id");
                        // The stock is kept as an int and later passed to the dialog as text by
                        // choseType.
                        stock_num = Integer.parseInt(jsonObj.optString("stock_num"));
						JSONArray typeJsonArray = jsonObj.optJSONArray("standard");
						// typeList is cleared even when "standard" is missing, leaving an empty
						// spec list. deliverList, by contrast, is cleared only when
						// "DeliveryMethod" is present.
						typeList.clear();
						if (typeJsonArray != null) {
							for (int i = 0; i < typeJsonArray.length(); i++) {
								ShopTypeInfo info = new ShopTypeInfo();
								info.parseData(typeJsonArray.optJSONObject(i));
								typeList.add(info);
							}
						}

						JSONArray jsonArray = jsonObj.optJSONArray("DeliveryMethod");
						if (jsonArray != null) {
							deliverList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								DeliveryMethodInfo info = new DeliveryMethodInfo();
								info.parseData(jsonArray.optJSONObject(i));
								deliverList.add(info);
							}
						}

						tvShopName.setText(jsonObj.optString("name"));
						tvDesc.setText(jsonObj.optString("describe"));
						// An empty price or purchase price leaves the label blank; otherwise it is
						// prefixed with ¥. The shipping fee is always prefixed.
						tvYouHuiPrice.setText(CommonUtil.isEmpty(jsonObj.optString("price")) ? "" : ("¥" + jsonObj.optString("price")));
						tvDeletePrice.setText(CommonUtil.isEmpty(jsonObj.optString("purchase_price")) ? "" : ("¥" + jsonObj.optString("purchase_price")));
						tvGrayPrice.setText("¥" + jsonObj.optString("shipping_fee"));
						new WebLoadView().loadWeb(ProductDetailsActivity.this, myWeb,
								jsonObj.optString("goods_desc"));//设置图文并茂
						if(imgList.size() != 0){
							imgUrl = imgList.get(0);
						}
						// These raw strings feed choseType. They stay null until the response
						// arrives, so opening the dialog earlier puts nulls in the map.
						SalePrice = jsonObj.optString("price");
						purchasePrice = jsonObj.optString("purchase_price");
						memberPrice = jsonObj.optString("member_price");
					} else {
						CommonUtil.toast(jsonObj.optString("msg"), ProductDetailsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 18){
				System.out.println(goodsId +"获取到的当前的更新价格的数据是" +standradTypeStr);
			}else if(msg.what == 19){
				try {
					// The server's "msg" is shown whether the add succeeded or not.
					JSONObject jsonObject = new JSONObject(joinCartStr);
				if(jsonObject.optString("code").equals(Constants.successCode)){
					CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);
				}else{CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because initView looks up views in it.
		setContentView(R.layout.act_product_detail_view);
		init();
		CommonUtil.addActivity(this);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Order matters: listeners need the views found first, and initData starts the request
		// whose handler writes to those views and lists.
		initView();
		initListener();
		initData();
	}

	private UserService user;
	/**
	 * 初始化view
	 */
	private void initView() {
		user = UserService.getInstance(this);
		// The same id is sent with every request in this class.
		goodsId = getIntent().getStringExtra("id");
		productPager = (ViewPager) findViewById(R.id.productPager);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		toptitle_layout = (RelativeLayout) findViewById(R.id.toptitle_layout);
		// mutate() keeps the alpha change from affecting other views that share the drawable; 50
		// is on the 0 to 255 scale.
		toptitle_layout.getBackground().mutate().setAlpha(50);//0~255透明度值


		tvDeletePrice = (TextView) findViewById(R.id.tvDeletePrice);//市场价格

		layoutSelectType = (RelativeLayout) findViewById(R.id.layoutSelectType);
		layoutLookAllShop = (RelativeLayout) findViewById(R.id.layoutLookAllShop);
		tvCurrentType = (TextView) findViewById(R.id.tvCurrentType);//选定的商品

		tvBuyNow = (TextView) findViewById(R.id.tvBuyNow);
		tvJoinCart = (TextView) findViewById(R.id.tvJoinCart);

		layoutCar = (LinearLayout) findViewById(R.id.layoutCar);
		layoutKeFu = (LinearLayout) findViewById(R.id.layoutKeFu);
		tvGrayPrice = (TextView) findViewById(R.id.tvGrayPrice);
		// ORing in the flag adds strike-through to the original price and keeps the paint's
		// existing flags.
		tvDeletePrice.getPaint().setFlags(tvDeletePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvYouHuiPrice = (TextView) findViewById(R.id.tvYouHuiPrice);

		// The lists must exist before the request, because message 17 appends to them.
		imgList = new ArrayList<String>();
		typeList = new ArrayList<ShopTypeInfo>();
		deliverList = new ArrayList<DeliveryMethodInfo>();
		linerlayout_circle_one = (LinearLayout) findViewById(R.id.linerlayout_circle_one);
		layoutHomePage = (LinearLayout) findViewById(R.id.layoutHomePage);

		myWeb = (WebView) findViewById(R.id.myWeb);
		imgDefault = (ImageView) findViewById(R.id.imgDefault);

	}

	/**
	 * 初始化listener
	 */
	private void initListener() {

		tvBuyNow.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutCar.setOnClickListener(this);
		layoutKeFu.setOnClickListener(this);
		layoutSelectType.setOnClickListener(this);
		layoutLookAllShop.setOnClickListener(this);
		tvJoinCart.setOnClickListener(this);

		layoutHomePage.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		botomList = new ArrayList<View>();
		botomList.add(LayoutInflater.from(this).inflate(R.layout.act_product_one, null));
		botomList.add(LayoutInflater.from(this).inflate(R.layout.act_product_two, null));
		botomList.add(LayoutInflater.from(this).inflate(R.layout.act_product_three, null));

		botomPagerAdapter = new MyPagerAdapter(botomList);
		// Starts the detail request; every other field on the page is filled from its response.
		getShopInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			// Select type, buy now and add to cart all open the same dialog.
			case R.id.layoutSelectType:
				choseType();
				break;
			case R.id.layoutLookAllShop:
				// Sets a shared flag ("1" here, "2" for the home page) and then calls
				// removeActivity.
				Constants.isSwitch = "1";
				CommonUtil.removeActivity();
				break;
			case R.id.tvBuyNow:
				choseType();//选择商品的规则
				break;
			case R.id.tvJoinCart:
				choseType();//选择商品的规则
				break;
			case R.id.layoutKeFu:
				// Both stored credentials must be non-empty; otherwise a toast asks the user to
				// log in again.
				if(!CommonUtil.isEmpty(PreferencesUtils.getString(this,"gcm_username")) && !CommonUtil.isEmpty(PreferencesUtils.getString(this,"gcm_password"))){
					Constants.isIMDetail = "1";
					Intent intent2 = new Intent();
					Bundle bundle = new Bundle();
					// The bundle carries the name, first image, a detail URL built from goodsId,
					// the description and the shown price text.
					bundle.putString("shopName",tvShopName.getText().toString());
					bundle.putString("shopUrl",ShopUrl);
					bundle.putString("shopDetailUrl","http://h5.shop.example/#/product/" +goodsId);
					bundle.putString("shopDesc",tvDesc.getText().toString());
					bundle.putString("shopPrice",tvYouHuiPrice.getText().toString());
					intent2.putExtra("data", bundle);
					intent2.setClass(this, KeFuLoginActivity.class);
					startActivity(intent2);
				}else{CommonUtil.toast("请退出重新登录",this);}

				break;
			case R.id.layoutHomePage:
				// 首页
				Constants.isSwitch = "2";
				CommonUtil.removeActivity();
				break;
			case R.id.layoutCar:
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	private void getShopInfo() {
		FormBody.Builder params = new FormBody.Builder();
		params.add("goods_id", goodsId);
		// The loading dialog is shown before the post and cancelled in both the failure and the
		// response callback.
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.shopDetail, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// The body is read as UTF-8 on the OkHttp thread; parsing and view updates
					// happen in message 17 on the main thread.
					shopStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}

	private String standradTypeStr;

	/**
	 * Posts the goods id with the selected spec. On success it fills the three TextViews passed
	 * in, not the activity's own, with the price, the "会员价" member price and the purchase price,
	 * each prefixed with ¥.
	 */
	public void updatePriceInfo(String selected,TextView tvDeletePrice,TextView price,TextView member_price) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("goods_id", goodsId);
		params.add("selected", selected);
		HttpUtil.getInstance().post(Constants.priceByType, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					standradTypeStr = new String(response.body().bytes(), "utf-8");
					// The body is stored on the callback thread, and the runnable is posted so the
					// views are set on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							System.out.println(goodsId +"获取到的当前的更新价格的数据是" +standradTypeStr);
							try {
								JSONObject jsonObject = new JSONObject(standradTypeStr);
								if (jsonObject.optString("code").equals(Constants.successCode)) {
									JSONObject jsonObject1 = jsonObject.optJSONObject("price");
									if(jsonObject1 != null){
										price.setText("¥" + jsonObject1.optString("price"));
										member_price.setText("会员价：¥" + jsonObject1.optString("member_price"));
										String newin_price = jsonObject1.optString("newin_price");
										tvDeletePrice.setText("¥" +jsonObject1.optString("purchase_price"));
									}

								}else {
									CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}
			}
		});
	}

	private String joinCartStr;
	/**
	 * Posts the goods id, quantity, spec ids and delivery type, plus the user id from UserService.
	 * The JSON reply is stored in joinCartStr and handled by message 19.
	 */
	public void joinCartInfo(String num,String ssd_ids,String currentType) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("goods_id", goodsId);
		params.add("num", num);
		params.add("ssd_ids", ssd_ids);
		params.add("delivery", currentType);
		params.add("userId", user.getUserId());
		System.out.println("获取到的商品参数是" +goodsId);
		System.out.println("获取到的商品参数是" +num);
		System.out.println("获取到的商品参数是" +ssd_ids);
		System.out.println("获取到的商品参数是" +currentType);
		System.out.println("获取到的商品参数是" +user.getUserId());
		HttpUtil.getInstance().post(Constants.joinCart, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					joinCartStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(19);
				}
			}
		});
	}

	private ImageView imgDefault;

	/**
	 * Each URL gets an ImageView showing a placeholder until the image loads through Picasso, plus
	 * a dot. An empty list shows imgDefault, and the dots are hidden for one image or none.
	 * Example: three URLs give three pages and three dots, with dot 0 selected.
	 */
	private void setGalleryInfo(List<String> list) {
		if(list.size() == 0){
			imgDefault.setVisibility(View.VISIBLE);
		}
		linerlayout_circle_one.setVisibility((list.size() > 1) ? View.VISIBLE : View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The pager is sized to the full screen width by 200dp.
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(width, CommonUtil.dp2px(this,200f));
		viewList = new ArrayList<View>();
		numNavigation = list.size(); //设置轮播个数
		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.product_detail_default);
			CommonUtil.displayImgByPicasso(this, list.get(i), image,false);
			viewList.add(image);
		}
		imageCircleViews = new ImageView[list.size()];
		imageViews = new ImageView[list.size()];
		linerlayout_circle_one.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			imageCircleViews[i] = getCircleImageLayout(i);
			linerlayout_circle_one.addView(imageCircleViews[i]);
		}
		pagerAdapter = new MyPagerAdapter(viewList);

		productPager.setAdapter(pagerAdapter);
		productPager.setCurrentItem(0);

		productPager.setLayoutParams(linearParams);

		productPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Records the page so auto-advance continues from where the user left off, then
				// marks that dot selected and every other dot unselected.
				currentItem = arg0;
				for (int i = 0; i < numNavigation; i++) {
					imageCircleViews[arg0].setBackgroundResource(R.drawable.selected_circle);
					if (arg0 != i) {
						imageCircleViews[i].setBackgroundResource(R.drawable.selected_uncircle);
					}
				}
				if (arg0 == 0) {
					productPager.setCurrentItem(0);
				} else if (arg0 == 1) {
					productPager.setCurrentItem(1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The scheduler is created only once; it first fires after 3 seconds and then every 3
		// seconds.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
		}

	}

	/**
	 * 得到小圆点的view
	 */
	private ImageView getCircleImageLayout(int position) {// 得到小圆点的图片
		imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10 in each margin is in pixels, not dp. Dot 0 starts selected and the rest
		// unselected.
		params.setMargins(10, 0, 10, 0);
		imageView.setLayoutParams(params);
		imageViews[position] = imageView;
		if (position == 0) {
			imageViews[position].setBackgroundResource(R.drawable.selected_circle);
		} else {
			imageViews[position].setBackgroundResource(R.drawable.selected_uncircle);
		}
		return imageViews[position];
	}

	private class ViewPagerTask implements Runnable {
		public void run() {
			// Wraps around: with 3 pages, currentItem goes 0, 1, 2, 0. This runs on the scheduler
			// thread, so it only sends message 1, and mhandler moves the pager on the main thread.
			currentItem = (currentItem + 1) % viewList.size();
			mhandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Only message 1 is handled: it shows page currentItem.
	 */
	private Handler mhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					productPager.setCurrentItem(currentItem);
					break;
			}
			return false;
		}
	});
	
	private String imgUrl,SalePrice,purchasePrice,memberPrice;
	/**
	 * The quantity starts at 1, and like the stock it is passed to the dialog as text.
	 */
	private int shopNum = 1,
            stock_num = 0;
	private HashMap<String, String> typeMap = new HashMap<String, String>();
	//选择商品的规则
	private void choseType() {
		// The map is rebuilt each time the dialog opens, and all values are strings; the ints are
		// turned into text with + "".
		typeMap.clear();
		typeMap.put("imgUrl", imgUrl);
		typeMap.put("SalePrice", SalePrice);
		typeMap.put("purchasePrice", purchasePrice);
		typeMap.put("memberPrice", memberPrice);
		typeMap.put("shopNum", shopNum + "");
		typeMap.put("goodsId", goodsId);
		typeMap.put("stock_num", stock_num + "");
		typeMap.put("shop_id", shop_id);
		ProductTypeDialog pDialog = new ProductTypeDialog(ProductDetailsActivity.this, "0", typeList, typeMap, "",deliverList);
		Window window = pDialog.getWindow();
		// The dialog is full width, anchored to the bottom and uses the bottom slide-in animation.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialog_animation_from_bottom); // 添加动画
		pDialog.showDialog();
	}
	public void setCurrentProductType(String currentType) {
		// The text is prefixed with "已选" before the spec description.
		tvCurrentType.setText("已选" + currentType);
	}
	@Override
	protected void onDestroy() {
		// The executor is shut down before messages are removed, so no new message 1 can be queued
		// after the queue is cleared.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 改变textView文字颜色
	 * @param pos
	 */
	private void chgViewBackColor(int pos) {
		// tvTotal must be assigned before this is called; index pos turns red and every other
		// entry turns text_dark.
		for (int i = 0; i < tvTotal.length; i++) {
			if (i == pos) {
				tvTotal[i].setTextColor(getResources().getColor(R.color.red));
			} else {
				tvTotal[i].setTextColor(getResources().getColor(R.color.text_dark));
			}
		}
	}

	private TextView[] tvTotal;

}
