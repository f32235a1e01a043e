/*
 * Robolectric tests of the services page. Its contact rows start call, web, mail, update and help
 * intents, and the update check run during onCreate reports, offers or downloads a package served
 * by UpdateServer. services() points the metrica.server property at the server under test, runs
 * AsyncTasks inline and opens the page from the menu. restore() puts the property back after each
 * test. checkAgainst() expects a toast ending in 1.1.0 and no offer dialog, and stops the server
 * in finally.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Metrica.Plan.R;
import com.Metrica.Plan.stub.UpdateServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Each test gets a fresh folder for its package files, which is removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The property is captured when the test object is built, before any test changes it.
     */
    private final String server = System.getProperty("metrica.server");

    @After public void restore() {
        System.setProperty("metrica.server", server);
    }

    /** The services page from the main menu's entry, checking for updates at server. */
    static ServiceMainActivity services(String server) {
        System.setProperty("metrica.server", server);
        // Tasks run on the calling thread, so the update check has finished by the time setup()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the update check ends in onCreate
        ActivityStart menu = Robolectric.buildActivity(ActivityStart.class).setup().get();
        menu.findViewById(R.id.md_services).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        ServiceMainActivity page = Robolectric.buildActivity(ServiceMainActivity.class, open).setup().get();
        // Draining the main looper shows any toast or dialog the check posted.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private Intent click(ServiceMainActivity page, int row) {
        page.findViewById(row).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test public void contactRows() {
        ServiceMainActivity page = services("http://127.0.0.1:9/");
        Intent call = click(page, R.id.call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00-0000", call.getDataString());
        Intent web = click(page, R.id.website);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
        Intent mail = click(page, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello,", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.metrica.it", click(page, R.id.update).getDataString());
        assertEquals(MainTeacher.class.getName(), click(page, R.id.help).getComponent().getClassName());
    }

    /**
     * The content is derived from the name, so each package has its own bytes and the download can
     * be compared exactly.
     */
    private File apk(String name) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), ("apk " + name).getBytes());
        return f;
    }

    private void checkAgainst(UpdateServer update, int toast) {
        try {
            ServiceMainActivity page = services(update.getAddress());
            // The toast is the chosen message followed by "1.1.0", and the absence of an alert
            // dialog means no update was offered.
            assertEquals(page.getString(toast) + "1.1.0", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            update.stop();
        }
    }

    /** Nothing newer: no server, status 0, and a version code equal to the installed one (1). */
    @Test public void updateCheckWithNothingNewer() throws Exception {
        // With no server answering, the check shows neither a toast nor a dialog.
        services("http://127.0.0.1:9/");
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        checkAgainst(new UpdateServer(), R.string.above_next);
        // The reset ensures that the next toast checked comes from the second server and not the
        // first.
        ShadowToast.reset();
        checkAgainst(new UpdateServer(apk("Plan-1.apk")), R.string.lastest_version);
    }

    @Test public void newerVersionIsDownloadedAndInstalled() throws Exception {
        File apk = apk("Plan-2.apk");
        UpdateServer update = new UpdateServer(apk("Plan-0.apk"), apk);
        try {
            ServiceMainActivity page = services(update.getAddress());
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // Declining closes the offer and starts nothing. assertSame shows that no other dialog
            // opened after it.
            offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // later
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(offer.isShowing());
            assertSame(offer, ShadowDialog.getLatestDialog());
            assertNull(shadowOf(page).getNextStartedActivity());

            page = services(update.getAddress());
            // Storage is mounted and the SDCARD folder exists before the offer is accepted, so the
            // download has somewhere to be saved.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            new File(Constant.SDCARD).mkdirs();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            Intent install = null;
            // The download runs off the main thread. The loop polls up to 500 times at 10 ms,
            // about five seconds in all, and drains the looper each time so the posted progress
            // and the install start can run.
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(page).getNextStartedActivity();
            }
            assertFalse(progress.isShowing());
            // The progress maximum equals the package length, so the dialog counts bytes.
            assertEquals(apk.length(), progress.getMax());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package is saved under SDCARD/updateApk and must match the served file byte for
            // byte.
            File saved = new File(install.getData().getPath());
            assertEquals(new File(Constant.SDCARD, "updateApk"), saved.getParentFile());
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
        } finally {
            update.stop();
        }
    }
}
