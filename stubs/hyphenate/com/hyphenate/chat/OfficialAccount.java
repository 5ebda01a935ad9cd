// Stand-in for the Hyphenate help desk's OfficialAccount; written from the app's calls.
package com.hyphenate.chat;

/** A service's public account as a conversation names it; this stand-in's conversations have none. */
public class OfficialAccount {

    private String name;

    public String getName() {
        return name;
    }
}
