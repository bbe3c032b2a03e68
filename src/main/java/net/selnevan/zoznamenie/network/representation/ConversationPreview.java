/*
 * Summarises one conversation entry with content, count, date, read and inbox flags, type, a user
 * id and a username, all held in nullable boxed fields.
 */
package net.selnevan.zoznamenie.network.representation;

public class ConversationPreview {
    String content;
    Integer count;
    Long date;
    Boolean inbox;

    public String getContent() {
        return content;
    }

    public Integer getCount() {
        return count;
    }

    public Long getDate() {
        return date;
    }

    /**
     * Returns message_id, since there is no field named id in this class.
     */
    public String getId() {
        return message_id;
    }

    public Boolean getRead() {
        return read;
    }

    public Integer getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    String message_id;
    Boolean read;

    public String getUsername() {
        return username;
    }

    /**
     * Returns a boxed Boolean that is null when inbox was never set, so using it directly in a
     * condition throws NullPointerException in that case.
     */
    public Boolean isInbox() {
        return inbox;
    }

    String subject;
    Integer type;
    String user_id;
    String username;
}
