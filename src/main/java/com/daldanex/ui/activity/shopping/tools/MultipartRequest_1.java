/*
 * The constructor stores the form fields and queues every non-null file. Volley then reads
 * getBodyContentType and getBody; getBody rebuilds the whole body from mStringParts and mFileParts
 * on each call, using OkHttp's MultipartBody. The reply passes from parseNetworkResponse to
 * deliverResponse and then to the listener. The add methods change the same collections, so they
 * count only if called before Volley reads the body.
 */
package com.daldanex.ui.activity.shopping.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Volley POST sent as multipart/form-data: the string fields, then every file as a part under the
 * one form name given (each with its own file name). The reply is read as text.
 */
public class MultipartRequest_1 extends Request<String> implements MultiPartRequest {

    /**
     * The same fixed boundary goes into the Content-Type header and into the body builder, so the
     * two always agree.
     */
    private static final String BOUNDARY = "----daldanexFormBoundary7MA4YWxkTrZu0gW";

    private final Response.Listener<String> mListener;
    /**
     * LinkedHashMap writes the fields in the order they were put; putting a key again replaces its
     * value.
     */
    private final Map<String, String> mStringParts = new LinkedHashMap<String, String>();
    /** File parts in order as {form name, file}; one name may repeat. */
    private final List<Object[]> mFileParts = new ArrayList<Object[]>();

    public MultipartRequest_1(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                              String filePartName, List<File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        if (params != null) {
            mStringParts.putAll(params);
        }
        if (files != null) {
            for (File file : files) {
                addFileUpload(filePartName, file);
            }
        }
    }

    /** Files by form name; where a name repeats the map keeps its last file (the body sends them all). */
    @Override
    public Map<String, File> getFileUploads() {
        Map<String, File> map = new LinkedHashMap<String, File>();
        for (Object[] part : mFileParts) {
            // For example, a.jpg and then b.jpg under "img" give {img=b.jpg}.
            map.put((String) part[0], (File) part[1]);
        }
        return map;
    }

    @Override
    public Map<String, String> getStringUploads() {
        // The live map is returned, so changes made through it reach the body.
        return mStringParts;
    }

    @Override
    public void addStringUpload(String property, String s) {
        mStringParts.put(property, s);
    }

    @Override
    public void addFileUpload(String uploadItem, File file) {
        // Null files are dropped here, so getBody never meets one.
        if (file != null) {
            mFileParts.add(new Object[]{uploadItem, file});
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        MultipartBody.Builder body = new MultipartBody.Builder(BOUNDARY).setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : mStringParts.entrySet()) {
            // A null value goes out as an empty field.
            body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (Object[] part : mFileParts) {
            File file = (File) part[1];
            // Each file part carries the file's own name and a generic binary type; the file's
            // bytes are read only when the body is written below.
            body.addFormDataPart((String) part[0], file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        Buffer out = new Buffer();
        try {
            body.build().writeTo(out);
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so a file that cannot be read, for example
            // one deleted after it was queued, is reported this way and reaches the error
            // listener.
            throw new AuthFailureError("cannot build the multipart body: " + e.getMessage());
        }
        return out.readByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is given; an
            // unknown charset name falls back to the platform default.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
