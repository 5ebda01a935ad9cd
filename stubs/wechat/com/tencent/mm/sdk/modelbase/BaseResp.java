// Stand-in for the WeChat SDK's BaseResp; written from the app's calls.
// fromBundle reads a response from Intent extras, the way WeChat hands it back to the app's
// entry activity (IWXAPI.handleIntent reads it).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    static final String KEY_COMMAND_TYPE = "wxresp_command_type";
    private static final String KEY_ERR_CODE = "wxresp_err_code";
    private static final String KEY_ERR_STR = "wxresp_err_str";
    private static final String KEY_TRANSACTION = "wxresp_transaction";
    private static final String KEY_OPEN_ID = "wxresp_open_id";

    /** 0 success, -2 cancelled by the user, -4 denied; anything else a failure. */
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** The command, one of ConstantsAPI.COMMAND_*. */
    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
        openId = bundle.getString(KEY_OPEN_ID);
    }

    /** The command a bundle's response carries, or 0 when it carries no response. */
    public static int commandTypeOf(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(KEY_COMMAND_TYPE, 0);
    }
}
