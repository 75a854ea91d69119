// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core;

/**
 * Holds one value.
 */
public class Model<T> {

    private final T value;

    public Model(T value) {
        this.value = value;
    }

}
