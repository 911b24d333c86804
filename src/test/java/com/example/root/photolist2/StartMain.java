/*
 * Starts MainActivity under Robolectric, runs its queued main-thread work, then prints the visible
 * button labels found in its window's view tree and every row of its list adapter.
 */
package com.example.root.photolist2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The README's start: builds MainActivity in Robolectric and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted to the main looper during setup, so the screen and adapter reflect
        // that work before printing.
        ShadowLooper.idleMainLooper();
        System.out.println("== photolist2 main screen ==");
        print(main.getWindow().getDecorView());
        ListView list = main.findViewById(R.id.list_objects);
        System.out.println("rows: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("  " + list.getAdapter().getItem(i));
    }

    private static void print(View v) {
        // Checks only the button's own visibility, so a button inside a hidden parent is still
        // printed; buttons appear in depth-first order.
        if (v instanceof Button && v.getVisibility() == View.VISIBLE) System.out.println("[" + ((Button) v).getText() + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
