// Stand-in: Tencent IM message types bundled with iLive, not served by any registry (see README, Stand-ins).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of a conversation: its sender and its elements.
 */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMConversation conversation;
    private String sender;
    private TIMUserProfile senderProfile;

    public TIMConversation getConversation() {
        return conversation;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }
}
