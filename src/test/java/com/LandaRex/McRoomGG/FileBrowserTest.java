/*
 * Creates empty files of given sizes under the shadow external storage and starts Main from its
 * launcher entry. It waits for the "Finding files..." progress dialog to close, then reads each
 * list row's name and size text into sorted maps. The tests check which files and folders the scan
 * picks up, how sizes are worded, and that tapping a row starts AppActivity for a result with the
 * file's absolute path.
 */
package com.LandaRex.McRoomGG;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.Metrica.Plan.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    /**
     * Set by scan, so every test calls scan before using it.
     */
    private Main main;
    /**
     * Maps each file name to its row for clicks. Being a TreeMap, it sorts by name, and a repeated
     * name keeps only the last row.
     */
    private final Map<String, View> rows = new TreeMap<>();

    /** Makes the files (path, size), opens the browser from its launcher entry, waits for the scan. */
    private Map<String, String> scan(Object... files) throws Exception {
        // The arguments alternate between a String path and a Long size. An int size fails the
        // cast, which is why the sizes are written as 5000L.
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(Environment.getExternalStorageDirectory(), (String) files[i]);
            f.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
                // setLength gives the file its size without writing content, so even the 3 GB case
                // is cheap.
                out.setLength((Long) files[i + 1]);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = null;
        // Looks Main up among the package's launcher activities, so the test also fails if the
        // manifest does not expose it as a launcher.
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            if (r.activityInfo.name.equals(Main.class.getName()))
                launch = new Intent(Intent.ACTION_MAIN).setClassName(app, r.activityInfo.name);
        }
        assertNotNull(launch);
        main = Robolectric.buildActivity(Main.class, launch).setup().get();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Finding files...", shadowOf(wait).getMessage());
        // The scan finishes in the background, so the test polls for up to 500 × 10 ms and runs
        // the main looper until the dialog is gone.
        for (int i = 0; i < 500 && wait.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(wait.isShowing());
        ListAdapter adapter = main.getListView().getAdapter();
        Map<String, String> found = new TreeMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, main.getListView());
            String name = ((TextView) row.findViewById(R.id.filename)).getText().toString();
            rows.put(name, row);
            found.put(name, ((TextView) row.findViewById(R.id.size)).getText().toString());
        }
        return found;
    }

    @Test public void listsDrawingsAndOpensTheTappedOne() throws Exception {
        Map<String, String> found = scan("LandaRex60/plan.dwg", 5000L,
                "tencent/QQfile_recv/2024/site.dxf", 3_500_000L);
        // The size is cut down, not rounded: 5000 bytes is 4.88 KB and shows as 4kb, and 3,500,000
        // bytes shows as 3Mb. The nested site.dxf is found inside its subfolders.
        assertEquals("{plan.dwg=4kb, site.dxf=3Mb}", found.toString());
        rows.get("site.dxf").performClick();
        // The row starts its activity for a result, not with a plain start.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "tencent/QQfile_recv/2024/site.dxf").getAbsolutePath(),
                open.getStringExtra("file"));
    }

    @Test public void fileFilterAndSizeWording() throws Exception {
        Map<String, String> found = scan("LandaRex60/a.dwg", 1023L, "LandaRex60/b.dxf", 1L << 20,
                "LandaRex60/c.mwg", (1L << 20) + 1, "LandaRex60/d/e/f.dwf", 1L << 30,
                "LandaRex60/g.jpg", (3L << 30) + 5, "LandaRex60/h.DWG", 9L, "LandaRex60/i.png", 9L,
                "LandaRex60/j.dwg.txt", 9L, "tencent/k.dwg", 9L);
        // A unit steps up only once a size is strictly above it: 1023 B shows 0kb, exactly 1 MiB
        // shows 1024kb, and one byte more shows 1Mb. Extensions match case-sensitively, so h.DWG
        // and j.dwg.txt are skipped, and k.dwg is skipped because the scan does not search its top
        // folder.
        assertEquals("{a.dwg=0kb, b.dxf=1024kb, c.mwg=1Mb, f.dwf=1024Mb, g.jpg=3Gb}", found.toString());
    }
}
