/*
 * Part of the stand-in for the dating site's HTTP server (see StubServer): one message (or flower)
 * between two members, with its read state and each side's deletion.
 */
package stubserver;

public class Message {

    public long id;
    public long from;
    public long to;
    public String subject;
    public String content;
    /** 0 = text message, 1 = flower. */
    public int type;
    /** Sent time in seconds. */
    public long date;
    public boolean read;
    /** The conversation was deleted by the sender / the receiver (only from that side's view). */
    public boolean deletedBySender;
    public boolean deletedByReceiver;

    Message(long id, long from, long to, String subject, String content, int type, long date) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.content = content;
        this.type = type;
        this.date = date;
    }

    /** Whether the member sees this message (one of its two sides, not deleted by them). */
    boolean visibleTo(long memberId) {
        return (from == memberId && !deletedBySender) || (to == memberId && !deletedByReceiver);
    }

    /** The other side of the message, seen from the given member. */
    long partner(long memberId) {
        return from == memberId ? to : from;
    }
}
