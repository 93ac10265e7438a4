package unnamed;

/**
 * One message of a conversation.
 */
public final class et {

    // 0 = received, 1 = sent.
    public int kind;
    public String nick;
    public String subject;
    public String body;
    // Time stamp.
    public String time;

    public et(int kind, String nick, String subject, String body) {
        this.kind = kind;
        this.nick = nick;
        this.subject = subject;
        this.body = body;
    }
}
