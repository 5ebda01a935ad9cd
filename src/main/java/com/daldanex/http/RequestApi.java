/*
 * Wraps the app's server calls, built on xUtils HttpUtils, which POST to the server and report to
 * a ResultListener. The encrypted calls build their body through getRequestParams. It RSA-encrypts
 * a JSON copy of the fields with the public key stored under goods_perm and, when logged in, adds
 * an MD5 sign that uses goods_token. Their replies are checked for code 0, and then the data field
 * is Base64-decoded, RSA-decrypted, cleaned by removeChar and mapped with Jackson. init is the
 * call here that stores goods_uuid and goods_perm, which the encrypted calls read. Code 24 replies
 * turn login_status off and show a ReloginDialog, throttled through the shared mErrorHasReported
 * flag.
 */
package com.daldanex.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.util.PathUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.StoreMainBean;
import com.daldanex.utils.Constant;
import com.daldanex.utils.Md5Util;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.ReloginDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一管理所有接口请求
 */
public class RequestApi {
    /**
     * getRequestParams compares each URL against these entries by exact string equality. A request
     * to any of them never gets a sign field, even when login_status is true.
     */
    public final static String[] filterUrl = {Constant.URL.GOODS_PHONE_CAPTCHA, Constant.URL.GOODS_APP_INIT};
    /**
     * A single Jackson mapper shared by every callback in this class, used to turn JSON text into
     * beans. It is reused rather than built for each response.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Set to true once a code 24 reply has shown the relogin dialog. In postCommon and
     * postCommon_List, a later code 24 shows the dialog again only while login_status is still
     * true. init checks only this flag. Nothing in this class sets it back to false.
     */
    private static boolean mErrorHasReported = false;

    /**
     * Forwards with dialog set to false.
     */
    public static <T> void postCommon_List(Context activity, String url,
                                           Map<String, Object> data,
                                           ResultListener<List<T>> linstener, T clazz) {
        postCommon_List(activity, url, data, linstener, clazz, false);
    }

    public static <T> void postCommon_List(Context activity, String url,
                                           Map<String, Object> data,
                                           ResultListener<List<T>> linstener, T clazz, Boolean dialog) {
        postCommon_List(activity, url,
                data, linstener, clazz, dialog, null);
    }

    /**
     * Posts encrypted fields and delivers a list. Code 0 yields the decoded list, which may be
     * empty. Code 24 runs the relogin flow, then calls onSuccess(code, info). Any other code goes
     * to onSuccess(code, info). clazz is an instance whose runtime class is the element type:
     * passing new Order() makes each element be read as Order.
     */
    public static <T> void postCommon_List(final Context activity, final String url,
                                           Map<String, Object> data,
                                           final ResultListener<List<T>> listener, final T clazz, Boolean dialog, String msg) {
        // When offline, no request is built and the caller's map is left without the version
        // field.
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(R.string.local_network_error));
        } else {
            // This changes the caller's map. getRequestParams then sends version both as a plain
            // body field and inside the encrypted JSON.
            data.put("version", "3.2");

            HttpUtils http = new HttpUtils();
            // HttpUtils delivers these callbacks asynchronously, so this method returns before any
            // result arrives.
            http.send(HttpRequest.HttpMethod.POST, url, getRequestParams(activity, data, url), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (listener != null) {
                        listener.onFailure(activity.getResources().getString(R.string.server_http_error));
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e(url + " --> " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // getInt throws when code is missing or not numeric. That lands in the
                        // outer catch and becomes onException.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            List<T> mList = new ArrayList<T>();
                            // A reply with code 0 but no data field still succeeds, with an empty
                            // list.
                            if (jsonObject.has("data")) {
                                try {
                                    String result = jsonObject.optString("data");

                                    // The data field holds Base64 text of an RSA block. It is
                                    // decrypted with the public key stored under goods_perm, and
                                    // the bytes are read as UTF-8.
                                    if (result != null) {
                                        //Base64解码
                                        String result1 = new String(RSAUtils.decryptByPublicKey(
                                                Base64Utils.decode(result),
                                                PreferencesUtils.getString(activity, "goods_perm")), "UTF-8");

                                        // removeChar drops 0x00 and 0x01 bytes before parsing, so
                                        // such bytes in the decrypted text do not make the JSON
                                        // parsers below reject it.
                                        result1 = removeChar(result1);
                                        LogUtils.e("解密之后：" + result1);
                                        org.json.JSONArray mArray = null;
                                        // Two payload shapes are accepted: an object whose list
                                        // field holds the array, or a bare array. Any other text,
                                        // or an object without list, leaves mArray null, and the
                                        // listener gets an empty list.
                                        if (result1.startsWith("{")) {
                                            JSONObject resultJsonObject = new JSONObject(result1);
                                            if (resultJsonObject.has("list")) {
                                                mArray = resultJsonObject.optJSONArray("list");
                                            }
                                        } else if (result1.startsWith("[")) {
                                            mArray = new org.json.JSONArray(result1);
                                        }
                                        if (mArray != null) {
                                            for (int i = 0; i < mArray.length(); i++) {
                                                // Each element is rendered back to a string and
                                                // mapped with Jackson. One element that fails to map
                                                // aborts the whole list.
                                                T app = objectMapper.readValue(mArray.getJSONObject(i).toString(),
                                                        (Class<T>) clazz.getClass());
                                                mList.add(app);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("--mList-->" + e.getLocalizedMessage());
                                    // Rethrown so the outer catch reports the failure through
                                    // onException instead of delivering a partial list.
                                    throw e;
                                }
                            }
                            listener.onSuccess(mList);
                        } else if (code == 24) {
                            // Example: on the first code 24 the flag is false, so the dialog
                            // shows, login_status becomes false and the flag becomes true. A
                            // second code 24 finds the flag true and login_status false, so no
                            // second dialog appears. The dialog can appear again only once
                            // login_status is set back to true.
                            if (!mErrorHasReported || PreferencesUtils.getBoolean(activity, "login_status", false)) {
                                PreferencesUtils.putBoolean(activity, "login_status", false);
                                ReloginDialog reloginDialog = new ReloginDialog(activity);
                                if (!reloginDialog.isShowing())
                                    reloginDialog.show();
                                mErrorHasReported = true;
                            }
                            if (listener != null) {
                                // optString tolerates a missing info field. The getString in the
                                // branch below would instead throw into the outer catch.
                                listener.onSuccess(code, jsonObject.optString("info"));
                            }
                        } else {
                            String info = jsonObject.getString("info");
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing, decryption or mapping error, including the rethrow above,
                        // becomes onException with the generic server error text.
                        listener.onException(activity.getResources().getString(R.string.server_http_error));
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a query string instead of body parameters. uid and time go in clear. data is the
     * URL-encoded RSA ciphertext of a JSON object that holds uid, time and every param as text.
     * sign is MD5(MD5(ciphertext) + token). Unlike getRequestParams, it always sends uid whatever
     * login_status holds, and it always signs. If anything throws, the empty starting value is
     * returned.
     */
    public static String getURLRequestParams(Context context, Map<String, Object> param) {
        String params = "";
        JSONObject temp = new JSONObject();
        try {
            String uid = PreferencesUtils.getString(context, "goods_uid");
            temp.put("uid", uid);
            // Seconds since the epoch, by integer division: 12345678 ms becomes 12345.
            temp.put("time", System.currentTimeMillis() / 1000);
            if (param.keySet() != null) {
                for (String key : param.keySet()) {
                    // Each value becomes text through string concatenation, so a null value
                    // becomes the text null and a number becomes its decimal form.
                    String val = new String(("" + param.get(key)).getBytes(), "utf-8");
                    temp.put(key, val + "");
                }
            }
            String jsonStr = temp.toString();
            // The whole JSON text is encrypted with the public key stored under goods_perm. This
            // ciphertext string is also the input of the sign below.
            String rsaJson = RSAUtils.encryptByPublicKey(jsonStr.getBytes(), PreferencesUtils.getString(context, "goods_perm"));
            // URL-encoded because it goes into a query string. The sign is computed over the
            // unencoded ciphertext.
            String data = URLEncoder.encode(rsaJson, "UTF-8");
            String token = PreferencesUtils.getString(context, "goods_token");
            // Hashes the ciphertext, appends the session token to that hash and hashes again.
            // Changing either the ciphertext or the token changes the sign.
            String sign = Md5Util.strMD5(Md5Util.strMD5(rsaJson) + token);
            params = "uid=" + uid + "&time=" + System.currentTimeMillis() / 1000 + "&data=" + data + "&sign=" + sign;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * post 根据url取消对应的sign参数
     */
    public static RequestParams getRequestParams(Context context, Map<String, Object> data, String url) {
        // Builds the multipart body for encrypted requests. A logged-in user is identified by uid,
        // otherwise by the stored device uuid. Each non-File entry is sent twice: as a plain body
        // field and inside the JSON that is RSA-encrypted into data. File entries go only as
        // image/jpeg parts. time comes last, and sign only when logged in and the url is not in
        // filterUrl. Exceptions are swallowed, and whatever params were added so far are returned.
        String uid;
        // buffer only collects a readable copy of the fields for the log line below; it is never
        // sent.
        StringBuffer buffer = new StringBuffer("{");
        RequestParams params = new RequestParams();
        JSONObject temp = new JSONObject();
        // Becomes true when url matches a filterUrl entry, which suppresses the sign.
        boolean exist = false;
        // With null data nothing is added, not even uid or time, and an empty RequestParams is
        // returned.
        if (data != null) {
            try {
                for (String filter : filterUrl) {
                    if (filter.equals(url)) {
                        exist = true;
                        break;
                    }
                }
                // login_status decides both which identity field is sent and, further down,
                // whether a sign is added.
                boolean login = PreferencesUtils.getBoolean(context, "login_status", false);
                if (login) {
                    uid = PreferencesUtils.getString(context, "goods_uid");
                    params.addBodyParameter("uid", uid);
                    temp.put("uid", uid);
                    buffer.append("uid: " + uid + ",");
                } else {
                    String uuid = PreferencesUtils.getString(context, "goods_uuid");
                    params.addBodyParameter("uuid", uuid);
                    temp.put("uuid", uuid);
                    buffer.append("uuid: " + uuid + ",");
                }
                if (data.keySet() != null) {
                    for (String key : data.keySet()) {
                        Object object = data.get(key);
                        // A File cannot go into the encrypted JSON, so it is uploaded as a
                        // multipart part. The part always has the type image/jpeg, whatever the
                        // file holds.
                        if (object instanceof File) {
                            System.out.println("------image/jpeg>>>>>> " + key + "：" + ((File) object).getAbsoluteFile());
                            File uploadFile = (File) object;
                            params.addBodyParameter(key, uploadFile, "image/jpeg");
                        } else {
                            buffer.append(key + " : " + data.get(key) + " ,");
                            // val goes into the encrypted JSON and the plain concatenation goes
                            // into the body. When the default charset is UTF-8 the two are the
                            // same text.
                            String val = new String((data.get(key) + "").getBytes(), "utf-8");
                            params.addBodyParameter(key, data.get(key) + "");
                            temp.put(key, val + "");
                        }
                    }
                }
                params.addBodyParameter("time", System.currentTimeMillis() / 1000 + "");
                // put replaces any time key the caller supplied, but only in the JSON.
                temp.put("time", System.currentTimeMillis() / 1000);
                buffer.append("time: " + System.currentTimeMillis() / 1000 + "}");
                // Encrypts the JSON text, which holds uid or uuid, the caller's fields and time,
                // with the goods_perm key. The result is sent as data and is also what the sign
                // hashes.
                String rsaJson = RSAUtils.encryptByPublicKey(temp.toString().getBytes(), PreferencesUtils.getString(context, "goods_perm"));
                params.addBodyParameter("data", rsaJson);
                //登录状态下有sign
                if (!exist && login) {
                    String token = PreferencesUtils.getString(context, "goods_token");
                    // Logs only whether a token exists, never its value.
                    LogUtils.e("--token--->" + (TextUtils.isEmpty(token) ? "" : "***"));
                    // Same double hash as getURLRequestParams: MD5 of (MD5 of the ciphertext
                    // followed by the token).
                    params.addBodyParameter("sign", Md5Util.strMD5(Md5Util.strMD5(rsaJson) + token));
                    buffer.append("sign:" + Md5Util.strMD5(Md5Util.strMD5(rsaJson) + token));
                }
                LogUtils.e(url + " ---> " + buffer.toString());
                return params;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Runs the same steps as the public Context overload, reading preferences through the
     * Activity. Java picks this overload only when the argument's static type is Activity, and
     * since it is private only this class can call it.
     */
    private static RequestParams getRequestParams(Activity activity, Map<String, Object> data, String url) {
        String uid;
        StringBuffer buffer = new StringBuffer("{");
        RequestParams params = new RequestParams();
        JSONObject temp = new JSONObject();
        boolean exist = false;
        if (data != null) {
            try {
                for (String filter : filterUrl) {
                    if (filter.equals(url)) {
                        exist = true;
                        break;
                    }
                }
                boolean login = PreferencesUtils.getBoolean(activity, "login_status", false);
                if (login) {
                    uid = PreferencesUtils.getString(activity, "goods_uid");
                    params.addBodyParameter("uid", uid);
                    temp.put("uid", uid);
                    buffer.append("uid: " + uid + ",");
                } else {
                    String uuid = PreferencesUtils.getString(activity, "goods_uuid");
                    params.addBodyParameter("uuid", uuid);
                    temp.put("uuid", uuid);
                    buffer.append("uuid: " + uuid + ",");
                }
                if (data.keySet() != null) {
                    for (String key : data.keySet()) {
                        Object object = data.get(key);
                        if (object instanceof File) {
                            System.out.println("------image/jpeg>>>>>> " + key + "：" + ((File) object).getAbsoluteFile());
                            File uploadFile = (File) object;
                            params.addBodyParameter(key, uploadFile, "image/jpeg");
                        } else {
                            buffer.append(key + " : " + data.get(key) + " ,");
                            String val = new String((data.get(key) + "").getBytes(), "utf-8");
                            params.addBodyParameter(key, data.get(key) + "");
                            temp.put(key, val + "");
                        }
                    }
                }
                params.addBodyParameter("time", System.currentTimeMillis() / 1000 + "");
                temp.put("time", System.currentTimeMillis() / 1000);
                buffer.append("time: " + System.currentTimeMillis() / 1000 + "}");
                String rsaJson = RSAUtils.encryptByPublicKey(temp.toString().getBytes(), PreferencesUtils.getString(activity, "goods_perm"));
                params.addBodyParameter("data", rsaJson);
                //登录状态下有sign
                if (!exist && login) {
                    String token = PreferencesUtils.getString(activity, "goods_token");
                    LogUtils.e("--token--->" + (TextUtils.isEmpty(token) ? "" : "***"));
                    params.addBodyParameter("sign", Md5Util.strMD5(Md5Util.strMD5(rsaJson) + token));
                    buffer.append("sign:" + Md5Util.strMD5(Md5Util.strMD5(rsaJson) + token));
                }
                LogUtils.e(url + " ---> " + buffer.toString());
                return params;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Forwards with dialog set to false.
     */
    public static <T> void postCommon(Context activity, String url, Map<String, Object> data, ResultListener<T> linstener, T clazz) {
        postCommon(activity, url, data, linstener, clazz, false);
    }

    public static <T> void postCommon(Context activity, String url, Map<String, Object> data, ResultListener<T> linstener, T clazz, Boolean dialog) {
        postCommon(activity, url, data, linstener, clazz, dialog, null);
    }

    /**
     * Single-object counterpart of postCommon_List. It sends the same encrypted request, and on
     * code 0 the whole decrypted text is mapped to clazz's runtime class. Code 24 and other
     * non-zero codes take the same paths as the list version. Exceptions after a reply pass the
     * exception's own message to onException, not the generic text.
     */
    public static <T> void postCommon(final Context activity, final String url, Map<String, Object> data, final ResultListener<T> listener, final T clazz, Boolean dialog, String msg) {
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            // Adds version to the caller's map just before it is passed to getRequestParams, where
            // it is encrypted along with the other fields.
            data.put("version", "3.2");
            http.send(HttpRequest.HttpMethod.POST, url, getRequestParams(activity, data, url), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (listener != null) {
                        listener.onFailure(activity.getResources().getString(R.string.server_http_error));
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e(url + " --> " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String result = jsonObject.optString("data");
                            // Same decoding chain as the list version: Base64, then RSA with the
                            // goods_perm key, then UTF-8 text, then removeChar.
                            if (result != null) {
                                //Base64解码
                                String result1 = new String(RSAUtils.decryptByPublicKey(
                                        Base64Utils.decode(result),
                                        PreferencesUtils.getString(activity, "goods_perm")), "UTF-8");

                                result1 = removeChar(result1);
                                LogUtils.e("解密之后：" + result1);
                                // The decrypted text must be one JSON object matching the bean. A
                                // JSON array here makes Jackson throw, which ends in onException.
                                T t = objectMapper.readValue(result1, (Class<T>) clazz.getClass());
                                listener.onSuccess(t);

                            }
                        } else if (code == 24) {
                            // Same relogin throttle as postCommon_List, sharing mErrorHasReported
                            // across both methods.
                            if (!mErrorHasReported || PreferencesUtils.getBoolean(activity, "login_status", false)) {
                                PreferencesUtils.putBoolean(activity, "login_status", false);
                                ReloginDialog reloginDialog = new ReloginDialog(activity);
                                if (!reloginDialog.isShowing())
                                    reloginDialog.show();
                                mErrorHasReported = true;
                            }
                            if (listener != null) {
                                listener.onSuccess(code, jsonObject.optString("info"));
                            }
                        } else {
                            String info = jsonObject.getString("info");
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        // Passes the raw exception message, which can be null for some exception
                        // types.
                        listener.onException(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static String removeChar(String result) {
        byte[] databuf = result.getBytes();
        int len = databuf.length;
        // Kept bytes are boxed into a list because the final count is unknown until the scan ends.
        // The loop below copies them into an array sized exactly to that count.
        ArrayList<Byte> list = new ArrayList<Byte>();
        for (int i = 0; i < len; i++) {
            if (databuf[i] == 1) {

            } else if (databuf[i] == 0) {

            } else {
                list.add(databuf[i]);
            }
        }
        int size = list.size();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = list.get(i);
        }


        return new String(data);
    }

    /**
     * 拉取初始化信息
     *
     * @param activity
     * @param listener
     */
    public static void init(final Context activity, final ResultListener<GoodsInit> listener) {
        // Fetches the app init data. On code 0 it rearranges the returned perm and stores it,
        // together with uuid, in preferences for the encrypted calls to read. A code 24 reply may
        // show the relogin dialog. Other codes toast their info (unless it contains the marker
        // text) and go to onSuccess(code, info).
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            // No body parameters are passed, so this request is neither encrypted nor signed.
            // GOODS_APP_INIT is also listed in filterUrl.
            http.send(HttpRequest.HttpMethod.POST, Constant.URL.GOODS_APP_INIT, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e("---------init--------" + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The data object here is plain JSON and is mapped directly, with no
                            // Base64 or RSA step.
                            GoodsInit goodsInit = objectMapper.readValue(data.toString(), GoodsInit.class);
                            String pem = goodsInit.perm;
                            int len = pem.length();
                            // Moves the last 128 characters to the front. Example: a perm of
                            // length 300 becomes characters 172..299 followed by 0..171. A perm
                            // shorter than 128 characters makes substring throw, and a null perm
                            // throws too; both end in onException.
                            goodsInit.perm = pem.substring(len - 128) + pem.substring(0, len - 128);
                            LogUtils.d("goodInit.perm=" + goodsInit.perm);
                            PreferencesUtils.putString(activity, "goods_uuid", goodsInit.uuid);
                            // The stored value is the rotated form. getRequestParams and the
                            // decrypting callbacks read this preference as their RSA key.
                            PreferencesUtils.putString(activity, "goods_perm", goodsInit.perm);
                            listener.onSuccess(goodsInit);
                        } else if (code == 24) {
                            // Checks only the flag, not login_status. Once any earlier call has
                            // shown the relogin dialog, this branch shows nothing.
                            if (!mErrorHasReported) {
                                PreferencesUtils.putBoolean(activity, "login_status", false);
                                ReloginDialog reloginDialog = new ReloginDialog(activity);
                                if (!reloginDialog.isShowing())
                                    reloginDialog.show();
                                mErrorHasReported = true;
                            }
                        } else {
                            String info = jsonObject.getString("info");
                            // Toasts the server message unless it contains the marker text checked
                            // here. The listener still gets every code and its info.
                            if (!TextUtils.isEmpty(info) && !info.contains("签名")) {
                                ToastUtils.showTextToast(activity, info);
                            }
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        listener.onException(e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (listener != null) {
                        listener.onFailure(activity.getResources().getString(R.string.server_http_error));
                    }
                }
            });
        }
    }

    /**
     * 检测最新版本
     *
     * @param <T>
     */
    public static <T> void getLastVersion(final Context context, String url, Map<String, Object> data, final ResultListener<T> listener, final T clazz) {
        // A plain request: the caller's fields plus version go as unencrypted body fields, with no
        // uid, uuid, time or sign. The reply's data text is mapped straight to clazz's runtime
        // class without decryption. Non-zero codes toast info when present, then reach
        // onSuccess(code, info).
        RequestParams params = new RequestParams();
        // version is added before the network check, so the caller's map changes even when
        // offline.
        data.put("version", "3.2");
        if (!data.keySet().isEmpty()) {
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key) + "");
            }
        }
        if (!Utils.isNetworkAvailable(context)) {
            listener.onFailure(context.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e(url + " --> " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String result = jsonObject.optString("data");
                            // optString returns the data field as text whether it held an object
                            // or a string, and Jackson then parses that text into the bean.
                            T t = objectMapper.readValue(result, (Class<T>) clazz.getClass());
                            listener.onSuccess(t);
                        } else {
                            String info = jsonObject.getString("info");
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtils.showTextToast(context, info);
                            }
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or mapping failure, including a missing code or info field,
                        // reports the generic server error text.
                        listener.onException(context.getResources().getString(R.string.server_http_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Unlike the encrypted calls, this one calls listener without a null check, so
                    // listener must be non-null.
                    listener.onFailure(context.getResources().getString(R.string.server_http_error));
                }
            });
        }
    }

    /**
     * 拉取服务器常量接口
     *
     * @param <T>
     */
    public static <T> void loadServerConst(final Context context, String url, Map<String, Object> data, final ResultListener<T> listener, final T clazz) {
        // Same plain request and reply handling as getLastVersion: unencrypted body fields, data
        // mapped directly, and non-zero codes toasted and then passed to onSuccess(code, info).
        RequestParams params = new RequestParams();
        // Changes the caller's map before the network check, as in getLastVersion.
        data.put("version", "3.2");
        if (!data.keySet().isEmpty()) {
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key) + "");
            }
        }
        if (!Utils.isNetworkAvailable(context)) {
            listener.onFailure(context.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e(url + " --> " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String result = jsonObject.optString("data");
                            // data is mapped to the runtime class of clazz, so clazz must be an
                            // instance of the expected bean type.
                            T t = objectMapper.readValue(result, (Class<T>) clazz.getClass());
                            listener.onSuccess(t);
                        } else {
                            String info = jsonObject.getString("info");
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtils.showTextToast(context, info);
                            }
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        listener.onException(context.getResources().getString(R.string.server_http_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    listener.onFailure(context.getResources().getString(R.string.server_http_error));
                }
            });
        }
    }

    /**
     * 拉取启动页广告接口
     *
     * @param <T>
     */
    public static <T> void loadStartPageAds(final Context context, String url, Map<String, Object> data, final ResultListener<T> listener, final T clazz) {
        // Same plain request and reply handling as getLastVersion, except for the version value
        // sent.
        RequestParams params = new RequestParams();
        // This call sends version 3.1, while the other calls in this class send 3.2.
        data.put("version", "3.1");
        if (!data.keySet().isEmpty()) {
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key) + "");
            }
        }
        if (!Utils.isNetworkAvailable(context)) {
            listener.onFailure(context.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e(url + " --> " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String result = jsonObject.optString("data");
                            // The data text is parsed as the bean for clazz's runtime class. A
                            // malformed payload ends in onException with the generic server text.
                            T t = objectMapper.readValue(result, (Class<T>) clazz.getClass());
                            listener.onSuccess(t);
                        } else {
                            String info = jsonObject.getString("info");
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtils.showTextToast(context, info);
                            }
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        listener.onException(context.getResources().getString(R.string.server_http_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    listener.onFailure(context.getResources().getString(R.string.server_http_error));
                }
            });
        }
    }

    /**
     * 查看补充地址
     *
     * @param <T>
     */
    public static <T> void loadAddress(final Context activity, String url, final ResultListener<List<T>> listener, final T clazz) {
        // Sends only the version field, unencrypted, and reads data as a plain JSON array. Each
        // element is mapped to clazz's runtime class.
        RequestParams params = new RequestParams();
        // A fresh local map holds the only parameter, so unlike the other calls nothing from the
        // caller is changed or sent.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("version", "3.2");
        if (!data.keySet().isEmpty()) {
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key) + "");
            }
        }
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (listener != null) {
                        listener.onFailure(activity.getResources().getString(R.string.server_http_error));
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e(url + " --> " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            List<T> mList = new ArrayList<T>();
                            // optJSONArray returns null when data is missing or not an array, and
                            // that case delivers an empty list with code 0.
                            org.json.JSONArray mArray = jsonObject.optJSONArray("data");
                            if (mArray != null) {
                                for (int i = 0; i < mArray.length(); i++) {
                                    T t = objectMapper.readValue(mArray.getJSONObject(i)
                                                    .toString(),
                                            (Class<T>) clazz.getClass());
                                    mList.add(t);
                                }
                            }
                            listener.onSuccess(mList);
                        } else {
                            String info = jsonObject.getString("info");
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtils.showTextToast(activity, info);
                            }
                            if (listener != null) {
                                listener.onSuccess(code, info);
                            }
                        }
                    } catch (Exception e) {
                        listener.onException(activity.getResources().getString(R.string.server_http_error));
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static <T> void postShipperPosition(final Context context, String url, Map<String, Object> data, final ResultListener<T> listener, final T clazz) {
        // Sends the same encrypted request as postCommon, but checks neither the network nor code
        // 24. Every non-zero code is logged, unless its info contains the marker text, and then
        // passed to onSuccess(code, info).
        HttpUtils http = new HttpUtils();
        data.put("version", "3.2");
        // getRequestParams reads login_status, so whether this request carries a sign depends on
        // the stored login state.
        http.send(HttpRequest.HttpMethod.POST, url, getRequestParams(context, data, url), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (listener != null) {
                    listener.onFailure(context.getResources().getString(R.string
                            .server_http_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String result = jsonObject.optString("data");
                        if (result != null) {
                            //Base64解码
                            String result1 = new String(RSAUtils.decryptByPublicKey(
                                    Base64Utils.decode(result),
                                    PreferencesUtils.getString(context, "goods_perm")), "UTF-8");

                            result1 = removeChar(result1);
                            LogUtils.e("解密之后：" + result1);
                            // The decrypted, cleaned text is mapped as one object to clazz's
                            // runtime class, as in postCommon.
                            T t = objectMapper.readValue(result1, (Class<T>) clazz.getClass());
                            listener.onSuccess(t);

                        }
                    } else {
                        String info = jsonObject.getString("info");
                        if (!TextUtils.isEmpty(info) && !info.contains("签名")) {
                            LogUtils.e(info);
                        }
                        if (listener != null) {
                            listener.onSuccess(code, info);
                        }
                    }
                } catch (Exception e) {
                    // Decryption, parsing or mapping failures report the generic server error text
                    // rather than the exception message.
                    listener.onException(context.getResources().getString(R.string.server_http_error));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载语音播报文件
     */
    public static HttpHandler downloadVoiceFile(final Context context, String url, final RequestCallBack<File> callBack) {
        // Downloads url into the voice directory given by PathUtil and forwards every start,
        // progress, success and failure callback to callBack unchanged. The returned handler lets
        // the caller cancel the transfer.
        HttpUtils http = new HttpUtils();
        LogUtils.e("url" + url);
        int startIndex = url.lastIndexOf('/');
        // Example: for a url ending in /v/abc.amr, the substring keeps /abc.amr, slash included,
        // and it is appended after the voice path and a separator.
        String filePath = PathUtil.getInstance().getVoicePath() + "/" + url.substring(startIndex, url.length());
        HttpHandler<File> handler = http.download(url, filePath,
                true,
                true,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        callBack.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress values are passed through exactly as xUtils reports them, in
                        // the same order.
                        callBack.onLoading(total,current,isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        callBack.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callBack.onFailure(error,msg);
                    }
                });

        return handler;
    }

    public static void myInit(final Context activity, final ResultListener<StoreMainBean> listener) {
        // Posts without parameters to api/public under a base URL read from the daldanex.main.base
        // system property, which falls back to the built-in default when the property is unset.
        // The whole reply is mapped to StoreMainBean without checking any code field.
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(R.string.local_network_error));
        } else {
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, System.getProperty("daldanex.main.base", "http://192.168.1.43/") + "api/public", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.i("abc : " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // Parsing into JSONObject first makes a non-JSON reply fail into
                        // onException before Jackson runs. The object is then rendered back to
                        // text for mapping.
                        StoreMainBean storeMainBean = objectMapper.readValue(jsonObject.toString(), StoreMainBean.class);
                        listener.onSuccess(storeMainBean);
                    } catch (Exception e) {
                        // Passes the exception's own message, which can be null, instead of the
                        // generic server error text.
                        listener.onException(e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (listener != null) {
                        listener.onFailure(activity.getResources().getString(R.string.server_http_error));
                    }
                }
            });
        }
    }
}
