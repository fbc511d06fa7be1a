/*
 * Launches whatever activity the manifest marks as launcher, then prints its class name and the
 * visible text of its view tree to standard output, one line per view.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (left out of the test run): starts the backend replacement and the
 * manifest's launcher activity under Robolectric, and prints what the first screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = start(launcher);
        System.out.println("== " + first.getClass().getSimpleName());
        print(first.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first; a view that is not VISIBLE is skipped along with all of its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so blank input fields still show what
            // they ask for.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view.getContentDescription() != null) {
            System.out.println("(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
