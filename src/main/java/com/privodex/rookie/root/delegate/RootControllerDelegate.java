/*
 * Callbacks reporting that the menu or the current action switched to a given
 * RookieType.ActionType.
 */
package com.privodex.rookie.root.delegate;

import com.privodex.rookie.root.RookieType;

public interface RootControllerDelegate {
    void onChangeMenuTo(RookieType.ActionType actionId);

    void onChangeActionTo(RookieType.ActionType actionId);
}
