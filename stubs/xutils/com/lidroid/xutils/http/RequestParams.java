// Stand-in for xUtils 2's RequestParams; written from the app's calls.
// Holds the body parameters in order; okhttp writes them as a form or, with a file, as multipart.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final List<String[]> stringParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        stringParams.add(new String[] { name, value == null ? "" : value });
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new Object[] { name, file, mimeType == null ? "application/octet-stream" : mimeType });
    }

    /** The body: multipart/form-data when a file is among the parameters, else a UTF-8 form. */
    public RequestBody toBody() {
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : stringParams) {
                form.add(p[0], p[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] p : stringParams) {
            multipart.addFormDataPart(p[0], p[1]);
        }
        for (Object[] p : fileParams) {
            File file = (File) p[1];
            multipart.addFormDataPart((String) p[0], file.getName(),
                    RequestBody.create(MediaType.parse((String) p[2]), file));
        }
        return multipart.build();
    }
}
