package unnamed;

import java.util.Vector;

/**
 * One conversation item, a contact or a room.
 */
public final class hz {

    public String jid;
    // 4 = room, 0 = contact.
    public int kind;
    // The last text sent.
    public String lastText;
    // The draft left by Keep.
    public String draft;
    // Whether the contact takes chat states.
    public boolean chatStates = false;
    public Vector messages = new Vector();

    public hz(String jid, int kind) {
        this.jid = jid;
        this.kind = kind;
    }

    public String toString() {
        return jid;
    }

    public final void addMessage(et data) {
        messages.addElement(data);
    }
}
