package unnamed;

import java.util.Vector;

/**
 * One conversation item, a contact or a room.
 */
public final class hz {

    public String jid;
    // 4 = room, 0 = contact.
    public int a_6;
    // The last text sent.
    public String m;
    // The draft left by Keep.
    public String l;
    // Whether the contact takes chat states.
    public boolean e_3 = false;
    public Vector messages = new Vector();

    public hz(String jid, int kind) {
        this.jid = jid;
        this.a_6 = kind;
    }

    public String toString() {
        return jid;
    }

    public final void a(et data) {
        messages.addElement(data);
    }
}
