/*
 * Describes one received item with its creation time, a read flag, and the sender's id and
 * username, all boxed and nullable.
 */
package net.selnevan.zoznamenie.network.representation;

public class FlowerResponse {
    private Long created;

    public Long getCreated() {
        return created;
    }

    public Boolean getRead() {
        return read;
    }

    public Long getSender_id() {
        return sender_id;
    }

    public String getSender_username() {
        return sender_username;
    }

    private Boolean read;
    private Long sender_id;
    private String sender_username;

}
