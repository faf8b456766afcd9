/*
 * Runs SyslogngConfV1 and its test variant end to end on temporary configuration files, the way
 * the host does: it sets CONF_FILE, calls executeV2 and flattens each row into a "|"-joined
 * string. The tests cover the rows of a mixed configuration, the ERROR_LOG message for a missing
 * file, and the table name used by the test variant.
 */
package unix.any;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unix.any.auxiliary.Statement;

public class SyslogngConfV1CollectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Other tests may have set the parser's logger: the collector must set it itself. */
    @Before
    public void resetParserLogger() {
        Statement.init(null);
    }

    /** As the host runs a collector: CONF_FILE handed in, then executeV2(). */
    private Message[] run(CollectorV2 collector, String confFile) {
        collector.setParameter("CONF_FILE", confFile);
        return collector.executeV2();
    }

    private String write(String... lines) throws Exception {
        // The fixed name means each test can write only one file, since newFile throws if the file
        // already exists.
        File file = tmp.newFile("syslog-ng.conf");
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    private static List rows(Message message) {
        List rows = new ArrayList();
        for (Iterator it = message.getRows().iterator(); it.hasNext();) {
            // Copying a row into a String[] works only because every value these collectors put in
            // a row is a String; String.join needs strings.
            rows.add(String.join("|", Arrays.asList((Object[]) it.next()).toArray(new String[0])));
        }
        return rows;
    }

    @Test
    public void rowsOfEveryLogPath() throws Exception {
        // The file has lines that get folded together: "@version" joins the options statement, and
        // f_err is defined after the log that uses it. It has d_net, which has no definition;
        // "unknown { };", which is skipped as an unknown type; and a last log statement with
        // unbalanced braces, which produces no rows.
        String conf = write("@version: 3.0",
                        "options { chain_hostnames(off); };",
                        "source s_src { unix-stream(\"/dev/log\"); internal(); };",
                        "filter f_auth { facility(auth, authpriv); };",
                        "log {",
                        "  source(s_src);",
                        "  # only errors",
                        "  filter(f_auth); filter(f_err);",
                        "  destination(d_auth); destination(d_net);",
                        "};",
                        "filter f_err { level(err..emerg); };",
                        "destination d_auth { file(\"/var/log/auth.log\" owner(root) perm(0600)); };",
                        "unknown { };",
                        "log { source(s_src); destination(d_auth)");
        Message[] messages = run(new SyslogngConfV1(), conf);
        assertEquals(1, messages.length);
        assertEquals("UNIX_SYSLOGNG_CONF_V1", messages[0].getTable());
        // 1 source × 2 destinations × 1 driver × 2 filter entries gives 4 rows. f_auth's two
        // facilities combine with f_err's level, and d_net's driver columns are empty.
        assertEquals(Arrays.asList(
                        "s_src|f_auth f_err|auth|err..emerg|d_auth|file|/var/log/auth.log",
                        "s_src|f_auth f_err|authpriv|err..emerg|d_auth|file|/var/log/auth.log",
                        "s_src|f_auth f_err|auth|err..emerg|d_net||",
                        "s_src|f_auth f_err|authpriv|err..emerg|d_net||"), rows(messages[0]));
    }

    @Test
    public void missingFileGivesErrorLog() {
        Message[] messages = run(new SyslogngConfV1(), "/x/y.conf");
        assertEquals(1, messages.length);
        assertEquals("ERROR_LOG", messages[0].getTable());
        assertEquals(Arrays.asList("File /x/y.conf doesn't exist."), rows(messages[0]));
    }

    @Test
    public void testVariantWritesToTestTables() throws Exception {
        SyslogngConfV1test collector = new SyslogngConfV1test();
        CollectorV2.CollectorTable[] tables = collector.getTables();
        assertEquals(1, tables.length);
        assertEquals("UNIX_SYSLOGNG_CONF_T1", tables[0].getTableName());
        assertEquals(7, tables[0].getColumns().size());
        Message[] messages = run(collector, write("log { source(s); destination(d); };"));
        assertEquals("UNIX_SYSLOGNG_CONF_T1", messages[0].getTable());
        // With no filter, the single entry "* *" splits into facility "*" and level "*", so FILTER
        // is empty. The undefined destination d leaves DRIVER and PARAMETER empty.
        assertEquals(Arrays.asList("s||*|*|d||"), rows(messages[0]));
        // The same instance is run again; setting CONF_FILE replaces the earlier path.
        assertEquals("ERROR_LOG", run(collector, "/x/y.conf")[0].getTable());
    }
}
