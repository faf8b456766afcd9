/*
 * Tests the file and process helpers of AbstractLocalCollector through a minimal subclass.
 * readFile is checked for trimming, comment and blank-line removal, line continuation and its
 * message for a missing file. exec is checked for command splitting, failure on error output or
 * exit code, and draining a large error stream. find is checked for recursive prefix matching and
 * for a missing directory. Each test gets a fresh temporary folder from the rule.
 */
package com.ibm.jacx.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractLocalCollectorTest {

    /** The least a collector needs to use the helpers. */
    static class Collector extends AbstractLocalCollector {
        public CollectorTable[] getTables() {
            return new CollectorTable[0];
        }

        public Message[] executeV2() {
            return new Message[0];
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Collector collector = new Collector();

    private static List toList(Iterator it) {
        List list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    @Test
    public void readFileDropsCommentsAndEmptyLinesAndJoinsContinuations() throws Exception {
        File file = tmp.newFile("a.conf");
        // Trace: "  first  " is trimmed, the empty line and "# comment" are dropped, "sec\" ends
        // with the continuation marker and is joined to "ond" with no space, and "  last" is
        // trimmed.
        Files.write(file.toPath(), Arrays.asList("  first  ", "", "# comment", "sec\\", "ond", "  last"));
        assertEquals(Arrays.asList("first", "second", "last"),
                        collector.readFile(file.getPath(), "#", "\\"));
    }

    @Test
    public void readFileOfMissingFileThrows() {
        try {
            collector.readFile("/no/such/file.conf");
            fail();
        } catch (LocalizedException e) {
            assertEquals("File /no/such/file.conf doesn't exist.", e.getMessage());
        }
    }

    @Test
    public void execSplitsTheCommandAndKeepsOutputOrder() throws Exception {
        // The single command string is split at spaces into the program and its arguments, so seq
        // must be on the path.
        assertEquals(Arrays.asList("1", "2", "3"), toList(collector.exec("seq 1 3")));
    }

    @Test
    public void execFailsOnErrorOutputNamingTheCommand() {
        try {
            // The exit code is 0 here; the output on standard error alone makes exec throw, and
            // the message holds the command joined with spaces and the error text.
            collector.exec(new String[] { "sh", "-c", "echo oops >&2" });
            fail();
        } catch (LocalizedException e) {
            assertEquals("The sh -c echo oops >&2 command returned the following error message: oops.",
                            e.getMessage());
        }
    }

    @Test
    public void execFailsOnExitCodeUnlessIgnored() throws Exception {
        String[] cmd = { "sh", "-c", "echo out; exit 3" };
        // With the third argument true, exit code 3 is ignored and standard output is still
        // returned; with false, the same command throws.
        assertEquals(Collections.singletonList("out"), toList(collector.exec(cmd, null, true, null, null)));
        try {
            collector.exec(cmd, null, false, null, null);
            fail();
        } catch (LocalizedException e) {
            assertEquals("An error occurred running the sh -c echo out; exit 3 command.", e.getMessage());
        }
    }

    /**
     * 100000 lines on standard error would block the child if that stream were not read, so the
     * timeout turns a hang into a failure. With an errors list passed in, the lines are collected
     * there and no exception is thrown.
     */
    @Test(timeout = 20000)
    public void execReadsLargeErrorOutputWithoutHanging() throws Exception {
        List errors = new ArrayList();
        String[] cmd = { "sh", "-c", "yes err | head -n 100000 >&2; echo out" };
        assertEquals(Collections.singletonList("out"), toList(collector.exec(cmd, errors)));
        assertEquals(100000, errors.size());
    }

    @Test
    public void findRecursesAndMatchesFileNamePrefix() throws Exception {
        File sub = tmp.newFolder("logs", "sub");
        File top = new File(sub.getParentFile(), "syslog.1");
        File deep = new File(sub, "syslog.2");
        top.createNewFile();
        deep.createNewFile();
        new File(sub, "messages").createNewFile();
        // The search starts at the logs folder and matches names starting with "syslog" at both
        // depths, but not "messages".
        List found = collector.find(sub.getParent(), "syslog");
        // Files sort by path, and "sub" comes before "syslog.1" because 'u' < 'y', so the deep
        // file is listed first.
        Collections.sort(found);
        assertEquals(Arrays.asList(deep, top), found);
    }

    @Test
    public void findOfMissingDirectoryIsEmpty() {
        // A null prefix is passed, and a directory that does not exist gives an empty list.
        assertEquals(Collections.emptyList(), collector.find("/no/such/dir", null));
    }
}
