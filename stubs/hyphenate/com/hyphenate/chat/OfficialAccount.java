// Stand-in for the Hyphenate help desk's OfficialAccount; written from the app's calls.
package com.hyphenate.chat;

/** A service's public account as a conversation names it. */
public class OfficialAccount {

    private final String name;

    public OfficialAccount(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
