/*
 * Callbacks an action controller sends to its host: a two-button dialog request with one Executor
 * per button, cancel with or without a dialog, completion carrying a HashMap of results in sync
 * and plain forms, and three screen-specific cancels.
 */
package com.privodex.rookie.root.delegate;

import com.privodex.rookie.util.old.Executor;

import java.util.HashMap;

public interface ActionControllerDelegate {
    void actionControllerCreateDialog(String title, String messge, String positive, String negative, Executor positiveExcute, Executor negativeExcute);

    void actionControllerCancelWithDialog(String title, String messge, String positive, String negative);

    void actionControllerCancel(boolean save);

    void actionControllerDidOKSync(HashMap<String, Object> hashMap);

    void actionControllerDidOK(HashMap<String, Object> hashMap);

    void actionControllerStickerCategoryCancel();

    void actionControllerFilterCategoryCancel();

    void actionControllerDoubleExposureCancel();
}
