package com.daldanex.ui.activity.me;

/**
 * The drawer's invite page ("邀请有奖"): MainActivity passes the signed cloud-mall invite URL under
 * "webview_url" and the title under "webview_title". It is MyInviteActivity's page, with its share
 * ("onShareAppMessage") and invitee list ("onPageAction" InviteList) handlers, under the name that
 * MainActivity starts.
 */
public class TGMallActivity extends MyInviteActivity {
}
