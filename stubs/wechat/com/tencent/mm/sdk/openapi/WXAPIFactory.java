// Stand-in for the WeChat SDK's WXAPIFactory; written from the app's calls.
// A billing and sharing stand-in that answers unpaid: WeChat is not installed, so
// isWXAppInstalled() and isWXAppSupportAPI() are false and sendReq() sends nothing and returns
// false. That answer is the private static field appInstalled; nothing public changes it, only
// test code may set it (by reflection). Set, the stand-in acts as an installed WeChat that
// completes every pay request: it opens the app's <package>.wxapi.WXPayEntryActivity with a
// PayResp of errCode 0 (paid). handleIntent() reads a response from an intent's extras (see
// BaseResp.toBundle), so a test may also start that screen with any response.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static boolean appInstalled = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return appInstalled;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return appInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!appInstalled || req == null) {
                return false;
            }
            if (!(req instanceof PayReq)) {
                return true;
            }
            PayReq pay = (PayReq) req;
            PayResp resp = new PayResp();
            resp.errCode = 0;
            resp.transaction = pay.transaction;
            resp.prepayId = pay.prepayId;
            resp.extData = pay.extData;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (BaseResp.commandTypeOf(extras) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
