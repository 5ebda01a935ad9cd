package com.daldanex.widget;

import android.content.Context;

import com.daldanex.ui.activity.shopping.dialog.CityDialog;
import com.daldanex.ui.activity.shopping.moudle.CityInfo;

/**
 * The region picker of CityDialog for a receiver address: it reports the city and district as one
 * name without spaces, e.g. "台州市椒江区".
 */
public class CitySelectDialog extends CityDialog {

    private SelectDateInterface selectDateInterface;

    public CitySelectDialog(Context context, String title) {
        super(context, title);
    }

    public void setSelectValue(SelectDateInterface selectDateInterface) {
        this.selectDateInterface = selectDateInterface;
    }

    @Override
    protected void onSelected(CityInfo province, CityInfo city, CityInfo area) {
        if (selectDateInterface != null) {
            selectDateInterface.onClick(city.cityName + area.areaName);
        }
    }

    public interface SelectDateInterface {
        void onClick(String data);
    }
}
