/*
 * Reads the suite's app properties into the shared settings, builds a list of contacts and rooms,
 * and logs in before showing that list. The same items vector backs the list entries and the
 * connection: entry i of the list is element i of the vector, and the connection adds incoming
 * messages to those elements. Selecting an entry opens a chat screen for its item, and Exit ends
 * the MIDlet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that logs in to an XMPP server and lists the contacts and rooms of its app properties.
 */
public class Chat
    extends MIDlet
    implements CommandListener {

    private Display display;
    private List list;
    /**
     * Shared with the connection, which matches incoming senders against these items;
     * commandAction relies on index i here matching list entry i.
     */
    private Vector items = new Vector();
    private Command exit = new Command(jb.EXIT, Command.EXIT, 99);

    public void startApp() {
        // startApp can run again after a pause; a non-null list means setup has already run, so it
        // is skipped.
        if (list != null) {
            return;
        }
        display = Display.getDisplay(this);
        iz config = iz.getInstance();
        // Swapping needs exactly "true"; escaping and states stay on unless the property is
        // exactly "false", so a missing property (null) leaves both on.
        config.swapCommands = "true".equals(getAppProperty("Chat-swap"));
        config.escapeAll = !"false".equals(getAppProperty("Chat-escape"));
        config.sendStates = !"false".equals(getAppProperty("Chat-states"));
        String jid = getAppProperty("Chat-jid");
        list = new List(jid, List.IMPLICIT);
        addItems(getAppProperty("Chat-contacts"), 0);
        addItems(getAppProperty("Chat-rooms"), 4);
        list.addCommand(exit);
        list.setCommandListener(this);
        gt session = gt.getInstance();
        // The nick is the JID's part before '@', e.g. "user1@localhost" gives "user1"; a JID with
        // no '@' gives index -1 and substring throws.
        session.nick = jid.substring(0, jid.indexOf('@'));
        session.connection = new cn(display, items);
        try {
            // connect blocks until the login reply arrives; any failure, including a refused
            // login, shows an alert instead of the list.
            session.connection.connect(getAppProperty("Chat-host"), getAppProperty("Chat-port"),
                          jid, getAppProperty("Chat-password"));
            display.setCurrent(list);
        } catch (Exception e) {
            Alert al = new Alert("Exception:");
            al.setTimeout(Alert.FOREVER);
            al.setString(e.toString());
            // A FOREVER alert stays until dismissed, and the list is shown after it.
            display.setCurrent(al, list);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Adds an item for each JID of the space-separated list.
     */
    private void addItems(String jids, int kind) {
        // Null becomes empty, and a trailing space makes the last JID end at a space too; e.g. " a
        // b " becomes "a b ", giving "a", then "b", then " " ends the loop.
        jids = (jids == null ? "" : jids.trim() + " ");
        // i > 0 stops on a lone space, so an empty or all-blank property adds nothing.
        for (int i = jids.indexOf(' '); i > 0; i = jids.indexOf(' ')) {
            items.addElement(new hz(jids.substring(0, i), kind));
            list.append(jids.substring(0, i), null);
            // trim drops extra spaces between JIDs, so "a   b" still yields two items.
            jids = jids.substring(i + 1).trim() + " ";
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            new fk(display, list,
                   (hz) items.elementAt(list.getSelectedIndex())).show();
        } else if (command == exit) {
            notifyDestroyed();
        }
    }
}
