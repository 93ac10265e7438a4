package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a link or a file address and inserts it into the message box.
 */
public final class fm
        extends TextBox
        implements CommandListener {

    private Display display;
    private Displayable back;
    private int position;
    private y box;
    private Command okCmd = new Command(jb.OK, Command.OK, 1);
    private Command closeCmd = new Command(jb.CLOSE, Command.BACK, 99);

    public fm(Display display, Displayable back, int position, y box) {
        // Up to 500 characters of any kind of input are accepted.
        super(jb.ATTACH, "http://", 500, TextField.ANY);
        this.display = display;
        this.back = back;
        this.position = position;
        this.box = box;
        addCommand(okCmd);
        addCommand(closeCmd);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCmd) {
            // Inserts at the offset captured when this box was opened.
            box.insert(getString(), position);
        }
        display.setCurrent(back);
    }
}
