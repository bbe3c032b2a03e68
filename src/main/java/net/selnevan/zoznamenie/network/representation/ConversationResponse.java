/*
 * Bundles a list of full messages, a separate messages_count, the UserConversationResponse person
 * and a list of ConversationPreview entries. The count is its own field and is not computed from
 * the list, so it need not equal messages.size().
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.List;

public class ConversationResponse {
    public List<MessageFullResponse> getMessages() {
        return messages;
    }

    public Integer getMessages_count() {
        return messages_count;
    }

    public UserConversationResponse getPerson() {
        return person;
    }

    public List<ConversationPreview> getPreviews() {
        return previews;
    }

    List<MessageFullResponse> messages;
    Integer messages_count;
    UserConversationResponse person;
    List<ConversationPreview> previews;
}
