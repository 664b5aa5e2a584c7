/*
 * Callback pair for news requests: result items on success, or code and message.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.listener;

import com.ixlefen.xihdjp.crazyemoji.ui.entity.News;

import java.util.List;

public interface OnNewsListener {
    void onNewsSuccess(List<News.ResultBean.Data> list);
    void onNewsFail(int status_code, String _info);
}
