/*
 * Unit of asynchronous work: run receives a Runnable that the implementation calls once its work
 * has finished.
 */
package com.privodex.lib.others.lang;

/** Work that is handed the runnable to call when it has completed. */
public abstract class JBCompleteRunnable {
    public abstract void run(Runnable completion);
}
