package com.daldanex.SafeWebViewBridge;

import com.daldanex.widget.WxShareDialog;

/**
 * State the web pages' host screens share: the WeChat share dialog opened from a page, cleared
 * when such a screen closes.
 */
public class HostJsScope {

    public static WxShareDialog mWxShareDlg;
}
