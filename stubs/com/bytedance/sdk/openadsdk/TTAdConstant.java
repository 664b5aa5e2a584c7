// Stand-in for the Pangolin ad SDK's com.bytedance.sdk.openadsdk.TTAdConstant (the SDK's values).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int INTERACTION_TYPE_LANDING_PAGE = 3;
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
