// Stand-in for the Hyphenate help desk's VisitorInfo; written from the app's calls.
package com.hyphenate.helpdesk.model;

import java.io.Serializable;

/** What the visitor tells the customer service about themselves; IntentBuilder passes it on. */
public class VisitorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickName;
    private String name;
    private String qq;
    private String phone;
    private String companyName;
    private String description;
    private String email;

    public VisitorInfo nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public VisitorInfo name(String name) {
        this.name = name;
        return this;
    }

    public VisitorInfo qq(String qq) {
        this.qq = qq;
        return this;
    }

    public VisitorInfo phone(String phone) {
        this.phone = phone;
        return this;
    }

    public VisitorInfo companyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public VisitorInfo description(String description) {
        this.description = description;
        return this;
    }

    public VisitorInfo email(String email) {
        this.email = email;
        return this;
    }

    @Override
    public String toString() {
        return "VisitorInfo{nickName=" + nickName + ", name=" + name + ", qq=" + qq + ", phone=" + phone
                + ", companyName=" + companyName + ", description=" + description + ", email=" + email + "}";
    }
}
