/*
 * Robolectric tests of the start screen. The splash hands over to the menu, which shows four
 * labelled entries and creates icon and picture folders on external storage. Three of the entries
 * start their screens only when storage permission is held, and the services entry needs no
 * permission. An OK activity result empties both folders and finishes the menu. Each test builds
 * its own menu with menu(), and open() clicks an entry and takes the intent it started.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Metrica.Plan.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    /**
     * Runs before every test, so each screen under test finds external storage mounted when it
     * creates or deletes its folders.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * setup() drives the activity through create, start, resume and visible, with no intent, which
     * is how the menu looks once it is on screen.
     */
    private ActivityStart menu() {
        return Robolectric.buildActivity(ActivityStart.class).setup().get();
    }

    /**
     * The click may post its work, so the main looper is drained before reading. The result is the
     * next started intent, or null if none was started. Reading it removes it from the shadow's
     * queue, so calls do not see each other's intents.
     */
    private Intent open(Activity activity, int entry) {
        activity.findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchReachesTheMainMenu() {
        // The splash must start the menu on its own and finish itself, without any user action.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityStart.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The menu is built from the splash's own intent, so it starts exactly as it does in the
        // app.
        ActivityStart menu = Robolectric.buildActivity(ActivityStart.class, next).setup().get();
        // The two arrays are parallel: index i pairs an entry's container id with the string its
        // first child must show.
        int[] entries = {R.id.md_cad, R.id.md_shijing, R.id.md_excel, R.id.md_services};
        int[] labels = {R.string.menu_cad, R.string.menu_sketch, R.string.menu_excel, R.string.services_modle};
        for (int i = 0; i < entries.length; i++) {
            android.view.ViewGroup entry = menu.findViewById(entries[i]);
            assertTrue(entry.isShown());
            assertEquals(menu.getString(labels[i]), ((TextView) entry.getChildAt(0)).getText().toString());
        }
        // Both folders exist only because the menu created them at startup.
        assertTrue(new File(Constant.SDCARD + "icon").isDirectory());
        assertTrue(new File(Constant.SDCARD + "picture").isDirectory());
    }

    @Test
    public void eachEntryOpensItsScreenOnceStorageIsGranted() {
        // With both storage permissions already granted, no prompt is raised, so each click starts
        // its screen straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityStart menu = menu();
        assertEquals(AppActivity.class.getName(), open(menu, R.id.md_cad).getComponent().getClassName());
        Intent sketches = open(menu, R.id.md_shijing);
        assertEquals(SketchGridViewActivity1.class.getName(), sketches.getComponent().getClassName());
        // The sketch entry must also tell the grid that it opens bitmap sketches.
        assertTrue(sketches.getBooleanExtra("isBmpSketch", false));
        assertEquals(ExcelModelListActivity.class.getName(), open(menu, R.id.md_excel).getComponent().getClassName());
        assertEquals(ServiceMainActivity.class.getName(), open(menu, R.id.md_services).getComponent().getClassName());
    }

    @Test
    public void refusedStorageShowsTheToastAndOpensNothing() {
        // No permission is granted here, so each of the three storage entries raises a request
        // instead of starting a screen.
        ActivityStart menu = menu();
        for (int entry : new int[]{R.id.md_cad, R.id.md_shijing, R.id.md_excel}) {
            open(menu, entry); // the system's permission prompt
            // The refusal answers the recorded request code and permission list, so it matches
            // what the menu actually asked for.
            ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
            // Every requested permission is marked denied, and the array has the same length as
            // the request.
            int[] refused = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
            ShadowLooper.idleMainLooper();
            // A null result means the refusal started nothing, not even after the looper ran.
            assertNull(shadowOf(menu).getNextStartedActivity());
            assertEquals(menu.getString(R.string.permission_write_external_storage), ShadowToast.getTextOfLatestToast());
            // The toast is cleared so that the next entry's check sees only its own toast.
            ShadowToast.reset();
        }
        // The services entry asks for nothing.
        assertEquals(ServiceMainActivity.class.getName(), open(menu, R.id.md_services).getComponent().getClassName());
    }

    @Test
    public void anOkResultEmptiesIconAndPictureAndFinishes() throws Exception {
        ActivityStart menu = menu();
        File icon = new File(Constant.SDCARD + "icon/a.png");
        File picture = new File(Constant.SDCARD + "picture/b.jpg");
        // createNewFile returns false for a file that already exists, so this also fails if files
        // are left over from earlier runs.
        assertTrue(icon.createNewFile() && picture.createNewFile());

        // A cancelled result must leave the files and the menu untouched.
        menu.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(icon.exists());
        assertFalse(menu.isFinishing());

        // An OK result deletes the folders' contents but keeps the folders themselves, as the
        // parent check below confirms.
        menu.onActivityResult(7, Activity.RESULT_OK, null);
        assertFalse(icon.exists());
        assertFalse(picture.exists());
        assertTrue(icon.getParentFile().isDirectory());
        assertTrue(menu.isFinishing());
    }
}
