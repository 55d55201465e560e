/*
 * Drives the chords-in-a-scale screen and the two-scale screen through spinners, checkboxes and
 * intent extras, then reads the note line and the chord rows as they appear on screen. A row reads
 * as chord name, numeral and colon, then the notes in brackets; the note line puts four spaces
 * between notes. Scale spinner positions are looked up by name in StockScales rather than fixed.
 */
package com.gardenor.musiccompositiontools;

import static com.gardenor.musiccompositiontools.Screens.idle;
import static com.gardenor.musiccompositiontools.Screens.open;
import static com.gardenor.musiccompositiontools.Screens.rows;
import static com.gardenor.musiccompositiontools.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChordToolsTest {

    /**
     * The chords screen reads Root as a note number (2 is D) and Scale as a stock scale's name.
     */
    private static Intent chordsIn(final int root, final String scale) {
        return new Intent(RuntimeEnvironment.getApplication(), ChordsFromScaleToolActivity.class)
                .putExtra("Root", root).putExtra("Scale", scale);
    }

    /**
     * Idling afterwards lets the spinner's selection listener run and the views refresh before
     * anything is read.
     */
    private static void select(final Activity screen, final int spinnerId, final int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /**
     * A scale's spinner position is its index in the StockScales array. An unknown name fails the
     * test, with the name as the message.
     */
    private static int stockScaleIndex(final String name) {
        final Scale[] scales = new StockScales().stockScales;
        for (int i = 0; i < scales.length; i++) {
            if (scales[i].scaleDescription.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void chordsInAScaleFollowTheSpinnersAndFlats() {
        final Activity tool = open(ChordsFromScaleToolActivity.class, null);
        // With no extras the screen opens on C Major.
        assertEquals("C    D    E    F    G    A    B", text(tool.findViewById(R.id.notes_in_scale)));
        final List<String> chords = rows(tool.findViewById(R.id.chord_list));
        assertEquals("C I:[ C  E  G ]", chords.get(0));
        assertTrue(chords.contains("Dm II:[ D  F  A ]"));
        assertTrue(chords.contains("Bdim VII:[ B  D  F ]"));
        // Rows are sorted by root, so D's chords come before B's.
        assertTrue(chords.indexOf("Dm II:[ D  F  A ]") < chords.indexOf("Bdim VII:[ B  D  F ]"));

        // Position 3 is the D#/Eb entry of Note.notesBoth, so with Natural Minor the screen shows
        // D# natural minor.
        select(tool, R.id.root_tone_spinner, 3);
        select(tool, R.id.scale_name_spinner_2, stockScaleIndex("Natural Minor"));
        assertEquals("D#    F    F#    G#    A#    B    C#", text(tool.findViewById(R.id.notes_in_scale)));
        // The flats box respells the notes and the chord names: D# shows as Eb, F# as Gb and C# as
        // Db.
        tool.findViewById(R.id.use_flats).performClick();
        assertEquals("Eb    F    Gb    Ab    Bb    B    Db", text(tool.findViewById(R.id.notes_in_scale)));
        assertTrue(rows(tool.findViewById(R.id.chord_list)).contains("Ebm I:[ Eb  Gb  Bb ]"));
    }

    @Test
    public void extrasChooseTheStartAndAnUnknownScaleKeepsMajor() {
        final Activity dorian = open(ChordsFromScaleToolActivity.class, chordsIn(2, "Dorian Mode"));
        assertEquals("D    E    F    G    A    B    C", text(dorian.findViewById(R.id.notes_in_scale)));
        // An unknown name leaves the Major default while the root extra still applies, giving D
        // major with its F# and C#.
        final Activity unknown = open(ChordsFromScaleToolActivity.class, chordsIn(2, "No Such Scale"));
        assertEquals("D    E    F#    G    A    B    C#", text(unknown.findViewById(R.id.notes_in_scale)));
    }

    @Test
    public void theThreeBoxesAddAndTakeAwayMoreChordsInBothTools() {
        final Activity tool = open(ChordsFromScaleToolActivity.class, null);
        final ListView list = tool.findViewById(R.id.chord_list);
        // Kept to show that unticking a box removes exactly the rows it added.
        final int inScaleCount = rows(list).size();

        tool.findViewById(R.id.seconadryDominants).performClick();
        // A is the V of D, the II, and F# is the V of B, the VII. The seventh form A7 is labelled
        // V7.
        assertTrue(rows(list).contains("A V/II:[ A  C#  E ]"));
        assertTrue(rows(list).contains("A7 V7/II:[ A  C#  E  G ]"));
        assertTrue(rows(list).contains("F# V/VII:[ F#  A#  C# ]"));
        tool.findViewById(R.id.seconadryDominants).performClick();
        assertEquals(inScaleCount, rows(list).size());

        tool.findViewById(R.id.selectSubstituteDominants).performClick();
        // With only in-scale chords, the one substitute is for G7, the V7: its root 7 plus six
        // half steps is 13, which wraps to 1, C#.
        assertEquals(List.of("C#7 subV7 of V:[ C#  F  G#  B ]"), rows(list).stream().filter(row -> row.contains("subV7")).toList());
        tool.findViewById(R.id.selectSubstituteDominants).performClick();

        tool.findViewById(R.id.parallelMinorTonic).performClick();
        // The parallel minor tonic is spelled with sharps, so its Eb shows as D#.
        assertTrue(rows(list).contains("Cm Tp I:[ C  D#  G ]"));
        tool.findViewById(R.id.parallelMinorTonic).performClick();
        assertEquals(inScaleCount, rows(list).size());

        // The two-scale screen's three boxes have their own ids but add the same rows.
        final Activity twoScales = open(IntersectionOfTwoScalesToolActivity.class, null);
        final ListView common = twoScales.findViewById(R.id.commonChords);
        twoScales.findViewById(R.id.use_secondary_dominats).performClick();
        twoScales.findViewById(R.id.selectSubstituteDominants).performClick();
        twoScales.findViewById(R.id.parallelMinorTonic_2).performClick();
        assertTrue(rows(common).contains("A7 V7/II:[ A  C#  E  G ]"));
        assertTrue(rows(common).contains("C#7 subV7 of V:[ C#  F  G#  B ]"));
        assertTrue(rows(common).contains("Cm Tp I:[ C  D#  G ]"));
    }

    @Test
    public void twoScalesShowTheNotesAndChordsTheyShare() {
        // C major and G major differ only in F against F#. The shared notes therefore drop F, and
        // chords that hold F, such as F and Bdim, are absent.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntersectionOfTwoScalesToolActivity.class)
                .putExtra("Scale1", "Major").putExtra("Root1", 0).putExtra("Scale2", "Major").putExtra("Root2", 7);
        final Activity tool = open(IntersectionOfTwoScalesToolActivity.class, intent);
        assertEquals("C    D    E    G    A    B", text(tool.findViewById(R.id.scaleIntersectionView)));
        final List<String> chords = rows(tool.findViewById(R.id.commonChords));
        assertTrue(chords.contains("C I:[ C  E  G ]"));
        assertTrue(chords.contains("Em III:[ E  G  B ]"));
        assertFalse(chords.stream().anyMatch(row -> row.startsWith("F ") || row.startsWith("Bdim ")));

        // Whole-tone scales on C and on C# share no note, so both the shared line and the chord
        // list are empty. The parallel minor box adds nothing to an empty intersection.
        final int wholeNote = stockScaleIndex("Whole Note");
        select(tool, R.id.scale_name_spinner_1, wholeNote);
        select(tool, R.id.scale_name_spinner_2, wholeNote);
        select(tool, R.id.root_tone_spinner_2, 1);
        assertEquals("", text(tool.findViewById(R.id.scaleIntersectionView)));
        assertTrue(rows(tool.findViewById(R.id.commonChords)).isEmpty());
        tool.findViewById(R.id.parallelMinorTonic_2).performClick();
        assertTrue(rows(tool.findViewById(R.id.commonChords)).isEmpty());
    }
}
