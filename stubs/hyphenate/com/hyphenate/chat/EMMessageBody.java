// Stand-in for Hyphenate's EMMessageBody; written from the app's calls.
package com.hyphenate.chat;

/** The content of a message; EMTextMessageBody is the only kind the app reads. */
public abstract class EMMessageBody {
}
