package com.ibm.jacx.local;

import com.ibm.jac.LocalizedException;
import com.ibm.jacx.AbstractCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * Common methods for local collectors: exec(), readFile(), find().
 */
public abstract class AbstractLocalCollector extends AbstractCollector {

	private static final String M_FIND = "find()";

	private static final String MSG_OMIT_RECURSION = "omitting recursion for ";

	/** default encoding type **/
	private static final String DEFAULT_ENCODING = System
			.getProperty("file.encoding");

	/**
	 * Normal return code of process
	 */
	private static final int NORMAL_EXIT_CODE = 0;

	//messages for logging
	private static final String M_READ_FILE = "readFile()";

	private static final String M_EXEC = "exec()";

	private static final String RUN_MSG = "*** Running: ";

	private static final String FILE_LINE_MSG = "line: ";

	private static final String MSG_EMPTY_CMD = "Empty command";

	/** message id */
	protected static final String HCVHC0002E = "HCVHC0002E";

	protected static final String HCVHC0003E = "HCVHC0003E";

	protected static final String HCVHC0004E = "HCVHC0004E";

	protected static final String HCVHC0006E = "HCVHC0006E";

	protected static final String HCVHC0007E = "HCVHC0007E";

	protected static final String HCVHC0028W = "HCVHC0028W";

	static {
		messages.put(HCVHC0002E, "An error occured reading the file {0}.");
		messages.put(HCVHC0003E, "File {0} doesn't exist.");
		messages
				.put(HCVHC0028W,
						"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}");
		messages.put(HCVHC0004E,
				"The {0} command returned the following error message: {1}.");
		messages.put(HCVHC0006E, "An error occurred running the {0} command.");
		messages
				.put(HCVHC0007E,
						"An error occured while reading the output from the {0} command.");
	}

	/**
	 * @param aFileName
	 * @return follows calling readFile(fileName, "#", null)
	 * @throws LocalizedException
	 */
	protected List readFile(String aFileName) throws LocalizedException {
		return readFile(aFileName, "#", null);
	}

	/**
	 * @param aFileName
	 * @param aComment
	 * @return follows calling readFile(fileName, comment, null)
	 * @throws LocalizedException
	 */
	protected List readFile(String aFileName, String aComment)
			throws LocalizedException {
		return readFile(aFileName, aComment, null);
	}

	/**
	 * Read the file content into a List. Each "line" from file is List element.
	 * One element can also contain several lines, what may happen if the line
	 * ends with the concater character.
	 * 
	 * @param aFileName
	 *            name of the file
	 * @param aComment
	 *            String that indicates comment. It should be String which
	 *            cannot be in non-commented line.
	 * @param aConcater
	 *            one lines ending with this String will be added to the next
	 *            line and but together. It is allowed to have several lines in
	 *            List element - to do so put between lines aConcater String
	 * @return the List with lines
	 * @throws LocalizedException
	 *             if file does not exist or can't be read or just other errors
	 */
	protected List readFile(String aFileName, String aComment,
			String aConcater) throws LocalizedException {
		// Lines are trimmed before any test, so the comment marker is matched only at the start of
		// the trimmed line. Empty lines and comment lines are never added.
		logMethodEntry(M_READ_FILE); //$NON-NLS-1$      
		BufferedReader br = null;
		String line = null;
		List theLines = new ArrayList();

		try {
			File file = new File(aFileName);
			if (!file.exists()) {
				// br is still null when either check throws. The close in the finally block then
				// fails, and that failure is caught and only logged.
				throw getLocalizedException(HCVHC0003E, aFileName);
			}
			if (!file.canRead())
				throw getLocalizedException(HCVHC0002E, aFileName);

			if (log.isDebugEnabled()) {
				log.debug("readFile() - reading file:" + aFileName); //$NON-NLS-1$              
			}
			br = new BufferedReader(new FileReader(aFileName));
			while ((line = br.readLine()) != null) {
				//trimming each line
				line = line.trim();
				if (line.length() >= 1 // just ignore empty lines
						&& (aComment == null || !line.startsWith(aComment))) { // ignore comment
					StringBuffer stringbuffer = new StringBuffer();
					// A line continues only if the last occurrence of aConcater starts at its
					// final character, so in effect a one-character concater. That one character
					// is dropped before the next raw line is appended. Example: "foo\" then "bar"
					// with "\" gives "foobar".
					if (aConcater != null)
						while (line.length() != 0
								&& line.lastIndexOf(aConcater) == line
										.length() - 1) {

							stringbuffer
									.append(line.substring(0, line.length() - 1));
							// End of file inside a continuation logs HCVHC0028W and returns the
							// lines collected so far. The half-joined text is not added.
							if ((line = br.readLine()) == null) {
								/* Try to process the file independent of the exception */
								logError(getLocalizedException(HCVHC0028W,
										aFileName, stringbuffer.toString()));
								logMethodExit(M_READ_FILE);
								return theLines;
							}
						}

					line = stringbuffer.toString() + line;
					if (log.isDebugEnabled())
						log.debug(aFileName + FILE_LINE_MSG + line);
					// Continuation lines are not checked for comments, and only the joined result
					// is trimmed.
					theLines.add(line.trim());

				}
			}

		} catch (LocalizedException e) {
			//oops, something bad happend. just pass exception
			throw e;
		} catch (IOException e) {
			logError(e);
			throw getLocalizedException(HCVHC0002E, aFileName);
		} finally {
			try {
				br.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("Error closing file " + aFileName, e);//$NON-NLS-1$
				}
			}
		}

		logMethodExit(M_READ_FILE);
		return theLines;
	}

	/**
	 * Executes a command similarly to Unix way: outputing command is treated as
	 * result, whereas error messages as errors (opposite to Windows)
	 * 
	 * @param cmd
	 *            command string
	 * @return iterator - each output value in command is in one iterator's
	 *         String
	 * @throws com.ibm.jac.LocalizedException
	 *             if some of errors
	 * @see #readFile(String , String, String)
	 * @see #exec(String[], List, boolean, String[], String encoding)
	 */
	protected Iterator exec(String cmd) throws LocalizedException {
		// A null command fails on this call with a NullPointerException, not a LocalizedException.
		if (cmd.length() == 0)
			throw new IllegalArgumentException(M_EXEC + MSG_EMPTY_CMD);
		// The command is split on whitespace with no quoting, so an argument containing spaces
		// needs the array overload.
		StringTokenizer st = new StringTokenizer(cmd);
		String[] cmdarray = new String[st.countTokens()];
		int count = 0;
		while (st.hasMoreTokens()) {
			cmdarray[count++] = st.nextToken();
		}
		return exec(cmdarray);

	}

	/**
	 * @param cmdarray
	 * @return list with output string values
	 * @throws LocalizedException
	 * @see #readFile(String , String, String)
	 * @see #exec(String[], List, boolean, String[], String encoding)
	 */
	protected Iterator exec(String[] cmdarray) throws LocalizedException {
		List errors = new ArrayList();
		// Any line on the error stream makes this method throw, even when the exit code is 0. The
		// exit code itself is ignored here.
		Iterator list = exec(cmdarray, errors, true, null, null); // follow Unix logic
		if (!errors.isEmpty()) {
			StringBuffer cmd = new StringBuffer();
			for (int i = 0; i < cmdarray.length; i++) {
				cmd.append(cmdarray[i]).append(" "); //$NON-NLS-1$
			}
			StringBuffer error = new StringBuffer();
			for (Iterator it = errors.iterator(); it.hasNext();) {
				error.append(it.next()).append(" "); //$NON-NLS-1$
			}
			//throw Exception just to mention problem
			throw getLocalizedException(HCVHC0004E, cmd.toString().trim(),
					error.toString().trim());
		}
		return list;
	}

	/**
	 * @param cmdarray
	 *            command array with arguments. See {@link Runtime#exec} for details
	 * @param errors
	 *            list which should be used to post error responses from command
	 * @return list with output string values
	 * @throws LocalizedException
	 *             if the command can't be run or its output can't be read
	 * @see #readFile(String , String, String)
	 * @see #exec(String[], List, boolean, String[], String encoding)
	 */
	protected Iterator exec(String[] cmdarray, List errors)
			throws LocalizedException {
		// Like exec(String[]), but error-stream lines are handed to the caller instead of causing
		// an exception.
		return exec(cmdarray, errors, true, null, null);
	}

	/**
	 * Executes a command
	 * 
	 * @param cmdarray
	 *            command array with arguments. See {@link Runtime#exec} for details
	 * @param errors
	 *            list which should be used to post error responses from command
	 * @param ignoreExitCode
	 *            - if false, an exception is thrown when the command returns
	 *            a non-zero exit code
	 * @param envp
	 *            parameters passed as environment
	 * @param encoding
	 *            encoding, if null default is used
	 * @return list with output string values
	 * @throws LocalizedException
	 *             if the command can't be run, its output can't be read or
	 *             the command failed
	 * @see #readFile(String , String, String)
	 * @see #exec(String[], List, boolean, String[], String encoding)
	 */
	protected Iterator exec(String[] cmdarray, List errors,
			boolean ignoreExitCode, String[] envp, String encoding)
			throws LocalizedException {
		Process process = null;
		BufferedReader in = null;
		InputStreamReader isr = null;
		BufferedReader errorsReader = null;
		String s = null;
		ArrayList list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		//get encoding
		final String enc = encoding == null ? DEFAULT_ENCODING : encoding;
		for (int i = 0; i < cmdarray.length; i++) {
			sb.append(cmdarray[i]).append(" "); //$NON-NLS-1$
		}

		String cmd = sb.toString().trim(); // to be used in messages
		if (log.isDebugEnabled()) {
			log.debug(RUN_MSG + cmd);
		}
		try {
			// A null envp makes the child inherit this process's environment.
			process = Runtime.getRuntime().exec(cmdarray, envp);
		} catch (IOException e) {
			throw getLocalizedException(HCVHC0006E, cmd);
		}

		try {
			isr = new InputStreamReader(process.getInputStream(), enc);
			errorsReader = new BufferedReader(new InputStreamReader(process
					.getErrorStream(), enc));
			in = new BufferedReader(isr);
			//get error messages, if any, while the output is read, so that
			//neither pipe fills up and blocks the command
			final BufferedReader err = errorsReader;
			final IOException[] errorFailure = new IOException[1];
			Thread errorDrain = new Thread() {
				public void run() {
					try {
						String line;
						while ((line = err.readLine()) != null) {
							log.error("Error output stream: " + line); //$NON-NLS-1$
							// errors may be null; error lines are then only logged.
							if (errors != null)
								errors.add(line);
						}
					} catch (IOException e) {
						errorFailure[0] = e;
					}
				}
			};
			errorDrain.start();
			while ((s = in.readLine()) != null) {
				// Output lines are kept untrimmed and in order.
				list.add(s);
			}
			errorDrain.join();
			if (errorFailure[0] != null)
				throw errorFailure[0];

		} catch (IOException e) {
			throw getLocalizedException(HCVHC0007E, cmd);
		} catch (InterruptedException e) {
			throw getLocalizedException(HCVHC0006E, cmd);
		} finally {
			//to be sure everything is closed
			try {
				// waitFor runs in finally, so it also runs after a read failure. An exception
				// thrown from this block replaces any HCVHC0007E in flight.
				int exitCode = process.waitFor();
				//if the exit code isn't the normal one and it isn't ignored - throw exception
				if (exitCode != NORMAL_EXIT_CODE) {
					if (log.isInfoEnabled()) {
						log.info("exec() -  command execution returned error " //$NON-NLS-1$
								+ exitCode);
					}
				}
				if (in != null) {
					in.close();
					in = null;
				}
				if (isr != null) {
					isr.close();
					isr = null;
				}
				// All three process streams are closed and the process destroyed only after it has
				// exited.
				process.getInputStream().close();
				process.getOutputStream().close();
				process.getErrorStream().close();
				process.destroy();
				process = null;
				// With ignoreExitCode true, a non-zero exit is only logged and the output is
				// still returned.
				if (exitCode != NORMAL_EXIT_CODE && !ignoreExitCode)
					throw getLocalizedException(HCVHC0006E, cmd);
			} catch (IOException io) {
				//ignore
				if (log.isInfoEnabled()) {
					log.info(M_EXEC + "Error while closing exec process."); //$NON-NLS-1$
				}
			} catch (InterruptedException e) {
				if (log.isInfoEnabled()) {
					log.info(M_EXEC + "Error while waiting for command thread finish."); //$NON-NLS-1$
				}
				throw getLocalizedException(HCVHC0006E, cmd);
			}
		} //finally
		return list.iterator();

	}

	/**
	 * Executes a command
	 * 
	 * @param cmdarray
	 *            command array with arguments. See {@link Runtime#exec} for details
	 * @param enc
	 *            encoding. if null - default encoding is used
	 * @return list with output string values
	 * @throws LocalizedException
	 *             if the command can't be run or its output can't be read
	 * @see #readFile(String , String, String)
	 * @see #exec(String[], List, boolean, String[], String encoding)
	 */
	protected Iterator exec(String[] cmdarray, String enc)
			throws LocalizedException {
		// errors is null, so error-stream output is logged but never makes this call fail.
		return exec(cmdarray, null, true, null, enc);
	}

	/**
	 * list OS files from the pointed directory, that correspond to the pattern
	 * 
	 * @param absolutePath
	 *            the absolute path of the location which should be examined
	 * @param prefixFilter
	 *            prefix the file names must start with
	 * @return the list of File objects
	 */
	protected List find(String absolutePath, String prefixFilter) {
		// Every directory is accepted so recursion reaches all subdirectories. The prefix applies
		// only to file names.
		class PrefixFilter implements FileFilter {
			PrefixFilter(String prefix) {
				this.prefix = prefix;
			}

			public boolean accept(File pathname) {
				return pathname.isDirectory()
						|| pathname.getName().startsWith(prefix);
			}

			private String prefix;
		}
		// A null prefix becomes "", which every file name starts with.
		return find(absolutePath, new PrefixFilter(prefixFilter == null ? ""
				: prefixFilter), new ArrayList());
	}

	/**
	 * list OS files from the pointed directory, filtered by the fileFilter
	 * 
	 * @param absolutePath
	 *            the absolute path of the location which should be examined
	 * @param fileFilter
	 *            the filter the listed files must pass
	 * @param files
	 *            the OS files collection, that should be used
	 */
	@SuppressWarnings("unchecked")
	private List find(String absolutePath, FileFilter fileFilter, List files) {
		List list;
		// The same list is passed down and filled in place. Files are added depth-first in
		// listFiles order.
		List newFiles = files;
		try {
			File[] children = new File(absolutePath).listFiles(fileFilter);
			// null when the path is missing, not a directory or can't be listed
			list = Arrays.asList(children == null ? new File[0] : children);
			for (ListIterator iterator = list.listIterator(); iterator.hasNext();) {
				File file = (File) iterator.next();
				if (file.isDirectory()) {
					newFiles = find(file.getAbsolutePath(), fileFilter,
							newFiles);
				} else {
					newFiles.add(file);
				}
			}
		} catch (SecurityException e) {
			if (log.isDebugEnabled()) {
				log.debug(M_FIND + MSG_OMIT_RECURSION + absolutePath);//$NON-NLS-1$
			}
			log.warn(e);
		}
		return newFiles;
	}
}
