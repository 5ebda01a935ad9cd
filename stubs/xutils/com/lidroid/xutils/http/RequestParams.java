// Stand-in for xUtils 2's RequestParams; written from the app's calls.
// Holds the body parameters in order and writes them as a form or, with a file, as multipart.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final String CRLF = "\r\n";

    private final List<String[]> stringParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        stringParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new Object[] { name, file, mimeType });
    }

    /** True when a file is among the parameters, so the body must be multipart. */
    public boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    /** The string parameters as application/x-www-form-urlencoded text (UTF-8). */
    public String toFormString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : stringParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
                sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Writes every parameter as multipart/form-data parts separated by boundary. */
    public void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (String[] p : stringParams) {
            write(out, "--" + boundary + CRLF);
            write(out, "Content-Disposition: form-data; name=\"" + p[0] + "\"" + CRLF);
            write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
            write(out, (p[1] == null ? "" : p[1]) + CRLF);
        }
        for (Object[] p : fileParams) {
            File file = (File) p[1];
            String type = p[2] == null ? "application/octet-stream" : (String) p[2];
            write(out, "--" + boundary + CRLF);
            write(out, "Content-Disposition: form-data; name=\"" + p[0] + "\"; filename=\"" + file.getName()
                    + "\"" + CRLF);
            write(out, "Content-Type: " + type + CRLF + CRLF);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, CRLF);
        }
        write(out, "--" + boundary + "--" + CRLF);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
