/*
 * Holds the fixed English labels of the chat screens' commands and one status text. Tests find and
 * press commands by these same literal strings, so changing a label also changes which strings the
 * tests must use.
 */
package unnamed;

/**
 * Labels used by the chat screens.
 */
public final class jb {

    public static final String SEND = "Send";
    public static final String ATTACH = "Attach";
    public static final String EDIT = "Edit";
    public static final String FORMAT = "Format";
    public static final String ESCAPE = "Escape";
    public static final String QUOTE = "Quote";
    public static final String REPLACE = "Replace";
    public static final String KEEP = "Keep";
    public static final String CLOSE = "Close";
    public static final String CLEAR = "Clear";
    public static final String OK = "OK";
    public static final String WRITE = "Write";
    public static final String BACK = "Back";
    public static final String EXIT = "Exit";
    /**
     * Appended after the contact's JID with a space, as in "user2@localhost typing...".
     */
    public static final String TYPING = "typing...";
}
