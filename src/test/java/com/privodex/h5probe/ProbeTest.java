package com.privodex.h5probe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        com.privodex.lib.others.JBDevice.register(RuntimeEnvironment.getApplication());
        System.out.println("PROBE max=" + com.privodex.lib.others.JBDevice.getSystemGPUName());
    }
}
