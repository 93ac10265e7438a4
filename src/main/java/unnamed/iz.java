package unnamed;

/**
 * Chat settings, set by the start from its app properties.
 */
public final class iz {

    private static iz instance = new iz();
    // Swaps the OK and BACK types of Send and Keep.
    public boolean swapCommands = false;
    // Escapes every message.
    public boolean escapeAll = true;
    // Sends chat states.
    public boolean sendStates = true;

    public static iz getInstance() {
        return instance;
    }
}
