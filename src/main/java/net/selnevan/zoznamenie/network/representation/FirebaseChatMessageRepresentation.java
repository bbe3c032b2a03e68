/*
 * Models one chat message with sender and receiver ids, text, a ring value and two timestamps, and
 * defines equality and ordering so messages can be kept in sets and sorted. equals and compareTo
 * both prefer timestamp and fall back to ltimestamp when timestamp is missing. hashCode uses only
 * the sender.
 */
package net.selnevan.zoznamenie.network.representation;

import java.util.Objects;

public class FirebaseChatMessageRepresentation implements Comparable<FirebaseChatMessageRepresentation>{
    Long from;
    Long ltimestamp;
    Long ring;
    String text;
    Long timestamp;
    Long to;


    /**
     * Compares the decimal string of from with currentUser, so a sender of 42 counts as mine only
     * for the string "42".
     */
    public boolean isMine(String currentUser) {
        return getFrom().toString().equals(currentUser);
    }

    public boolean equals(Object that){
        if (that instanceof FirebaseChatMessageRepresentation){
            FirebaseChatMessageRepresentation message =(FirebaseChatMessageRepresentation) that;
            if (message.getFrom().equals(getFrom())){
                // Timestamp decides only when both sides have one; otherwise ltimestamp decides,
                // even if one side has a timestamp.
                if (getTimestamp() != null && message.getTimestamp() != null) {
                    return getTimestamp().equals(message.getTimestamp());
                } else {
                    return getLtimestamp().equals(message.getLtimestamp());
                }
            }
        }
        return false;
    }

    /**
     * Only the sender, the one part that equals always compares, so equal messages hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getFrom());
    }

    @Override
    public int compareTo(FirebaseChatMessageRepresentation o) {
        if (o.getTimestamp() == null && getTimestamp() == null) {
            return getLtimestamp().compareTo(o.getLtimestamp());
        }
        // A message with a timestamp sorts before one without. A timestamp of 5 against null gives
        // -1, and the reverse call gives 1.
        if (o.getTimestamp() == null)
            return -1;
        if (getTimestamp() == null)
            return 1;
        return getTimestamp().compareTo(o.getTimestamp());
    }

    public Long getFrom() {
        return from;
    }

    public Long getLtimestamp() {
        return ltimestamp;
    }

    public Long getRing() {
        return ring;
    }

    public String getText() {
        return text;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getTo() {
        return to;
    }
}
