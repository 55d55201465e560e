/*
 * Builds the fixed list of built-in scales when constructed and exposes it as an array. The
 * constructor fills three lists, sorts only the third by description, then joins them in order and
 * copies the result into the array. Each Scale is built from a name and its steps in semitones;
 * for the Major steps, 2+2+1+2+2+2+1 = 12, one octave.
 */
package com.gardenor.musiccompositiontools;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/***
Built-in scales: the tonal scales first, then the modes, then the other scales sorted by name.
***/
public final class StockScales {
    /**
     * Filled only by the constructor and never changed afterwards here. Callers can see that tonal
     * scales come first, modes keep their listed order, and the rest are alphabetical.
     */
    public Scale[] stockScales;

    public StockScales() {
        LinkedList<Scale> tonalScales = new LinkedList<>();
        LinkedList<Scale> modes = new LinkedList<>();
        LinkedList<Scale> otherScales = new LinkedList<>();

        // Each scale is given as its intervals in semitones

        /***
         TONAL
         ***/

        tonalScales.add(new Scale("Major",                  new int[]{2, 2, 1, 2, 2, 2, 1}));
        // Its intervals match Aeolian below, just as Major matches Ionian, so the same pattern
        // appears twice under different names.
        tonalScales.add(new Scale("Natural Minor",          new int[]{2, 1, 2, 2, 1, 2, 2}));
        tonalScales.add(new Scale("Harmonic Minor",         new int[]{2, 1, 2, 2, 1, 3, 1}));
        tonalScales.add(new Scale("Melodic Minor Asc",      new int[]{2, 1, 2, 2, 2, 2, 1}));


        /***
        MODES
        ***/

        modes.add(new Scale("Ionian Mode",                new int[]{2, 2, 1, 2, 2, 2, 1}));   //i.e Major
        // Modes stay in this insertion order because only the last list is sorted.
        modes.add(new Scale("Dorian Mode",                new int[]{2, 1, 2, 2, 2, 1, 2}));
        modes.add(new Scale("Phrygian Mode",              new int[]{1, 2, 2, 2, 1, 2, 2}));
        modes.add(new Scale("Lydian Mode",                new int[]{2, 2, 2, 1, 2, 2, 1}));
        modes.add(new Scale("Mixolydian Mode",            new int[]{2, 2, 1, 2, 2, 1, 2}));
        modes.add(new Scale("Aeolian Mode",               new int[]{2, 1, 2, 2, 1, 2, 2}));   //i.e Natural Minor
        modes.add(new Scale("Locrian Mode",               new int[]{1, 2, 2, 1, 2, 2, 2}));


        /***
         OTHER
         ***/

        otherScales.add(new Scale("Major Pentatonic",       new int[]{2, 2, 3, 2, 3}));
        // The five-note and six-note scales show that interval arrays differ in length, here from
        // 5 up to 12 steps.
        otherScales.add(new Scale("Minor Pentatonic",       new int[]{3, 2, 2, 3, 2}));

        otherScales.add(new Scale("Blues (6 Note)",          new int[]{3, 2, 1, 1, 3, 2}));

        otherScales.add(new Scale("Double Harmonic",         new int[]{1, 3, 1, 2, 1, 3, 1}));

        otherScales.add(new Scale("Whole Note",              new int[]{2, 2, 2, 2, 2, 2}));

        otherScales.add(new Scale("Persian",                new int[]{1, 3, 1, 1, 2, 3, 1}));
        otherScales.add(new Scale("Phrygian Dominant",      new int[]{1, 3, 1, 2, 1, 2, 2}));

        otherScales.add(new Scale("Hungarian",              new int[]{2, 1, 3, 1, 1, 2, 2}));
        otherScales.add(new Scale("Hungarian Minor",        new int[]{2, 1, 3, 1, 1, 3, 1}));
        otherScales.add(new Scale("Romanian",               new int[]{2, 1, 3, 1, 2, 1, 2}));

        otherScales.add(new Scale("Chromatic",              new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}));

        otherScales.add(new Scale("Diminished",             new int[]{2, 1, 2, 1, 2, 1, 2, 1}));

        otherScales.add(new Scale("Misheberak",             new int[]{2, 1, 3, 1, 2, 1, 2}));

        otherScales.add(new Scale("Flamenco",               new int[]{1, 3, 1, 2, 1, 2, 2}));


        // Collections.sort is stable, so scales that compare equal keep their insertion order.
        Collections.sort(otherScales, new Comparator<Scale>() {
            @Override
            public int compare(Scale scale1, Scale scale2) {
                // Uses a Collator for the default locale, so the order follows that locale's rules
                // rather than raw character codes.
                return Collator.getInstance().compare(scale1.scaleDescription, scale2.scaleDescription);
            }
        });

        // Joining in this order puts the unsorted tonal scales and modes before the sorted others.
        LinkedList<Scale> scalesList = new LinkedList<>();
        scalesList.addAll(tonalScales);
        scalesList.addAll(modes);
        scalesList.addAll(otherScales);

        // Sized from the joined list: 4 tonal, 7 modes and 14 others give 25 entries.
        this.stockScales = new Scale[scalesList.size()];

        int i = 0;
        for (Scale scale : scalesList) {
            this.stockScales[i] = scale;
            i++;
        }
    }
}
