/*
 * Exception whose constructor prints the given exception's stack trace and stores no cause.
 */
package xtom.frame.error;

public class WrappedException extends Exception {
	public WrappedException(Exception e) {
		e.printStackTrace();
	}
}
