/*
 * Reads a syslog-ng configuration file and reports its log paths as rows of one seven-column
 * table. executeV2 reads the file named by the CONF_FILE parameter, or the default path when none
 * is given, and getStatements joins its lines into brace-balanced statements. A first pass indexes
 * filter and destination statements by name, and a second pass turns each log statement into rows
 * in addRows. The parser's static logger is set before any statement is parsed. A file that cannot
 * be read gives one ERROR_LOG message holding the exception text instead of the table.
 */
package unix.any;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jacx.local.AbstractLocalCollector;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unix.any.auxiliary.FilterStatement;
import unix.any.auxiliary.LogStatement;
import unix.any.auxiliary.ParamStatement;
import unix.any.auxiliary.Parameter;
import unix.any.auxiliary.Statement;

/**
 * Collects the log paths of the syslog-ng configuration: one row for each
 * source, destination driver and filtered facility and level of every log
 * statement.
 */
public class SyslogngConfV1 extends AbstractLocalCollector {

    private static final String TABLE_NAME = "UNIX_SYSLOGNG_CONF_V1";

    private static final String ERROR_TABLE = "ERROR_LOG";

    /**
     * The order here must match the order of the values that addRows puts in each row.
     */
    private static final String[] COLUMNS = { "SOURCE", "FILTER", "FACILITY",
                    "LEVEL", "DESTINATION", "DRIVER", "PARAMETER" };

    private static final int COLUMN_SIZE = 256;

    private static final String CONF_FILE = "CONF_FILE";

    private static final String DEFAULT_CONF_FILE = "/etc/syslog-ng/syslog-ng.conf";

    private static final String M_EXECUTE = "executeV2()";

    private static final String SPACE = " ";

    private static final String EMPTY = "";

    public SyslogngConfV1() {
    }

    /**
     * Declares one table whose columns are all VARCHAR of COLUMN_SIZE, in COLUMNS order.
     */
    public CollectorTable[] getTables() {
        CollectorTable table = new CollectorTable(TABLE_NAME);
        for (int i = 0; i < COLUMNS.length; i++) {
            table.addColumn(new CollectorTable.Column(COLUMNS[i], Types.VARCHAR,
                            COLUMN_SIZE));
        }
        return new CollectorTable[] { table };
    }

    public Message[] executeV2() {
        logMethodEntry(M_EXECUTE);
        // Statement keeps its logger in static state, so the collector sets it on every run rather
        // than relying on a value left by earlier code.
        Statement.init(log);
        String fileName = getParameter(CONF_FILE);
        if (fileName == null) {
            fileName = DEFAULT_CONF_FILE;
        }
        List statements;
        try {
            statements = getStatements(readFile(fileName));
        } catch (LocalizedException e) {
            // The error row has a single value, the exception's message, such as "File /x/y.conf
            // doesn't exist.".
            Message error = new Message(ERROR_TABLE);
            error.addRow(new Object[] { e.getMessage() });
            logMethodExit(M_EXECUTE);
            return new Message[] { error };
        }
        // Both maps are keyed by statement name, so a later statement with the same name replaces
        // an earlier one.
        Map filters = new HashMap();
        Map destinations = new HashMap();
        List logs = new ArrayList();
        for (Iterator it = statements.iterator(); it.hasNext();) {
            String statement = (String) it.next();
            try {
                // getType throws on an unknown statement kind such as "template t { };", and that
                // statement is skipped by the catch below.
                switch (Statement.getType(statement)) {
                case Statement.FILTER_TYPE:
                    FilterStatement filter = new FilterStatement(statement);
                    filters.put(filter.getName(), filter);
                    break;
                case Statement.DESTINATION_TYPE:
                    ParamStatement destination = new ParamStatement(statement);
                    destinations.put(destination.getName(), destination);
                    break;
                case Statement.LOG_TYPE:
                    // Log statements are kept as text and parsed only after the loop, so a log
                    // statement can refer to a filter or destination defined further down the
                    // file.
                    logs.add(statement);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("executeV2() - statement skipped: " + statement, e);
                }
            }
        }
        Message message = new Message(TABLE_NAME);
        for (Iterator it = logs.iterator(); it.hasNext();) {
            String statement = (String) it.next();
            try {
                // If a log statement fails to parse, the catch skips that statement and the other
                // log statements are still reported.
                addRows(message, new LogStatement(statement, filters), destinations);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("executeV2() - log statement skipped: " + statement, e);
                }
            }
        }
        logMethodExit(M_EXECUTE);
        return new Message[] { message };
    }

    /**
     * Joins the lines into statements: a statement ends on the line where its
     * braces come level. Lines before it without braces stay at its front.
     */
    private List getStatements(List lines) {
        // Trace: "@version: 3.0" has no braces, so left stays 0 and the line is kept at the front
        // of "options { ... };". "log {" leaves left=1 and right=0, and the statement ends only on
        // the later "};" line. A final statement whose braces never balance is never added.
        List statements = new ArrayList();
        StringBuffer statement = new StringBuffer();
        int left = 0, right = 0;
        for (Iterator it = lines.iterator(); it.hasNext();) {
            String line = (String) it.next();
            if (statement.length() > 0) {
                statement.append(SPACE);
            }
            statement.append(line);
            left += count(line, Statement.LEFT_BRACE);
            right += count(line, Statement.RIGHT_BRACE);
            // Requiring left > 0 stops lines without braces from ending a statement on their own.
            if (left > 0 && left == right) {
                statements.add(statement.toString());
                statement = new StringBuffer();
                left = right = 0;
            }
        }
        return statements;
    }

    private static int count(String line, String brace) {
        // The length lost by deleting every brace equals the number of braces when brace is one
        // character. For example, "a { b { }" with "{" gives 9 - 7 = 2.
        return line.length() - line.replace(brace, EMPTY).length();
    }

    private void addRows(Message message, LogStatement logStatement,
                    Map destinations) {
        // Rows are the product of sources, destinations, drivers and filter entries, with the
        // filter loop innermost. For example, 1 source, 2 destinations, 1 driver each and 2 filter
        // entries give 4 rows.
        for (Iterator sources = logStatement.getSources(); sources.hasNext();) {
            String source = (String) sources.next();
            for (Iterator dests = logStatement.getDestinations(); dests.hasNext();) {
                String destination = (String) dests.next();
                ParamStatement statement = (ParamStatement) destinations.get(destination);
                List drivers = new ArrayList();
                // A destination name with no destination statement still gets rows, with DRIVER
                // and PARAMETER left empty.
                if (statement == null) {
                    drivers.add(new String[] { EMPTY, EMPTY });
                } else {
                    for (Iterator it = statement.getParameters(); it.hasNext();) {
                        Parameter driver = (Parameter) it.next();
                        drivers.add(new String[] { driver.getName(), driver.getParameters() });
                    }
                }
                for (Iterator it = drivers.iterator(); it.hasNext();) {
                    String[] driver = (String[]) it.next();
                    for (Iterator filters = logStatement.getFilters(); filters.hasNext();) {
                        String filter = (String) filters.next();
                        // Each filter entry is split at its first space: "auth err..emerg" gives
                        // facility "auth" and level "err..emerg". An entry with no space,
                        // including "", becomes the facility, and the level is left empty.
                        int index = filter.indexOf(SPACE);
                        String facility = index < 0 ? filter : filter.substring(0, index);
                        String level = index < 0 ? EMPTY : filter.substring(index + 1);
                        // The FILTER column repeats the statement's whole filter line on every
                        // row, for example "f_auth f_err".
                        message.addRow(new Object[] { source, logStatement.getFiltersLine(),
                                        facility, level, destination, driver[0], driver[1] });
                    }
                }
            }
        }
    }
}
