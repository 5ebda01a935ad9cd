/*
 * Shows one goods item fetched by goods_id and keeps a per-shop cart in memory in
 * mShopCartGoodsInfoList, saved to preferences as JSON strings under "Shop_id" plus the shop id.
 * onCreate reads the extras and sets up the WebView, initView restores and wires the cart panel,
 * and loadShopGoodsInfo requests the detail that fillData renders. fillData picks one of two
 * ordering modes: goods with standards go through an attribute dialog, and goods without them use
 * a plus button and a quantity stepper. Every cart change goes through mShopCartChangeListener,
 * which updates the list, badges, adapter and totals. The title back button writes the cart back
 * before finishing, and submit hands the cart to the order screen.
 */
package com.daldanex.ui.activity.order;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.ShopCartChangeListener;
import com.daldanex.adapter.ShopCartGoodsAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.BuyGoodsInfo;
import com.daldanex.bean.BuyShopDetailBean;
import com.daldanex.bean.ShopCartGoodsAttributesBean;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AmountView;
import com.daldanex.view.ListViewNoScroll;
import com.daldanex.widget.BuyGoodsAttributeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/******************************
 * explain
 * 商品详情
 ********************************/

public class ShopGoodsDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_goods_detail_pic)
    private ImageView iv_goods_detail_pic;

    @ViewInject(R.id.tv_goods_title)
    private TextView tv_goods_title;

    @ViewInject(R.id.tv_goods_subtitle)
    private TextView tv_goods_subtitle;

    @ViewInject(R.id.tv_detail_goods_price)
    private TextView tv_detail_goods_price;

    /**
     * Despite its name this is a WebView, showing the HTML in goods_desc; it stays hidden until
     * its page finishes loading.
     */
    @ViewInject(R.id.tv_goods_detail)
    private WebView tv_goods_detail;

    @ViewInject(R.id.tv_sales_num)
    private TextView tv_sales_num;

    /**
     * Plus button for goods without standards, shown while buy_num is 0 and swapped with
     * av_edit_num once something is bought.
     */
    @ViewInject(R.id.iv_addto_shopcart)
    private ImageView iv_addto_shopcart;

    /**
     * Quantity stepper for goods without standards, visible only while buy_num is above 0.
     */
    @ViewInject(R.id.av_edit_num)
    private AmountView av_edit_num;

    /**
     * Expanded cart list panel, always shown or hidden together with view_mark and tv_space.
     */
    @ViewInject(R.id.ll_shopcart_content)
    private LinearLayout ll_shopcart_content;

    @ViewInject(R.id.iv_shopcart)
    private ImageView iv_shopcart;

    @ViewInject(R.id.tv_goods_mark)
    private TextView tv_goods_mark;

    @ViewInject(R.id.tv_space)
    private TextView tv_space;

    @ViewInject(R.id.tv_goods_price)
    private TextView tv_goods_price;

    @ViewInject(R.id.tv_shopcart_num)
    private TextView tv_shopcart_num;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    /**
     * Overlay that is visible only while the cart panel is open; onBackPressed reads its
     * visibility to decide whether to close the panel.
     */
    @ViewInject(R.id.view_mark)
    private TextView view_mark;
    /**
     * Parent that the temporary flying image is added to and removed from during
     * AnimationAddToShopCart.
     */
    @ViewInject(R.id.root_view)
    private RelativeLayout root_view;

    @ViewInject(R.id.lv_shopcart_list)
    private ListViewNoScroll lv_shopcart_list;

    @ViewInject(R.id.tv_clear_shopcart)
    private TextView tv_clear_shopcart;

    @ViewInject(R.id.tv_detail_origin_price)
    private TextView tv_detail_origin_price;

    /**
     * Replaces the plus button for goods with standards and opens the attribute dialog.
     */
    @ViewInject(R.id.iv_select_standard)
    private ImageView iv_select_standard;

    /**
     * Badge with the total cart quantity of this goods summed over all its standard rows; hidden
     * when that total is 0.
     */
    @ViewInject(R.id.tv_buy_num)
    private TextView tv_buy_num;

    private Context mContext;

    /**
     * Null until the detail request succeeds; its buy_num is kept equal to this goods' quantity in
     * the cart.
     */
    private BuyGoodsInfo mGoodsDetail;

    /**
     * Built on the first tap of iv_select_standard and reused afterwards.
     */
    private BuyGoodsAttributeDialog mGoodsAttributesDialog;

    /**
     * Comes from the "shopinfo" extra; its shop_info.shop_id keys the saved cart, and the whole
     * bean is forwarded to the order screen.
     */
    private BuyShopDetailBean mShopDetail;

    private ShopCartGoodsAdapter mShopCartGoodsAdapter;

    /**
     * The same list instance is handed to ShopCartGoodsAdapter, so each change to it is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<ShopCartGoodsInfo> mShopCartGoodsInfoList = new ArrayList<ShopCartGoodsInfo>();

    private int mIntShopCartNum = 0;   //购物车商品总数

    private int mIntGoodsTotalPrice = 0;   //购物车商品总价格

    /**
     * Set in initView; used as the cart key when the back button is pressed before mGoodsDetail
     * exists.
     */
    private String strShopId;

    private Bundle mBundle;

    /**
     * Read from the "goods_id" extra and sent as the only request parameter.
     */
    private String strGoods_id;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    /**
     * Needs launch extras holding "goods_id" and "shopinfo"; getString would throw if the intent
     * carried no extras at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop_goods_detail);
        ViewUtils.inject(this);

        mContext = this;
        mBundle = getIntent().getExtras();
        strGoods_id = mBundle.getString("goods_id");
        mShopDetail = (BuyShopDetailBean) mBundle.getParcelable("shopinfo");
        tv_title_center.setText("商品详情");

        // Settings must be applied before fillData calls loadData for them to affect the
        // description page.
        WebSettings wv_settings = tv_goods_detail.getSettings();
        //支持js
        wv_settings.setJavaScriptEnabled(true);
        //设置编码
        wv_settings.setDefaultTextEncodingName("UTF-8");
        //自适应屏幕
        wv_settings.setLoadWithOverviewMode(true);
        // TEXT_AUTOSIZING was added in API 19 (KITKAT), so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv_settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            wv_settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // initView restores the saved cart first, so the rows are already in place when fillData
        // later sums them into buy_num.
        initView();
        loadShopGoodsInfo();

    }

    /**
     * Back closes an open cart panel first; otherwise it reuses the title-back click, so the cart
     * is saved before the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (view_mark.getVisibility() == View.VISIBLE) {
            closeShopCartContent();
        } else {
            iv_title_left.callOnClick();
        }
    }

    @OnClick(value = {R.id.iv_title_left, R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // The shop id comes from mGoodsDetail once the detail request succeeds, otherwise
                // from the shop info passed in.
                String shop_id = mGoodsDetail != null ? mGoodsDetail.shop_id : strShopId;
                // The old entry is removed and the current list rewritten under the same key
                // initView reads, for example "Shop_id12" for shop id 12.
                PreferencesUtils.removeShopInfo(mContext, "Shop_id" + shop_id);
                ArrayList<String> shopcartgoodsjsonInfoList = new ArrayList<String>();
                // Each row is stored as its covertToJson string; initView parses these back with
                // Gson into ShopCartGoodsInfo.
                for (ShopCartGoodsInfo shopCartGoodsInfo:mShopCartGoodsInfoList) {
                    shopcartgoodsjsonInfoList.add(shopCartGoodsInfo.covertToJson());
                }
                // An empty cart is written as an empty list, so the next visit restores no rows.
                PreferencesUtils.putArrayList(mContext, "Shop_id" + shop_id, shopcartgoodsjsonInfoList);
                finish();
                break;
            case R.id.btn_submit:
                if (mShopCartGoodsInfoList.size() == 0) {
                    ToastUtils.showTextToast(mContext, "购物车是空的~");
                    return;
                }
                // The local mBundle shadows the field, so the field holding this screen's extras
                // stays unchanged.
                Intent mIntent = new Intent(mContext, PlaceMallBuyOrderActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList("shopcartlist", mShopCartGoodsInfoList);
                mBundle.putParcelable("shopinfo", mShopDetail);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Restores this shop's saved rows, attaches the adapter and wires the cart icon, clear button
     * and overlay, then fills the totals. Any exception inside the try is printed and the rest of
     * the setup in it is skipped.
     */
    private void initView() {
        strShopId = mShopDetail.shop_info.shop_id;
        try {
            ArrayList<String> JsonString = PreferencesUtils.getArrayList(
                    mContext, "Shop_id" + strShopId);
            // A null result means nothing was saved, and the cart starts empty.
            if (JsonString != null) {
                Gson gson = new Gson();
                ShopCartGoodsInfo shopCartGoodsInfo;
                for (int j = 0; j < JsonString.size(); j++) {
                    shopCartGoodsInfo = gson.fromJson(JsonString.get(j), ShopCartGoodsInfo.class);
                    mShopCartGoodsInfoList.add(shopCartGoodsInfo);
                }
            }
            mShopCartGoodsAdapter = new ShopCartGoodsAdapter(mContext, mShopCartGoodsInfoList);
            lv_shopcart_list.setAdapter(mShopCartGoodsAdapter);
            iv_shopcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cart icon does nothing while the cart is empty, so the panel
                    // never opens on an empty list.
                    if (mShopCartGoodsInfoList.size() == 0) {
                        return;
                    }
                    if (ll_shopcart_content.getVisibility() == View.GONE) {
                        showShopCartContent();
                    } else {
                        closeShopCartContent();
                    }
                }
            });

            tv_clear_shopcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing resets buy_num and brings back the zero-quantity control: the plus
                    // button for goods whose standard is null, and a hidden badge otherwise.
                    if (mGoodsDetail != null) {
                        mGoodsDetail.buy_num = 0;
                        if (mGoodsDetail.standard == null) {
                            av_edit_num.setVisibility(View.GONE);
                            iv_addto_shopcart.setVisibility(View.VISIBLE);
                        } else {
                            tv_buy_num.setVisibility(View.GONE);
                        }
                    }
                    // Order: empty the list, refresh the adapter, close the panel, then recompute
                    // so the icon and total show the empty state.
                    mShopCartGoodsInfoList.clear();
                    mShopCartGoodsAdapter.notifyDataSetChanged();
                    closeShopCartContent();
                    caculateGoodsPrice();
                }
            });

            // The adapter reports row quantity edits through this listener's
            // changeShopCartGoodsAmount.
            mShopCartGoodsAdapter.setShopCartChangeListener(mShopCartChangeListener);
            view_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeShopCartContent();
                }
            });
            // Runs before the detail arrives so the icon, total and count already reflect the
            // restored cart.
            caculateGoodsPrice();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the detail, renders text, prices and HTML, derives buy_num from the cart, then sets
     * up either the standard-dialog mode or the plus/stepper mode with their listeners.
     */
    private void fillData(BuyGoodsInfo goodsDetail) {
        mGoodsDetail = goodsDetail;
        ImageLoaderUtils.displayImage(mGoodsDetail.goods_img, iv_goods_detail_pic, R.drawable.shop_default_img);
        tv_goods_title.setText(mGoodsDetail.goods_name);
        tv_goods_subtitle.setText(mGoodsDetail.describe);
        // Both prices go through Utils.fen2yuanpre for display; the original price is struck
        // through by OR-ing the flag into the paint flags, so existing flags stay set.
        tv_detail_goods_price.setText(Utils.fen2yuanpre(goodsDetail.price));
        tv_detail_origin_price.setText(Utils.fen2yuanpre(goodsDetail.purchase_price));
        tv_detail_origin_price.getPaint().setFlags(tv_detail_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_sales_num.setText("销量: " + goodsDetail.sales_num + "件");
        // The WebView is hidden before loading; onPageFinished below measures it with UNSPECIFIED
        // specs and only then makes it visible.
        tv_goods_detail.setVisibility(View.GONE);
        // The charset is given in the MIME type, and the encoding argument is null.
        tv_goods_detail.loadData(goodsDetail.goods_desc, "text/html; charset=UTF-8", null);
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //计算wevView的高度
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                tv_goods_detail .measure(w, h);
                tv_goods_detail.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

        };
        tv_goods_detail.setWebViewClient(webViewClient);

        // buy_num is the total of all cart rows whose id matches this goods.
        int cartNum = 0;
        // Example: rows for this goods with nums 2 and 3 give buy_num 5.
        for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {   //拿到购买数量
            if (shopCartGoodsInfo.id.equals(mGoodsDetail.goods_id)) {
                cartNum += shopCartGoodsInfo.num;
            }
        }
        // With no matching rows, buy_num keeps the value the request returned.
        if (cartNum > 0) {
            mGoodsDetail.buy_num = cartNum;
        }

        // A non-empty standard array selects the dialog mode; this reads standard.length, so
        // standard must be non-null here.
        if (mGoodsDetail.standard.length > 0) {
            iv_addto_shopcart.setVisibility(View.GONE);
            iv_select_standard.setVisibility(View.VISIBLE);
            if (mGoodsDetail.buy_num == 0) {
                tv_buy_num.setVisibility(View.GONE);
            } else {
                tv_buy_num.setVisibility(View.VISIBLE);
                tv_buy_num.setText("" + mGoodsDetail.buy_num);
            }
            // With stock 0 the dialog button shows its disabled image and has no listener, so it
            // cannot open the dialog.
            if (mGoodsDetail.stock_num == 0) {
                iv_select_standard.setImageResource(R.drawable.goods_detail_select_standard_disabled);
                iv_select_standard.setOnClickListener(null);
            } else {
                iv_select_standard.setImageResource(R.drawable.goods_detail_select_standard);
                iv_select_standard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog and its listener are set up only once, but init runs on every
                        // tap so the dialog reflects the current mGoodsDetail.
                        if (mGoodsAttributesDialog == null) {
                            mGoodsAttributesDialog = new BuyGoodsAttributeDialog(mContext);
                            mGoodsAttributesDialog.setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    // The dialog returns the chosen row and amount; buy_num grows
                                    // by amount, and the row is added with a null view, so no
                                    // animation runs and totals update at once.
                                    if (bundle != null) {                     //扒开bundle
                                        ShopCartGoodsInfo shopCartGoodsInfo = (ShopCartGoodsInfo) bundle.getParcelable("shopcartgoodsinfo");
                                        int amount = bundle.getInt("amount");
                                        mGoodsDetail.buy_num += amount;
                                        if (shopCartGoodsInfo != null) {
                                            if (mShopCartChangeListener != null) {
                                                mShopCartChangeListener.addtoShopCart(shopCartGoodsInfo, null, amount);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void cancel(String data) {

                                }
                            });
                        }
                        mGoodsAttributesDialog.init(mGoodsDetail);
                        mGoodsAttributesDialog.show();
                    }
                });
            }
        } else {
            iv_select_standard.setVisibility(View.GONE);
            tv_buy_num.setVisibility(View.GONE);

            // Out of stock: the disabled plus button is shown without a listener and the stepper
            // is hidden, but the stepper listener below is still attached.
            if (mGoodsDetail.stock_num == 0) {   //0不能购买
                iv_addto_shopcart.setImageResource(R.drawable.goods_detail_addto_shopcart_disabled);
                iv_addto_shopcart.setOnClickListener(null);
                av_edit_num.setVisibility(View.GONE);
                iv_addto_shopcart.setVisibility(View.VISIBLE);
            } else {
                // A zero buy_num shows the plus button; otherwise the stepper opens at buy_num.
                // Both paths pass stock_num to the stepper through setGoods_storage.
                if (mGoodsDetail.buy_num == 0) {
                    av_edit_num.setVisibility(View.GONE);
                    iv_addto_shopcart.setVisibility(View.VISIBLE);
                    av_edit_num.setGoods_storage(mGoodsDetail.stock_num);
                    iv_addto_shopcart.setImageResource(R.drawable.goods_detail_addto_shopcart);  //购买数量为0显示加号：未购买状态
                } else {
                    av_edit_num.setVisibility(View.VISIBLE);
                    av_edit_num.setAmount(mGoodsDetail.buy_num);
                    av_edit_num.setGoods_storage(mGoodsDetail.stock_num);
                    iv_addto_shopcart.setVisibility(View.GONE);
                }

                // The first tap swaps to the stepper at 1 and adds a row with this button as the
                // animation start; for plain goods addtoShopCart sets an existing row's num to the
                // amount, so the row holds 1.
                iv_addto_shopcart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_addto_shopcart.setVisibility(View.GONE);
                        int amount = 1;
                        av_edit_num.setAmount(amount);
                        av_edit_num.setVisibility(View.VISIBLE);
                        if (mShopCartChangeListener != null) {
                            mGoodsDetail.buy_num = amount;
                            mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(mGoodsDetail), v, amount);
                        }
                    }
                });
            }

            // Plain-goods stepper: 0 removes the row and brings back the plus button; a rise adds
            // with the stepper view, so the image flies; a fall passes null, so nothing flies.
            av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, int amount) {
                    if (amount == 0) {
                        av_edit_num.setVisibility(View.GONE);
                        iv_addto_shopcart.setVisibility(View.VISIBLE);
                        if (mShopCartChangeListener != null) {
                            mGoodsDetail.buy_num = 0;
                            mShopCartChangeListener.removeFromShopCart(ConvertGoodsInfo(mGoodsDetail), amount);
                        }
                    } else {
                        if (mShopCartChangeListener != null) {
                            // The old buy_num decides the direction. Example: 3 to 4 animates and
                            // sets the row to 4; 4 to 3 sets it to 3 with no animation.
                            if (mGoodsDetail.buy_num < amount) {
                                mGoodsDetail.buy_num = amount;
                                mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(mGoodsDetail), view, amount);
                            } else {

                                mGoodsDetail.buy_num = amount;
                                mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(mGoodsDetail), null, amount);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * These three views always change together, and view_mark's visibility doubles as the
     * open-panel flag.
     */
    private void showShopCartContent() {
        ll_shopcart_content.setVisibility(View.VISIBLE);
        view_mark.setVisibility(View.VISIBLE);
        tv_space.setVisibility(View.GONE);
    }

    private void closeShopCartContent() {
        ll_shopcart_content.setVisibility(View.GONE);
        view_mark.setVisibility(View.GONE);
        tv_space.setVisibility(View.VISIBLE);
    }

    /**
     * Holds all cart mutations; it is called from the plus button, the stepper, the attribute
     * dialog and the adapter.
     */
    ShopCartChangeListener mShopCartChangeListener = new ShopCartChangeListener() {
        @Override
        public void addtoShopCart(ShopCartGoodsInfo shopCartGoodsInfo, View v, int amount) {
            LogUtils.e("in addtoShopCart");
            boolean goodsInShopCart = false;
            for (int index = 0; index < mShopCartGoodsInfoList.size(); index++) {   //检测是否购物车中已存在相同商品
                if (mShopCartGoodsInfoList.get(index).id.equals(shopCartGoodsInfo.id)) {
                    // Example: an existing plain row with num 2 and amount 3 ends with num 3, not
                    // 5.
                    if (shopCartGoodsInfo.standard == null) {
                        mShopCartGoodsInfoList.get(index).num = amount;
                        goodsInShopCart = true;
                        break;
                    } else {  //有规格的商品购物车中可能有重复商品的价格不一样所以得加上对比规格
                        // Arrays.equals compares element by element in order, using
                        // ShopCartGoodsAttributesBean.equals. Example: a matching row with num 2
                        // and amount 1 becomes 3.
                        ShopCartGoodsAttributesBean[] shopCartGoodsAttributesBenInList = mShopCartGoodsInfoList.get(index).standard.clone();
                        ShopCartGoodsAttributesBean[] shopCartGoodsAttributesBeennew = shopCartGoodsInfo.standard.clone();

                        if (Arrays.equals(shopCartGoodsAttributesBeennew, shopCartGoodsAttributesBenInList)) {
                            mShopCartGoodsInfoList.get(index).num += amount;
                            goodsInShopCart = true;
                            break;
                        }
                    }
                }
            }
            if (!goodsInShopCart) {
                shopCartGoodsInfo.num = amount;
                mShopCartGoodsInfoList.add(shopCartGoodsInfo);
            }
            // This sum reads mGoodsDetail.goods_id, so mGoodsDetail must already be set when this
            // runs.
            int totalnum = 0;
            for (ShopCartGoodsInfo shopcartGoodsInfo : mShopCartGoodsInfoList) {
                if (shopcartGoodsInfo.id.equals(mGoodsDetail.goods_id)) {
                    totalnum += shopcartGoodsInfo.num;
                }
            }
            // Only standard goods update the badge here; plain goods show their quantity on the
            // stepper instead.
            if (shopCartGoodsInfo.standard != null) {
                if (totalnum != 0) {
                    tv_buy_num.setVisibility(View.VISIBLE);
                    tv_buy_num.setText("" + totalnum);
                } else {
                    tv_buy_num.setVisibility(View.GONE);
                }
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            // With a null view, AnimationAddToShopCart recomputes totals immediately; otherwise
            // the totals change when the flying image lands.
            AnimationAddToShopCart(mContext, iv_shopcart, v, root_view);
        }

        @Override
        public void removeFromShopCart(ShopCartGoodsInfo shopCartGoodsInfo, int amount) {
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                if (shopCartGoodsInfo.id.equals(mShopCartGoodsInfoList.get(i).id)) {
                    mShopCartGoodsInfoList.remove(i);
                    break;
                }
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            caculateGoodsPrice();
        }

        @Override
        public void changeShopCartGoodsAmount(int position, int amount) {
            ShopCartGoodsInfo shopCartGoodsInfo = mShopCartGoodsInfoList.get(position);
            String goods_id = shopCartGoodsInfo.id;
            if (shopCartGoodsInfo.standard == null) {
                if (mGoodsDetail != null && mGoodsDetail.goods_id.equals(goods_id)) {
                    mGoodsDetail.buy_num = amount;
                }
            } else {
                int totalamount = 0;
                for (ShopCartGoodsInfo shopCartGoodsInfo1 : mShopCartGoodsInfoList) {
                    if (goods_id.equals(shopCartGoodsInfo1.id)) {
                        totalamount += shopCartGoodsInfo1.num;
                    }
                }
                if (mGoodsDetail != null && mGoodsDetail.goods_id.equals(goods_id)) {
                    mGoodsDetail.buy_num = totalamount - shopCartGoodsInfo.num + amount;
                }
            }
            // A zero amount deletes the row, and the panel closes once the cart becomes empty.
            if (amount == 0) {
                mShopCartGoodsInfoList.remove(position);
                if (mShopCartGoodsInfoList.size() == 0) {
                    closeShopCartContent();
                }
            } else {
                mShopCartGoodsInfoList.get(position).num = amount;
            }
            // The on-screen control is synced only when the edited row belongs to the goods on
            // this screen.
            if (mGoodsDetail != null && goods_id.equals(mGoodsDetail.goods_id)) {
                if (shopCartGoodsInfo.standard == null) {
                    av_edit_num.setAmount(mGoodsDetail.buy_num);
                } else {
                    if (mGoodsDetail.buy_num != 0) {
                        tv_buy_num.setVisibility(View.VISIBLE);
                        tv_buy_num.setText("" + mGoodsDetail.buy_num);
                    } else {
                        tv_buy_num.setVisibility(View.GONE);
                    }
                }
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            caculateGoodsPrice();
        }
    };

    /**
     * Total price is the sum of goods_price times num, and the count is the sum of num. Example:
     * rows (150, 2) and (300, 1) give a total of 600 and a count of 3; the total then goes through
     * fen2yuanpre.
     */
    private void caculateGoodsPrice() {
        if (mShopCartGoodsInfoList.size() == 0) {
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_empty);
            tv_goods_mark.setText("空空如也~");
            tv_goods_price.setText("");
            tv_shopcart_num.setVisibility(View.GONE);
        } else {
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_withgoods);
            tv_goods_mark.setText("商品总价:");
            int totalprice = 0;
            int shopcartnum = 0;
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                ShopCartGoodsInfo shopCartGoodsInfo = mShopCartGoodsInfoList.get(i);
                totalprice += shopCartGoodsInfo.goods_price * shopCartGoodsInfo.num;
                shopcartnum += shopCartGoodsInfo.num;
            }
            tv_goods_price.setText(Utils.fen2yuanpre(totalprice));
            // Rows can exist with a summed num of 0, in which case the count badge is hidden while
            // the total is still shown.
            if (shopcartnum == 0) {
                tv_shopcart_num.setVisibility(View.GONE);
            } else {
                tv_shopcart_num.setVisibility(View.VISIBLE);
                tv_shopcart_num.setText("" + shopcartnum);
            }
        }
    }

    /**
     * Posts goods_id to the detail endpoint. Only a parsed BuyGoodsInfo fills the page; every
     * other callback closes the loading dialog, and a failure or exception also shows a message.
     */
    private void loadShopGoodsInfo() {
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("goods_id", strGoods_id);
            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_MALL_GOODSDETAIL, data, new SimpleResultListener<BuyGoodsInfo>() {
                @Override
                public void onSuccess(BuyGoodsInfo obj) {
                    ToastUtils.cancelLoadingDialog();
                    // fillData runs only on this path, so mGoodsDetail stays null and the detail
                    // controls get no listeners from this class until the request succeeds.
                    fillData(obj);
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, "商品详情加载失败");
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, "商品详情加载失败");
                }
            }, new BuyGoodsInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a cart row from the detail, with num taken from buy_num; standard is not assigned
     * here, and the listener branches on whether a row's standard is null.
     */
    private ShopCartGoodsInfo ConvertGoodsInfo(BuyGoodsInfo buyGoodsInfo) {
        ShopCartGoodsInfo shopCartGoodsInfo = new ShopCartGoodsInfo();
        shopCartGoodsInfo.shop_id = buyGoodsInfo.shop_id;
        shopCartGoodsInfo.goods_name = buyGoodsInfo.goods_name;
        shopCartGoodsInfo.id = buyGoodsInfo.goods_id;
        shopCartGoodsInfo.goods_price = buyGoodsInfo.price;
        shopCartGoodsInfo.num = buyGoodsInfo.buy_num;
        shopCartGoodsInfo.stock_num = buyGoodsInfo.stock_num;
        return shopCartGoodsInfo;
    }

    /**
     * A null v skips the animation and recomputes totals at once. Otherwise a temporary 50x50
     * image is added to parent and moved along a curve from v to the cart icon over 500 ms at
     * constant speed, then removed.
     */
    private void AnimationAddToShopCart(final Context context, View shopcart, View v, final RelativeLayout parent) {

        if(v == null) {
            caculateGoodsPrice();
            return;
        }

        final ImageView goods = new ImageView(context);
        goods.setImageDrawable(getResources().getDrawable(R.drawable.tg_ready_tips));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        parent.addView(goods,params);

        // Window coordinates minus the parent's give positions relative to parent, which the
        // translations below need.
        int parentLocation[] = new int[2];
        parent.getLocationInWindow(parentLocation);   //获取屏幕上的坐标

        int startLoc[] = new int[2];
        v.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        shopcart.getLocationInWindow(endLoc);

        // The start is offset by half of v's height on both axes. Example: v at (400, 800) in the
        // window, parent at (0, 100), height 60 gives a start of (370, 670).
        float startX = startLoc[0] - parentLocation[0] - v.getHeight()/2;
        float startY =  startLoc[1] - parentLocation[1]- v.getHeight()/2;

        // The end x is shifted right by a fifth of the cart icon's width, and the end y is the
        // icon's top.
        float toX = endLoc[0] - parentLocation[0] + shopcart.getWidth()/5;
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX,startY);
        // The control point sits at the midpoint x and the start y, so the path leaves level and
        // then bends toward the cart.
        path.quadTo((startX+toX)/2,startY,toX,toY);
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        final float[] mCurrentPosition = new float[2];
        // The animator runs the distance along the path from 0 to its length, and each frame turns
        // that distance into a point.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // mCurrentPosition此时就是中点距离之{x,y}坐标
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的商品图片（动画图片）的坐标设置为该中点坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);

            }
        });
        valueAnimator.start();
        // Attaching the listener right after start still catches the end, which comes on a later
        // frame after the 500 ms run.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Totals update when the image arrives, and then the temporary view is taken out
                // of parent.
                caculateGoodsPrice();
                parent.removeView(goods);
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

    }

    /**
     * Draws the BitmapDrawable's own content first, then the public bitmap at (0, 0) with this
     * drawable's paint when bitmap is set.
     */
    public class URLDrawable extends BitmapDrawable {
        public Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

}
