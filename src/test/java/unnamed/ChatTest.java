/*
 * Runs the real MIDlet in MicroEmulator against a loopback ServerSocket that plays the XMPP
 * server. login starts the MIDlet on another thread, because startApp blocks until the auth reply,
 * then accepts the client, copies everything the client writes into got on a background thread,
 * answers the login and waits for the presences. expect searches got only after seen and moves
 * seen past each match, so successive expects check order, and nothingMore checks that nothing
 * else was written. Each test presses commands by label through Emu and checks the wire text and
 * the screens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the Chat MIDlet against a local socket that plays the XMPP server's side.
 */
public class ChatTest {

    /**
     * The tail of a chat-state element, appended after a state name such as "<active".
     */
    private static final String STATES = " xmlns='http://jabber.org/protocol/chatstates'/>";
    private Socket peer;
    private Writer out;
    // What the client has written, and how much of it the test has read.
    private final StringBuffer got = new StringBuffer();
    /**
     * Offset into got before which all text has already been matched.
     */
    private int seen;

    private void login(String... props) throws Exception {
        // Port 0 picks a free port, and the backlog of 1 and loopback address admit just the local
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port comes first, then the caller's props, e.g. login("Chat-escape: false")
            // passes "Chat-port: <port>" and "Chat-escape: false".
            String[] all = new String[props.length + 1];
            System.arraycopy(props, 0, all, 1, props.length);
            all[0] = "Chat-port: " + server.getLocalPort();
            // Emu.start returns only after startApp, which waits for the auth reply, so it must
            // not run on the test thread.
            Thread start = new Thread(() -> {
                try {
                    Emu.start("Chat", all);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            start.start();
            peer = server.accept();
            out = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");
            Reader in = new InputStreamReader(peer.getInputStream(), "UTF-8");
            // Copies the client's output until the socket closes; got is a StringBuffer, so the
            // test thread can read it while this thread appends.
            new Thread(() -> {
                try {
                    for (int c = in.read(); c != -1; c = in.read()) {
                        got.append((char) c);
                    }
                } catch (Exception e) {
                }
            }).start();
            // The client writes its auth query before any reply, with user1 and secret1 from the
            // suite's properties.
            expect("<username>user1</username><password>secret1</password>");
            // The features element comes first and is skipped by connect, which waits for the iq.
            send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>"
                    + "<stream:features/><iq type='result' id='auth'/>");
            // join waits until startApp has returned and the list is shown.
            start.join();
        }
        // After login the client sends a bare presence, then joins the room under the nick user1.
        expect("<presence/><presence to='room@conference.localhost/user1'>"
                + "<x xmlns='http://jabber.org/protocol/muc'/></presence>");
        Emu.current(List.class);
    }

    @After
    public void close() throws Exception {
        peer.close();
    }

    private void send(String xml) throws Exception {
        out.write(xml);
        out.flush();
    }

    /**
     * Waits up to five seconds for the client to write text after what was read before.
     */
    private void expect(String text) throws Exception {
        // until stops after five seconds without failing, and the assert then shows what did
        // arrive.
        Emu.until(() -> got.indexOf(text, seen) >= 0);
        assertTrue(text + " not in " + got.substring(seen), got.indexOf(text, seen) >= 0);
        seen = got.indexOf(text, seen) + text.length();
    }

    private void nothingMore() throws Exception {
        // Gives the client 600 ms and then requires that nothing was written since the last match.
        Thread.sleep(600);
        assertEquals("", got.substring(seen));
    }

    private fk chat(int item) throws Exception {
        // An already shown chat screen is reused; otherwise list entry item is selected, 0 being
        // the contact and 1 the room.
        if (!(Emu.current() instanceof fk)) {
            Emu.select(item);
        }
        return Emu.current(fk.class);
    }

    private bj write(int item) throws Exception {
        chat(item);
        Emu.press("Write");
        return Emu.current(bj.class);
    }

    // The contact sends a chat state; the test goes on once it has been read.
    private void takeStates() throws Exception {
        fk screen = chat(0);
        send("<message from='user2@localhost/pc' type='chat'><active" + STATES + "</message>");
        // Waits until the reader thread has marked the contact.
        Emu.until(() -> screen.item.chatStates);
    }

    /**
     * Waits up to five seconds for the chat screen to list the text, and returns what it lists.
     */
    private String listed(String text) throws Exception {
        fk screen = Emu.current(fk.class);
        StringBuilder listed = new StringBuilder();
        // Rebuilds label plus text of every entry on each poll, e.g. "user1:" and "hi\n".
        Emu.until(() -> {
            listed.setLength(0);
            for (int i = 0; i < screen.size(); i++) {
                listed.append(((StringItem) screen.get(i)).getLabel()).append(((StringItem) screen.get(i)).getText());
            }
            return listed.toString().equals(text);
        });
        return listed.toString();
    }

    @Test
    public void writeSendsComposingOnceTheContactTakesChatStates() throws Exception {
        login();
        // Before the contact sends any state, opening and closing the box must write nothing.
        write(0);
        Emu.press("Close");
        nothingMore();
        takeStates();
        write(0);
        // The message id is not known, so the check is split around it.
        expect("<message to='user2@localhost' id='");
        expect("' type='chat'><composing" + STATES + "</message>");
    }

    @Test
    public void sendDeliversTheTextClosesTheBoxAndListsIt() throws Exception {
        login();
        // Escaping is on by default, so the test expects trimmed text with < and > escaped, and
        // the same escaped text listed.
        write(0).setString(" hi <you> ");
        Emu.press("Send");
        expect("type='chat'><body>hi &lt;you&gt;</body><active" + STATES + "</message>");
        assertEquals("user1:hi &lt;you&gt;\n", listed("user1:hi &lt;you&gt;\n"));
        bj box = write(0);
        box.setString("again");
        Emu.press("Send");
        // A chat state read as Send is pressed leaves the send due.
        box.showStatus("user2@localhost typing...");
        expect("<body>again</body><active" + STATES + "</message>");
        // Sending an empty box is expected to write nothing and keep the box shown.
        box = write(0);
        Emu.press("Send");
        nothingMore();
        assertEquals(box, Emu.current());
    }

    @Test
    public void closeAndKeepSendPausedAndOnlyKeepLeavesADraft() throws Exception {
        login();
        takeStates();
        write(0).setString("draft");
        // Keep and Close are both expected to send paused, but only Keep leaves a draft for the
        // next Write.
        Emu.press("Keep");
        expect("<paused" + STATES);
        assertEquals("draft", write(0).getString());
        Emu.press("Close");
        expect("<paused" + STATES);
        assertEquals("", write(0).getString());
    }

    @Test
    public void boxCommandsInsertMeQuoteAndAttachmentAndClear() throws Exception {
        login();
        takeStates();
        write(0).setString("hello");
        Emu.press("Send");
        expect("<body>hello</body>");
        write(0);
        Emu.press("Close");
        expect("<paused" + STATES);
        bj box = write(0);
        Emu.press("/me");
        Emu.press("Quote");
        // Quote is expected to insert the last text sent, "hello", after "/me".
        assertEquals("/mehello", box.getString());
        Emu.press("Attach");
        Emu.current(fm.class).setString("http://example.org/a.png");
        Emu.press("OK");
        assertEquals("/mehellohttp://example.org/a.png", Emu.current(bj.class).getString());
        Emu.press("Clear");
        assertEquals("", box.getString());
    }

    @Test
    public void formatAndEscapeSendTheFormattedOrEscapedText() throws Exception {
        // With escaping off, Format is expected to collapse white space and Escape to escape only
        // on request.
        login("Chat-escape: false");
        write(0).setString("a  \n\t b <i>");
        Emu.press("Format");
        expect("<body>a b <i></body>");
        write(0).setString("<i>");
        Emu.press("Escape");
        expect("<body>&lt;i&gt;</body>");
    }

    @Test
    public void roomSendsGroupchatListsTheEchoReplacesSubjectAndEdits() throws Exception {
        login();
        write(1).setString("to room");
        Emu.press("Send");
        expect("<message to='room@conference.localhost' id='");
        expect("' type='groupchat'><body>to room</body></message>");
        // The room's echo comes from room/user1; the nick listed is the resource and the body is
        // unescaped.
        send("<message from='room@conference.localhost/user1' type='groupchat'><body>to &amp; room</body></message>");
        // Only the room's echo is listed.
        assertEquals("user1:to & room\n", listed("user1:to & room\n"));
        write(1).setString("new topic");
        Emu.press("Replace");
        expect("type='groupchat'><subject>new topic</subject></message>");
        bj box = write(1);
        // Edit is expected to list the stored body, and selecting it to insert it into the box.
        Emu.press("Edit");
        assertEquals("to & room", Emu.current(dg.class).getString(0));
        Emu.select(0);
        assertEquals("to & room", box.getString());
    }

    @Test
    public void composingScrollsInTheTitleUntilTheNextState() throws Exception {
        login();
        bj box = write(0);
        send("<message from='user2@localhost/pc' type='chat'><composing" + STATES + "</message>");
        String composing = "user2@localhost typing...";
        // The title scrolls: it shows ever shorter ends of the text.
        Emu.until(() -> composing.endsWith(box.getTitle()) && box.getTitle().length() < composing.length());
        assertTrue(box.getTitle(), composing.endsWith(box.getTitle()));
        assertTrue(box.getTitle(), box.getTitle().length() < composing.length());
        // paused clears the status, so the title returns to the JID.
        send("<message from='user2@localhost/pc' type='chat'><paused" + STATES + "</message>");
        Emu.until(() -> box.getTitle().equals("user2@localhost"));
        assertEquals("user2@localhost", box.getTitle());
    }

    @Test
    public void settingsFromAppPropertiesTakeEffect() throws Exception {
        login("Chat-swap: true", "Chat-states: false", "Chat-escape: false");
        takeStates();
        write(0).setString("<b>");
        // With swapping on, Send and Keep are expected to trade the OK and BACK types.
        assertEquals(Command.BACK, Emu.command("Send").getCommandType());
        assertEquals(Command.OK, Emu.command("Keep").getCommandType());
        Emu.press("Send");
        expect("type='chat'><body><b></body></message>");
        write(0);
        Emu.press("Close");
        // With states off, Close is expected to send no paused state.
        nothingMore();
    }
}
