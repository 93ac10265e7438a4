package unnamed;

/**
 * The chat session: the user's own nick and the connection.
 */
public final class gt {

    private static gt instance = new gt();
    public cn a_2;
    public String a_3;

    public static gt a_2() {
        return instance;
    }
}
