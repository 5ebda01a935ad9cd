/*
 * The addresses live in mAddressList, which is given to HistoryAddressAdapter once and then
 * refilled in place by loadAddress, followed by a notify to the adapter. Both tap modes read that
 * same list by row position. mPickMode is fixed in onCreate and decides whether a tap returns the
 * address or opens it for editing. Adding and editing both go through AddAddressActivity under one
 * request code, and only a RESULT_OK return from it starts a reload.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.adapter.HistoryAddressAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usual addresses: the account's saved and recently used addresses, in every city. Opened with the
 * "order_address" extra (PlaceOrderAddressDetailActivity, OrderItemView) a tap picks the address
 * and returns it with RESULT_OK as an Address parcelable under "order_address". Opened from the
 * drawer a tap edits the address in AddAddressActivity. The add button opens AddAddressActivity;
 * the list reloads after a save there.
 */
public class AddressManageEditActivity extends BaseActivity {

    /**
     * One key serves three purposes: it flags pick mode on the incoming Intent, carries the chosen
     * Address back to the caller, and carries the Address passed to AddAddressActivity for
     * editing.
     */
    public static final String ORDER_ADDRESS = "order_address";
    /**
     * Add and edit both use this code, so a save from either one reloads the list.
     */
    private static final int REQ_SAVE_ADDRESS = 1;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.lv_usual_address)
    private ListView lv_usual_address;
    @ViewInject(R.id.tv_usual_address_empty)
    private TextView tv_usual_address_empty;
    @ViewInject(R.id.btn_add_address)
    private Button btn_add_address;

    private Context mContext;
    /**
     * Final and only refilled, never replaced, because the adapter was built with this instance.
     */
    private final ArrayList<Address> mAddressList = new ArrayList<Address>();
    private HistoryAddressAdapter mAdapter;
    /** True when a caller waits for the picked address. */
    private boolean mPickMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage_edit);
        ViewUtils.inject(this);
        mContext = this;
        // Only the presence of the extra counts; its value is never read, so an extra with any
        // value turns on pick mode.
        mPickMode = getIntent().hasExtra(ORDER_ADDRESS);

        tv_title_center.setText(mPickMode ? "选择常用地址" : "常用地址");
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No address extra is passed here, so AddAddressActivity starts without an
                // address, unlike the edit path.
                startActivityForResult(new Intent(mContext, AddAddressActivity.class), REQ_SAVE_ADDRESS);
            }
        });

        mAdapter = new HistoryAddressAdapter(mContext, mAddressList);
        lv_usual_address.setAdapter(mAdapter);
        lv_usual_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this ListView, so the row position is the index
                // into mAddressList.
                Address address = mAddressList.get(position);
                if (mPickMode) {
                    Intent data = new Intent();
                    data.putExtra(ORDER_ADDRESS, address);
                    setResult(RESULT_OK, data);
                    // Finishing right after setResult delivers RESULT_OK and the address to the
                    // caller's onActivityResult.
                    finish();
                } else {
                    Intent intent = new Intent(mContext, AddAddressActivity.class);
                    intent.putExtra(ORDER_ADDRESS, address);
                    // The edit uses the same request code as the add, so saving the edited address
                    // also reloads this list.
                    startActivityForResult(intent, REQ_SAVE_ADDRESS);
                }
            }
        });

        loadAddress();
    }

    /** Loads the usual addresses; an empty city name asks for all cities. */
    private void loadAddress() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", 1);
        data.put("city_name", "");
        // Every result callback below cancels this dialog first, so it closes whichever outcome
        // arrives.
        ToastUtils.showLoadingDialog(mContext);
        RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ADDRESS_HISTORY, data, new SimpleResultListener<List<Address>>() {

            @Override
            public void onSuccess(List<Address> list) {
                ToastUtils.cancelLoadingDialog();
                // Clearing first makes a reload replace the rows instead of appending; a null list
                // leaves the list empty.
                mAddressList.clear();
                if (list != null) {
                    mAddressList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                // For example, a reply with zero addresses empties the list and shows the empty
                // text, while three addresses hide it.
                tv_usual_address_empty.setVisibility(mAddressList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(int code, String msg) {
                ToastUtils.cancelLoadingDialog();
                // A non-zero code with empty info text closes the dialog without a toast and keeps
                // the rows already shown.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.cancelLoadingDialog();
                ToastUtils.showTextToast(mContext, msg);
            }

            @Override
            public void onException(String msg) {
                ToastUtils.cancelLoadingDialog();
                ToastUtils.showTextToast(mContext, msg);
            }
        }, new Address());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or cancel in AddAddressActivity returns RESULT_CANCELED, so the list is not
        // reloaded.
        if (requestCode == REQ_SAVE_ADDRESS && resultCode == RESULT_OK) {
            loadAddress();
        }
    }
}
