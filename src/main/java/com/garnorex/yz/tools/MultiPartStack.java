package com.garnorex.yz.tools;

import com.android.volley.toolbox.HurlStack;

/**
 * The HttpStack of the upload queues. It posts a request's getBody() under its
 * getBodyContentType(), which is how MultipartRequest_1 sends its multipart/form-data.
 */
public class MultiPartStack extends HurlStack {
}
