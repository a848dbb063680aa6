/*
 * Exception whose constructor prints the given exception's stack trace and stores no cause.
 */
package xtom.frame.error;

public class ChainedException extends Exception {
    public ChainedException(Exception e) {
        e.printStackTrace();
    }
}
