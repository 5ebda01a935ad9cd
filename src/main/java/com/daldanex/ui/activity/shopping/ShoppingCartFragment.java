/*
 * Shows the user's shopping cart as groups of cart items, keeps their selection, quantity and edit
 * state in memory, and talks to a server to list, delete and update cart entries. Item actions
 * arrive as broadcasts with action "msgNotice"; ReceiveBroadCast routes each one by its "type"
 * extra to a method that changes shopListInfo, recomputes the per-group and bottom select-all
 * flags and the total through recycleCurrentStatuas, and pushes the lists back to the adapter.
 * Each network call stores the response body in a field and posts a numbered message to handler,
 * which parses it on the handler's thread. Successful deletes and updates end by fetching the
 * whole list again. The field type switches the bottom button between checkout mode ("0") and
 * delete mode ("1").
 */
package com.daldanex.ui.activity.shopping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout layout_img_select_all, layout_back;
    private ImageView img_select_all;
    private TextView tv_jiesuan, tv_total_sale;
    private TextView tvYunText, tvHEJI;
    /**
     * Bottom select-all flag, recomputed by recycleCurrentStatuas after every selection change and
     * flipped directly when the bottom select-all area is clicked.
     */
    private boolean isSelectAll = false;
    private List<InvalidListInfo> invalidList;
    private UserService user;
    /**
     * Mode of the bottom button: "0" is checkout, where onClick collects selected items and opens
     * the order screen; "1" is delete, where selected items are sent to the delete request.
     * chgCurrentList sets it, and a successful list fetch resets it to "0".
     */
    private String type = "0";
    private String cartId;//商品在购物车中ID
    /**
     * Raw response bodies, each written by one request callback just before it posts its message,
     * and read by handler: 18 reads deleteShopCartStr, 17 shoppingCartStr, 19 updateCartStr and 20
     * goodsStr.
     */
    private String deleteShopCartStr, shoppingCartStr, updateCartStr, goodsStr;
    private JSONArray jsonArray;
    private List<ShoppingListInfo> shopListInfo;
    private ShopppingAdapter adapter;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private RelativeLayout layout_bootom_view;
    private ReceiveBroadCast receiver;
    private LinearLayout layoutEmpty, layoutOvedlView;
    /**
     * Set when the server returns no cart groups but some invalid items; while true, the bottom
     * select-all click is ignored and the list fetch skips selectBotomAll.
     */
    private boolean isFalseData = false;

    @Override
    public void onResume() {
        // The receiver is created and registered only when none is held, and onStop unregisters
        // and clears it, so each resume after a stop registers one fresh receiver.
        super.onResume();
        //注册广播接收者监听
        if (receiver == null) {
            receiver = new ShoppingCartFragment.ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("msgNotice");
            Utils.registerAppReceiver(getActivity(), receiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the reference after unregistering lets the next onResume register again instead
        // of skipping it.
        if (!CommonUtil.isEmpty(receiver)) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; the views are later looked up through the host activity, not
        // through this returned view.
        return inflater.inflate(R.layout.act_shopping_cart_fragment, null);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView finds the widgets and creates typeList and deliverList,
        // initListener needs those widgets, and initData builds the adapter and starts the first
        // fetch, whose result touches all of them.
        initView();
        initListener();
        initData();
    }


    /**
     * Builds a list of exactly one group holding one child, with fixed literal names and ids; the
     * list-fetch handler installs it when the server returns no cart groups but some invalid
     * items. Fields it leaves unset, such as the child's select status and price, keep whatever
     * ShoppingListInfo defaults them to.
     */
    private List<ShoppingListInfo> getData() {
        List<ShoppingListInfo> shopListInfo = new ArrayList<ShoppingListInfo>();
        for (int i = 0; i < 1; i++) {
            ShoppingListInfo info = new ShoppingListInfo();
            info.shop_id = "我是测试";
            info.shop_name = "测试数据";
            List<ShoppingListInfo> info1 = new ArrayList<ShoppingListInfo>();
            for (int j = 0; j < 1; j++) {
                ShoppingListInfo info2 = new ShoppingListInfo();
                info2.child_shop_name = "测试数据1";
                info2.child_shop_id = "111";
                info1.add(info2);
            }
            info.childList = info1;
            shopListInfo.add(info);
        }
        return shopListInfo;
    }

    private void initView() {
        user = UserService.getInstance(getActivity());
        // Lookups go through getActivity().findViewById, so they succeed only once this fragment's
        // view is attached to the activity hierarchy; that is why initView runs from
        // onActivityCreated rather than before onCreateView.
        tvHEJI = (TextView) getActivity().findViewById(R.id.tvHEJI);
        tvYunText = (TextView) getActivity().findViewById(R.id.tvYunText);
        tv_jiesuan = (TextView) getActivity().findViewById(R.id.tv_jiesuan);
        img_select_all = (ImageView) getActivity().findViewById(R.id.img_select_all);
        tv_total_sale = (TextView) getActivity().findViewById(R.id.tv_total_sale);
        pulltoRefreshShop = (PullToRefreshRecycleView) getActivity().findViewById(R.id.pulltoRefreshShop);
        layout_img_select_all = (RelativeLayout) getActivity().findViewById(R.id.layout_img_select_all);
        layout_back = (RelativeLayout) getActivity().findViewById(R.id.layout_back);
        layoutEmpty = (LinearLayout) getActivity().findViewById(R.id.layoutEmpty);
        layout_bootom_view = (RelativeLayout) getActivity().findViewById(R.id.layout_bootom_view);
        layoutOvedlView = (LinearLayout) getActivity().findViewById(R.id.layoutOvedlView);
        // These lists must exist before handler message 20 clears and fills them for the product
        // option dialog.
        typeList = new ArrayList<>();
        deliverList = new ArrayList<>();
    }

    private void initListener() {
        tv_jiesuan.setOnClickListener(this);
        layout_img_select_all.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    private void initData() {
        pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(getActivity()));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        // Only pull-to-refresh is enabled; load-more stays off.
        pulltoRefreshShop.setLoadMoreEnabled(false);
        shopListInfo = new ArrayList<>();
        invalidList = new ArrayList<>();
        // The adapter starts with the same two list objects this fragment mutates; handler 17 may
        // later replace shopListInfo with a new list, which is why every change ends with
        // adapter.setList passing the current references.
        adapter = new ShopppingAdapter(getActivity(), shopListInfo, invalidList, "0");
        pulltoRefreshShop.setAdapter(adapter);
        // Shows the list and bottom bar before the first response; handler 17 later toggles the
        // empty layout and list, but not the bottom bar.
        isShowEmptyView(false);
        getShoppingCartListInfo();
    }

    //用哪个view
    private void isShowEmptyView(boolean isShow) {
        // One flag drives three views: true shows only the empty layout, false hides it and shows
        // the list and bottom bar.
        layoutEmpty.setVisibility(isShow ? View.VISIBLE : View.GONE);
        pulltoRefreshShop.setVisibility(isShow ? View.GONE : View.VISIBLE);
        layout_bootom_view.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // Pulling to refresh only ends the refresh indicator after 100 ms; it does not fetch
            // the cart again.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            // Load-more is disabled in initData, so this runs only if it is turned on elsewhere;
            // it likewise just ends the indicator after 100 ms.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                getActivity().finish();
                break;
            case R.id.tv_jiesuan:
                // In checkout mode each selected child adds its cart_id and goods_id, each
                // followed by a comma; with children 5 and 9 selected the extras become "5,9,"
                // with a trailing comma, and an empty result shows a toast instead of opening the
                // order screen.
                if (type.equals("0")) {
                    String cart_ids = "";//传递到后台的参数
                    String goods_ids = "";
                    for (int i = 0; i < shopListInfo.size(); i++) {
                        List<ShoppingListInfo> info = shopListInfo.get(i).childList;
                        for (int j = 0; j < info.size(); j++) {
                            //判断是否是选中状态
                            if (info.get(j).childSelectStatus.equals("1")) {
                                cart_ids += info.get(j).cart_id + ",";
                                goods_ids += info.get(j).goods_id + ",";
                            }
                        }
                    }
                    if (CommonUtil.isEmpty(cart_ids)) {
                        CommonUtil.toast("请选择您要购买的商品", getActivity());
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("cart_ids", cart_ids);
                    intent.putExtra("goods_ids", goods_ids);
                    intent.setClass(getActivity(), EnterOrderActivity.class);
                    startActivity(intent);
                } else if (type.equals("1")) {
                    String str = "";
                    for (int i = 0; i < shopListInfo.size(); i++) {
                        List<ShoppingListInfo> info = shopListInfo.get(i).childList;
                        for (int j = 0; j < info.size(); j++) {
                            //判断是否是选中状态
                            if (info.get(j).childSelectStatus.equals("1")) {
                                str += info.get(j).cart_id + ",";
                            }
                        }
                    }
                    if (CommonUtil.isEmpty(str)) {
                        CommonUtil.toast("请选择您要删除的商品", getActivity());
                        return;
                    }
                    deleteShoppingCartById(str);
                }
                break;
            //点击全选
            case R.id.layout_img_select_all:
                // With the one-group list from getData installed, the select-all click returns
                // before the flag flips, so the bottom state stays as the last fetch left it.
                if (isFalseData) {//判断是否是测试数据，如果是，就直接返回
                    return;
                }
                isSelectAll = !isSelectAll;
                selectBotomAll(isSelectAll);
                break;
        }
    }

    //商品购物车列表
    private void getShoppingCartListInfo() {
        FormBody.Builder params = new FormBody.Builder();
        // The list request sends only the user id; its loading dialog is cancelled in both
        // callbacks.
        params.add("userId", user.getUserId());
        ToastUtils.showLoadingDialog(getActivity());
        HttpUtil.getInstance().post(Constants.getCartGoodsList, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) Log.e("error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read as UTF-8 into a field before posting message 17; the
                    // handler reads that field, so the string must be set before the message is
                    // sent.
                    shoppingCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    //删除失效
    private void deleteInvalidListInfo() {
        // Joins every invalid item's cart_id with a trailing comma, for example "3,8,"; with no
        // invalid items an empty string is sent to the delete request.
        String str = "";
        for (int i = 0; i < invalidList.size(); i++) {
            str += invalidList.get(i).cart_id + ",";
        }
        deleteShoppingCartById(str);
    }

    //删除购物车中商品
    //cart_ids
    private void deleteShoppingCartById(String id) {
        // Posts the comma-joined cart ids with the user id; on success handler message 18 fetches
        // the whole list again, which rebuilds both lists and resets selection and mode.
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        params.add("cart_ids", id);
        HttpUtil.getInstance().post(Constants.deleteCartByIds, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) Log.e("error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    deleteShopCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(18);
                }
            }
        });
    }

    //更新购物车中商品信息
    private void updateShoppingCartInfo(String cart_ids, String goods_number, String ssd_ids, String delivery) {
        // The four value strings are parallel, each holding one entry per cart item, as built by
        // chgCurrentList or received in a type 7 broadcast; message 19 handles the reply and
        // fetches the list again on success.
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        params.add("cart_ids", cart_ids);
        params.add("goods_number", goods_number);
        params.add("ssd_ids", ssd_ids);
        params.add("delivery", delivery);


        // Writes the user id and each update parameter to standard output before sending.
        System.out.println("获取到的同步更新的参数是" + user.getUserId());
        System.out.println("获取到的同步更新的参数是" + cart_ids);
        System.out.println("获取到的同步更新的参数是" + goods_number);
        System.out.println("获取到的同步更新的参数是" + ssd_ids);
        System.out.println("获取到的同步更新的参数是" + delivery);
        HttpUtil.getInstance().post(Constants.updateCartInfo, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) Log.e("error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    updateCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(19);
                }
            }
        });
    }

    //获取编辑下的数据
    public void getEditShoppingCartInfo(String goodsId) {
        // Fetches one product's details by goods id, without the user id; the reply goes to
        // handler message 20, which combines it with the fields set by the type 6 broadcast to
        // open the option dialog.
        FormBody.Builder params = new FormBody.Builder();
        params.add("goods_id", goodsId);
        ToastUtils.showLoadingDialog(getActivity());
        HttpUtil.getInstance().post(Constants.shopDetail, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) Log.e("error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    goodsStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(20);
                }
            }
        });
    }

    /**
     * Rebuilds the invalid-items area from scratch: one inflated row per invalid item showing
     * image, name, option text, price and quantity, and after the last row a footer whose clear
     * button only shows a toast. With no invalid items the area is left empty and no footer is
     * added.
     */
    private void invalidView() {
        layoutOvedlView.removeAllViews();
        System.out.println("获取到的了数据" + invalidList.size());
        for (int i = 0; i < invalidList.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.act_overdue_adapter_view, null);
            layoutOvedlView.addView(view);
            ImageView imgShop1 = (ImageView) view.findViewById(R.id.imgShop1);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvShape1 = (TextView) view.findViewById(R.id.tvShape1);
            TextView tvPrivce = (TextView) view.findViewById(R.id.tvPrivce);
            TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
            CommonUtil.displayImg(getActivity(), invalidList.get(i).goods_img, imgShop1, false);
            tvTitle.setText(invalidList.get(i).goods_name);
            tvShape1.setText(invalidList.get(i).sku_text);
            tvPrivce.setText("¥" + invalidList.get(i).goods_price);
            tvNum.setText("X" + invalidList.get(i).goods_number);
            if (i == invalidList.size() - 1) {
                View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.clear_oved_order_view, null);
                TextView tvClear = (TextView) view1.findViewById(R.id.tvClear);
                layoutOvedlView.addView(view1);
                tvClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.toast("点击了清除失效", getActivity());
                    }
                });
            }
        }
    }

    //底部全选 或者 取消全选
    private void selectBotomAll(boolean isSelectAll) {
        // Sets the icon, every group's isSelectAll and every child's childSelectStatus to one
        // state, then recycleCurrentStatuas recomputes the flags, which agree with it, and
        // refreshes the total.
        img_select_all.setImageResource(isSelectAll ? R.drawable.shopping_select : R.drawable.shopping_unselect);
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (isSelectAll) {
                shopListInfo.get(i).isSelectAll = "1";
                for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                    shopListInfo.get(i).childList.get(j).childSelectStatus = "1";
                }
            } else {
                shopListInfo.get(i).isSelectAll = "0";
                for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                    //当点击 底部全选的时候，就将父布局 全部Item变成一样的状态
                    shopListInfo.get(i).childList.get(j).childSelectStatus = "0";
                }
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    //更改item状态
    public void chgCurrentList(int pos) {

        // Toggles the edit flag of the group at pos and flips childStatus of each child in that
        // group; an index outside the list changes nothing.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (pos == i) {
                if (shopListInfo.get(i).getCurrentStatus().equals("0")) {
                    shopListInfo.get(i).setCurrentStatus("1");
                } else {
                    shopListInfo.get(i).setCurrentStatus("0");
                }
                int num = shopListInfo.get(i).childList.size();
                for (int j = 0; j < num; j++) {
                    if (shopListInfo.get(i).childList.get(j).childStatus.equals("0")) {
                        shopListInfo.get(i).childList.get(j).childStatus = "1";
                    } else {
                        shopListInfo.get(i).childList.get(j).childStatus = "0";
                    }
                }
            }
        }
        // Delete mode wins if any group is in edit state: the loop stops at the first such group
        // with the totals hidden and the button in delete mode; otherwise every pass sets checkout
        // mode. With no groups the loop never runs and type keeps its previous value.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (shopListInfo.get(i).getCurrentStatus().equals("1")) {
                type = "1";
                tvYunText.setVisibility(View.GONE);
                tvHEJI.setVisibility(View.GONE);
                tv_total_sale.setVisibility(View.GONE);
                tv_jiesuan.setText("删除");
                break;
            } else {
                type = "0";
                tvYunText.setVisibility(View.VISIBLE);
                tvHEJI.setVisibility(View.VISIBLE);
                tv_total_sale.setVisibility(View.VISIBLE);
                tv_jiesuan.setText("结算");
            }
        }
        // Only when leaving edit mode for checkout, every child's cart_id, goods_number, ssd_ids
        // and delivery are joined with "-", one entry each, so two items with ids 5 and 9 give
        // "5-9-"; the four strings stay aligned by position.
        if (type.equals("0")) {
            String cart_ids = "";
            String goods_number = "";
            String ssd_ids = "";
            String deliverys = "";
            for (int i = 0; i < shopListInfo.size(); i++) {
                List<ShoppingListInfo> info = shopListInfo.get(i).childList;
                for (int j = 0; j < info.size(); j++) {
                    cart_ids += info.get(j).cart_id + "-";
                    goods_number += info.get(j).goods_number + "-";
                    ssd_ids += info.get(j).ssd_ids + "-";
                    deliverys += info.get(j).delivery + "-";
                }
            }
            //同步数据给网络
            updateShoppingCartInfo(cart_ids, goods_number, ssd_ids, deliverys);
        }
        adapter.setList(shopListInfo, invalidList);
    }

    //更改加减数量
    public void updateShopNum(String position, int pos, int num) {
        // position is the group index as a decimal string and pos the child index within it;
        // Integer.parseInt throws NumberFormatException for a non-numeric position. The quantity
        // is stored as text, so totalMoney parses it again.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == Integer.parseInt(position)) {
                shopListInfo.get(i).childList.get(pos).goods_number = num + "";
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    //更改全选状态
    public void updateAllSelectStatus(int pos) {
        // Toggles the whole group at pos: a group flagged "0" gets itself and every child set to
        // "1", otherwise all are set to "0"; the bottom flag and total are then recomputed.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == pos) {
                if (shopListInfo.get(i).isSelectAll.equals("0")) {
                    shopListInfo.get(i).isSelectAll = "1";
                    for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                        shopListInfo.get(i).childList.get(j).childSelectStatus = "1";
                    }
                } else {
                    shopListInfo.get(i).isSelectAll = "0";
                    for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                        shopListInfo.get(i).childList.get(j).childSelectStatus = "0";
                    }
                }
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    //更改子布局是否选中状态
    public void updateSelectStatus(String position, int pos) {
        // Flips one child's selection between "0" and "1"; recycleCurrentStatuas then decides
        // whether its group and the whole cart count as fully selected.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == Integer.parseInt(position)) {
                if (shopListInfo.get(i).childList.get(pos).childSelectStatus.equals("0")) {
                    shopListInfo.get(i).childList.get(pos).childSelectStatus = "1";
                } else {
                    shopListInfo.get(i).childList.get(pos).childSelectStatus = "0";
                }
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    //循环检查底部状态
    private void recycleCurrentStatuas() {
        // isSel counts selected children within the current group and is reset to 0 after each
        // group; isAll counts fully selected groups. A group with no children counts as fully
        // selected because 0 equals its size.
        int isSel = 0, isAll = 0;
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")) {
                    isSel++;
                }
            }
            if (isSel == shopListInfo.get(i).childList.size()) {
                isAll++;
                isSel = 0;
                shopListInfo.get(i).isSelectAll = "1";
            } else {
                isSel = 0;
                shopListInfo.get(i).isSelectAll = "0";
            }
        }
        // The bottom flag is true only when every group is fully selected; with no groups at all,
        // 0 equals 0 and it is also true.
        if (isAll == shopListInfo.size()) {
            isSelectAll = true;
        } else {
            isSelectAll = false;
        }
        img_select_all.setImageResource(isSelectAll ? R.drawable.shopping_select : R.drawable.shopping_unselect);
        totalMoney();
    }

    //总金额合计
    private void totalMoney() {
        // Sums quantity times price over selected children only; commas are stripped from the
        // price first, so price "1,200.00" with quantity "2" adds 2400.0. A non-numeric quantity
        // or price throws NumberFormatException.
        double money = 0;
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")) {
                    String pr = shopListInfo.get(i).childList.get(j).goods_price;
                    if (pr.contains(",")) {
                        pr = pr.replaceAll(",", "");
                    }
                    money += Double.parseDouble(shopListInfo.get(i).childList.get(j).goods_number) * Double.parseDouble(pr);
                }
            }
        }
        tv_total_sale.setText("¥" + formatNumHaveTwoPosition(money + ""));
    }

    //保留两位小数
    private String formatNumHaveTwoPosition(String num) {
        Double.parseDouble(num);
        DecimalFormat df = new DecimalFormat(".00");
        String str = df.format(Double.parseDouble(num));
        if (!TextUtils.isEmpty(str)) {
            if (("" + str.charAt(0)).equalsIgnoreCase(".")) {
                str = "0" + str;
            }
        }
        return str;
    }

    /**
     * Removes the child at pos from the group at position, then removes a group when it has no
     * children left, and recomputes selection and total before refreshing the adapter; nothing is
     * sent to the server here.
     */
    public void deleteListInfo(String position, int pos) {
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (i == Integer.parseInt(position) && pos == j) {
                    shopListInfo.get(i).childList.remove(pos);
                }
            }
            if (shopListInfo.get(i).childList.size() == 0) {
                shopListInfo.remove(i);
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    /**
     * Handles the message ids posted by the request callbacks, reading the matching response
     * field; each branch only acts when the reply's code equals Constants.successCode and
     * otherwise shows the reply's msg. Malformed JSON is printed and ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 17) {
                System.out.println("获取购物车列表的数据是" + shoppingCartStr);
                try {
                    JSONObject jsonObject = new JSONObject(shoppingCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        jsonArray = jsonObject.optJSONArray("shopList");
                        // Both lists are cleared and refilled in place, so the adapter's
                        // references stay valid; a missing array leaves its list empty.
                        shopListInfo.clear();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShoppingListInfo info = new ShoppingListInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                shopListInfo.add(info);
                            }
                        }
                        JSONArray jsonArray1 = jsonObject.optJSONArray("invalidList");
                        invalidList.clear();
                        if (jsonArray1 != null) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                InvalidListInfo info = new InvalidListInfo();
                                info.parseData(jsonArray1.optJSONObject(i));
                                invalidList.add(info);
                            }
                        }
                        // The empty layout shows only when both lists are empty; if only invalid
                        // items exist the list stays visible.
                        if (shopListInfo.size() == 0 && invalidList.size() == 0) {
                            layoutEmpty.setVisibility(View.VISIBLE);
                            pulltoRefreshShop.setVisibility(View.GONE);
                        } else {
                            layoutEmpty.setVisibility(View.GONE);
                            pulltoRefreshShop.setVisibility(View.VISIBLE);
                        }
                        // With no groups but some invalid items, shopListInfo becomes the
                        // one-group list from getData and isFalseData is set, so selectBotomAll is
                        // skipped and bottom select-all clicks are ignored until a later fetch
                        // returns groups.
                        if (shopListInfo.size() == 0 && invalidList.size() != 0) {//测试当后台没有数据的时候
                            shopListInfo = getData();
                            isFalseData = true;
                        } else {
                            isFalseData = false;
                        }
                        adapter.setList(shopListInfo, invalidList);
                        if (!isFalseData) {//判断是否是测试数据
                            // After a real fetch every item starts unselected, which also
                            // recomputes the bottom icon and shows a total of 0.00.
                            selectBotomAll(false);
                        }
                        // Any successful fetch returns the bottom bar to checkout mode, even if a
                        // group was left in edit state before the fetch.
                        type = "0";
                        tvYunText.setVisibility(View.VISIBLE);
                        tvHEJI.setVisibility(View.VISIBLE);
                        tv_total_sale.setVisibility(View.VISIBLE);
                        tv_jiesuan.setText("结算");
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 18) {
                try {
                    JSONObject jsonObject = new JSONObject(deleteShopCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // A successful delete refetches instead of editing shopListInfo locally,
                        // so the screen reflects the server's cart.
                        getShoppingCartListInfo();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 19) {
                try {
                    JSONObject jsonObject = new JSONObject(updateCartStr);
                    System.out.println("获取更新列表的数据是" + updateCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // A successful update also refetches, which clears all selections and
                        // resets the mode.
                        getShoppingCartListInfo();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 20) {//编辑下数据
                System.out.println("获取到的商品详情数据是" + goodsStr);
                try {
                    JSONObject jsonObj = new JSONObject(goodsStr);
                    if (jsonObj.optString("code").equals(Constants.successCode)) {
                        HashMap<String, String> typeMap = new HashMap<>();
                        // The dialog data mixes fields saved from the type 6 broadcast (image,
                        // quantity, cart id, delivery) with price, id and shop values from the
                        // product reply.
                        typeMap.put("imgUrl", updateImgUrl);
                        typeMap.put("SalePrice", jsonObj.optString("price"));
                        typeMap.put("purchasePrice", jsonObj.optString("purchase_price"));
                        typeMap.put("memberPrice", jsonObj.optString("member_price"));
                        typeMap.put("shopNum", updateShopNum + "");
                        typeMap.put("cartId", cartId);
                        typeMap.put("delivery", deliveryType);
                        typeMap.put("goodsId", jsonObj.optString("id"));
                        typeMap.put("shop_id", jsonObj.optString("shop_id"));
                        JSONArray typeJsonArray = jsonObj.optJSONArray("standard");
                        // typeList and deliverList are cleared only when their arrays are present,
                        // so a reply missing one keeps the options from the previous product.
                        if (typeJsonArray != null) {
                            typeList.clear();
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


                        //弹出规格选择对话框
                        ProductTypeDialog pDialog = new ProductTypeDialog(getActivity(), "1", typeList, typeMap, isSaveType, deliverList);
                        Window window = pDialog.getWindow();
                        // Full width, wrap-content height, anchored to the bottom with a slide
                        // animation style; the window settings are applied before showDialog.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.BOTTOM);
                        window.setWindowAnimations(R.style.dialog_animation_from_bottom);
                        pDialog.showDialog();
                    } else {
                        CommonUtil.toast(jsonObj.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false reports the message as not fully handled, leaving the Handler free
            // to run its own handleMessage as well.
            return false;
        }
    });

    //获取typeId
    private String isSaveType;
    private List<ShopTypeInfo> typeList;
    /**
     * Saved from the type 6 broadcast before the product request, and read when message 20 builds
     * the dialog data.
     */
    private String updateImgUrl, updateShopNum,deliveryType;
    private List<DeliveryMethodInfo> deliverList;

    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // This local type is the broadcast's action selector and hides the fragment's mode
            // field inside this method. A broadcast without a "type" extra throws on equals, and
            // missing or non-numeric position or num extras throw when parsed.
            String type = intent.getStringExtra("type");
            if (type.equals("0")) {
                chgCurrentList(Integer.parseInt(intent.getStringExtra("position")));
            } else if (type.equals("1")) {
                updateAllSelectStatus(Integer.parseInt(intent.getStringExtra("position")));
            } else if (type.equals("2")) {
                // Types 2 and 3 are handled the same way: currentId is the group index and
                // position the child index whose quantity becomes num.
                updateShopNum(intent.getStringExtra("currentId"), Integer.parseInt(intent.getStringExtra("position")), Integer.parseInt(intent.getStringExtra("num")));
            } else if (type.equals("3")) {
                updateShopNum(intent.getStringExtra("currentId"), Integer.parseInt(intent.getStringExtra("position")), Integer.parseInt(intent.getStringExtra("num")));
            } else if (type.equals("4")) {
                updateSelectStatus(intent.getStringExtra("currentId"), Integer.parseInt(intent.getStringExtra("position")));
            } else if (type.equals("5")) {
                deleteInvalidListInfo();
            } else if (type.equals("6")) {
                // The type 6 extras must be stored before the request starts, since the handler
                // reads these fields when the reply arrives.
                updateImgUrl = intent.getStringExtra("imgUrl");
                updateShopNum = intent.getStringExtra("shopNum");
                isSaveType = intent.getStringExtra("typeIds");
                cartId = intent.getStringExtra("cartId");
                deliveryType = intent.getStringExtra("delivery");
                getEditShoppingCartInfo(intent.getStringExtra("goodsId"));
            } else if (type.equals("7")) {//同步更新
                // Type 7 forwards already-joined parameter strings from the sender straight to the
                // update request without touching local state.
                updateShoppingCartInfo(intent.getStringExtra("cart_ids"), intent.getStringExtra("goods_number"), intent.getStringExtra("ssd_ids"), intent.getStringExtra("delivery"));
            }
        }
    }

}
