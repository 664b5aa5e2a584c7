// Stand-in for the Tencent GDT (优量汇) ad SDK's com.qq.e.comm.managers.setting.GlobalSetting.
package com.qq.e.comm.managers.setting;

import android.util.Log;

public class GlobalSetting {
    public static void setChannel(int channel) {
        // This stub only logs the channel, where the SDK keeps it.
        Log.d("GDT", "setChannel " + channel);
    }
}
