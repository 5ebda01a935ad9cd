/*
 * Shows a fixed list of five shipping options in a pull-to-refresh list and tracks which option,
 * if any, is selected. initData builds a map from the index strings "0" to "4" to small maps. Each
 * small map holds a label under "name" and a "type" flag of "0" or "1", and the same outer map is
 * handed to the adapter. chgStatus flips the flag at one position, clears every other entry and
 * passes the map back to the adapter, so at most one entry is "1". A pull to refresh only ends its
 * spinner and reloads nothing.
 */
package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.ShippingMethodsAdapter;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;

import java.util.HashMap;
import java.util.List;

/**配送方式
 */

public class ShippingMethodsActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Labels in display order; each label's index becomes the key of its entry in map.
     */
    private String[] strings = {"快递", "捎货", "自提", "堂食", "送货上门"};
    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshShippingMethods;
    private List<String> shippingList;
    /**
     * Keyed by position as a string rather than an int, so lookups must use pos+"" or i+"".
     */
    private HashMap<String, HashMap<String, String>> map;
    private ShippingMethodsAdapter shippingMethodsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shipping_methods_view);
        init();
    }
    private void init() {
        initView();
        initListener();
        initData();
    }
    private void initView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        pulltoRefreshShippingMethods = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShippingMethods);
    }
    private void initListener() {
        layout_back.setOnClickListener(this);
    }
    private void initData() {
        pulltoRefreshShippingMethods.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshShippingMethods.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShippingMethods.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShippingMethods.setReFreshEnabled(true);
        // Load more is off because the list is fixed; onLoadMore would still only end its spinner
        // if called.
        pulltoRefreshShippingMethods.setLoadMoreEnabled(false);
        map = new HashMap<String, HashMap<String, String>>();
        for (int i=0;i<strings.length;i++){
            HashMap<String, String> mp = new HashMap<String, String>();
            mp.put("name",strings[i]);
            // "0" means unselected, and every option starts that way.
            mp.put("type","0");
            map.put(i+"",mp);
        }
        shippingMethodsAdapter = new ShippingMethodsAdapter(this, map);
        pulltoRefreshShippingMethods.setAdapter(shippingMethodsAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {
            // The 100 ms delay only lets the refresh animation show before it is marked complete.
            pulltoRefreshShippingMethods.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShippingMethods.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShippingMethods.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShippingMethods.setloadMoreComplete();
                }
            }, 100);
        }
    };
    /**
     * Toggles the selection at pos and clears the rest. Example: with entry 2 at "1", chgStatus(2)
     * sets it to "0" and leaves nothing selected, while chgStatus(4) sets 4 to "1" and 2 to "0". A
     * pos outside 0 to size-1 matches no index, so every entry is cleared.
     */
    public void chgStatus(int pos){
        // Relies on the keys being exactly "0" to size-1; a missing key would make map.get return
        // null here.
        for (int i=0;i<map.size();i++){
            if (i == pos){
                if (map.get(pos+"").get("type").equals("0")){
                    map.get(pos+"").put("type","1");
                }else {
                    map.get(pos+"").put("type","0");
                }
            }else {
                map.get(i+"").put("type","0");
            }
        }
        // The same map instance, changed in place, is passed to the adapter again.
        shippingMethodsAdapter.setList(map);
    }
}
