/*
 * Toggles note buttons on the notes-to-scales screen and checks that the scale and chord lists
 * keep only rooted scales and chords holding every selected note. It also checks that tapping a
 * found scale starts the chords tool with that scale's root and name as extras. Rows are read
 * through Screens, each as a name followed by its bracketed notes.
 */
package com.gardenor.musiccompositiontools;

import static com.gardenor.musiccompositiontools.Screens.open;
import static com.gardenor.musiccompositiontools.Screens.rows;
import static com.gardenor.musiccompositiontools.Screens.tapRow;
import static com.gardenor.musiccompositiontools.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesToScalesToolTest {

    private static boolean anyStartsWith(final List<String> rows, final String start) {
        return rows.stream().anyMatch(row -> row.startsWith(start));
    }

    /**
     * The button's background is taken to be a state drawable whose current state is a
     * GradientDrawable; its colour shows whether the note is selected.
     */
    private static int backgroundColour(final View button) {
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void togglingNotesListsEveryScaleAndChordThatHoldsThemAll() {
        final Activity tool = open(NotesToScalesToolActivity.class, null);
        final ListView scales = tool.findViewById(R.id.scaleVlewList);
        final ListView chords = tool.findViewById(R.id.chordViewList);
        final View c = tool.findViewById(R.id.note_c);
        final View e = tool.findViewById(R.id.note_e);
        final View g = tool.findViewById(R.id.note_g);
        c.performClick();
        e.performClick();
        g.performClick();
        assertTrue(c.isSelected() && e.isSelected() && g.isSelected());
        assertNotEquals(backgroundColour(tool.findViewById(R.id.note_d)), backgroundColour(c));
        assertTrue(rows(scales).contains("C Major [ C  D  E  F  G  A  B ]"));
        assertTrue(anyStartsWith(rows(scales), "G Major ") && anyStartsWith(rows(scales), "F Major "));
        // D major holds C# rather than C, so it is left out.
        assertFalse(anyStartsWith(rows(scales), "D Major "));
        assertTrue(rows(chords).contains("C [ C  E  G ]"));
        assertTrue(anyStartsWith(rows(chords), "Am7 [") && anyStartsWith(rows(chords), "C6/9 ["));
        // Cm holds D# rather than E.
        assertFalse(anyStartsWith(rows(chords), "Cm ["));

        // Clicking a selected note deselects it. That leaves C and G, which the minor scales and
        // chords below also hold.
        e.performClick();
        assertFalse(e.isSelected());
        assertTrue(rows(scales).contains("C Natural Minor [ C  D  D#  F  G  G#  A# ]"));
        assertTrue(rows(chords).contains("Cm [ C  D#  G ]"));

        c.performClick();
        g.performClick();
        // With no note selected nothing is filtered: each of the 12 roots gives all 25 stock
        // scales and 22 chords.
        assertEquals(12 * 25, rows(scales).size());
        assertEquals(12 * 22, rows(chords).size());
    }

    @Test
    public void tappingAFoundScaleOpensTheChordsToolOnIt() {
        final Activity tool = open(NotesToScalesToolActivity.class, null);
        tool.findViewById(R.id.note_d).performClick();
        tool.findViewById(R.id.note_f).performClick();
        // D Dorian holds both D and F.
        tapRow(tool.findViewById(R.id.scaleVlewList), "D Dorian Mode ");

        final Intent next = shadowOf(tool).getNextStartedActivity();
        assertEquals(ChordsFromScaleToolActivity.class.getName(), next.getComponent().getClassName());
        // Root is D's number, 2, and Scale is the stock name without the root.
        assertEquals(2, next.getIntExtra("Root", -1));
        assertEquals("Dorian Mode", next.getStringExtra("Scale"));

        final Activity chordsTool = open(ChordsFromScaleToolActivity.class, next);
        assertEquals("D    E    F    G    A    B    C", text(chordsTool.findViewById(R.id.notes_in_scale)));
        assertTrue(rows(chordsTool.findViewById(R.id.chord_list)).contains("Dm I:[ D  F  A ]"));
    }
}
