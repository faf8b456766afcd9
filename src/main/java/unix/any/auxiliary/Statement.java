/*
 * Classifies a configuration statement by its leading keyword into one of the integer type
 * constants, takes the optional name that follows the keyword, and checks that parentheses are
 * balanced by counting them. The logger is static state shared by every instance and is set
 * through init; until then all debug output is skipped.
 */
package unix.any.auxiliary;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Statement {
  protected static Logger log;
  public final static int OPTIONS_TYPE = 0;
  public final static int SOURCE_TYPE = 1;
  public final static int DESTINATION_TYPE = 2;
  public final static int FILTER_TYPE = 3;
  public final static int LOG_TYPE = 4;
  public final static String RIGHT_BRACE = "}";
  public final static String LEFT_BRACE = "{";
  protected final static String OPTIONS = "options";
  protected final static String SOURCE = "source";
  protected final static String DESTINATION = "destination";
  protected final static String FILTER = "filter";
  protected final static String LOG = "log";
  protected final static String VERSION = "@version";
  protected final static String RIGHT_PARENTHESIS = ")";
  protected final static String LEFT_PARENTHESIS = "(";
  protected final static String OR = " or ";
  protected final static String SEMICOLON = ";";
  protected final static String COMMA = ",";
  protected final static String ASTERISK = "*";
  protected final static String SPACE = " ";
  protected final static String EMPTY = "";
  private final String identifier;

  /**
   * Matching is by prefix only, in the order shown, and text that fits no keyword raises a plain
   * Exception.
   */
  public static int getType(String statement) throws Exception {
	// A version prefix is removed together with the next character and the following word, so
	// "@version: 3.0 source s {" becomes "source s {" and returns SOURCE_TYPE.
	if( statement.startsWith(VERSION) ) {
		statement = statement.substring(VERSION.length() + 1).trim();
		statement = statement.substring( statement.indexOf(SPACE) ).trim();
	}
	if( statement.startsWith(OPTIONS) )
		return OPTIONS_TYPE;
	if( statement.startsWith(SOURCE) )
		return SOURCE_TYPE;
	if( statement.startsWith(DESTINATION) )
		return DESTINATION_TYPE;
	if( statement.startsWith(FILTER) )
		return FILTER_TYPE;
	if( statement.startsWith(LOG) )
		return LOG_TYPE;
	throw new Exception();
  }

  public Statement(String statement) {
	if( log != null && log.isDebugEnabled() )
		log.debug("Start 4");
	if( log != null && log.isDebugEnabled() )
		log.debug("Statement() - new Statement: " + statement);
	// The text must contain a left brace, since only the part before it is tokenized.
	int index = statement.indexOf(LEFT_BRACE);
	StringTokenizer tokenizer = new StringTokenizer( 	statement.substring(0, index).trim() );
	// This skips the keyword, so "source s_net {" gives identifier "s_net", while "options {" has
	// no second token and gives null.
	tokenizer.nextToken();
	if( tokenizer.hasMoreElements() )
		identifier = tokenizer.nextToken();
	else
        identifier = null;
	if( log != null && log.isDebugEnabled() )
		log.debug("Start 5");
  }

  public Statement() {
    identifier = null;
  }

  public String getName() {
    return identifier;
  }

  public static void init(Logger log_) {
    log = log_;
  }

  protected int getCount(String sample, String statement) {
    int i = 0, count = 0;
    // The search moves on by one character rather than by the sample's length, so overlapping
    // matches count: "aa" occurs twice in "aaa".
    while( (i = statement.indexOf(sample, i)) >= 0 ) {
      i++;
      count++;
    }
    return count;
  }

  protected boolean isCorrect(String statement) {
    // Only the totals are compared, so ")(" also passes.
    return getCount(RIGHT_PARENTHESIS, statement) == getCount(LEFT_PARENTHESIS, statement);
  }

}
