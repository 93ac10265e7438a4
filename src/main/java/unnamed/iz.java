package unnamed;

/**
 * Chat settings, set by the start from its app properties.
 */
public final class iz {

    private static iz instance = new iz();
    // Swaps the OK and BACK types of Send and Keep.
    public boolean af_2 = false;
    // Escapes every message.
    public boolean H = true;
    // Sends chat states.
    public boolean r = true;

    public static iz a() {
        return instance;
    }
}
