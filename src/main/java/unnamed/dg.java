/*
 * Lists the body of each of the item's stored messages; choosing one inserts its text into the
 * message box at the offset given by the caller, and any command returns to the back screen. The
 * constructor shows the list at once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the item's earlier messages; the chosen one is inserted into the message box.
 */
public final class dg
        extends List
        implements CommandListener {

    private Display display;
    private Displayable back;
    private hz item;
    /**
     * Offset in the box at which the chosen text is inserted, taken from the caller instead of the
     * box's caret.
     */
    private int position;
    private y box;
    private Command closeCmd = new Command(jb.CLOSE, Command.BACK, 99);

    public dg(Display display, Displayable back, hz item, int position,
            y box) {
        super(jb.EDIT, List.IMPLICIT);
        this.display = display;
        this.back = back;
        this.item = item;
        this.position = position;
        this.box = box;
        // One entry per stored message in stored order, so entry i shows the body of message i.
        for (int i = 0; i < item.messages.size(); i++) {
            append(((et) item.messages.elementAt(i)).body, null);
        }
        addCommand(closeCmd);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // getSelectedIndex is -1 when the list is empty, so nothing is inserted then.
        if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
            box.insert(getString(getSelectedIndex()), position);
        }
        // Both select and Close return to the back screen.
        display.setCurrent(back);
    }
}
