/*
 * Base for frameless dialog fragments. The constructor applies a no-frame style. onCreateView
 * inflates the subclass's layout and then hands control to initUI. onResume passes the window's
 * layout parameters to the subclass for adjustment before they are applied. Back-key releases are
 * caught by the dialog's key listener and routed to onDialogBack, so each subclass decides what
 * Back does.
 */
package com;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.Metrica.Plan.R;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    protected View mContentView;
    protected IBaseDialogFragmentListener iBaseDialogFragmentListener;

    public interface IBaseDialogFragmentListener {
        public void onItemClick(View view);
    }

    public void setIBaseDialogFragmentListener(IBaseDialogFragmentListener iBaseDialogFragmentListener) {
        this.iBaseDialogFragmentListener = iBaseDialogFragmentListener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of Back is consumed. Returning true stops the dialog's own back
        // handling for that event, and every other key event, including the Back press itself,
        // falls through with false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onDialogBack();
            return true;
        }
        return false;
    }

    /**
     * The default is empty, so with this listener installed Back leaves the dialog open unless a
     * subclass overrides it.
     */
    protected void onDialogBack() {
    }

    protected abstract WindowManager.LayoutParams getWindowLayoutParams(WindowManager.LayoutParams lp);

    public BaseDialogFragment() {
        this.setStyle(STYLE_NO_FRAME, R.style.Alert);
    }

    protected abstract @LayoutRes
    int getLayoutResource();

    protected abstract void initUI();

    @Override
    @Nullable
    final public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutResource(), container, false);
        getDialog().setOnKeyListener(this);
        // This runs after mContentView is assigned, so findViewById calls inside initUI resolve
        // against the inflated layout.
        initUI();
        return mContentView;
    }

    protected <T> T findViewById(@IdRes int resId, Class<T> type) {
        // The cast is unchecked because type only guides inference. A mismatch surfaces as a
        // ClassCastException where the result is assigned, and a call made before onCreateView
        // fails on a null mContentView.
        return (T) mContentView.findViewById(resId);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Subclasses may edit lp in place or return another object; whatever comes back is what is
        // applied to the window.
        lp = getWindowLayoutParams(lp);
        window.setAttributes(lp);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
