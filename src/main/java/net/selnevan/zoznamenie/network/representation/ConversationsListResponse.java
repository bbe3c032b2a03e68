/*
 * Holds ConversationPreview entries together with conversations_count and inbox_unread_count. Both
 * counts are stored fields and are not derived from the list.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.List;

public class ConversationsListResponse {
    public List<ConversationPreview> getConversations() {
        return conversations;
    }

    public Integer getConversations_count() {
        return conversations_count;
    }

    List<ConversationPreview> conversations;
    Integer conversations_count;
    Integer inbox_unread_count;

    public Integer getInbox_unread_count() {
        return inbox_unread_count;
    }
}
