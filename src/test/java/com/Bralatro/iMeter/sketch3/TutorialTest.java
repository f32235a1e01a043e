/*
 * Checks the five-page tutorial: the dot row marks the current page, and a drag of more than 100
 * px to the left closes the screen only on the last page, with result code 1. Each test builds a
 * fresh tutorial activity.
 */
package com.Bralatro.iMeter.sketch3;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.Metrica.Plan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static MainTeacher tutorial() {
        return Robolectric.buildActivity(MainTeacher.class).setup().get();
    }

    /**
     * Sends a full horizontal swipe at y = 300, which is down, move and up. It then runs the main
     * looper so that any scrolling or finishing the swipe posts has taken effect before the
     * asserts.
     */
    private static void drag(ViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void fivePagesWithFollowingDotAndDragOffTheLast() {
        MainTeacher teacher = tutorial();
        ViewPager pager = teacher.findViewById(R.id.guidePages);
        ViewGroup dots = teacher.findViewById(R.id.viewGroup);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // The pages are visited out of order to show that the dot follows setCurrentItem in either
        // direction. Page 0 is checked as first shown, without a move.
        for (int page : new int[]{0, 3, 1, 4}) {
            if (page > 0) pager.setCurrentItem(page, false);
            for (int i = 0; i < 5; i++) {
                assertEquals(i == page ? R.drawable.page_now : R.drawable.page,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            }
            // On pages 0 to 3, a 110 px drag does not finish the screen. The page is set back
            // afterwards because the drag may have scrolled the pager.
            if (page < 4) {
                drag(pager, 400, 290);
                assertFalse(teacher.isFinishing());
                pager.setCurrentItem(page, false);
            }
        }
        drag(pager, 400, 300); // 100 px is not over 100
        assertFalse(teacher.isFinishing());
        // A 101 px drag on page 4 finishes the screen.
        drag(pager, 400, 299);
        assertTrue(teacher.isFinishing());
        assertEquals(1, shadowOf(teacher).getResultCode());
    }

    @Test public void backTextFinishes() {
        MainTeacher teacher = tutorial();
        teacher.findViewById(R.id.backId).performClick();
        assertTrue(teacher.isFinishing());
    }
}
