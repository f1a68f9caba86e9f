/*
 * Runs NativeAPI's storage-permission flow, its scheduling broadcasts and getProperty against
 * Robolectric's application shadow and the NativeRenderer stub. If WRITE_EXTERNAL_STORAGE is
 * already held, initRuntimePermission proceeds at once; otherwise it starts PermissionActivity.
 * userAnswers plays Android's side: it builds that activity from the recorded intent and feeds it
 * the user's answer. A grant ends in an emptied pose record and one nativeNotifyGrantReadSuccess.
 * A denial leads either to a rationale dialog or, when Android would show none, to a toast and the
 * app's settings page.
 */
package com.lanbevel.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.lanbevel.common.permission.PermissionActivity;
import com.lanbevel.host.Hosts;
import com.lanbevel.stub.renderer.NativeRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * The storage permission flow, scheduling broadcasts and system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAPIDeviceTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    /**
     * The singleton is fetched after the process start in each test.
     */
    private NativeAPI api;

    @Before
    public void startProcess() throws Exception {
        app = Hosts.startProcess();
        api = NativeAPI.getInstance();
    }

    /**
     * Fresh means the file at Vision.POSE_RECORD_FILE is empty and the native side was told
     * exactly once.
     */
    private void assertPoseRecordStartedFresh() {
        assertEquals(0, new File(Vision.POSE_RECORD_FILE).length());
        assertEquals(1, NativeRenderer.calls("nativeNotifyGrantReadSuccess").size());
    }

    /** Android asks the user; the user answers. */
    private void userAnswers(boolean granted, boolean showRationale) {
        // Consumes the next started activity, so each call handles exactly one permission request;
        // asking again needs a second call.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request)
                .setup().get();
        assertEquals(List.of(STORAGE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        // Set before the result is delivered, because the activity's choice between the rationale
        // dialog and settings follows this flag.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, showRationale);
        // Delivered directly, as Android would after its system dialog; the idle below then runs
        // what the activity posts.
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{
                granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSentToSettings() {
        assertEquals(app.getString(R.string.grant_write_fail), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page through a package: URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
    }

    @Test
    public void permissionHeldStartsAFreshPoseRecord() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Old content shows the record is truncated, not merely created.
        try (FileWriter old = new FileWriter(Vision.POSE_RECORD_FILE)) {
            old.write("old poses");
        }

        api.initRuntimePermission();

        // Holding the permission already means no request activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertPoseRecordStartedFresh();
    }

    @Test
    public void permissionGrantedWhenAsked() {
        api.initRuntimePermission();
        // Nothing is notified while the answer is still pending.
        assertTrue(NativeRenderer.calls("nativeNotifyGrantReadSuccess").isEmpty());

        userAnswers(true, false);

        assertPoseRecordStartedFresh();
    }

    @Test
    public void permissionDeniedShowsRationaleWhoseAllowAsksAgainAndDenySendsToSettings() {
        api.initRuntimePermission();
        userAnswers(false, true);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tips_title), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.alg_grant_dynamic_tips), shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.allow_granted),
                ((TextView) dialog.getButton(DialogInterface.BUTTON_POSITIVE)).getText());
        // Allow dismisses the dialog and asks again, starting a new PermissionActivity that the
        // next userAnswers consumes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        userAnswers(false, true);

        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Deny on the second rationale gives up and sends the user to settings.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSentToSettings();
        assertTrue(NativeRenderer.calls("nativeNotifyGrantReadSuccess").isEmpty());
    }

    @Test
    public void permissionRejectedForGoodSendsToSettings() {
        api.initRuntimePermission();
        userAnswers(false, false);

        // A denial without rationale skips the dialog entirely.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertSentToSettings();
    }

    @Test
    public void schedulingBroadcastsCarryTheirExtras() {
        // Six calls give three broadcasts. dispatchPriority(1234, 90) comes first with type 0, and
        // bindingCore(1236, 0) comes last with type 1 and its cpuIndex. So both bindingCore calls
        // with a negative argument send nothing, and of the two middle dispatchPriority calls only
        // one is sent, without a sched_priority extra.
        api.dispatchPriority(1234, 90);
        api.dispatchPriority(1235, 0);
        api.dispatchPriority(0, 90);
        api.bindingCore(1236, 0);
        api.bindingCore(-1, 2);
        api.bindingCore(1237, -1);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        for (Intent intent : sent) {
            assertEquals("com.broadcasereceiver.action.DISPATCH", intent.getAction());
            // Every broadcast must carry this flag bit, whatever its other flags.
            assertEquals(0x01000000, intent.getFlags() & 0x01000000);
        }
        assertEquals(List.of(0, 1234, 90), List.of(sent.get(0).getIntExtra("type", -1),
                sent.get(0).getIntExtra("threadID", -1), sent.get(0).getIntExtra("sched_priority", -1)));
        assertFalse(sent.get(1).hasExtra("sched_priority"));
        assertEquals(List.of(1, 1236, 0), List.of(sent.get(2).getIntExtra("type", -1),
                sent.get(2).getIntExtra("threadID", -1), sent.get(2).getIntExtra("cpuIndex", -1)));
    }

    @Test
    public void getPropertyReadsSystemProperties() {
        // The overridden key returns its value; an unset key and a null key both give an empty
        // string rather than null.
        ShadowSystemProperties.override("persist.vision.render", "native");

        assertEquals("native", NativeAPI.getProperty("persist.vision.render"));
        assertEquals("", NativeAPI.getProperty("persist.vision.unset"));
        assertEquals("", NativeAPI.getProperty(null));
    }
}
