/*
 * Unit tests for the configuration parser. They check how LogStatement combines the filters a log
 * statement references into "facility level" entries, what Parameter extracts from a driver call,
 * and how Statement.getType classifies statement text. The filters helper builds the
 * name-to-filter map the same way the collector's first pass does.
 */
package unix.any.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

public class ParserRulesTest {

    /**
     * The parser's logger is static, so it is set once for the whole class.
     */
    @BeforeClass
    public static void initLog() {
        Statement.init(Logger.getLogger(ParserRulesTest.class));
    }

    private static List filters(String logLine, String... filterLines) throws Exception {
        Map filters = new HashMap();
        for (int i = 0; i < filterLines.length; i++) {
            FilterStatement filter = new FilterStatement(filterLines[i]);
            filters.put(filter.getName(), filter);
        }
        List list = new ArrayList();
        for (Iterator it = new LogStatement(logLine, filters).getFilters(); it.hasNext();) {
            list.add(it.next());
        }
        return list;
    }

    @Test
    public void filterAlternativesNegationAndMerging() throws Exception {
        // Each "or" alternative becomes its own entry, and a side with no constraint is "*".
        assertEquals(Arrays.asList("mail *", "* crit"),
                        filters("log { filter(f); };", "filter f { facility(mail) or level(crit); };"));
        // "not" adds a leading "!" to the comma-joined values, and "and" keeps both parts in one
        // entry.
        assertEquals(Arrays.asList("!mail,auth err"),
                        filters("log { filter(f); };", "filter f { not facility(mail, auth) and level(err); };"));
        // Facility from a combines with each level from b, giving one entry per level.
        assertEquals(Arrays.asList("mail err", "mail crit"),
                        filters("log { filter(a); filter(b); };",
                                        "filter a { facility(mail); };", "filter b { level(err, crit); };"));
        // A log statement with no filter reference gives the single entry "* *".
        assertEquals(Arrays.asList("* *"), filters("log { source(s); };"));
    }

    @Test
    public void filterThatCannotBeResolvedGivesEmptyEntry() throws Exception {
        // A function the parser does not know makes the whole filter unresolved, so one empty
        // entry remains.
        assertEquals(Arrays.asList(""),
                        filters("log { filter(f); };", "filter f { facility(mail) or weird(x); };"));
        assertEquals(Arrays.asList(""), filters("log { filter(missing); };"));
        // Two referenced filters that both set a level also resolve to the empty entry.
        assertEquals(Arrays.asList(""), filters("log { filter(a); filter(b); };",
                        "filter a { level(err); };", "filter b { level(crit); };"));
    }

    @Test
    public void parameterValueStripsQuotesAndNestedOptions() {
        // The quoted path keeps its escaped quotes as written, and the options after it are
        // dropped.
        Parameter file = new Parameter("file(\"/var/log/a \\\"b\\\".log\" owner(root) perm(0600))");
        assertEquals("file", file.getName());
        assertEquals("/var/log/a \\\"b\\\".log", file.getParameters());
        // When the driver's argument is only nested options, with no quoted value, the value is
        // empty.
        assertEquals("", new Parameter("network(ip(\"loghost\") port(514))").getParameters());
        // A ";" inside quotes does not split the destination into extra drivers.
        Iterator params = new ParamStatement("destination d { usertty(\"*\"); program(\"a;b\"); };").getParameters();
        assertEquals("*", ((Parameter) params.next()).getParameters());
        assertEquals("a;b", ((Parameter) params.next()).getParameters());
    }

    @Test
    public void statementTypeSkipsVersionAndRejectsUnknown() throws Exception {
        // A leading "@version" line joined to the statement is skipped when finding the type.
        assertEquals(Statement.OPTIONS_TYPE, Statement.getType("@version: 3.0 options { };"));
        assertEquals(Statement.DESTINATION_TYPE, Statement.getType("destination d { };"));
        try {
            Statement.getType("template t { };");
            fail();
        } catch (Exception expected) {
        }
    }
}
