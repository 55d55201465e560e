/*
 * Builds the fixed table of chord shapes that the chord searches iterate over. Each entry pairs a
 * name suffix with the intervals, in semitones, between successive chord notes, so {4, 3} stacks
 * root, root+4 and root+7. The constructor gathers entries in a list, then copies them into
 * stockChord in the same order. That order is the order in which rooted chords appear in search
 * results for each root.
 */
package com.gardenor.musiccompositiontools;

import java.util.Iterator;
import java.util.LinkedList;

public final class StockChords {

    /**
     * Filled once by the constructor; its length equals the number of entries added below.
     */
    public Chord[] stockChord;

    // Chord shapes given as intervals between successive chord notes.
    public StockChords() {

        // A growable list collects the entries, so no count has to be kept by hand. Intervals
        // accumulate: the "7" entry {4, 3, 3} gives offsets 0, 4, 7 and 10 from the root, and "13"
        // reaches 4+3+3+4+3+4 = 21, past one octave.
        LinkedList<Chord> chordAccumulator = new LinkedList<Chord>();

        // major (no descriptive name)
        chordAccumulator.add(new Chord("",
                new int[] { 4, 3 }));

        // diminished
        chordAccumulator.add(new Chord("dim",
                new int[] { 3, 3 }));

        // minor
        chordAccumulator.add(new Chord("m",
                new int[] { 3, 4 }));

        // augmented
        chordAccumulator.add(new Chord("aug",
                new int[] { 4, 4 }));

        // diminished seventh
        chordAccumulator.add(new Chord("dim7",
                new int[] { 3,
                        3,
                        3 }));

        // minor seventh flat five
        chordAccumulator.add(new Chord("m7(b5)",
                new int[] { 3,
                        3,
                        4 }));

        // minor seventh
        chordAccumulator.add(new Chord("m7",
                new int[] { 3,
                        4,
                        3 }));

        // minor major seventh
        chordAccumulator.add(new Chord("m(maj7)",
                new int[] { 3,
                        4,
                        4 }));

        // dominant seventh
        chordAccumulator.add(new Chord("7",
                new int[] { 4,
                        3,
                        3 }));

        // major seventh
        chordAccumulator.add(new Chord("maj7",
                new int[] { 4,
                        3,
                        4 }));

        // augmented seventh
        chordAccumulator.add(new Chord("aug7",
                new int[] { 4,
                        4,
                        2 }));

        // seventh sharp five
        chordAccumulator.add(new Chord("7(#5)",
                new int[] { 4,
                        4,
                        2 }));

        // dominant ninth
        chordAccumulator.add(new Chord("9",
                new int[] { 4,
                        3,
                        3,
                        4 }));

        // major ninth chord
        chordAccumulator.add(new Chord("maj9",
                new int[] { 4,
                        3,
                        4,
                        3 }));

        // seventh flat nine
        chordAccumulator.add(new Chord("7(b9)",
                new int[] { 4,
                        3,
                        3,
                        3 }));

        // minor ninth chord
        chordAccumulator.add(new Chord("m9",
                new int[] { 3,
                        4,
                        3,
                        4 }));

        // six nine chord
        chordAccumulator.add(new Chord("6/9",
                new int[] { 4,
                        3,
                        2,
                        5 }));

        // dominant 11th chord
        chordAccumulator.add(new Chord("11",
                new int[] { 4,
                        3,
                        3,
                        4,
                        3 }));

        // dominant 13th chord
        chordAccumulator.add(new Chord("13",
                new int[] { 4,
                        3,
                        3,
                        4,
                        3,
                        4 }));

        // sus2 chord
        chordAccumulator.add(new Chord("sus2",
                new int[] { 2,
                        5 }));

        // sus4 chord
        chordAccumulator.add(new Chord("sus4",
                new int[] { 5,
                        2 }));

        // nine sus4 chord
        chordAccumulator.add(new Chord("9sus4",
                new int[] { 5,
                        2,
                        3,
                        4 }));

        // arrayIndex advances in step with the iterator, so stockChord[k] is the k-th chord added
        // above.
        int arrayIndex = 0;
        // The array is sized from the list, so an entry added above is picked up without any other
        // change.
        stockChord = new Chord[chordAccumulator.size()];
        Iterator<Chord> chordListLooper = chordAccumulator.iterator();
        while(chordListLooper.hasNext()) {
            stockChord[arrayIndex] = chordListLooper.next();
            arrayIndex++;
        }
    }
}
