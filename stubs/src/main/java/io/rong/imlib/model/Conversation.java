// Stand-in for the Rong IM SDK's Conversation: the conversation with one other user.
package io.rong.imlib.model;

public class Conversation {

    /**
     * Only PRIVATE here; the Rong SDK also defines GROUP and other types.
     */
    public enum ConversationType {
        PRIVATE
    }

    private final String targetId;

    public Conversation(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
