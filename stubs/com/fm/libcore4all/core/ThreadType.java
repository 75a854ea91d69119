// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.core;

import java.awt.EventQueue;

public class ThreadType {

    /**
     * Database work must not run on the UI thread; on the JVM that is the AWT event dispatch
     * thread.
     */
    public static void checkNoVisualThread() {
        if (EventQueue.isDispatchThread()) {
            throw new IllegalStateException("Must not be called on the visual (event dispatch) thread");
        }
    }
}
