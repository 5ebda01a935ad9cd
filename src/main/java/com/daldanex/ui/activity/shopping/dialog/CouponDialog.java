/*
 * Shows a coupon popup whose ListView lists the given CouponInfo items through
 * CouponDialogAdapter, with a toggle that shows or hides that list. Each dismissal posts the user
 * id to the show-status endpoint. The OkHttp reply arrives off the main thread, so its body is
 * stored in a field and message 17 hands it to a Handler; on a success code, that Handler saves
 * IsLookCoupon = "1" in the login-info preferences. isOderType only picks the header and price
 * images. The toggle and the status request are wired up in showDialog, so both depend on it being
 * called.
 */
package com.daldanex.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.adapter.CouponDialogAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog {
    private Dialog dialog;
    private View view;
    private LayoutInflater inflater;
    private Context mContext;
    private ListView couponListView;
    private List<CouponInfo> couponInfoList;
    private CouponDialogAdapter couponDialogAdapter;
    private LinearLayout layoutClose;
    private LinearLayout layoutRetract;
    private TextView tvRetract;
    private ImageView imgRetract;
    private LinearLayout layoutListView;
    /**
     * Starts false; each tap on layoutRetract flips it, and true makes layoutListView visible.
     */
    private boolean isRetract=false;
    private ImageView imgIsOderOrNew;
    private String isOderType;
    private ImageView imgIsPrice;

    public CouponDialog(Context mContext, List<CouponInfo> list,String isOderType) {
        this.mContext = mContext;
        this.isOderType=isOderType;
        this.couponInfoList = list;
        // user supplies the id for the status request, and shared/editor point at the loginInfo
        // preferences that a successful reply writes to.
        user = UserService.getInstance(mContext);
        shared = mContext.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
        editor = shared.edit();
        dialog = new Dialog(mContext, R.style.dialog_submit);
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.act_coupon_dialog_view, null);
        couponListView = (ListView) view.findViewById(R.id.couponListView);
        layoutClose = (LinearLayout) view.findViewById(R.id.layoutClose);
        layoutRetract = (LinearLayout) view.findViewById(R.id.layoutRetract);
        tvRetract = (TextView) view.findViewById(R.id.tvRetract);
        imgRetract = (ImageView) view.findViewById(R.id.imgRetract);
        layoutListView = (LinearLayout) view.findViewById(R.id.layoutListView);
        imgIsOderOrNew = (ImageView) view.findViewById(R.id.imgIsOderOrNew);
        imgIsPrice = (ImageView) view.findViewById(R.id.imgIsPrice);
        // The adapter receives the same list object that is stored in couponInfoList.
        couponDialogAdapter = new CouponDialogAdapter(mContext, list);
        couponListView.setAdapter(couponDialogAdapter);
        // "1" and "2" each pick a pair of images; any other value keeps the images set in the
        // layout.
        if (isOderType.equals("1")) {
            imgIsOderOrNew.setImageResource(R.drawable.coupon02);
            imgIsPrice.setImageResource(R.drawable.coupon04);

        } else if (isOderType.equals("2")) {
            imgIsOderOrNew.setImageResource(R.drawable.coupon06);
            imgIsPrice.setImageResource(R.drawable.coupon05);
        }
        dialog.setContentView(view);
    }

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    public void showDialog() {
        // Forces cancelable to true, so a back press also dismisses the dialog and therefore sends
        // the status request.
        dialog.setCancelable(true);
        initListener();
        dialog.show();
    }

    private void initListener() {
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        layoutRetract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows the list with the "收起" label and the shouqi icon; the next
                // tap hides it again with "查看更多" and zhankai.
                isRetract = !isRetract;
                if (isRetract) {
                    layoutListView.setVisibility(View.VISIBLE);
                    tvRetract.setText("收起");
                    imgRetract.setImageResource(R.drawable.shouqi);
                } else {
                    layoutListView.setVisibility(View.GONE);
                    tvRetract.setText("查看更多");
                    imgRetract.setImageResource(R.drawable.zhankai);
                }

            }
        });
        // Runs on every dismissal (close button, back press or dismissDialog), so showing and
        // closing the popup twice sends two requests.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowCoupon();
            }
        });
    }

    public void dismissDialog() {
        dialog.dismiss();

    }

    public boolean isShow() {
        return dialog.isShowing();

    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Holds only until the next showDialog, which sets cancelable back to true.
     */
    public void setCancelable(boolean is) {
        dialog.setCancelable(is);
    }

    /**
     * 判断指定优惠券是否查看过与否 a=showStatus
     */
    private UserService user;
    /**
     * Posts userId as form data; the method returns nothing, and its outcome is recorded only
     * through the handler.
     */
    private void isShowCoupon() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("userId", user.getUserId());
        HttpUtil.getInstance().post(Constants.IsShowStatus,params , new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is stored, so IsLookCoupon keeps its previous value; the
                // loading dialog is still cancelled.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read on the OkHttp thread into the field; sending the message
                    // afterwards makes that write visible before the handler reads it.
                    isShowCouponStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * Created along with the dialog object, it binds to that thread's Looper, so when the dialog
     * is built on the main thread, handleMessage runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 17) {
                System.out.println("获取是否查看的数据是" + isShowCouponStr);
                try {
                    JSONObject res = new JSONObject(isShowCouponStr);
                    // A code other than successCode, or a body that is not a JSON object, leaves
                    // the preference unchanged.
                    if (res.optString("code").equals(Constants.successCode)) {
                        editor.putString("IsLookCoupon","1");
                        // commit writes to storage synchronously on the main thread.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; the base version
            // does nothing.
            return false;
        }
    });
    private String isShowCouponStr;

}
