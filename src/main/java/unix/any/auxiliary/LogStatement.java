/*
 * Reads a log statement's source, destination and filter parameters. Each filter name is resolved
 * through the map of filter statements, and the resolved filters are reduced to "facility level"
 * strings through FilterStatement.multiple and getFilters.
 */
package unix.any.auxiliary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogStatement extends ParamStatement {

    protected static final String SPACE = " ";

    /**
     * Holds the value of each source parameter, with unescaped quotes stripped, in statement
     * order; destinations are kept the same way.
     */
    private List sources = new ArrayList();

    private List destinations = new ArrayList();

    /**
     * One entry per filter parameter, or null when the name is not in globalFilters.
     */
    private List filters = new ArrayList();

    /**
     * Filter names joined with single spaces, used in the debug message when merging fails.
     */
    private String filtersLine;

    private List filterList;

    public LogStatement(String line, Map globalFilters) {
        super(line);
        if (log != null && log.isDebugEnabled()) {
            log.debug("Start 2");
        }
        Parameter param;
        StringBuffer sb = new StringBuffer();
        if (log != null && log.isDebugEnabled()) {
            log.debug("Start 8");
        }
        for (Iterator it = getParameters(); it.hasNext();) {
            param = (Parameter) it.next();
            if (param.getName().equals("source")) {
                sources.add(param.getParameters());
            }
            if (param.getName().equals("destination")) {
                destinations.add(param.getParameters());
            }
            if (param.getName().equals("filter")) {
                // Map values must be FilterStatement objects, because multiple casts them.
                Object filter = globalFilters.get(param.getParameters());
                filters.add(filter);
                if (filter == null && log != null && log.isDebugEnabled()) {
                    log.debug("Filter statement was not founded:" +
                            param.getParameters());
                }
                sb.append(param.getParameters());
                sb.append(SPACE);
            }
        }
        if (log != null && log.isDebugEnabled()) {
            log.debug("Start 9");
        }
        filtersLine = sb.toString().trim();
        // Must run after the loop, since it reads the filters just collected; getFilters relies on
        // filterList being set here.
        receiveFilters();
    }

    public Iterator getSources() {
        return sources.iterator();
    }

    public Iterator getDestinations() {
        return destinations.iterator();
    }

    public String getFiltersLine() {
        return filtersLine;
    }

    public Iterator getFilters() {
        return filterList.iterator();
    }

    public void receiveFilters() {
        // A statement with no filter passes every message, shown as "* *".
        if (filters.size() == 0) {
            List list = new ArrayList();
            list.add("* *");
            filterList = list;
            return;
        }
        try {
            // Each of these throws here and falls back to a single empty string: more than two
            // filters, two filters that both name facilities or both name levels, or a name
            // missing from globalFilters (a null entry).
            filterList = FilterStatement.multiple(filters).getFilters();
        } catch (Exception e) {
            if (log != null && log.isDebugEnabled()) {
                log.debug("Can't merge filters:" + filtersLine);
            }
            List list = new ArrayList();
            list.add("");
            filterList = list;
        }
    }
}
