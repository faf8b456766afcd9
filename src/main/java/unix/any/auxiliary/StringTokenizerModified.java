/*
 * Splits a string on a whole delimiter string, not on single characters. Adjacent delimiters yield
 * empty tokens: "a;;b" with ";" gives "a", "", "b". A trailing delimiter leaves no final empty
 * token, because index then equals the length.
 */
package unix.any.auxiliary;

import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class StringTokenizerModified {
    private final static Logger log = Logger.getLogger( StringTokenizerModified.class.getName() );
    private String str;
    private String delim;
    private int index = 0;

    public StringTokenizerModified(String str_, String delim_) {
	str = str_;
	delim = delim_;
    }

    public boolean hasMoreTokens() {
	return index < str.length();
    }

    public String nextToken() throws NoSuchElementException {
	if( index >= str.length() ) {
		if( log.isDebugEnabled() )
			log.debug("index = " + index + ", str.length() = " + str.length() );
		throw new NoSuchElementException();
	}
	String retStr;
	int i = str.indexOf(delim, index);
	if( i >= 0 ) {
		retStr = str.substring(index, i);
		// Skipping the full delimiter length lets multi-character delimiters work.
		index = i + delim.length();
	}
	else {
		retStr = str.substring(index);
		index = str.length();
	}
	return retStr;
    }
}
