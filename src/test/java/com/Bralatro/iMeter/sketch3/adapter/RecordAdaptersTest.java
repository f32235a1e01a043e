/*
 * Tests two adapters by building their row views directly. DataListAdapter shows records of string
 * pairs: a row number, a type name, and lengths whose unit suffix depends on name_type and on the
 * unit set on the adapter. GalleryAdapter loads each entry's product_photo URL, here from an
 * in-process JDK HTTP server on the loopback address. The test checks the loading, failed, missing
 * and loaded images.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersTest {
    /**
     * A plain activity serves as the context for inflating rows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes alternating keys and values; an odd count throws on the last key.
     */
    private static HashMap<String, String> record(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * Inflates a fresh row for each call, with no recycled view. It joins the texts of the given
     * ids, each followed by '|', so an empty field shows as "||".
     */
    private String row(DataListAdapter adapter, int position, int... ids) {
        View row = adapter.getView(position, null, new ListView(activity));
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(((TextView) row.findViewById(id)).getText()).append('|');
        return text.toString();
    }

    @Test public void dataListRows() {
        DataListAdapter adapter = new DataListAdapter(activity);
        adapter.addDataList(record("name_type", "0", "all_length", "1.5", "length1", "1.5",
                "data_time", "2024-05-01 10:00", "delete_id", "7"));
        adapter.addDataList(record("name_type", "42", "all_length", "3", "length2", "2", "length3", "1"));
        assertEquals(2, adapter.getCount());
        int[] ids = {R.id.count, R.id.name_type, R.id.all_length, R.id.length1, R.id.length2, R.id.length3,
                R.id.dataTime, R.id.delete_id};
        // The number column is position plus one, and type 0 is shown as "Single distance". The
        // missing length2 and length3 stay empty, with no unit added.
        assertEquals("1|Single distance|1.5m|1.5m|||2024-05-01 10:00|7|", row(adapter, 0, ids));
        // Type 42 is shown as "Unknown", and the missing date and delete id are empty.
        assertEquals("2|Unknown|3m||2m|1m|||", row(adapter, 1, ids));
    }

    @Test public void unitSuffixesByType() {
        DataListAdapter adapter = new DataListAdapter(activity);
        // Pairs of a name_type and the expected all_length and length1 to length3 texts for the
        // values 1 to 4. For example, type 11 squares only all_length and length2, and type 9 puts
        // degrees on length3.
        String[] expected = {
                "4", "1m²|2m|3m|4m|", "11", "1m²|2m|3m²|4m|", "14", "1m²|2m²|3m²|4m|", "15", "1m²|2m²|3m²|4m|",
                "5", "1m³|2m|3m|4m|", "16", "1m³|2m³|3m³|4m|", "17", "1m³|2m³|3m³|4m|",
                "6", "1m|2°|3m|4m|", "8", "1m|2°|3m|4m|", "9", "1m|2m|3m|4°|", "10", "1m|2m|3m|4°|",
                "7", "1m|2m|3m|4m|"};
        for (int i = 0; i < expected.length; i += 2) {
            // Row i/2 carries type expected[i].
            adapter.addDataList(record("name_type", expected[i], "all_length", "1", "length1", "2",
                    "length2", "3", "length3", "4"));
        }
        for (String unit : new String[]{"m", "ft"}) {
            // The unit is changed after the rows were added, so the suffix is read when each row
            // is built. Replacing "m" turns "1m²" into "1ft²".
            adapter.setUnit(unit);
            for (int i = 0; i < expected.length; i += 2) {
                assertEquals("type " + expected[i], expected[i + 1].replace("m", unit),
                        row(adapter, i / 2, R.id.all_length, R.id.length1, R.id.length2, R.id.length3));
            }
        }
    }

    /**
     * Gives the drawable resource id the view's image was created from, through the Robolectric
     * shadow.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test public void galleryShowsFetchedPictures() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back below for the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            // Only /a.png exists. For any other path, a response length of -1 sends a 404 with no
            // body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The three entries are: a picture that exists, one that returns 404, and one with no
            // product_photo key at all.
            JSONArray photos = new JSONArray().put(new JSONObject().put("product_photo", base + "a.png"))
                    .put(new JSONObject().put("product_photo", base + "b.png")).put(new JSONObject());
            // 120 and 90 become each image view's layout width and height.
            GalleryAdapter gallery = new GalleryAdapter(activity, photos, 120, 90);
            FrameLayout parent = new FrameLayout(activity);
            ImageView[] views = new ImageView[3];
            for (int i = 0; i < 3; i++) {
                views[i] = (ImageView) gallery.getView(i, null, parent);
                parent.addView(views[i]);
            }
            assertEquals(R.drawable.photo_load, resId(views[0]));
            assertEquals(R.drawable.photo_load, resId(views[1]));
            // An entry without a URL shows icon_empty at once, while both URL entries start on
            // photo_load.
            assertEquals(R.drawable.icon_empty, resId(views[2]));
            assertEquals(120, views[0].getLayoutParams().width);
            assertEquals(90, views[0].getLayoutParams().height);
            // Polls for up to 500 × 10 ms, running the main looper each time so the fetched
            // results are applied to the views.
            for (int i = 0; i < 500 && (resId(views[0]) == R.drawable.photo_load || resId(views[1]) == R.drawable.photo_load); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(R.drawable.photo_empty, resId(views[1]));
            Bitmap fetched = ((BitmapDrawable) views[0].getDrawable()).getBitmap();
            assertEquals(7, fetched.getWidth());
            assertEquals(5, fetched.getHeight());
            // Asking again for position 0 gives the same drawable object, so the adapter reuses
            // the picture it already fetched.
            ImageView again = (ImageView) gallery.getView(0, null, parent);
            assertSame(views[0].getDrawable(), again.getDrawable());
        } finally {
            server.stop(0);
        }
    }
}
