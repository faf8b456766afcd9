/*
 * Parses one "name(options)" entry. It keeps the name, the raw options, and a value taken from the
 * options with unescaped double quotes removed.
 */
package unix.any.auxiliary;

public class Parameter {

    private static final String LEFT_BRACKET = "(";

    private static final String RIGHT_BRACKET = ")";

    private static final String SPACE = " ";

    private static final String EMPTY = "";

    private static final String QUOTE = "\"";

    private static final char BACKSLASH = '\\';

    private final String name;

    private final String parameters;

    private final String options;

    public Parameter(String line) {
        int index = line.indexOf(LEFT_BRACKET);
        name = line.substring(0, index).trim();
        // Options run from the first '(' to the last ')', so nested parentheses stay inside.
        options = line.substring(index + 1, line.lastIndexOf(RIGHT_BRACKET))
                        .trim();
        String param;
        if ((index = options.indexOf(LEFT_BRACKET)) < 0) {
            param = options;
        } else {
            // With nested options, the value is the text before the last space preceding the first
            // nested '('. For example, "/var/log/x" owner(root) with its quotes gives the quoted
            // path, while owner(root) alone has no space and gives an empty value.
            String s = options.substring(0, index).trim();
            int index2 = s.lastIndexOf(SPACE);
            if (index2 > 0) {
                param = s.substring(0, index2).trim();
            } else {
                param = EMPTY;
            }
        }
        // strip unescaped quotes
        StringBuffer buffer = new StringBuffer(param);
        // Scans backwards and deletes each quote that is not preceded by a backslash. Escaped
        // quotes stay along with their backslash, so the text "a\"b" becomes a\"b.
        for (index = buffer.length() - 1; index >= 0; index--) {
            index = buffer.lastIndexOf(QUOTE, index);
            if (index < 0) {
                break;
            }
            if (index != 0) {
                if (buffer.charAt(index - 1) != BACKSLASH) {
                    buffer.deleteCharAt(index);
                }
            } else {
                buffer.deleteCharAt(index);
            }
        }
        parameters = buffer.toString();
    }

    // **************************ACCESS****************************

    public String getName() {
        return name;
    }

    public String getParameters() {
        return parameters;
    }

    public String getOptions() {
        return options;
    }

}
