package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A text box whose background thread sends status updates and the final text, driven by the state
 * field.
 */
public final class bj
        extends y
        implements CommandListener, Runnable {

    public Thread thread;
    private Display display;
    private Displayable parent;
    // The contents of the text box.
    private String input;
    // Text moved out of the text box by the replace command.
    private String pendingText;
    public hz item;
    // T = "composing" status, F = "paused" status.
    private boolean composing = true;
    public gt settings = gt.getInstance();
    private iz config;
    private boolean applyFormat = false;
    private boolean applyEscape = false;
    public r util;

    // Group of commands.
    private Command primary;
    private Command attachCmd = new Command(jb.
            ATTACH, Command.SCREEN, 2);

    private Command editCmd = new Command(jb.
            EDIT, Command.SCREEN, 3);

    private Command meCmd = new Command("/me", Command.SCREEN, 4);

    private Command formatCmd = new Command(jb.
            FORMAT, Command.SCREEN, 5);

    private Command escapeCmd = new Command(jb.
            ESCAPE, Command.SCREEN, 5);

    private Command quoteCmd = new
            Command(jb.QUOTE, Command.SCREEN, 9);

    private Command replaceCmd = new Command(jb.
            REPLACE, Command.SCREEN, 10);

    private Command keepCmd;

    private Command closeCmd = new Command(jb.
            CLOSE, Command.SCREEN, 99);

    // Helper variables.
    public int state = 2;
    public int scrollPos = 0;
    private String titleText;

    public bj(Display display, Displayable parent, hz item,
            String text) {
        super(display, parent, text, item.toString(), 0);
        this.item = item;
        this.display = display;

        this.config = iz.getInstance();
        this.util = r.getInstance();

        // config.swapCommands swaps which of keepCmd and primary gets the OK type and which gets
        // BACK.
        if (!config.swapCommands) {
            keepCmd = new Command(jb.KEEP, Command.BACK, 90);
            primary = new Command(jb.SEND, Command.OK, 1);
        } else {
            keepCmd = new Command(jb.KEEP, Command.OK, 1);
            primary = new Command(jb.SEND, Command.BACK, 90);
        }
        addCommand(primary);
        addCommand(meCmd);
        addCommand(attachCmd);
        if (item.kind >= 4) {
            addCommand(editCmd);
        }

        addCommand(formatCmd);
        addCommand(escapeCmd);
        addCommand(keepCmd);
        addCommand(closeCmd);

        if (item.kind == 4) {
            addCommand(replaceCmd);
        }

        if (item.lastText != null) {
            addCommand(quoteCmd);
        }

        this.setCommandListener(this);

        // Create a thread to handle background tasks.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        display.setCurrent(this);
        this.parent = parent;
    }

    public final void commandAction(Command c, Displayable d) {
        if (super.handleCommand(c)) {
            return;
        }

        // Get the contents of the text box.
        input = this.getString();
        // Empty text becomes null, so later checks test only for null. primary and replaceCmd do
        // nothing on an empty box.
        if (input.length() == 0) {
            input = null;
        }
        int currentPosition = caretPosition();

        // Process user's request.
        if (c == meCmd) {
            insert("/me", 0);
            return;
        }
        if (c == quoteCmd) {
            super.insertAtCaret(item.lastText);
            return;
        }
        if (c == attachCmd) {
            new fm(display, this, currentPosition, this);
            return;
        }
        if (c == editCmd) {
            new dg(display, this, item, currentPosition, this);
            return;
        }

        if (c == closeCmd) {
            composing = false;
            input = null;
        }
        if (c == keepCmd) {
            composing = false;
            item.draft = input;
            input = null;
        }
        if (c == primary) {
            if (input == null) {
                return;
            }
        }
        if (c == formatCmd) {
            applyFormat = true;
        }
        if (c == escapeCmd) {
            applyEscape = true;
        }
        if (c == replaceCmd) {
            if (input == null) {
                return;
            }
            // Replace moves the text into pendingText, so it is sent with input null.
            pendingText = input;
            input = null;
        }
        // After this, state 3 makes run() submit once more and stop. closeCmd and keepCmd clear
        // input first and set composing to false, so only a "paused" status can go out.
        showParent();


        // Everything else is handled in its own thread.
        state = 3;  // Process this item.
    }

    /**
     * Handles threads used to send composing status
     * updates and instant messages.
     */
    public final void run() {
        // Every 250 ms the loop acts on state: 2 sends one status and drops to 0, 1 scrolls the
        // title, and 3 sends the final submit, moves to 4 to end the loop and notifies the parent.
        while (state < 4) {
            if (state == 2) {
                state = 0;
                submit();
            }
            if (state == 3) {
                state = 4;
                submit();
                thread = null;
                ((fk) parent).show();
                return;
            }
            // showStatus() may change the title from another thread, so the scrolling step holds
            // the lock.
            synchronized (this) {
                if (state == 1) {
                    // For the title "abc" the shown titles are "abc", "bc", "c", "", and then
                    // scrollPos resets to 0.
                    this.setTitle(titleText.substring(scrollPos++));
                    if (titleText.length() - scrollPos < 0) {
                        scrollPos = 0;
                    }
                }
            }
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Prepares user input for processing and then sends
     * data to Items for processing.
     *
     */
    private void submit() {
        String status = null;
        // The int cast keeps only the low 32 bits of the milliseconds, so the stamp can be
        // negative.
        String time = String.valueOf((int) System.currentTimeMillis());
        if (input != null) {
            input = input.trim();
        }

        // Formatting runs before escaping. Escaping also applies whenever config.escapeAll is true,
        // even without the escape command.
        if (applyFormat) {
            if (input != null) {
                input = r.format(input);
            }
            if (pendingText != null) {
                pendingText = r.format(pendingText);
            }
        }

        if (applyEscape || config.escapeAll) {
            if (input != null) {
                input = r.escape(input);
            }
            if (pendingText != null) {
                pendingText = r.escape(pendingText);
            }
        }

        if (input != null || pendingText != null) {
            et data = new et(1,
                    settings.nick, pendingText, input);
            data.time = time;
            // When kind is 4, the text is not added to the item and no "active" status is set.
            if (item.kind != 4) {
                item.addMessage(data);
                status = "active";
            }

        } else if (item.chatStates) {
            status = (composing ? "composing" : "paused");
        }

        // When config.sendStates is false, no status is sent, but any text still is.
        if (!config.sendStates) {
            status = null;
        }

        try {
            if (input != null || pendingText != null || status != null) {
                // item.lastText keeps the last text sent; a status sent alone leaves it. A later
                // box adds quoteCmd only when it is non-null.
                if (input != null) {
                    item.lastText = input;
                }
                settings.connection.sendMessage(item, time, input, pendingText, status);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats and displays the specified string's text
     * in the text box's "title" field.
     * @param text Text of the status update.
     */
    public final synchronized void showStatus(String text) {
        // Null or empty text restores the item title, and state 0 stops the scrolling. Neither
        // state is set once the final submit (3) is due or done (4).
        if (text == null || text.equals("")) {
            this.setTitle(item.toString());
            if (state < 3) {
                state = 0;
            }
        } else {
            // Clean up the status update text as needed.
            StringBuffer sb = new StringBuffer(text);
            int x = 0;
            while (x < sb.length()) {
                // This removes chars 0, 1 and 2. x advances only when nothing was removed, so
                // adjacent control chars are all deleted.
                if (sb.charAt(x) < 0x0003) {
                    sb.deleteCharAt(x);
                } else {
                    x++;
                }
            }

            text = sb.toString();
            if (state < 3) {
                state = 1;
            }
        }
        titleText = text;
        scrollPos = 0;
    }
}
