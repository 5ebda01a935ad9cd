package com.daldanex.ui.activity.shopping.adapter;

import android.content.Context;

import com.daldanex.ui.activity.shopping.moudle.OrderInfo;

import java.util.List;

/**
 * The goods of an order under refund, shown like ChildOrderAdapter.
 */
public class ChildExitMoneyAdapter extends ChildOrderAdapter {

    public ChildExitMoneyAdapter(Context context, List<OrderInfo> list) {
        super(context, list);
    }
}
