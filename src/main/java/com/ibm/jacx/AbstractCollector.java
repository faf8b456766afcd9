package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Common base of the collectors: logging and localized messages.
 */
public abstract class AbstractCollector extends CollectorV2 {

	/** message id to its text, with {0}, {1} for the arguments; filled by subclasses */
	protected static final Map messages = new HashMap();

	protected final Logger log = Logger.getLogger(getClass());

	protected void logMethodEntry(String method) {
		if (log.isDebugEnabled()) {
			log.debug("Entering " + method); //$NON-NLS-1$
		}
	}

	protected void logMethodExit(String method) {
		if (log.isDebugEnabled()) {
			log.debug("Exiting " + method); //$NON-NLS-1$
		}
	}

	protected void logError(Exception e) {
		log.error(e.getMessage(), e);
	}

	/**
	 * @return a LocalizedException whose message is the text of aId with each
	 *         {i} replaced by the i-th argument, taken literally
	 */
	protected LocalizedException getLocalizedException(String aId,
			String... aArgs) {
		String text = (String) messages.get(aId);
		for (int i = 0; i < aArgs.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(aArgs[i]));
		}
		return new LocalizedException(text);
	}
}
