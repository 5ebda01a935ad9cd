package com.daldanex.ui.activity.shopping.tools;

import com.android.volley.toolbox.HurlStack;

/**
 * Volley network stack of the mall's upload queues. HurlStack sends each request's getBody() under
 * its getBodyContentType(), so a {@link MultiPartRequest} such as {@link MultipartRequest_1} goes out
 * as the multipart body it builds.
 */
public class MultiPartStack extends HurlStack {
}
