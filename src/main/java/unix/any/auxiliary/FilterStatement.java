/*
 * Parses the body of a filter statement into or-separated FilterRecord branches and expands them
 * into "facility level" strings. multiple cross-combines the branches of two statements, so a log
 * statement that names two filters gets one merged set.
 */
package unix.any.auxiliary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterStatement extends Statement {

    private List records = new ArrayList();

    public FilterStatement(String line) throws Exception {
        super(line);
        // The body runs from the first '{' to the last ';' before the first '}', so the final ";"
        // inside the braces is excluded.
        int index = line.indexOf("{");
        int index2 = line.indexOf("}");
        index2 = line.lastIndexOf(";", index2);
        String s = line.substring(index + 1, index2).trim();
        // Each branch separated by " or " becomes one FilterRecord.
        StringTokenizerModified tokenizer = new StringTokenizerModified(s, " or ");
        try {
            while (tokenizer.hasMoreTokens()) {
                String temp = tokenizer.nextToken();
                records.add(new FilterRecord(temp));
                if (log.isDebugEnabled()) {
                    log.debug("FilterStatement() - token: " + temp);
                }
            }
        } catch (Exception e) {
            if (log != null && log.isDebugEnabled()) {
                log.debug(e.getMessage() + e.getClass().getName());
                log.debug("FilterStatement() - Filter was not recognized:" + s);
            }
            // If any branch fails to parse, all branches are dropped, so getFilters then reports a
            // single empty string rather than a partial set.
            records.clear();
        }
    }

    /**
     * Takes already-merged records, as built by multiple; the list is used as given.
     */
    public FilterStatement(List records) {
        this.records = records;
    }

    public List getFilters() throws Exception {
        List list = new ArrayList();
        // A filter with no records, including one that failed to parse, yields one empty string.
        if (records.size() == 0) {
            list.add("");
            return list;
        }
        Iterator recordsIt = records.iterator();
        while (recordsIt.hasNext()) {
            FilterRecord record = (FilterRecord) recordsIt.next();
            // Expands each record to every facility-level pair, e.g. facility(mail, news) and
            // level(err) gives "mail err" and "news err". A negated facility list gives the single
            // "!mail,news err".
            Iterator facilities = record.getFacilities();
            while (facilities.hasNext()) {
                String facility = (String) facilities.next();
                Iterator levels = record.getLevels();
                while (levels.hasNext()) {
                    list.add(facility + " " + levels.next());
                }
            }
        }
        return list;
    }

    public static FilterStatement multiple(List filters) throws Exception {
        // One statement is returned unchanged. With two, every branch of the first is merged with
        // every branch of the second, so 2 and 3 branches give 6 records. Any other count,
        // including zero, throws.
        switch (filters.size()) {
        case 1:
            return (FilterStatement) filters.get(0);
        case 2:
            List list = new ArrayList();
            List records1 = ((FilterStatement) filters.get(0)).records;
            List records2 = ((FilterStatement) filters.get(1)).records;
            for (Iterator it = records1.iterator(); it.hasNext();) {
                FilterRecord record = (FilterRecord) it.next();
                for (Iterator it2 = records2.iterator(); it2.hasNext();) {
                    FilterRecord record2 = (FilterRecord) it2.next();
                    list.add(FilterRecord.multiple(record, record2));
                }
            }
            return new FilterStatement(list);
        default:
            throw new Exception();
        }
    }

}
