/*
 * Shows a shop user's account page and keeps it current on every resume. Each resume posts the
 * user id to a profile endpoint on an OkHttp background thread and stores the raw reply in a
 * field. It then sends message 17 to a main-thread handler, which parses the JSON, caches some
 * profile fields in preferences, and fills the name, avatar, VIP mark and four order-count badges.
 * Row clicks open other screens. onActivityCreated must look up views, attach listeners and open
 * the preferences editor before onResume's request can deliver a reply.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.PicassoCircleTransform;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
    private TextView tv_name;
    private ImageView iv_portrait;
    private RelativeLayout layoutAddress,layoutMyOrder,layoutMyWallet,layoutCoupon;
    private LinearLayout layoutWaitPay,layoutWaitSend,layoutWaitReceive,layoutExitMoney;
    private UserService user;
    /**
     * Written on the OkHttp callback thread and read only on the main thread; message 17 is what
     * hands it over, so it must be assigned before that message is sent.
     */
    private String myInfoStr;
    private TextView tvWaitNum,tvSendNum,tvReceiveNum,tvExitNum;
    private SharedPreferences shared;
    /**
     * Created once in initData and reused for every reply; each successful reply overwrites the
     * same four keys and commits them.
     */
    private SharedPreferences.Editor editor;
    private ImageView imgVip;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied against any container.
        return inflater.inflate(R.layout.fragment_store_my_person,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * Views are found through the activity rather than this fragment's root, which works only once
     * the inflated layout is attached, hence the call from onActivityCreated. If another view in
     * the activity shares an id, whichever one findViewById reaches first is used.
     */
    private void initView() {
        user = UserService.getInstance(getActivity());
        tv_name= (TextView) getActivity().findViewById(R.id.tv_name);
        iv_portrait= (ImageView) getActivity().findViewById(R.id.iv_portrait);
        layoutAddress= (RelativeLayout) getActivity().findViewById(R.id.layoutAddress);
        layoutMyOrder= (RelativeLayout) getActivity().findViewById(R.id.layoutMyOrder);
        layoutMyWallet= (RelativeLayout) getActivity().findViewById(R.id.layoutMyWallet);
        layoutWaitPay= (LinearLayout) getActivity().findViewById(R.id.layoutWaitPay);
        layoutWaitSend= (LinearLayout) getActivity().findViewById(R.id.layoutWaitSend);
        layoutWaitReceive= (LinearLayout) getActivity().findViewById(R.id.layoutWaitReceive);
        layoutExitMoney= (LinearLayout) getActivity().findViewById(R.id.layoutExitMoney);
        tvWaitNum= (TextView) getActivity().findViewById(R.id.tvWaitNum);
        tvSendNum= (TextView) getActivity().findViewById(R.id.tvSendNum);
        tvReceiveNum= (TextView) getActivity().findViewById(R.id.tvReceiveNum);
        tvExitNum= (TextView) getActivity().findViewById(R.id.tvExitNum);
        layoutCoupon= (RelativeLayout) getActivity().findViewById(R.id.layoutCoupon);
        imgVip= (ImageView) getActivity().findViewById(R.id.imgVip);
    }

    /**
     * One listener, this fragment, serves every clickable row; onClick tells them apart by view
     * id.
     */
    private void initListener() {
        iv_portrait.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutMyOrder.setOnClickListener(this);
        layoutWaitPay.setOnClickListener(this);
        layoutWaitSend.setOnClickListener(this);
        layoutWaitReceive.setOnClickListener(this);
        layoutExitMoney.setOnClickListener(this);
        layoutCoupon.setOnClickListener(this);
        layoutMyWallet.setOnClickListener(this);
    }

    private void initData() {
        // The editor obtained here is what the handler writes to, so this must run before the
        // first reply reaches message 17.
        shared = getActivity().getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the badges after returning from any screen opened in
        // onClick.
        getMyInfo();
    }

    @Override
    public void onClick(View view) {
        // Only the address and order cases use this shared intent; the other cases build their
        // own.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.iv_portrait:
                startActivity(new Intent(getActivity(), PersonInfoActivity.class));
                break;
            case R.id.layoutAddress:
                intent.putExtra("shop_id", "");
                intent.putExtra("delivery_ways", "");
                intent.setClass(getActivity(), ChoseAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutCoupon:
                startActivity(new Intent(getActivity(), MyCouponActivity.class));
                break;
            case R.id.layoutMyOrder:
                // The order list gets "0" from the all-orders row, and "1", "2" and "3" from the
                // wait-pay, wait-send and wait-receive rows.
                intent.putExtra("type","0");
                intent.setClass(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutWaitPay:
                intent.putExtra("type","1");
                intent.setClass(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutWaitSend:
                intent.putExtra("type","2");
                intent.setClass(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutWaitReceive:
                intent.putExtra("type","3");
                intent.setClass(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutExitMoney:
                startActivity(new Intent(getActivity(), ExitMoneyActivity.class));
                break;
            case R.id.layoutMyWallet:
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
        }
    }
    private void getMyInfo() {
        okhttp3.FormBody.Builder params = new FormBody.Builder();
        // The user id comes from the UserService instance set in initView.
        params.add("userId",user.getUserId());
        HttpUtil.getInstance().post(Constants.myInfo, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the loading dialog is closed and the error logged; the
                // screen keeps whatever it showed before.
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!CommonUtil.isEmpty(response)){
                    // The body is read fully here, off the main thread, because views cannot be
                    // touched from this callback; the handler does the parsing and UI work.
                    myInfoStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }
    // 17: the user info response has arrived in myInfoStr
    private Handler handler = new Handler(new Handler.Callback() {
        // Built in a field initializer, this handler uses the looper of the thread that constructs
        // the fragment, so message 17 is handled there. Returning false lets Handler's own
        // handleMessage run afterwards.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 17:
                    // A reply arriving after the fragment left its activity has no screen to fill.
                    if (getActivity() == null) {
                        break;
                    }
                    try {
                        System.out.println("我的信息是" + myInfoStr);
                        JSONObject jsonObj = new JSONObject(myInfoStr);
                        // Only a "code" equal to Constants.successCode fills the screen; any other
                        // code shows the reply's "msg" as a toast.
                        if (jsonObj.optString("code").equals(Constants.successCode)) {
                            JSONObject js = jsonObj.optJSONObject("data");

                            // The balance is stored under the key "MyBanlance", spelled as here;
                            // any reader must use the same spelling.
                            editor.putString("mobile", js.optString("mobile"));
                            editor.putString("headimgurl", js.optString("headimgurl"));
                            editor.putString("nickname", js.optString("nickname"));
                            editor.putString("MyBanlance", js.optString("balance"));
                            editor.commit();

                            // Only the exact string "0" hides the VIP mark; a missing field gives
                            // "" from optString and therefore shows it.
                            imgVip.setVisibility(js.optString("is_vip").equals("0") ? View.GONE : View.VISIBLE);

                            // The avatar and nickname shown are read from the USER_LOGO and
                            // USER_NICKNAME preferences, not from the headimgurl and nickname
                            // values just stored.
                            String avatar = PreferencesUtils.getString(getActivity(),
                                    Constant.PrefrencesPt.USER_LOGO, "");
                            LogUtils.e("avata =" + avatar);
                            if (!TextUtils.isEmpty(avatar)){
                                // While loading, and if loading fails, the default icon is shown;
                                // a loaded image is cropped to a circle.
                                Picasso.with(getActivity()).load(avatar)
                                        .placeholder(R.drawable.default_user_icon)
                                        .error(R.drawable.default_user_icon)
                                        .priority(Picasso.Priority.HIGH)
                                        .transform(new PicassoCircleTransform())
                                        .into(iv_portrait);
                            }else {
                                LogUtils.e("avarta is null");
                                iv_portrait.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
                            }
                            String nickname = PreferencesUtils.getString(getActivity(), Constant.PrefrencesPt.USER_NICKNAME);
                            if (CommonUtil.isEmpty(nickname)){
                                // An empty nickname shows a fixed placeholder text instead.
                                tv_name.setText("无昵称");
                            }else{
                                tv_name.setText(nickname);
                            }
                            // Each count must be an integer string, since parseInt is applied to
                            // it. For example, unpayNum "0" hides the badge, while "3" shows it
                            // with the text 3.
                            tvWaitNum.setVisibility(Integer.parseInt(js.optString("unpayNum"))==0?View.GONE:View.VISIBLE);
                            tvSendNum.setVisibility(Integer.parseInt(js.optString("unDeliveryNum"))==0?View.GONE:View.VISIBLE);
                            tvReceiveNum.setVisibility(Integer.parseInt(js.optString("deliveredNum"))==0?View.GONE:View.VISIBLE);
                            tvExitNum.setVisibility(Integer.parseInt(js.optString("refundNum"))==0?View.GONE:View.VISIBLE);
                            // The text is set from the same strings that were parsed above, so
                            // badge text and visibility always agree.
                            tvWaitNum.setText(js.optString("unpayNum"));
                            tvSendNum.setText(js.optString("unDeliveryNum"));
                            tvReceiveNum.setText(js.optString("deliveredNum"));
                            tvExitNum.setText(js.optString("refundNum"));
                        }else{
                            CommonUtil.toast(jsonObj.optString("msg"),getActivity());
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and the views keep their earlier values.
                        e.printStackTrace();
                    }
                    break;
            }

            return false;
        }
    });

    @Override
    public void onDestroy() {
        // Pending messages are not removed here, so the getActivity() check in message 17 is what
        // stops a late reply from touching the views.
        super.onDestroy();
    }
}
