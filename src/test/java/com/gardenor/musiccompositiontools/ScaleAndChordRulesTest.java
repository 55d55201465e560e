/*
 * Unit tests, without Android, for the music rules. Scale turns half-step lists into absolute note
 * numbers with formRootedFinalScale, intersects rooted scales and gathers chords by flag. Chord
 * roots its steps and recognises dominant sevenths, and StockScales fixes the order of the scale
 * list. Chords are compared as their sharp-spelled name plus description, as in "Dm II".
 */
package com.gardenor.musiccompositiontools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScaleAndChordRulesTest {

    /**
     * Half steps between successive notes; each list sums to 12, one octave.
     */
    private static final int[] MAJOR = {2, 2, 1, 2, 2, 2, 1};
    private static final int[] NATURAL_MINOR = {2, 1, 2, 2, 1, 2, 2};

    private static Scale rooted(final int[] steps, final int root) {
        // Gives Scale a copy, so the shared constants stay as declared whatever Scale does with
        // its array.
        return new Scale("scale", steps.clone()).formRootedFinalScale(new Note(root));
    }

    private static List<String> names(final List<Chord> chords) {
        final List<String> names = new ArrayList<>();
        for (Chord chord : chords) {
            names.add(chord.getChordName(false) + " " + chord.technicalChordDescription);
        }
        return names;
    }

    /**
     * Counts the chords whose description starts with the given text.
     */
    private static long described(final List<Chord> chords, final String descriptionStart) {
        return chords.stream().filter(chord -> chord.technicalChordDescription.startsWith(descriptionStart)).count();
    }

    @Test
    public void formRootedFinalScaleWalksTheStepsFromTheRootAndWrapsPastB() {
        final Scale dMajor = rooted(MAJOR, 2);
        // From D, 2, the steps give 4, 6, 7, 9, 11 and 13, which wraps to 1 (C#). The last step,
        // back to the octave, adds no note.
        assertArrayEquals(new int[] {2, 4, 6, 7, 9, 11, 1}, dMajor.scaleIntervals);
        assertTrue(dMajor.integrated);
        assertEquals("D scale", dMajor.getFullScaleName(false));
        // From B, 11, the steps give 13 and 15, which wrap to 1 and 3, then 6 and 8.
        assertArrayEquals(new int[] {11, 1, 3, 6, 8}, rooted(new int[] {2, 2, 3, 2, 3}, 11).scaleIntervals);
    }

    @Test
    public void intersectionKeepsTheFirstScalesOrderEachNoteOnceAndRefusesAnUnrootedScale() {
        final Scale cMajor = rooted(MAJOR, 0);
        final Scale aMinor = rooted(NATURAL_MINOR, 9);
        // The result follows the receiver's order: C major's runs from C, A minor's from A.
        assertArrayEquals(new int[] {0, 2, 4, 5, 7, 9, 11}, cMajor.formIntersectionOfTwoRootedScales(aMinor).scaleIntervals);
        assertArrayEquals(new int[] {9, 11, 0, 2, 4, 5, 7}, aMinor.formIntersectionOfTwoRootedScales(cMajor).scaleIntervals);
        final Scale repeats = new Scale("repeats", new int[] {4, 4, 0}, new Note(4));
        // A scale given the notes 4, 4 and 0 still yields each shared note once, in C major's
        // order.
        assertArrayEquals(new int[] {0, 4}, cMajor.formIntersectionOfTwoRootedScales(repeats).scaleIntervals);
        // An unrooted scale cannot be intersected, and the result is described as nullScale.
        assertEquals("nullScale", cMajor.formIntersectionOfTwoRootedScales(new Scale("Major", MAJOR)).scaleDescription);
    }

    @Test
    public void getChordsFromScaleAddsWhatEachFlagAsksAndSortsByRootThenName() {
        final Scale cMajor = rooted(MAJOR, 0);
        final List<Chord> inScale = cMajor.getChordsFromScale(false, Chord.flag_InScaleChords);
        // Chords on the same root sort by name, so plain C comes before C6/9 and Cmaj7.
        assertEquals(List.of("C I", "C6/9 I", "Cmaj7 I", "Cmaj9 I", "Csus2 I", "Csus4 I", "D9sus4 II", "Dm II"),
                names(inScale).subList(0, 8));
        assertEquals("Bm7(b5) VII", names(inScale).get(inScale.size() - 1));
        // The whole-tone scale from C supplies the augmented sevenths.
        assertTrue(names(rooted(new int[] {2, 2, 2, 2, 2, 2}, 0).getChordsFromScale(false, Chord.flag_InScaleChords))
                .containsAll(List.of("Caug7 I", "C7(#5) I")));

        final List<Chord> dominantsOnly = cMajor.getChordsFromScale(false, Chord.flag_SecondaryDominantChords);
        assertTrue(names(dominantsOnly).containsAll(List.of("G V/I", "G7 V7/I", "F# V/VII")));
        // Every chord from the secondary-dominant flag alone is labelled starting with V.
        assertEquals(dominantsOnly.size(), described(dominantsOnly, "V"));
        // On its own the substitute flag adds nothing. Together with the in-scale chords it gives
        // only G7's substitute, and with the secondary dominants as well it gives more.
        assertTrue(cMajor.getChordsFromScale(false, Chord.flag_SubstituteDominantChords).isEmpty());
        assertEquals(1, described(cMajor.getChordsFromScale(false,
                Chord.flag_InScaleChords | Chord.flag_SubstituteDominantChords), "subV7"));
        // The seven V7s' substitutes, less C7 and F#7, which are V7/IV and V7/VII already.
        assertEquals(5, described(cMajor.getChordsFromScale(false, Chord.flag_InScaleChords
                | Chord.flag_SecondaryDominantChords | Chord.flag_SubstituteDominantChords), "subV7"));

        final List<Chord> parallelOfMajor = cMajor.getChordsFromScale(false,
                Chord.flag_InScaleChords | Chord.flag_ParallelMinorTonicChords);
        assertTrue(names(parallelOfMajor).contains("Cm Tp I"));
        // A major scale adds its minor tonic as Tp, with no tP chord.
        assertEquals(0, described(parallelOfMajor, "tP "));
        final List<Chord> parallelOfMinor = rooted(NATURAL_MINOR, 9).getChordsFromScale(true,
                Chord.flag_InScaleChords | Chord.flag_ParallelMinorTonicChords);
        // A minor adds A major as tP, with no Tp chord.
        assertTrue(names(parallelOfMinor).contains("A tP I"));
        assertEquals(0, described(parallelOfMinor, "Tp "));
    }

    @Test
    public void isDominantSeventhWantsTheRootFirstThenAMajorThirdFifthAndMinorSeventh() {
        // G7 in root position: G, B, D and F are 7, 11, 2 and 5.
        assertTrue(new Chord("7", new int[] {7, 11, 2, 5}).isDominantSeventh());
        // The same notes starting on B fail, as do the major seventh and the plain triad below.
        assertFalse(new Chord("7", new int[] {11, 2, 5, 7}).isDominantSeventh());
        assertFalse(new Chord("maj7", new int[] {7, 11, 2, 6}).isDominantSeventh());
        assertFalse(new Chord("", new int[] {7, 11, 2}).isDominantSeventh());
    }

    @Test
    public void rootedScalesAndChordsAnswerWhichNotesTheyHold() {
        // A scale that has not been rooted holds no note.
        assertFalse(new Scale("Major", MAJOR).isNoteInFinalScale(new Note(0)));
        assertTrue(rooted(MAJOR, 2).isNoteInFinalScale(new Note(6)));
        assertFalse(rooted(MAJOR, 2).isNoteInFinalScale(new Note(5)));

        final int[] minorSeventhSteps = {3, 4, 3};
        final Chord aMinorSeventh = new Chord("m7", minorSeventhSteps).formRootedFinalChord(new Note(9));
        // The steps 3, 4, 3 from A, 9, give 12, which wraps to 0 (C), then 4 and 7. The steps
        // array is left unchanged.
        assertArrayEquals(new int[] {9, 0, 4, 7}, aMinorSeventh.chordIntervals);
        assertArrayEquals(new int[] {3, 4, 3}, minorSeventhSteps);
        assertEquals("Am7", aMinorSeventh.getChordName(false));
        assertTrue(aMinorSeventh.isNoteInRootedChord(new Note(4)));
        // Note(16) wraps to 4, E.
        assertTrue(aMinorSeventh.isNoteInRootedChord(new Note(16)));
        assertFalse(aMinorSeventh.isNoteInRootedChord(new Note(5)));
    }

    @Test
    public void stockScalesListTheTonalScalesThenTheModesThenTheOthersByName() {
        final List<String> names = new ArrayList<>();
        for (Scale scale : new StockScales().stockScales) {
            names.add(scale.scaleDescription);
        }
        // The tonal scales and the modes keep their set order, and the rest follow alphabetically.
        assertEquals(List.of("Major", "Natural Minor", "Harmonic Minor", "Melodic Minor Asc",
                "Ionian Mode", "Dorian Mode", "Phrygian Mode", "Lydian Mode", "Mixolydian Mode", "Aeolian Mode",
                "Locrian Mode", "Blues (6 Note)", "Chromatic", "Diminished", "Double Harmonic", "Flamenco",
                "Hungarian", "Hungarian Minor", "Major Pentatonic", "Minor Pentatonic", "Misheberak", "Persian",
                "Phrygian Dominant", "Romanian", "Whole Note"), names);
    }
}
