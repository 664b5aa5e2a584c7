/*
 * Reports success or failure for an operation identified by a status type.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.listener;

public interface OnOFFListener {
    void onOffSuccess(int status_type);
    void onOffFail(int status_type, String description);
}
