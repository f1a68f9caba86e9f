/*
 * Exercises FLog, GPermisson together with PermissionActivity, and FileUtils on Robolectric. Tests
 * that need the application start a fresh process through Hosts.startProcess first. Each test
 * checks what the helper actually did (Logcat entries, file bytes, answers given to the callback,
 * activities started) rather than what it returned.
 */
package com.lanbevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.lanbevel.common.log.FLog;
import com.lanbevel.common.permission.GPermisson;
import com.lanbevel.common.permission.PermissionActivity;
import com.lanbevel.common.permission.PermissionCallback;
import com.lanbevel.host.Hosts;
import com.lanbevel.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared helpers: logging, permission answers, files.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void flogDropsDebugLinesWhenOffAndWritesToFileWhenAsked() throws Exception {
        Application app = Hosts.startProcess();

        // Debug is off and file writing is on; showThread off keeps the thread name out of the
        // file line.
        FLog.with(app).setDebug(false).setShowThread(false).setWriteToFile(true).init();
        FLog.d("CommonTest", "dropped");
        FLog.w("CommonTest", "kept");

        // Only the warning reached Logcat; the debug line was dropped before it reached print.
        assertEquals(1, ShadowLog.getLogsForTag("CommonTest").size());
        // The file holds the tag, a colon and the message; since print appends, this depends on
        // flog.txt being absent before this init.
        assertEquals("CommonTest: kept\n",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "flog.txt").toPath())));
    }

    @Test
    public void permissionRequestAnsweredAtOnceOrThroughTheActivity() throws Exception {
        Application app = Hosts.startProcess();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            public void onPermissionGranted() { answers.add("granted"); }
            public void shouldShowRational(String permisson) { answers.add("rational " + permisson); }
            public void onPermissonReject(String permisson) { answers.add("reject " + permisson); }
        };

        // The permission is not held, so request stores the callback and starts PermissionActivity
        // instead of answering.
        GPermisson.with(app).permisson(new String[]{storage}).callback(callback).request();
        Intent request = shadowOf(app).getNextStartedActivity();
        // An empty results array stands for a cancelled request; with no rationale to show, the
        // expected answer is a reject.
        Robolectric.buildActivity(PermissionActivity.class, request).setup().get()
                .onRequestPermissionsResult(1, new String[]{storage}, new int[0]);
        // Once the permission is granted, the second request answers at once and starts no
        // activity, as the final null check shows.
        shadowOf(app).grantPermissions(storage);
        shadowOf(app).clearNextStartedActivities();
        GPermisson.with(app).permisson(new String[]{storage}).callback(callback).request();

        assertEquals(List.of("reject " + storage, "granted"), answers);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void filesAreKeptOrStartedFresh() throws Exception {
        File file = new File(Files.createTempDirectory("vision").toFile(), "a/b/pose.txt");
        assertTrue(FileUtils.createOrExistsFile(file.getPath()));
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("poses");
        }

        assertTrue(FileUtils.createOrExistsFile(file.getPath()));
        // The second createOrExistsFile kept the five bytes written in between.
        assertEquals(5, file.length());
        assertTrue(FileUtils.createFileByDeleteOldFile(file.getPath()));
        assertEquals(0, file.length());
        // The path is a file, so createOrExistsDir reports false instead of making a folder.
        assertFalse(FileUtils.createOrExistsDir(file.getPath()));
    }
}
