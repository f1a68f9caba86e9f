/*
 * Checks that starting the process, with Hosts.startProcess creating the manifest's providers,
 * sets the SDK up with no call from the app. The context is stored, NativeAPI has the external
 * files path, AllDofClient has a single instance, and FLog shows thread names.
 */
package com.lanbevel.clientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.lanbevel.common.AndroidContext;
import com.lanbevel.common.log.FLog;
import com.lanbevel.host.Hosts;
import com.lanbevel.vision.NativeAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK is set up at process start by the provider that the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitProviderTest {

    @Test
    public void processStartGivesTheSdkItsContext() throws Exception {
        Application app = Hosts.startProcess();

        assertSame(app, AndroidContext.get());
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(),
                NativeAPI.getInstance().getExternalFilesDirPath());
        assertSame(AllDofClient.getInstance(), AllDofClient.getInstance());
        FLog.d("SdkInitProviderTest", "logged");
        // The expected text carries the thread prefix, so the provider's setup must have turned
        // showThread on.
        assertEquals("[" + Thread.currentThread().getName() + "] logged",
                ShadowLog.getLogsForTag("SdkInitProviderTest").get(0).msg);
    }
}
