package com.Bralatro.iMeter.sketch3.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Storage check and requests to the vendor's server.
 */
public class ServerNetTools {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Posts params (a form-encoded string, may be empty) to url and returns the answer decoded in
     * charset. Throws when the server cannot be reached or answers with an error status.
     */
    public String invokeServer(String url, String params, String charset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try {
            OutputStream os = conn.getOutputStream();
            os.write(params.getBytes(charset));
            os.close();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                answer.write(buffer, 0, read);
            }
            is.close();
            return answer.toString(charset);
        } finally {
            conn.disconnect();
        }
    }
}
