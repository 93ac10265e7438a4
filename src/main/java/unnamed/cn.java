/*
 * Speaks XMPP over a raw socket with hand-built XML strings. connect opens the socket, sends the
 * stream header and a jabber:iq:auth login, reads stanzas on the calling thread until the iq
 * reply, then sends presence and room joins and starts run on a new thread. From then on only run
 * reads stanzas, adding bodies to the matching item and refreshing the screen that shows it;
 * sendMessage writes through the synchronized send. next splits the stream into stanzas by tag
 * depth, and attribute and element pull values out of those stanza strings.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The XMPP connection: logs in, joins the rooms, sends messages and reads what the server sends.
 */
public final class cn
        implements Runnable {

    /**
     * Also used in run as a plain substring test: any stanza containing this namespace counts as
     * carrying a chat state.
     */
    private static final String STATES = "http://jabber.org/protocol/chatstates";
    private Display display;
    // The contacts and rooms.
    private Vector items;
    /**
     * Read only by next: first on the connecting thread, and after connect only on the reader
     * thread, so the two never read at once.
     */
    private InputStreamReader in;
    private OutputStreamWriter out;

    public cn(Display display, Vector items) {
        this.display = display;
        this.items = items;
    }

    /**
     * Opens the connection, logs in with the plain password (jabber:iq:auth), sends presence,
     * joins each room and starts reading.
     */
    public final void connect(String host, String port, String jid, String password)
            throws IOException {
        StreamConnection conn = (StreamConnection) Connector.open(
                "socket://" + host + ":" + port);
        in = new InputStreamReader(conn.openInputStream(), "UTF-8");
        out = new OutputStreamWriter(conn.openOutputStream(), "UTF-8");
        String user = jid.substring(0, jid.indexOf('@'));
        // The stream is addressed to the JID's domain part, the text after '@'.
        send("<?xml version='1.0'?><stream:stream to='"
                + jid.substring(jid.indexOf('@') + 1) + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams'>");
        // The user and password are escaped so that characters such as & or < cannot break the
        // XML.
        send("<iq type='set' id='auth'><query xmlns='jabber:iq:auth'><username>"
                + r.escape(user) + "</username><password>" + r.escape(password)
                + "</password><resource>mobile</resource></query></iq>");
        String stanza;
        // Stanzas that arrive before the reply, such as stream:features, are passed over; a closed
        // stream makes next throw out of connect.
        do {
            stanza = next();
        } while (!stanza.startsWith("<iq"));
        // Any type other than "result", e.g. "error", aborts the login with the whole stanza as
        // the exception message.
        if (!"result".equals(attribute(stanza, "type"))) {
            throw new IOException(stanza);
        }
        send("<presence/>");
        for (int i = 0; i < items.size(); i++) {
            hz item = (hz) items.elementAt(i);
            if (item.kind == 4) {
                send("<presence to='" + item + "/" + r.escape(user)
                        + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
            }
        }
        // Reading moves to its own thread only after login, so connect can return and the caller
        // can show the list.
        new Thread(this).start();
    }

    /**
     * Writes one message to the item; body, subject and state go out when not null.
     */
    public final void sendMessage(hz item, String id, String body, String subject,
            String state) throws IOException {
        // Body and subject are inserted as given, so callers must escape them; rooms get type
        // groupchat and contacts get type chat.
        send("<message to='" + item + "' id='" + id + "' type='"
                + (item.kind == 4 ? "groupchat" : "chat") + "'>"
                + (body != null ? "<body>" + body + "</body>" : "")
                + (subject != null ? "<subject>" + subject + "</subject>" : "")
                + (state != null ? "<" + state + " xmlns='" + STATES + "'/>" : "")
                + "</message>");
    }

    /**
     * Synchronized so that whole stanzas from different callers never interleave on the stream.
     */
    private synchronized void send(String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    /**
     * Reads the messages: a body from an item adds a message to it, a chat state from a contact
     * marks it and shows in its open message box.
     */
    public final void run() {
        try {
            // The loop ends only when next throws, at the end of the stream or on a socket error,
            // and then the thread stops without notice.
            while (true) {
                String stanza = next();
                String from = attribute(stanza, "from");
                // Only message stanzas with a sender are handled; presence, iq and others are
                // dropped.
                if (!stanza.startsWith("<message") || from == null) {
                    continue;
                }
                int slash = from.indexOf('/');
                String bare = (slash < 0 ? from : from.substring(0, slash));
                for (int i = 0; i < items.size(); i++) {
                    hz item = (hz) items.elementAt(i);
                    if (!bare.equals(item.jid)) {
                        continue;
                    }
                    Displayable current = display.getCurrent();
                    String body = element(stanza, "body");
                    if (body != null) {
                        // In a room the sender's nick is the resource after the slash; a contact
                        // is shown by its bare JID.
                        item.addMessage(new et(0, (item.kind == 4 ? from.substring(slash + 1)
                                : bare), element(stanza, "subject"), body));
                        // The chat screen is redrawn only when it is showing this same item.
                        if (current instanceof fk && ((fk) current).item == item) {
                            ((fk) current).show();
                        }
                    }
                    // Chat states count only from contacts; a composing element shows "<jid>
                    // typing..." in the open message box, and any other state clears that status.
                    if (item.kind != 4 && stanza.indexOf(STATES) >= 0) {
                        item.chatStates = true;
                        if (current instanceof bj && ((bj) current).item == item) {
                            ((bj) current).showStatus(stanza.indexOf("<composing") >= 0
                                    ? item + " " + jb.TYPING : "");
                        }
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reads the next stanza as text; the stream's own tags are passed over.
     */
    private String next() throws IOException {
        StringBuffer sb = new StringBuffer();
        // depth counts open elements: e.g. for <message><body>hi</body></message> it goes 1, 2, 1,
        // 0, and reaching 0 returns the whole text.
        int depth = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (c != '<') {
                sb.append((char) c);
                continue;
            }
            StringBuffer tag = new StringBuffer("<");
            while ((c = in.read()) != '>') {
                if (c == -1) {
                    throw new IOException();
                }
                tag.append((char) c);
            }
            String t = tag.append('>').toString();
            // A closing stream tag ends reading with an IOException that carries the tag.
            if (t.startsWith("</stream:stream")) {
                throw new IOException(t);
            }
            // The XML declaration and the opening stream tag are skipped so they never add to
            // depth.
            if (t.startsWith("<?") || t.startsWith("<stream:stream")) {
                continue;
            }
            if (depth == 0) {
                // Text between stanzas is dropped when a new top-level tag starts.
                sb.setLength(0);
            }
            sb.append(t);
            // A closing tag lowers depth and a self-closing tag leaves it unchanged, so a lone
            // <presence/> at depth 0 is returned at once.
            depth += (t.startsWith("</") ? -1 : (t.endsWith("/>") ? 0 : 1));
            if (depth == 0) {
                return sb.toString();
            }
        }
        throw new IOException();
    }

    /**
     * Returns the value of an attribute of the stanza's own tag, or null.
     */
    private static String attribute(String stanza, String name) {
        // The leading space and trailing '=' match whole attribute names, and a match after the
        // first '>' is refused, so only the outer tag's attributes count.
        int i = stanza.indexOf(" " + name + "=");
        if (i < 0 || i > stanza.indexOf('>')) {
            return null;
        }
        // Moves i onto the opening quote: in "<message from='a@b'>" the match is at 8, plus 4 + 2
        // gives 14, the quote, and the value runs to the next matching quote.
        i += name.length() + 2;
        return r.unescape(stanza.substring(i + 1, stanza.indexOf(stanza.charAt(i), i + 1)));
    }

    /**
     * Returns the text of the stanza's first element of that name, or null.
     */
    private static String element(String stanza, String name) {
        int i = stanza.indexOf("<" + name);
        int end = stanza.indexOf("</" + name + ">");
        // A missing opening or closing tag, including a self-closing one, gives null.
        if (i < 0 || end < 0) {
            return null;
        }
        return r.unescape(stanza.substring(stanza.indexOf('>', i) + 1, end));
    }
}
