/*
 * Opens a Hyphenate customer-service chat carrying shop details, logging in first when no earlier
 * session exists. onCreate either goes straight to toChatActivity or calls login with credentials
 * read from preferences. Login success then calls toChatActivity, while failure dismisses the
 * dialog, shows a toast and finishes. One lazily built progress dialog is shared by both paths,
 * and the progressShow flag, cleared when the user cancels that dialog, stops a late login result
 * from navigating or toasting. The launching intent must carry a "data" bundle, because
 * toChatActivity copies its shop fields into the chat intent.
 */
package com.daldanex.ui.activity.shopping.IM;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Conversation;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;

/**
 * 登录环信客服后跳转到客服聊天界面
 */
public class KeFuLoginActivity extends DemoBaseActivity {
    private static final String TAG = "KeFuLoginActivity";
    private ProgressDialog progressDialog;
    /**
     * True once login starts; the dialog's cancel listener sets it false so both login callbacks
     * ignore the result.
     */
    private boolean progressShow;
    private UserService user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by createVisitorInfo as the mobile-number fallback for the nickname, the name and
        // the phone.
        user = UserService.getInstance(this);
        System.out.println("是否登录过" + ChatClient.getInstance().isLoggedInBefore());
        // An existing session skips login, so the dialog is shown here because login, which
        // normally shows it, is never called.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            progressDialog = getProgressDialog();
            progressDialog.setMessage("正在联系客服，请稍等…");
            progressDialog.show();
            toChatActivity();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login(PreferencesUtils.getString(KeFuLoginActivity.this,
                            "gcm_username"), PreferencesUtils.getString(
                            KeFuLoginActivity.this, "gcm_password"));
                }
            });

        }


    }

    /**
     * Starts an asynchronous login; the outcome reaches this activity only through the callback
     * below, and only while progressShow is still true.
     */
    private void login(final String uname, final String upwd) {
        progressShow = true;
        progressDialog = getProgressDialog();
        progressDialog.setMessage("正在联系客服，请稍等…");
        // The dialog may already be visible when reused, so it is shown only if hidden.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        ChatClient.getInstance().login(
                uname, upwd, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "demo login success!");
                        // toChatActivity posts its own work to the UI thread, so it can be called
                        // from this callback directly.
                        if (progressShow) {
                            toChatActivity();
                        }

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.e(TAG, "login fail,code:" + code
                                + ",error:" + error);
                        if (progressShow) {
                            // Dialog and toast work is posted to the UI thread because it touches
                            // views from the login callback.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    CommonUtil.toast("Contact customer service failure:", KeFuLoginActivity.this);
                                    finish();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Builds the chat intent on the UI thread, launches the chat screen and finishes this one, so
     * going back from the chat does not return here.
     */
    private void toChatActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal is skipped once the activity is finishing.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                // getBundleExtra returns null when the intent has no "data" extra, so this line
                // and the four after it require that bundle.
                bundle.putString("shopName", getIntent().getBundleExtra("data").getString("shopName"));
                bundle.putString("shopUrl", getIntent().getBundleExtra("data").getString("shopUrl"));
                bundle.putString("shopDesc", getIntent().getBundleExtra("data").getString("shopDesc"));
                bundle.putString("shopPrice", getIntent().getBundleExtra("data").getString("shopPrice"));
                bundle.putString("shopDetailUrl", getIntent().getBundleExtra("data").getString("shopDetailUrl"));
                //获取当前的conversation
                Conversation conversation = ChatClient.getInstance()
                        .chatManager().getConversation("example-kefu-1");
                String titleName = null;
                // The window title stays null when the conversation has no official account.
                if (conversation.officialAccount() != null) {
                    titleName = conversation.officialAccount().getName();
                }
                // start chat acitivity
                Intent intent = new IntentBuilder(KeFuLoginActivity.this)
                        .setTargetClass(KeFuChatActivity.class)
                        .setVisitorInfo(createVisitorInfo())
                        // 传入客服IM号
                        .setServiceIMNumber("example-kefu-1")
                        // 设置聊天窗口标题
                        .setTitleName(titleName)
                        // 显示用户昵称
                        .setShowUserNick(true)
                        .setBundle(bundle)
                        .build();
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * create VisitorInfo
     *
     * @return VisitorInfo
     */
    private VisitorInfo createVisitorInfo() {
        // Nickname and name each fall back to the user's mobile number when their stored
        // preference is empty; for example, with no stored nickname the nickname becomes
        // user.getMobile().
        VisitorInfo info = ContentFactory.createVisitorInfo(null);
        String nickName = PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_NICKNAME);
        if (CommonUtil.isEmpty(nickName)) {
            nickName = user.getMobile();
        }
        String realName = PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_NAME);
        if (CommonUtil.isEmpty(realName)) {
            realName = user.getMobile();
        }
        // The phone becomes an empty string when no mobile is stored; the remaining fields are
        // fixed literals.
        info.nickName(nickName)
                .name(realName)
                .qq("10000")
                .phone(CommonUtil.isEmpty(user.getMobile()) ? "" : user.getMobile())
                .companyName("easemob")
                .description("")
                .email("abc@123.com");
        return info;
    }

    /**
     * Creates the dialog once and reuses it. Touching outside never cancels it, but a cancel by
     * other means, such as the back key, clears progressShow.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    progressShow = false;
                }
            });
        }
        return progressDialog;
    }
}
