package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The chat screen of one item: its messages, Write for the message box and Back to the list.
 */
public final class fk
        extends Form
        implements CommandListener {

    private Display display;
    private Displayable back;
    public hz item;
    private Command writeCmd = new Command(jb.WRITE, Command.OK, 1);
    private Command backCmd = new Command(jb.BACK, Command.BACK, 99);

    public fk(Display display, Displayable back, hz item) {
        super(item.toString());
        this.display = display;
        this.back = back;
        this.item = item;
        addCommand(writeCmd);
        addCommand(backCmd);
        setCommandListener(this);
    }

    /**
     * Redraws the screen from the item and shows it.
     */
    public final void show() {
        deleteAll();
        for (int i = 0; i < item.messages.size(); i++) {
            et data = (et) item.messages.elementAt(i);
            append(new StringItem(data.nick + ":", (data.subject != null
                    ? data.subject + "\n" : "") + data.body + "\n"));
        }
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == writeCmd) {
            // The draft left by Keep is used once.
            String draft = item.draft;
            item.draft = null;
            new bj(display, this, item, draft);
        } else {
            display.setCurrent(back);
        }
    }
}
