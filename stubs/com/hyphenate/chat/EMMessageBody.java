// Stand-in for the Hyphenate (Easemob) IM SDK: the content of a message (only text here).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
