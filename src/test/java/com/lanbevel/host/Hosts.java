package com.lanbevel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.lanbevel.clientsdk.AllDofClient;
import com.lanbevel.clientsdk.binderpool.BinderPool;
import com.lanbevel.common.AndroidContext;
import com.lanbevel.stub.dofservice.DofService;
import com.lanbevel.stub.renderer.NativeRenderer;
import com.lanbevel.vision.NativeAPI;
import com.lanbevel.vision.Vision;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * What Android and the service app do for the tests and the example: start the process, install
 * the service app, wait as the main looper runs.
 */
public final class Hosts {

    private Hosts() {
    }

    /**
     * A fresh process, as Android starts it: no singletons left from an earlier one, and the
     * manifest's content providers created.
     */
    @SuppressWarnings("unchecked")
    public static Application startProcess() throws Exception {
        ReflectionHelpers.setStaticField(AndroidContext.class, "sContext", null);
        ReflectionHelpers.setStaticField(NativeAPI.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AllDofClient.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BinderPool.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Vision.class, "mVision", null);
        ReflectionHelpers.setStaticField(Vision.class, "mSurfaceId", 0L);
        NativeRenderer.clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo own = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo info : own.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name))
                    .create(info);
        }
        return app;
    }

    /**
     * Installs the service app's package and binds its action to the stand-in. As on Android,
     * unbinding does not call onServiceDisconnected.
     */
    public static DofService installService(Application app) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = DofService.PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        DofService service = new DofService();
        Intent intent = new Intent(DofService.ACTION).setPackage(DofService.PACKAGE_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(DofService.PACKAGE_NAME, "AllDofService"), service);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /**
     * Runs the main looper until the condition holds; false after five seconds.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
