package com.daldanex.pay.alipay;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split into
 * its parts ("" for a missing part).
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(String rawResult) {
        String raw = rawResult == null ? "" : rawResult;
        resultStatus = getValue(raw, "resultStatus");
        result = getValue(raw, "result");
        memo = getValue(raw, "memo");
    }

    /** The text between key={ and the } that ends the part (before ";" or at the end). */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        for (int i = raw.indexOf(prefix); i >= 0; i = raw.indexOf(prefix, i + 1)) {
            if (i == 0 || raw.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
        }
        if (start < 0) {
            return "";
        }
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? "" : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
