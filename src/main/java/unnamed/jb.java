package unnamed;

/**
 * Labels used by the chat screens.
 */
public final class jb {

    public static final String U = "Send";
    public static final String aW = "Attach";
    public static final String ax = "Edit";
    public static final String ff = "Format";
    public static final String fg = "Escape";
    public static final String hM = "Quote";
    public static final String bS = "Replace";
    public static final String bL = "Keep";
    public static final String bo = "Close";
    public static final String bq = "Clear";
    public static final String aq = "OK";
    public static final String cz = "Write";
    public static final String bk = "Back";
    public static final String de = "Exit";
    public static final String ct = "typing...";
}
