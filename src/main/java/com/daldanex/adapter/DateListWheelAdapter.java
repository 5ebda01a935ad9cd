/*
 * Feeds a list of DateObject entries to a kankan wheel picker through ArrayListWheelAdapter,
 * keeping its own reference to the list.
 */
package com.daldanex.adapter;

import android.content.Context;

import com.daldanex.bean.DateObject;

import java.util.ArrayList;

import kankan.wheel.widget.ArrayListWheelAdapter;

/**
 * 设置日期的 Adapter
 */
public class DateListWheelAdapter extends ArrayListWheelAdapter {
	 // 成员变量
    /**
     * 表示默认的指定选项数组的长度
     */
    public static final int DEFAULT_LENGTH = -1;

    /**
     * 该控件获取的各个选项
     */
    private ArrayList<DateObject> list;

    /**
     * 显示的选项数组的长度
     * 默认值为 DEFAULT_LENGTH
     */
    private int length;

    public DateListWheelAdapter(Context context, ArrayList<DateObject> list) {

        super(context, list);
        this.list = list;

    }

    @Override
    public int getItemsCount() {

        // The count is read from the list on every call, so entries added to that list later are
        // counted too.
        return list.size();
    }
}
