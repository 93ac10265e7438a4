package unnamed;

/**
 * Text helpers.
 */
public final class r {

    private static r instance = new r();
    private static final String chars = "&<>\"'";
    private static final String[] entities = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};

    public static r getInstance() {
        return instance;
    }

    /**
     * Escapes XML special chars as entities.
     */
    public static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            int x = chars.indexOf(s.charAt(i));
            if (x >= 0) {
                sb.append(entities[x]);
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Turns the entities that escape() writes back into text.
     */
    public static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            for (int x = 0; c == '&' && x < entities.length; x++) {
                if (s.startsWith(entities[x], i)) {
                    c = chars.charAt(x);
                    i += entities[x].length() - 1;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Formats the text: each run of white space becomes one space.
     */
    public static String format(String s) {
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > ' ') {
                sb.append(c);
            } else if (!space) {
                sb.append(' ');
            }
            space = (c <= ' ');
        }
        return sb.toString();
    }
}
