// Stand-in for the Pangolin ad SDK's com.bytedance.sdk.openadsdk.AdSlot: the request of one ad slot.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId, rewardName;
    float expressWidth, expressHeight;
    int adCount = 1, rewardAmount;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * The SDK keeps these flags in the slot; this stub drops setSupportDeepLink,
         * setNativeAdType, setImageAcceptedSize, setUserID and setOrientation.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setNativeAdType(int type) {
            return this;
        }

        /** Size of the express ad view in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
