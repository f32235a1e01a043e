/*
 * Tests of the language switch and of UILApplication.set_Locale. choose() opens the services page,
 * picks a language from its dialog and returns the restart intent. menuAfter() follows that intent
 * through the splash to the menu and reads the services label, so each choice is judged by what
 * the restarted app shows. The picking listener calls System.exit, so the first test installs a
 * SecurityManager that turns exit into an exception. In finally it restores the previous manager,
 * the server property, the default locale and the resources' locale.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.UILApplication;
import com.Metrica.Plan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * A restart must clear the whole task and start a new one, so the intent carries exactly these
     * two flags.
     */
    private static final int RESTART = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /** Chooses an entry of the language dialog; the listener's System.exit is stopped by the SecurityManager. */
    private static Intent choose(String entry) {
        ServiceMainActivity page = ServicesTest.services("http://127.0.0.1:9/");
        page.findViewById(R.id.language).performClick();
        // Draining the looper attaches the dialog fragment, so its view with the entries exists.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("AlertView");
        ViewGroup entries = (ViewGroup) dialog.getView();
        // Entries are matched by their visible text. Only the match is clicked, and that click
        // must end in the SecurityException raised in place of exit.
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView v = (TextView) entries.getChildAt(i);
            if (v.getText().toString().equals(entry)) {
                assertThrows(SecurityException.class, v::performClick);
            }
        }
        // After the looper runs, the dialog must be gone, and the restart intent started by the
        // listener is read from the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        return shadowOf(page).getNextStartedActivity();
    }

    /** The main menu's services label as the restarted app shows it. */
    private static String menuAfter(Intent restart) {
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(RESTART, restart.getFlags());
        // The splash is built from the restart intent, and the menu from the intent the splash
        // starts, as a real restart would do.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        Intent menu = shadowOf(splash).getNextStartedActivity();
        Activity start = Robolectric.buildActivity(ActivityStart.class, menu).setup().get();
        return ((TextView) ((ViewGroup) start.findViewById(R.id.md_services)).getChildAt(0)).getText().toString();
    }

    @Test public void chineseIsKeptAcrossRestartsAndEnglishGoesBack() {
        String server = System.getProperty("metrica.server");
        SecurityManager previous = System.getSecurityManager();
        Locale locale = Locale.getDefault();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission check is allowed, so the rest of the test runs normally. Only exit is
        // turned into a SecurityException that names the status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            assertEquals("服务", menuAfter(choose("中文")));

            // A new process: resources in the system's language, then a new application object.
            setLocale(app.getResources(), Locale.ENGLISH);
            UILApplication restarted = new UILApplication();
            // attach is called through reflection to give the new application the existing base
            // context before its onCreate runs.
            ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                    ClassParameter.from(Context.class, app.getBaseContext()));
            restarted.onCreate();
            // The label is still Chinese, so the choice was kept across the restart and not only
            // in memory.
            assertEquals("服务", restarted.getString(R.string.services_modle));
            assertEquals("服务", menuAfter(new Intent(app, SplashActivity.class).setFlags(RESTART)));

            assertEquals("Services", menuAfter(choose("English")));
        } finally {
            System.setSecurityManager(previous);
            System.setProperty("metrica.server", server);
            Locale.setDefault(locale);
            setLocale(app.getResources(), locale);
        }
    }

    private static void setLocale(Resources resources, Locale locale) {
        // The configuration is changed in place and pushed back through updateConfiguration, which
        // affects every user of these resources.
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Test public void setLocaleRefusesOtherValuesAndLanguagePicksServer() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        String server = System.getProperty("metrica.server");
        try {
            // With no server property set, getBackAddress returns one of the two constants, chosen
            // by the last accepted value.
            System.clearProperty("metrica.server");
            // Value 2 is accepted and selects BACK_ADDRESS. Values 0 and 3 are refused and change
            // neither the strings, which stay Chinese from the earlier 2, nor the address. Value 1
            // selects PRO_ADDRESS.
            assertTrue(app.set_Locale(2));
            assertEquals(Constant.BACK_ADDRESS, Constant.getBackAddress());
            assertFalse(app.set_Locale(0));
            assertFalse(app.set_Locale(3));
            assertEquals("服务", app.getString(R.string.services_modle));
            assertEquals(Constant.BACK_ADDRESS, Constant.getBackAddress());
            assertTrue(app.set_Locale(1));
            assertEquals(Constant.PRO_ADDRESS, Constant.getBackAddress());
            // With the property set, the address is the property followed by a path that depends
            // on the last accepted value: vendorAppEN/ after 1 and vendorApp/ after 2.
            System.setProperty("metrica.server", "http://127.0.0.1:5/");
            assertEquals("http://127.0.0.1:5/vendorAppEN/", Constant.getBackAddress());
            app.set_Locale(2);
            assertEquals("http://127.0.0.1:5/vendorApp/", Constant.getBackAddress());
        } finally {
            System.setProperty("metrica.server", server);
        }
    }
}
