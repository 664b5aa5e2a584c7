/*
 * Callbacks for a two-button dialog request with an Executor per button, and for taps on camera or
 * gallery.
 */
package com.privodex.rookie.root.delegate;

import com.privodex.rookie.util.old.Executor;

public interface RootDelegate {

    void onCreateDialog(String title, String messge, String positive, String negative, Executor positiveExcute, Executor negativeExcute);

    void onClickCamera();

    void onClickGallery();
}
