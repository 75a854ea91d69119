// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core.exceptions;

/**
 * A query gave another number of rows than expected.
 */
public class IncorrectResultsSizeException extends RuntimeException {

    public IncorrectResultsSizeException(int expected, int actual) {
        super("Incorrect result size: expected " + expected + ", actual " + actual);
    }
}
