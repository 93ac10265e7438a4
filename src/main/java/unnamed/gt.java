package unnamed;

/**
 * The chat session: the user's own nick and the connection.
 */
public final class gt {

    private static gt instance = new gt();
    public cn connection;
    public String nick;

    public static gt getInstance() {
        return instance;
    }
}
