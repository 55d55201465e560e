package com.gardenor.musiccompositiontools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Reads screens as a user sees them. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen with the intent (null for a bare one) and lets its first layout run. */
    static <T extends Activity> T open(final Class<T> screen, final Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static String text(final View view) {
        return ((TextView) view).getText().toString();
    }

    /** Each row of the list as its texts joined by a space, e.g. "C I:[ C  E  G ]". */
    static List<String> rows(final ListView list) {
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            final StringBuilder texts = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.append(j == 0 ? "" : " ").append(text(row.getChildAt(j)));
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /** Taps the first row whose texts start with the given ones. */
    static void tapRow(final ListView list, final String start) {
        final int position = indexStartingWith(rows(list), start);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static int indexStartingWith(final List<String> rows, final String start) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) {
                return i;
            }
        }
        throw new AssertionError("no row starts with " + start + " in " + rows);
    }
}
