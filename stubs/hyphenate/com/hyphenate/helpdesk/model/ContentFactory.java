// Stand-in for the Hyphenate help desk's ContentFactory; written from the app's calls.
package com.hyphenate.helpdesk.model;

public class ContentFactory {

    private ContentFactory() {
    }

    /** A new visitor record, with the given nickname when it is not null. */
    public static VisitorInfo createVisitorInfo(String nickName) {
        VisitorInfo info = new VisitorInfo();
        if (nickName != null) {
            info.nickName(nickName);
        }
        return info;
    }
}
