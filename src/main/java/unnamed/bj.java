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
    public gt settings = gt.a_2();
    private iz config;
    private boolean applyFormat = false;
    private boolean applyEscape = false;
    public r util;

    // Group of commands.
    private Command primary;
    private Command attachCmd = new Command(jb.
            aW, Command.SCREEN, 2);

    private Command editCmd = new Command(jb.
            ax, Command.SCREEN, 3);

    private Command meCmd = new Command("/me", Command.SCREEN, 4);

    private Command formatCmd = new Command(jb.
            ff, Command.SCREEN, 5);

    private Command escapeCmd = new Command(jb.
            fg, Command.SCREEN, 5);

    private Command quoteCmd = new
            Command(jb.hM, Command.SCREEN, 9);

    private Command replaceCmd = new Command(jb.
            bS, Command.SCREEN, 10);

    private Command keepCmd;

    private Command closeCmd = new Command(jb.
            bo, Command.SCREEN, 99);

    // Helper variables.
    public int state = 2;
    public int scrollPos = 0;
    private String titleText;

    public bj(Display display, Displayable parent, hz item,
            String text) {
        super(display, parent, text, item.toString(), 0);
        this.item = item;
        this.display = display;

        this.config = iz.a();
        this.util = r.a();

        // config.af_2 swaps which of keepCmd and primary gets the OK type and which gets BACK.
        if (!config.af_2) {
            keepCmd = new Command(jb.bL, Command.BACK, 90);
            primary = new Command(jb.U, Command.OK, 1);
        } else {
            keepCmd = new Command(jb.bL, Command.OK, 1);
            primary = new Command(jb.U, Command.BACK, 90);
        }
        addCommand(primary);
        addCommand(meCmd);
        addCommand(attachCmd);
        if (item.a_6 >= 4) {
            addCommand(editCmd);
        }

        addCommand(formatCmd);
        addCommand(escapeCmd);
        addCommand(keepCmd);
        addCommand(closeCmd);

        if (item.a_6 == 4) {
            addCommand(replaceCmd);
        }

        if (item.m != null) {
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
        if (super.a(c)) {
            return;
        }

        // Get the contents of the text box.
        input = this.getString();
        // Empty text becomes null, so later checks test only for null. primary and replaceCmd do
        // nothing on an empty box.
        if (input.length() == 0) {
            input = null;
        }
        int currentPosition = a_2();

        // Process user's request.
        if (c == meCmd) {
            insert("/me", 0);
            return;
        }
        if (c == quoteCmd) {
            super.a(item.m);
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
            item.l = input;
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
        a();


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
                ((fk) parent).n();
                return;
            }
            // b() may change the title from another thread, so the scrolling step holds the lock.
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

        // Formatting runs before escaping. Escaping also applies whenever config.H is true, even
        // without the escape command.
        if (applyFormat) {
            if (input != null) {
                input = r.b(input);
            }
            if (pendingText != null) {
                pendingText = r.b(pendingText);
            }
        }

        if (applyEscape || config.H == true) {
            if (input != null) {
                input = r.a(input);
            }
            if (pendingText != null) {
                pendingText = r.a(pendingText);
            }
        }

        if (input != null || pendingText != null) {
            String nick = settings.a_3.toString();
            et data = new et(1,
                    nick, pendingText, input);
            data.d = time;
            // When a_6 is 4, the text is not added to the item and no "active" status is set.
            if (item.a_6 != 4) {
                item.a(data);
                status = "active";
            }

        } else if (item.e_3) {
            status = (composing ? "composing" : "paused");
        }

        // When config.r is false, no status is sent, but any text still is.
        if (!config.r) {
            status = null;
        }

        try {
            if (input != null || pendingText != null || status != null) {
                // item.m keeps the last text sent; a status sent alone leaves it. A later box adds
                // quoteCmd only when it is non-null.
                if (input != null) {
                    item.m = input;
                }
                settings.a_2.a(item, time, input, pendingText, status);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats and displays the specified string's text
     * in the text box's "title" field.
     * @param l Text of the status update.
     */
    public final synchronized void b(String l) {
        // Null or empty text restores the item title, and state 0 stops the scrolling. Neither
        // state is set once the final submit (3) is due or done (4).
        if (l == null || l.equals("")) {
            this.setTitle(item.toString());
            if (state < 3) {
                state = 0;
            }
        } else {
            // Clean up the status update text as needed.
            StringBuffer sb = new StringBuffer(l);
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

            l = sb.toString();
            if (state < 3) {
                state = 1;
            }
        }
        titleText = l;
        scrollPos = 0;
    }
}
