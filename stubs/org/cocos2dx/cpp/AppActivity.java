/*
 * Stand-in for the CAD viewer (org.cocos2dx.cpp.AppActivity, a cocos2d-x engine with native code,
 * not rebuilt here): a plain screen that shows which drawing it was asked to open (the string
 * extra "file") or that none was given.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String file = getIntent().getStringExtra("file");
        TextView text = new TextView(this);
        text.setText(file == null ? "CAD viewer: no drawing given" : "CAD viewer: " + file);
        setContentView(text);
    }
}
