/*
 * Parses one conjunction of syslog-ng style filter terms, such as "not facility(mail, news) and
 * level(err)", into a facility list and a level list, each with a negation flag. getFacilities and
 * getLevels render those lists for FilterStatement, which pairs them into "facility level"
 * strings. Terms of the other known types are parsed and kept apart without affecting that output.
 * multiple merges two records when facilities come from only one of them and levels come from only
 * one of them.
 */
package unix.any.auxiliary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class FilterRecord {

    protected static final String RIGHT_PARENTHESIS = ")";

    protected static final String LEFT_PARENTHESIS = "(";

    protected static final String FACILITY = "facility";

    protected static final String LEVEL = "level";

    protected static final String COMMA = ",";

    protected static final String OR = " or ";

    protected static final String AND = " and ";

    protected static final String NOT = "not ";

    protected static final String EXCLAMATION = "!";

    protected static final String ASTERISK = "*";

    protected static final String MATCH = "match";

    protected static final String PRIORITY = "priority";

    protected static final String MESSAGE = "message";

    protected static final String PROGRAM = "program";

    protected static final String HOST = "host";

    protected static final String SOURCE = "source";

    protected static final String TAGS = "tags";

    protected static final String NETMASK = "netmask";

    /**
     * Values from facility terms; noFacility records whether the latest facility term was prefixed
     * with "not ".
     */
    private List facilities = new ArrayList();

    private List levels = new ArrayList();

    private boolean noFacility = false;

    private boolean noLevel = false;

    private List matches = new ArrayList();

    private List priorities = new ArrayList();

    private List messages = new ArrayList();

    private List programs = new ArrayList();

    private List hosts = new ArrayList();

    private List sources = new ArrayList();

    private List tags = new ArrayList();

    private List netmasks = new ArrayList();

    private boolean noMatch = false;

    private boolean noPriority = false;

    private boolean noMessage = false;

    private boolean noProgram = false;

    private boolean noHost = false;

    private boolean noSource = false;

    private boolean noTags = false;

    private boolean noNetmask = false;

    /**
     * Values of match, priority, message, program, host, source, tags and netmask terms; their
     * "not " prefix is not recorded.
     */
    private List others = new ArrayList();

    private boolean noOthers = false;

    public FilterRecord(String record) throws Exception {
        // The record is split at " and ", so each token is one term such as "level(err, crit)".
        StringTokenizerModified tokenizer = new StringTokenizerModified(record, AND);
        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();
            boolean noFlag = line.startsWith(NOT);
            if (noFlag) {
                // Strips "not " and remembers it, e.g. "not level(debug)" becomes "level(debug)"
                // with noFlag true.
                line = line.substring(NOT.length()).trim();
            }
            int index = line.indexOf(LEFT_PARENTHESIS);
            // The type is the text before the first '('. A term with no '(' makes indexOf return
            // -1, and substring then throws StringIndexOutOfBoundsException.
            String type = line.substring(0, index).trim();
            index++;
            if (!line.endsWith(RIGHT_PARENTHESIS)) {
                throw new Exception("No right parenthesis in the line");
            }
            List list;
            if (type.equals(FACILITY)) {
                list = facilities;
                // A second facility term in the same record appends to the list, and its flag
                // replaces the earlier one.
                noFacility = noFlag;
            } else if (type.equals(LEVEL)) {
                list = levels;
                noLevel = noFlag;
            } else if (type.equals(MATCH) || type.equals(PRIORITY) ||
                            type.equals(MESSAGE) || type.equals(PROGRAM) ||
                            type.equals(HOST) || type.equals(SOURCE) ||
                            type.equals(TAGS) || type.equals(NETMASK)) {
                list = others;
            } else {
                // An unknown term type rejects the whole record; FilterStatement catches this.
                throw new Exception();
            }
            // Takes the text between the first '(' and the final ')' and splits it at commas, e.g.
            // "mail, news" gives "mail" and "news".
            StringTokenizer tokenizer2 = new StringTokenizer(line.substring(index, line.length() - 1),
                            COMMA);
            while (tokenizer2.hasMoreTokens()) {
                list.add(tokenizer2.nextToken().trim());
            }
        }
    }

    /**
     * Used only by multiple, which sets the facility and level lists itself.
     */
    private FilterRecord() {}

    public Iterator getFacilities() {
        // With no facility terms every facility matches, shown as "*".
        if (facilities.size() == 0) {
            List list = new ArrayList();
            list.add(ASTERISK);
            return list.iterator();
        } else {
            Iterator it = facilities.iterator();
            if (noFacility) {
                // A negated list collapses into one entry, e.g. mail and news give "!mail,news".
                // Removing the trailing comma after the loop relies on the list being non-empty,
                // which the check above ensures.
                StringBuffer result = new StringBuffer(EXCLAMATION);
                while (it.hasNext()) {
                    result.append((String) it.next());
                    result.append(COMMA);
                }
                List list = new ArrayList();
                result.deleteCharAt(result.length() - 1);
                list.add(result.toString());
                return list.iterator();
            } else {
                return facilities.iterator();
            }
        }
    }

    public Iterator getLevels() {
        // Same rendering as getFacilities, applied to levels: an empty list gives "*", and negated
        // err and crit give "!err,crit".
        if (levels.size() == 0) {
            List list = new ArrayList();
            list.add(ASTERISK);
            return list.iterator();
        } else {
            Iterator it = levels.iterator();
            if (noLevel) {
                StringBuffer result = new StringBuffer(EXCLAMATION);
                while (it.hasNext()) {
                    result.append((String) it.next());
                    result.append(COMMA);
                }
                List list = new ArrayList();
                result.deleteCharAt(result.length() - 1);
                list.add(result.toString());
                return list.iterator();
            } else {
                return levels.iterator();
            }
        }
    }

    /**
     * Combines one or-branch from each of two filters into one record. Facilities and their flag
     * come from whichever record has any, and levels likewise, e.g. facility(mail) with level(err)
     * gives facilities mail and levels err. It throws if both records have facilities or both have
     * levels. If neither has any, the result list is empty and renders as "*". Other terms are not
     * carried over.
     */
    public static FilterRecord multiple(FilterRecord record1, FilterRecord record2) throws Exception {
        FilterRecord result = new FilterRecord();
        if (record2.facilities.size() == 0) {
            result.facilities = new ArrayList(record1.facilities);
            result.noFacility = record1.noFacility;
        } else if (record1.facilities.size() == 0) {
            result.facilities = new ArrayList(record2.facilities);
            result.noFacility = record2.noFacility;
        } else {
            throw new Exception();
        }
        if (record2.levels.size() == 0) {
            result.levels = new ArrayList(record1.levels);
            result.noLevel = record1.noLevel;
        } else if (record1.levels.size() == 0) {
            result.levels = new ArrayList(record2.levels);
            result.noLevel = record2.noLevel;
        } else {
            throw new Exception();
        }
        return result;
    }
}
