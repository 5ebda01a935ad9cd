/*
 * Lets the user change their nickname and saves it both on the server and locally. initView
 * pre-fills the field from UserService. It also sets up a Volley queue with a multipart stack and
 * opens the preferences named by Constants.loginInfo. On confirm, updateInfo sends a non-empty
 * name as a multipart POST with userId, nickname and a file list under "headimgurl". A success
 * code writes the name into preferences and closes the screen, and onDestroy stops the queue.
 */
package com.daldanex.ui.activity.shopping;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.MultiPartStack;
import com.daldanex.ui.activity.shopping.tools.MultipartRequest_1;
import com.daldanex.ui.activity.shopping.tools.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreUpdateUserNameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText etName;
    private TextView tvConfirm;
    private RelativeLayout layout_back;
    private UserService user;
    private RequestQueue mQueue;
    private ProgressDialog mProgressDialog;
    private MultipartRequest_1 post;
    /**
     * Stays empty as created here, so the request carries no file under "headimgurl".
     */
    private List<File> fileList;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_update_username);
        initView();
        initListener();
        initData();
    }
    private void initView() {
        user = UserService.getInstance(this);
        etName = (EditText) findViewById(R.id.et_name);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        // This activity's own queue, with MultiPartStack as its HTTP stack for the multipart
        // request; it is stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
        fileList = new ArrayList<>();
        // Mode 0 makes the file private to this app; editor writes into this same preferences
        // file.
        shared = getSharedPreferences(Constants.loginInfo, 0);
        editor = shared.edit();
        if (!CommonUtil.isEmpty(user.getNickName())){
            etName.setText(user.getNickName());
        }
    }
    private void initData() {
    }
    private void initListener() {
        tvConfirm.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_confirm:
                String updateName = etName.getText().toString();
                // Only an empty string is rejected; a name made only of spaces passes and is sent
                // as typed.
                if (TextUtils.isEmpty(updateName)){
                    Toast.makeText(this,"请输入要修改的名称",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateInfo(fileList);
                break;
        }
    }

    private void updateInfo(List<File> fileList) {
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                System.out.println("获取到的上传结果是" + s);
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.optString("code").equals(Constants.successCode)) {
                        // Saved under "nickname" in the login preferences. The value is read from
                        // the field when the response arrives, not captured when the request was
                        // built. commit writes synchronously before the toast and finish.
                        editor.putString("nickname", etName.getText().toString());
                        editor.commit();
                        CommonUtil.toast("修改成功", StoreUpdateUserNameActivity.this);
                        finish();
                    } else {
                        // Shows the server's message for any non-success code; the screen stays
                        // open for another try.
                        CommonUtil.toast(jsonObj.optString("msg"), StoreUpdateUserNameActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user.getUserId());
        params.put("nickname", etName.getText().toString());

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Network and server errors end here with a generic failure toast, and preferences
                // are left unchanged.
                CommonUtil.toast("修改失败", StoreUpdateUserNameActivity.this);
            }
        };
        post = new MultipartRequest_1(Constants.updatePersonInfo, errorListener, responseListener, "headimgurl", fileList, params);
        // 500000 ms timeout, one retry, multiplier 1.0. After a failed attempt Volley adds the
        // timeout times the multiplier, so the retry waits up to 1000000 ms.
        post.setRetryPolicy(new DefaultRetryPolicy(500000,
                1,
                1.0f));
        mQueue.add(post);
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            // Stops the dispatcher threads this queue started in initView.
            mQueue.stop();
        }
        super.onDestroy();
    }

}
