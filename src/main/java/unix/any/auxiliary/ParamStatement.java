/*
 * Splits the brace-enclosed body of a statement at semicolons into Parameter objects, kept in
 * order for getParameters.
 */
package unix.any.auxiliary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ParamStatement extends Statement {

    private List records = new ArrayList();

    public ParamStatement(String line) {
        super(line);
        if (log != null && log.isDebugEnabled()) {
            log.debug("Start 3");
        }
        // Only the text between the first '{' and the first '}' is parsed.
        int index = line.indexOf("{");
        int index2 = line.indexOf("}");
        StringTokenizer st = new StringTokenizer(line
                        .substring(index + 1, index2).trim(), ";");
        String token;
        if (log != null && log.isDebugEnabled()) {
            log.debug("Start 6");
        }
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            // rejoin tokens split at a ';' that belongs inside the parameter
            while (!isCorrect(token)) {
                // If no joined token ever passes isCorrect, nextToken throws
                // NoSuchElementException.
                token += ";" + st.nextToken();
            }
            records.add(new Parameter(token));
        }
        if (log != null && log.isDebugEnabled()) {
            log.debug("Start 7");
        }
    }

    public Iterator getParameters() {
        return records.iterator();
    }
}
