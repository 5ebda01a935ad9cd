/*
 * Screen for editing the goods details of an order passed in by the launching intent: goods
 * category, send way, weight, insured value and attached pictures. On confirm it returns the
 * edited order and image list to the caller. Two list requests start during setup, one for goods
 * categories (industries) and one for send ways. The send ways offered are those whose ids appear
 * in the chosen category's comma-separated id string, matched against the loaded send-way list.
 * Every selection listener writes straight into the shared mPlaceOrder, which is what gets
 * returned.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.adapter.GoodsItemAdapter;
import com.daldanex.adapter.ImageAdapter;
import com.daldanex.adapter.SendWayItemAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.IndustriesBean;
import com.daldanex.bean.PlaceOrderBean;
import com.daldanex.bean.SendWayBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.HandleCallbackSimple;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.ZTDeviceInfo;
import com.daldanex.view.AddAndSubView;
import com.daldanex.view.ExtendGridView;
import com.daldanex.view.TextArrawView;
import com.daldanex.widget.OrderInsuranceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceOrderGoodsInfoActivity extends BaseActivity {

    /**
     * Used as the prefix of the order dump logged in onCreate.
     */
    public static final String TAG = PlaceOrderGoodsInfoActivity.class.getSimpleName();
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.gv_goods_item)
    private GridView gv_goods_item;
    @ViewInject(R.id.iv_more_items)
    private ImageView iv_more_items;
    @ViewInject(R.id.gv_sendway)
    private GridView gv_sendway;
    @ViewInject(R.id.tv_confirm)
    private TextView tv_confirm;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.aasv_goods_weight)
    private AddAndSubView aasv_goods_weight;
    @ViewInject(R.id.tav_goods_insurance)
    private TextArrawView tav_goods_insurance;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.gv_order_pictures)
    private ExtendGridView gv_order_pictures;
    @ViewInject(R.id.iv_order_addpic)
    private ImageView iv_order_addpic;
    @ViewInject(R.id.tv_order_addpic_info)
    private TextView tv_order_addpic_info;
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;

    /**
     * Order read from the "PlaceOrder" extra. The grids, weight view and insurance dialog write
     * item_name, industry_id, sendway_id, item_weight, insure_value and insure_fee into it, and it
     * is returned under "GOODSINFO".
     */
    private PlaceOrderBean mPlaceOrder;
    private Context mContext;
    private ImageUtils mImageUtils;
    /**
     * Picture paths. The empty list is replaced in onCreate by the "IMAGES" extra, and it is kept
     * index-for-index in step with mImageUtils.getmSelectPath() when pictures are removed.
     */
    private ArrayList<String> mImages = new ArrayList<String>();
    private GoodsItemAdapter mGoodsItemAdapter;
    private SendWayItemAdapter mAvaliableSendWayItemAdapter;
    private ImageAdapter mImageAdapter;
    /**
     * Assigned in initView and used by onTouchEvent to hide the keyboard.
     */
    private InputMethodManager manager = null;
    /**
     * Tells which adapter is bound to gv_goods_item. The goods click listener reads it to know
     * whether a position refers to the full list or the collapsed list.
     */
    private boolean isShowAllGoodsItems = false;
    /**
     * mPartGoodsItem holds the first six categories, mAllGoodsItems all of them, and
     * mShowGoodsItem whichever list backs the collapsed adapter.
     */
    private ArrayList<IndustriesBean> mPartGoodsItem = new ArrayList<>();
    private ArrayList<IndustriesBean> mAllGoodsItems =new ArrayList<>();
    private ArrayList<IndustriesBean> mShowGoodsItem =new ArrayList<>();
    private GoodsItemAdapter mAllGoodsItemAdapter;
    /**
     * Full send-way list from the server. It stays empty until loadSendWayList succeeds, so
     * category matching finds nothing before then.
     */
    private ArrayList<SendWayBean> mSendWayList =new ArrayList<>();
    /**
     * Send ways allowed for the current category. It is cleared and refilled in place before a new
     * adapter is built on it.
     */
    private ArrayList<SendWayBean> mAvaliableSendWayList=new ArrayList<>();
    /**
     * Created in initView, seeded with the order's current insured value.
     */
    private OrderInsuranceDialog mOrderInsuranceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before initView runs, because initView uses every injected field. The
        // extras must contain "PlaceOrder", since the order is dereferenced immediately for
        // logging.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_goods_info);
        ViewUtils.inject(this);
        mContext=this;
        Bundle bundle=getIntent().getExtras();
        mPlaceOrder=bundle.getParcelable("PlaceOrder");
        mImages=bundle.getStringArrayList("IMAGES");
        LogUtils.e(TAG + "mPlaceOrder=" + mPlaceOrder.toString());
        initView();
    }

    @OnClick({R.id.tv_confirm, R.id.iv_title_left, R.id.tav_goods_insurance, R.id.iv_order_addpic, R.id.tv_cancel, R.id.iv_more_items})
    public void onClick(View v) {
        // Cancel and the title back arrow both finish with RESULT_CANCELED and no data intent.
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.setResult(RESULT_CANCELED);  //设置返回数据
                finish();
                break;
            case R.id.iv_title_left:
                this.setResult(RESULT_CANCELED);  //设置返回数据
                finish();
                break;
            case R.id.iv_more_items:
                // Flips the flag and swaps the bound adapter. Selection marks live in each
                // adapter, so swapping keeps what was marked.
                isShowAllGoodsItems = isShowAllGoodsItems ? false : true;
                showAllGoodsItem(isShowAllGoodsItems);
                break;
            case R.id.tav_goods_insurance:
                //显示保险
                if (!mOrderInsuranceDialog.isShowing()) {
                    mOrderInsuranceDialog.show();
                }
                break;
            case R.id.iv_order_addpic:   //上传图片
                // On API 23 and above the picker opens here only if the permission check returns
                // true. Otherwise the request-code-1006 handler in onRequestPermissionsResult
                // opens it after a grant.
                if(Build.VERSION.SDK_INT>=23){
                    if(PermissionUtils.checkTakePhotoPermission(mContext)){
                        mImageUtils.startActivityMulti(true, true);
                    }
                }else{
                    mImageUtils.startActivityMulti(true, true);
                }

                break;
            case R.id.tv_confirm:

                this.setResult(RESULT_OK);  //设置返回数据

                // The result intent uses keys that differ from the input: the order goes under
                // "GOODSINFO" and the image list under "IMAGES". The caller must read these keys.
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("GOODSINFO", mPlaceOrder);
                mBundle.putStringArrayList("IMAGES", mImages);
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                //关闭Activity
                finish();
                break;
        }
    }

    /**
     * 点击空白地方隐藏输入法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN hides the keyboard. An activity's onTouchEvent only receives touches
        // that no child view consumed, so taps on controls do not trigger it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (PlaceOrderGoodsInfoActivity.this.getCurrentFocus() != null) {
                if (PlaceOrderGoodsInfoActivity.this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(PlaceOrderGoodsInfoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps only the arrow icon and the bound adapter. Both adapters are created in
     * loadIndustryList.
     */
    private void showAllGoodsItem(boolean isShowAllGoodsItems) {
        if (isShowAllGoodsItems) {
            iv_more_items.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            gv_goods_item.setAdapter(mAllGoodsItemAdapter);
        } else {
            iv_more_items.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            gv_goods_item.setAdapter(mGoodsItemAdapter);
        }
    }

    private void initView() {
        tv_title_center.setText("物品信息");
        // The list requests are issued before the grid listeners are attached. The industry
        // request goes first and the send-way request after it.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadIndustryList();
        gv_goods_item.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_goods_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever adapter is currently bound, so the branch must
                // match isShowAllGoodsItems.
                String strSendWay_ids = "";
                if (isShowAllGoodsItems) {
                    // Full grid: the category is marked and copied into the order, and the
                    // collapsed adapter's marks are cleared. The same position is marked there
                    // only if it exists in the collapsed list. For example, position 8 of ten
                    // items is not marked there, since the collapsed adapter holds six.
                    mAllGoodsItemAdapter.changeState(position);
                    mPlaceOrder.item_name = ((IndustriesBean) mAllGoodsItemAdapter.getItem(position)).getTitle();
                    mPlaceOrder.industry_id = ((IndustriesBean) mAllGoodsItemAdapter.getItem(position)).getIndustry_id();
                    strSendWay_ids = ((IndustriesBean) mAllGoodsItemAdapter.getItem(position)).getSendway_ids();
                    mGoodsItemAdapter.clearSelectStatus();
                    if(position<mGoodsItemAdapter.getCount()){
                        mGoodsItemAdapter.changeState(position);
                    }

                } else {
                    // Collapsed grid: its positions 0 to 5 are the same indexes in the full list,
                    // because mPartGoodsItem copies the first six in order. That lets the full
                    // adapter mark the identical position.
                    mGoodsItemAdapter.changeState(position);
                    mPlaceOrder.item_name = ((IndustriesBean) mGoodsItemAdapter.getItem(position)).getTitle();
                    mPlaceOrder.industry_id = ((IndustriesBean) mGoodsItemAdapter.getItem(position)).getIndustry_id();
                    strSendWay_ids = ((IndustriesBean) mGoodsItemAdapter.getItem(position)).getSendway_ids();
                    mAllGoodsItemAdapter.clearSelectStatus();
                    mAllGoodsItemAdapter.changeState(position);
                }
                LogUtils.e("item_name" + mPlaceOrder.item_name);
                LogUtils.e("industry_id" + mPlaceOrder.industry_id);
                LogUtils.e("sendway_ids" + strSendWay_ids);
                // Rebuilds the allowed send ways from the category's id string. For "2,5", beans
                // with id 2 are added, then beans with id 5, in the order of the string. A
                // non-numeric entry is logged and skipped, an id with no matching bean adds
                // nothing, and an id repeated in the string adds its bean again.
                mAvaliableSendWayList.clear();
                if (!TextUtils.isEmpty(strSendWay_ids)) {
                    String[] sendway_ids = strSendWay_ids.split(",");
                    for (int i = 0; i < sendway_ids.length; i++) {
                        LogUtils.e(sendway_ids[i]);
                        for (SendWayBean sendWayBean : mSendWayList) {
                            LogUtils.e("sendWayBean" + sendWayBean.getTitle()+sendWayBean.getSendway_id());
                            int ids;
                            try {
                                ids = Integer.parseInt(sendway_ids[i]);
                                if (ids == sendWayBean.getSendway_id()) {
                                    LogUtils.e("sendway_id" + sendway_ids[i]+"sendwayBean"+sendWayBean.getTitle());
                                    mAvaliableSendWayList.add(sendWayBean);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
                // A fresh adapter is bound on every category click, with the first entry marked.
                // Its id is copied into the order only when the list is non-empty; otherwise
                // sendway_id keeps its previous value.
                mAvaliableSendWayItemAdapter = new SendWayItemAdapter(mContext, mAvaliableSendWayList);
                gv_sendway.setAdapter(mAvaliableSendWayItemAdapter);
                mAvaliableSendWayItemAdapter.changeState(0); //默认选择第第一个配送方式
                if (!mAvaliableSendWayList.isEmpty()) {
                    mPlaceOrder.sendway_id = mAvaliableSendWayList.get(0).getSendway_id();
                }

            }
        });
        loadSendWayList();
        gv_sendway.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_sendway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAvaliableSendWayItemAdapter, the adapter bound to
                // gv_sendway, so the id comes from the filtered list.
                mAvaliableSendWayItemAdapter.changeState(position);
                mPlaceOrder.sendway_id = ((SendWayBean) mAvaliableSendWayItemAdapter.getItem(position)).getSendway_id();
            }
        });
        // The view starts from the order's stored weight.
        aasv_goods_weight.setNum(mPlaceOrder.item_weight);
        aasv_goods_weight.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int num) {
                // Weight is capped at 15. A value above 15 shows a toast and resets the view to
                // 15; item_weight is not assigned in that branch. Values of 15 or below are stored
                // directly.
                if(num>15){
                    ToastUtils.showTextToast(mContext,"不能超过15KG");
                    aasv_goods_weight.setNum(15);
                }
                else mPlaceOrder.item_weight = num;
            }
        });
        // The stored insured value is divided by 100 before "元" is appended for display.
        tav_goods_insurance.setText(null, "" + mPlaceOrder.insure_value / 100 + "元");
        mOrderInsuranceDialog = new OrderInsuranceDialog(this, mPlaceOrder.insure_value);
        mOrderInsuranceDialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public void dialog(Bundle bundle) {
                // The dialog reports the chosen value under "result" and the fee under
                // "insure_fee". Both go into the order, and the label is refreshed and recoloured.
                mPlaceOrder.insure_value = bundle.getInt("result");
                mPlaceOrder.insure_fee = bundle.getInt("insure_fee");
                tav_goods_insurance.setText(null, "" + mPlaceOrder.insure_value / 100 + "元");
                tav_goods_insurance.setTextColor(getResources().getColor(R.color.font_item_title), getResources().getColor(R.color.font_item_title));
            }

            @Override
            public void cancel(String data) {

            }
        });



        //添加图片
        mImageUtils = new ImageUtils(this);
        // Grid width in pixels: the device width minus 30dp converted to pixels.
        int gwidth=ZTDeviceInfo.getInstance().getWidthDevice() -DensityUtil.dip2px(this,30);
        mImageAdapter = new ImageAdapter(this, mImages,gwidth,true);
        // Seeds the picker's selected paths with the incoming images so later picks start from
        // them. Positions in the two lists must stay aligned for removal by index.
        if(mImages.size()>0){
            mImageUtils.getmSelectPath().addAll(mImages);
        }
        // The counter reads "count/9", with 9 as the picture limit that also hides the add button.
        tv_order_addpic_info.setText(mImages.size()+"/9");
        gv_order_pictures.setAdapter(mImageAdapter);
        mImageAdapter.setClickListener(new ImageAdapter.OnImageCloseListener() {
            @Override
            public void close(View v, int pos) {
                // Removes the same index from both lists, then refreshes the counter. The add
                // button reappears once the count is below 9.
                mImages.remove(pos);
                mImageUtils.getmSelectPath().remove(pos);
                mImageAdapter.notifyDataSetChanged();
                tv_order_addpic_info.setText(mImages.size() + "/9");
                if(mImages.size()<9){
                    iv_order_addpic.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadSendWayList() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Requests the send ways with an empty parameter map.
        RequestApi.postCommon_List(mContext, Constant.URL.GOODS_COMMON_LISTSENDWAY, param, new SimpleResultListener<List<SendWayBean>>() {
            @Override
            public void onSuccess(List<SendWayBean> obj) {
                // If the industry response was handled first, mGoodsItemAdapter already exists and
                // the categories are requested again. If send ways arrive first, the later
                // industry response matches against them directly.
                mSendWayList = (ArrayList<SendWayBean>) obj;
                // If the goods list arrived first, it is loaded again so its send ways are rebuilt.
                if (mGoodsItemAdapter != null && mSendWayList != null) {
                    loadIndustryList();
                }

            }

            @Override
            public void onSuccess(int code, String msg) {
                // A code-and-message reply only shows a non-empty message as a toast.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            // Failures and exceptions are ignored, so mSendWayList keeps its previous contents
            // (initially empty) and no send way can be offered.
            @Override
            public void onFailure(String obj) {
            }

            @Override
            public void onException(String exception) {

            }
        }, new SendWayBean());
    }

    /**
     * 货品类型
     */
    private void loadIndustryList() {
        // Every call issues a new request and, on success, rebuilds both goods adapters, the
        // collapsed list and the send-way grid from scratch.
        Map<String, Object> param = new HashMap<String, Object>();
        RequestApi.postCommon_List(this, Constant.URL.GOODS_COMMON_LISTINDUSTRY, param, new SimpleResultListener<List<IndustriesBean>>() {
            @Override
            public void onSuccess(List<IndustriesBean> obj) {
                LogUtils.e("LoadIndustryList");
                // A null response keeps the previous list, which starts empty.
                if (obj != null) {
                    mAllGoodsItems = (ArrayList<IndustriesBean>) obj;
                }
                String strSendWay_ids = "";
                // With more than six categories, the first six are shown collapsed and the arrow
                // stays visible. With six or fewer, the arrow is hidden and the collapsed grid
                // shows all of them. For example, ten items give part indexes 0 to 5, while six
                // items give no arrow.
                if (mAllGoodsItems.size() > 6) {
                    mPartGoodsItem = new ArrayList<>();
                    for (int i = 0; i < 6; i++) {
                        mPartGoodsItem.add(mAllGoodsItems.get(i));
                    }
                    mShowGoodsItem = mPartGoodsItem;
                } else {
                    iv_more_items.setVisibility(View.GONE);
                    mShowGoodsItem = mAllGoodsItems;
                }
                mGoodsItemAdapter = new GoodsItemAdapter(mContext, mShowGoodsItem);
                mAllGoodsItemAdapter = new GoodsItemAdapter(mContext, mAllGoodsItems);
                // Finds the order's current category by title, taking the first match and leaving
                // -1 if none matches. item_name must not be null here.
                int defaultSelected=-1;
                for (int i = 0; i < mAllGoodsItems.size(); i++) {
                    if (mPlaceOrder.item_name.equals(mAllGoodsItems.get(i).getTitle())) {
                        defaultSelected = i;
                        strSendWay_ids = mAllGoodsItems.get(i).getSendway_ids();
                        break;
                    }

                }
                LogUtils.e("defaultSelect="+defaultSelected);
                // An index of 6 or above opens the full grid on load. Otherwise the collapsed grid
                // is shown, with the match marked in both adapters.
                if (defaultSelected >= 6) {
                    mAllGoodsItemAdapter.changeState(defaultSelected);
                    isShowAllGoodsItems = true;
                    showAllGoodsItem(isShowAllGoodsItems);

                } else {
                    isShowAllGoodsItems = false;
                    if(defaultSelected>=0){
                        mGoodsItemAdapter.changeState(defaultSelected);
                        mAllGoodsItemAdapter.changeState(defaultSelected);
                    }

                    showAllGoodsItem(false);
                }
                // The same id-string filtering as the category click handler, applied to the
                // preselected category.
                mAvaliableSendWayList.clear();
                if (!TextUtils.isEmpty(strSendWay_ids)) {
                    String[] sendway_ids = strSendWay_ids.split(",");
                    for (int i = 0; i < sendway_ids.length; i++) {
                        LogUtils.e(sendway_ids[i]);
                        for (SendWayBean sendWayBean : mSendWayList) {
                            LogUtils.e("sendWayBean" + sendWayBean.getTitle()+sendWayBean.getSendway_id());
                            int ids;
                            try {
                                ids = Integer.parseInt(sendway_ids[i]);
                                if (ids == sendWayBean.getSendway_id()) {
                                    LogUtils.e("sendway_id" + sendway_ids[i]+"sendwayBean"+sendWayBean.getTitle());
                                    mAvaliableSendWayList.add(sendWayBean);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
                mAvaliableSendWayItemAdapter = new SendWayItemAdapter(mContext, mAvaliableSendWayList);
                gv_sendway.setAdapter(mAvaliableSendWayItemAdapter);
                // Keeps the order's send way if it is among the allowed ones. Otherwise the first
                // entry is marked and its id is taken. For example, with allowed ids [3, 7], an
                // order holding 7 marks index 1, and an order holding 4 marks index 0 and switches
                // to 3.
                boolean hasSelected=false;
                int i=0;
                for (SendWayBean sendWayBean:mAvaliableSendWayList){
                    if(mPlaceOrder.sendway_id==sendWayBean.getSendway_id()){
                        mAvaliableSendWayItemAdapter.changeState(i);
                        hasSelected=true;
                        break;

                    }
                    i++;
                }
                if(!hasSelected){
                    mAvaliableSendWayItemAdapter.changeState(0);
                    if (!mAvaliableSendWayList.isEmpty()) {
                        mPlaceOrder.sendway_id = mAvaliableSendWayList.get(0).getSendway_id();
                    }
                }


            }

            @Override
            public void onSuccess(int code, String msg) {
                // A code-and-message reply only shows a non-empty message as a toast.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            // Failures and exceptions are ignored, leaving the grids as they were.
            @Override
            public void onFailure(String obj) {
            }

            @Override
            public void onException(String exception) {

            }
        }, new IndustriesBean());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2: image picker result, 1005: returned from permission settings
        if(requestCode==2&&resultCode==RESULT_OK){
            // The picker hands back the whole selection. mImages is cleared and refilled rather
            // than reassigned, so the list object given to ImageAdapter stays the same.
            mImageUtils.onActivityResult(requestCode, resultCode, data, this, new HandleCallbackSimple<ArrayList<String>>() {
                @Override
                public void onSuccess(ArrayList<String> t) {
                    if (t != null) {
                        mImages.clear();
                        mImages.addAll(t);
                        tv_order_addpic_info.setText(mImages.size() + "/9");
                        mImageAdapter.notifyDataSetChanged();
                        // Reaching exactly nine pictures hides the add button.
                        if(mImages.size()==9){
                            iv_order_addpic.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        else if(requestCode==1005){
            // After returning from settings, the permission is checked again.
            PermissionUtils.checkTakePhotoPermission(mContext);
        }
        // super is called for every request code, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1006:
                // Request 1006 opens the picker only if the first two permission results are both
                // granted. Any other outcome shows a toast explaining that pictures cannot be
                // uploaded.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mImageUtils.startActivityMulti(true, true);
                } else {
                    ToastUtils.showTextToast(mContext,"你没有允许程序访问相册/照相机,不能上传图片");
                }
                break;
        }
    }

}
