// Stand-in for the Pangolin ad SDK's com.bytedance.sdk.openadsdk.FilterWord: a dislike reason.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
