/*
 * Holds one full message with content, subject, date, type, and both sides' ids and usernames. Ids
 * are Strings here, while FirebaseChatMessageRepresentation keeps from and to as Long, so matching
 * the two needs a conversion such as Long.toString.
 */
package net.selnevan.zoznamenie.network.representation;

public class MessageFullResponse {
    String content;
    Long date;
    String id;
    String receiver_id;
    String receiver_username;
    String sender_id;
    String sender_username;
    String subject;
    Integer type;

    public String getContent() {
        return content;
    }

    public Long getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getReceiver_username() {
        return receiver_username;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender_username() {
        return sender_username;
    }

    public String getSubject() {
        return subject;
    }

    public Integer getType() {
        return type;
    }
}
