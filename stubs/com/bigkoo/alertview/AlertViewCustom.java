/*
 * Stand-in for the AlertView library's dialog (com.bigkoo.alertview), written from its callers: a
 * support DialogFragment with a title (arguments "msg"), one button per entry of "destructive" and
 * a cancel button ("cancel"); setTitleCanEdit(true) turns the title into an editable field. Its
 * views are built in code.
 */
package com.bigkoo.alertview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertViewCustom extends DialogFragment {
    private OnItemClickListener1 onItemClickListener;
    private boolean titleCanEdit;

    public AlertViewCustom setOnItemClickListener(OnItemClickListener1 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public void setTitleCanEdit(boolean titleCanEdit) {
        this.titleCanEdit = titleCanEdit;
    }

    /**
     * The text without any whitespace (spaces, tabs, line breaks).
     */
    public static String replaceBlank(String str) {
        return str.replaceAll("\\s", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message line is the dialog's title, so the window has none of its own.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView title = titleCanEdit ? new EditText(context) : new TextView(context);
        title.setText(args.getString("msg"));
        root.addView(title);
        String[] items = args.getStringArray("destructive");
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            Button item = new Button(context);
            item.setText(items[i]);
            item.setOnClickListener(v -> {
                dismiss();
                onItemClickListener.onItemClick(this, position, title.getText().toString());
            });
            root.addView(item);
        }
        Button cancel = new Button(context);
        cancel.setText(args.getString("cancel"));
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        return root;
    }
}
