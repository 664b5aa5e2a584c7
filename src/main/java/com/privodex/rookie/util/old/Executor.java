/*
 * One callback with no arguments, run whenever its holder chooses.
 */
package com.privodex.rookie.util.old;

/** A piece of work to run later (not java.util.concurrent.Executor). */
public interface Executor {
    void execute();
}
