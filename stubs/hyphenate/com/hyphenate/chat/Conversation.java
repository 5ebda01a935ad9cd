// Stand-in for the Hyphenate help desk's Conversation; written from the app's calls.
// Every conversation is an EMConversation; this is the help desk's name for it.
package com.hyphenate.chat;

public abstract class Conversation {

    Conversation() {
    }

    /** The service account behind the conversation; this stand-in has none. */
    public OfficialAccount officialAccount() {
        return null;
    }
}
