/*
 * Shows the user's wallet balance and links to the recharge and money-history screens. On every
 * resume, getMyInfo posts the user id to the myInfo endpoint. The OkHttp callback stores the raw
 * body in myInfoStr and sends an empty message 17 to the handler. The handler runs on the main
 * thread: on a success code it saves the balance to the login-info preferences under "MyBanlance"
 * and shows it. initData must have created the editor before the first response is handled.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseFragmentActivity implements View.OnClickListener{
    private RelativeLayout layout_back,layoutVip,layoutHistory;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private UserService user;
    private TextView tvVip,myBanlance;
    /**
     * Written on the OkHttp callback thread and read later by the handler; the message carries no
     * payload, so the handler sees whatever body was stored last.
     */
    private String myInfoStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_wallet_activity_view);
        init();
    }
    private void init(){
        initView();
        initListener();
        initData();
    }
    private void initView(){
        user=UserService.getInstance(this);
        tvVip=(TextView)findViewById(R.id.tvVip);
        layout_back=(RelativeLayout)findViewById(R.id.layout_back);
        layoutVip=(RelativeLayout)findViewById(R.id.layoutVip);
        layoutHistory=(RelativeLayout)findViewById(R.id.layoutHistory);
        myBanlance=(TextView)findViewById(R.id.myBanlance);
    }
    private void initListener(){
        tvVip.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        layoutVip.setOnClickListener(this);
        layoutHistory.setOnClickListener(this);
    }
    private void initData(){
        // The editor is created here in onCreate, which always runs before onResume starts the
        // first request, so the handler's editor.putString never sees a null editor.
        shared=getSharedPreferences(Constants.loginInfo,Context.MODE_PRIVATE);
        editor=shared.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request repeats on every resume, so the balance is reloaded when returning from the
        // recharge or history screen.
        getMyInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutVip:
            // The VIP row and its text view share one case, so tapping either opens the recharge
            // screen.
            case R.id.tvVip:
                startActivity(new Intent(this,RechargeActivity.class));
                break;
            case R.id.layoutHistory:
                startActivity(new Intent(this,MoneyHistoryActivity.class));
                break;
        }
    }
    //获取用户信息
    private void getMyInfo(){
        FormBody.Builder params=new FormBody.Builder();
        params.add("userId",user.getUserId());
        HttpUtil.getInstance().post(Constants.myInfo,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // A failure only dismisses any loading dialog and logs; the balance text
                        // keeps its previous value.
                        ToastUtils.cancelLoadingDialog();
                        if (!CommonUtil.isEmpty(e)) {
                            Log.e("error", e.toString());
                        }

                    }
                    @Override
                    public void onResponse(Call call,
                                           final Response response) throws IOException {

                        if (!CommonUtil.isEmpty(response)) {
                            // The body is read to a string on the callback thread; views are
                            // touched only later, from the handler.
                            myInfoStr = new String(response.body().bytes(),
                                    "utf-8");
                            handler.sendEmptyMessage(17);
                        }
                    }
                });
    }

    /**
     * Created in a field initializer, so the handler binds to the thread that constructs the
     * activity (the main thread) and handleMessage may update views.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 17:
                    try {
                        JSONObject jsonObj=new JSONObject(myInfoStr);
                        // Anything but Constants.successCode leaves both the stored and the
                        // displayed balance unchanged.
                        if(jsonObj.optString("code").equals(Constants.successCode)){
                            JSONObject js=jsonObj.optJSONObject("data");
                            editor.putString("MyBanlance",js.optString("balance"));
                            // commit writes synchronously, so the stored balance is saved before
                            // the text view is updated.
                            editor.commit();
                            myBanlance.setText(js.optString("balance"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    }) ;
}
