package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * A text box that inserts text at its caret, returns to its parent and has a Clear command.
 */
public class y
        extends TextBox {

    private Display display;
    private Displayable parent;
    private Command clearCmd = new Command(jb.CLEAR, Command.SCREEN, 98);

    public y(Display display, Displayable parent, String text,
            String title, int constraints) {
        super(title, text, 1000, constraints);
        this.display = display;
        this.parent = parent;
        addCommand(clearCmd);
    }

    /**
     * Returns the caret position.
     */
    public final int caretPosition() {
        return getCaretPosition();
    }

    /**
     * Inserts text at the caret.
     */
    public final void insertAtCaret(String text) {
        insert(text, getCaretPosition());
    }

    /**
     * Leaves the text box for its parent.
     */
    public final void showParent() {
        display.setCurrent(parent);
    }

    /**
     * Handles the text box's own command and tells whether it did.
     */
    public final boolean handleCommand(Command c) {
        if (c == clearCmd) {
            setString("");
            return true;
        }
        return false;
    }
}
