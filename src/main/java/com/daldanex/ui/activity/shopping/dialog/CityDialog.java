/*
 * Builds a full-width dialog pinned to the bottom of the screen, with three wheels whose contents
 * cascade. Each province change rebuilds the city wheel, which in turn rebuilds the district
 * wheel, and both reset to their first entry. Confirm reads the three current positions back out
 * of the parsed CityInfo tree and passes them to onSelected. Every click on either button ends
 * with dismiss. Nothing is reported unless a listener was set with setSelectValue before confirm.
 */
package com.daldanex.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.moudle.CityInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Bottom picker of province, city and district, three wheels over the region tree in
 * R.string.city_dialog_regions. Confirm reports the names joined and each level's id.
 */
public class CityDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    private final Context mContext;
    /**
     * Filled once in the constructor. The wheels' current positions index into this list and into
     * each entry's cityList and areaList.
     */
    private final List<CityInfo> mProvinces = new ArrayList<CityInfo>();
    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_area;
    private SelectDateInterface selectDateInterface;

    public CityDialog(Context context, String title) {
        super(context, R.style.custom_dialog);
        mContext = context;
        // Clears the window background, so only the content layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.city_dialog);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        // The display size decides the width, so the dialog spans the whole screen width.
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        wv_province = (WheelView) findViewById(R.id.wv_province);
        wv_city = (WheelView) findViewById(R.id.wv_city);
        wv_area = (WheelView) findViewById(R.id.wv_area);
        wv_province.setVisibleItems(5);
        wv_city.setVisibleItems(5);
        wv_area.setVisibleItems(5);

        // A parse error stops the loop, and provinces already added stay in the list.
        try {
            JSONArray regions = new JSONArray(context.getString(R.string.city_dialog_regions));
            for (int i = 0; i < regions.length(); i++) {
                CityInfo province = new CityInfo();
                province.parseData(regions.getJSONObject(i));
                mProvinces.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] names = new String[mProvinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mProvinces.get(i).proviceName;
        }
        // Set once; the province list never changes after construction.
        wv_province.setViewAdapter(new ArrayWheelAdapter<String>(context, names));
        // Only the province and city wheels are listened to, because nothing depends on the
        // district wheel.
        wv_province.addChangingListener(this);
        wv_city.addChangingListener(this);
        // Fills the city and district wheels for the province wheel's current item.
        showCities();
    }

    private CityInfo currentProvince() {
        return mProvinces.get(wv_province.getCurrentItem());
    }

    private CityInfo currentCity() {
        // Reads the city from the current province's list, so it depends on the city wheel having
        // been rebuilt for that province.
        return currentProvince().cityList.get(wv_city.getCurrentItem());
    }

    private void showCities() {
        List<CityInfo> cities = currentProvince().cityList;
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).cityName;
        }
        wv_city.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names));
        // Resets to the first city, because the old index may not exist in the new province's
        // list. For example, index 15 would be past the end of a province with 4 cities.
        wv_city.setCurrentItem(0);
        // Districts depend on the city just chosen, so they are rebuilt after it.
        showAreas();
    }

    private void showAreas() {
        List<CityInfo> areas = currentCity().areaList;
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).areaName;
        }
        wv_area.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names));
        wv_area.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds both lower wheels through showCities. A city change rebuilds
        // only the districts.
        if (wheel == wv_province) {
            showCities();
        } else if (wheel == wv_city) {
            showAreas();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            CityInfo province = currentProvince();
            CityInfo city = currentCity();
            // The district is read from the current city's list at the district wheel's position.
            onSelected(province, city, city.areaList.get(wv_area.getCurrentItem()));
        }
        // Runs for cancel and confirm alike.
        dismiss();
    }

    /** Reports the chosen province, city and district to the listener. */
    protected void onSelected(CityInfo province, CityInfo city, CityInfo area) {
        if (selectDateInterface != null) {
            // The first argument is the three names joined with no separator: province "A", city
            // "B" and district "C" give "ABC". The city name is also passed on its own as the last
            // argument.
            selectDateInterface.onClick(province.proviceName + city.cityName + area.areaName,
                    province.proviceId, city.cityId, area.areaId, city.cityName);
        }
    }

    /**
     * Can be set or replaced at any time before confirm; only the latest listener is called.
     */
    public void setSelectValue(SelectDateInterface selectDateInterface) {
        this.selectDateInterface = selectDateInterface;
    }

    public interface SelectDateInterface {
        /**
         * Despite its name, the first parameter receives the joined region names.
         */
        void onClick(String date, String proviceId, String cityId, String areaId, String cityName);
    }
}
