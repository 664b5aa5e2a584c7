/*
 * Callbacks from a save step: one when it finishes, and one asking for a two-button dialog with
 * per-button Executors.
 */
package com.privodex.rookie.root.delegate;

import com.privodex.rookie.util.old.Executor;

public interface SaveControllerDelegate {
    void saveControllerFinishListener();

    void saveControllerCreateDialogListener(String title, String messgae, String positive, String negative, Executor positiveExecutor, Executor negativeExecutor);
}
