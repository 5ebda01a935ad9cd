/*
 * Receives an initialisation response from JSON, made of a flat set of string fields plus a nested
 * Easemob object. Unknown keys are skipped at both levels because each class has its own
 * ignoreUnknown annotation. The class is not Parcelable.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsInit {

    public String uuid;
    public String time;
    public String perm;
    public String token;
    public String user_type;
    public String chck;
    public String balance;
    public String send;
    public String recv;
    public String pay;
    public String voucher_amount;
    public String uid;
    public String id;
    public String query;

    public String payid;
    public String amount;
    public String count;

    public Easemob easemob;

    @Override
    public String toString() {
        // Prints only uuid, time and perm.
        return "GoodsInit [uuid=" + uuid + ", time=" + time + ", perm=" + perm + "]";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Easemob {
        public String error;
        public String password;
        public String username;
    }
}
