/*
 * Models a chord as a suffix plus an int array whose meaning depends on the stage: a pattern of
 * steps between successive notes, or, after formRootedFinalChord or addRootOffset, note numbers
 * reduced modulo 12. The comparison methods test these arrays either by position or by membership.
 * setSortingValue and ChordComparator order chords by their distance from a scale's first tone,
 * and the display methods turn the values into note names through Note. The flag constants are
 * bits that callers OR together to choose which chord groups a scale should produce.
 */
package com.gardenor.musiccompositiontools;

import java.util.ArrayList;
import java.util.Comparator;

public final class Chord {
    /**
     * Placed after the root's note name by getChordName, returned alone by toString, and used for
     * alphabetical ties in ChordComparator.
     */
    private String chordSuffix;
    /**
     * Null when the suffix-only constructor is used, in which case getChordName returns just the
     * suffix.
     */
    private Note chordRoot;
    /**
     * Public and kept by reference, so addRootOffset and any outside write change the same array
     * that was passed to the constructor.
     */
    public int[] chordIntervals;
    /**
     * Empty by default; ChordArrayAdapter checks for the empty string to decide whether to print
     * it before the notes.
     */
    public String technicalChordDescription = "";
    public String notesInChord; // Tonerna i ackordet på ett specifikt sätt.
    public int sortingIndex = 0; // För sortering av ackord.

    //Beroende på dessa parametrar skall tonskalan ha en viss extra möjlighet visa sig.
    public static final int flag_InScaleChords = 1;
    /**
     * Each flag is a distinct power of two, so they combine with | without clashing, e.g. in-scale
     * plus secondary dominants is 1 | 2 = 3.
     */
    public static final int flag_SecondaryDominantChords = 2;
    public static final int flag_SubstituteDominantChords = 4;
    public static final int flag_ParallelMinorTonicChords = 8;

    /**
     * Rooted chord; the root supplies the note name shown before the suffix.
     */
    public Chord(final Note chordRoot, final String chordSuffix, final int[] chordIntervals)
    {
        this.chordRoot = chordRoot;
        this.chordSuffix = chordSuffix;
        this.chordIntervals = chordIntervals;
    }

    /**
     * Unrooted pattern; formRootedFinalChord later builds a rooted chord from it.
     */
    public Chord(final String chordSuffix, final int[] chordIntervals)
    {
        this.chordSuffix = chordSuffix;
        this.chordIntervals = chordIntervals;
    }

    /**
     * Chooses the sharp or flat spelling of the root and appends the suffix; with no root only the
     * suffix comes back.
     */
    public String getChordName(final boolean useFlats) // dvs om sharp eller flat
    {
        String temp = ""; // Expected: the chord suffix (if no root) or chord root (if any) + the chord suffix.
        if(chordRoot != null)
        {
            if(!useFlats)
            {
                temp = chordRoot.getNoteSharp();
            }
            else
                temp = chordRoot.getNoteFlat();
        }
        return temp + chordSuffix;
    }

    /**
     * Shifts every value in place by the root's note number modulo 12, e.g. {0,4,7} with root 2
     * becomes {2,6,9}; no copy is made.
     */
    public final void addRootOffset(final Note rootNote)
    {
        int i = 0;
        for( ; i < chordIntervals.length; i++)
        {
            chordIntervals[i] = (chordIntervals[i] + rootNote.getNoteNum()) % 12;
        }
    }

    /**
     * Reads chordIntervals as steps between successive notes and accumulates them from the root,
     * so the result has one more value than the pattern; e.g. root 9 with steps {3,4} gives 9,
     * (9+3)%12=0, (0+4)%12=4, that is {9,0,4}. The new chord keeps the suffix and carries the root
     * for naming.
     */
    public final Chord formRootedFinalChord(final Note rootNote)
    {
        int[] tempInt = new int[chordIntervals.length + 1]; // Extra för roten.

        int tempRoot = rootNote.getNoteNum();
        for(int i = 0; i <= chordIntervals.length; i++)
        {
            tempInt[i] = tempRoot;
            // Stops after storing the last note, before any step past the end of the pattern is
            // read.
            if(i == chordIntervals.length)
                break;
            tempRoot = (tempRoot + chordIntervals[i]) % 12;
        }

        return new Chord(rootNote, chordSuffix, tempInt);
    }

    /**
     * One-line dump of suffix, descriptions and sort index; the root and the interval values are
     * not included.
     */
    public final String rawDisplay()
    {
        String tempString = "name=" + chordSuffix;
        tempString += "  cDesc=" + technicalChordDescription;
        tempString += "  nDesc=" + notesInChord;
        tempString += "  sort=" + String.valueOf(sortingIndex);
        return tempString;
    }

    /**
     * Uses the order-insensitive areSameChordIntervals, so a rearranged pattern counts as present;
     * an empty list gives false.
     */
    public static boolean isThisChordPatternInList(final Chord thisChord, final ArrayList<Chord> chordList)
    {
        for(Chord chord : chordList)
        {
            if(thisChord.areSameChordIntervals(chord))
                return true;
        }
        return false;
    }

    /**
     * Produces "[ " + note names separated by two spaces + " ]", reading each value as a note
     * number for Note.
     */
    public final String getNoteArrayString(final boolean useFlats)
    {
        final String spacing = "  ";
        StringBuilder tempStringBuilder = new StringBuilder();

        tempStringBuilder.append("[ ");

        for(int i = 0; i < chordIntervals.length; i++)
        {
            if(i != 0)
                tempStringBuilder.append(spacing);
            if(!useFlats)
            {
                tempStringBuilder.append(new Note(chordIntervals[i]).getNoteSharp());
            }
            else
                tempStringBuilder.append(new Note(chordIntervals[i]).getNoteFlat());
        }

        tempStringBuilder.append(" ]");
        return tempStringBuilder.toString();
    }

    /**
     * Position-sensitive: the lengths must match and each index must hold the same value, so
     * {0,4,7} and {0,7,4} differ here but match in areSameChordIntervals.
     */
    public final boolean areChordsIdentical(final Chord chord)
    {
        if(chordIntervals.length != chord.chordIntervals.length)
            return false;

        for(int i = 0; i < chordIntervals.length; i++)
        {
            if(chordIntervals[i] != chord.chordIntervals[i])
                return false;
        }

        return true;
    }

    public final void setSortingValue(final Scale scale)
    {
        sortingIndex = 0;
        if(chordIntervals == null || scale.scaleIntervals == null)
            return;
        if(chordIntervals.length == 0 || scale.scaleIntervals.length == 0)
            return;

        // The +12 before % keeps the result non-negative when the chord starts below the scale,
        // e.g. chord 2 and scale 7 give (2-7+12)%12 = 7. The index stays 0 when either array is
        // null or empty.
        sortingIndex = chordIntervals[0] - scale.scaleIntervals[0] + 12;
        sortingIndex = sortingIndex % 12;
    }

    /**
     * Needs an integrated scale, and then every chord value must equal some entry of
     * scaleIntervals, so both arrays must use the same absolute note numbers. A chord with no
     * values passes.
     */
    public final boolean isInScale(final Scale scale)
    {
        // Kontroll om scalen inte är komplett.
        if(!scale.integrated)
            return false;

        for(int i = 0; i < chordIntervals.length; i++)
        {
            int j = 0;
            for( ; j < scale.scaleIntervals.length; j++)
            {
                if(chordIntervals[i] == scale.scaleIntervals[j])
                    break; // På hit.
            }

            // j reaches the length only when the inner loop finished without a break.
            if(j == scale.scaleIntervals.length) // Noten hittades aldrig i ett varv.
                return false;
        }

        return true;
    }

    /**
     * Lengths must match and each value here must occur somewhere in the other chord, whatever its
     * position.
     */
    public final boolean areSameChordIntervals(final Chord chord)
    {
        // Väljer ut de interna identiska intervallen.

        if(chordIntervals.length != chord.chordIntervals.length)
            return false;

        for(int i = 0; i < chordIntervals.length; i++)
        {
            int j = 0;
            for( ; j < chord.chordIntervals.length; j++)
            {
                if(chordIntervals[i] == chord.chordIntervals[j])
                    break; // På hit.
            }

            if(j == chord.chordIntervals.length) // Noten hittades aldrig i ett varv.
                return false;
        }

        return true;
    }

    /**
     * Compares through Note.equals on a Note built from each value, so it suits chords whose
     * values are note numbers.
     */
    public final boolean isNoteInRootedChord(final Note note)
    {
        for(int i = 0; i < chordIntervals.length; i++)
        {
            if(note.equals(new Note(chordIntervals[i])))
                return true;
        }

        return false;
    }

    /**
     * Measures each later value from the first modulo 12 and needs 4, 7 and 10 at positions 1 to
     * 3, e.g. {7,11,2,5} gives 4, (2-7+12)%12=7 and (5-7+12)%12=10, so it passes. Because the
     * check depends on position, the same notes listed from another note fail. Index 0 of the
     * reference array is never compared.
     */
    public final boolean isDominantSeventh()
    {
        if(chordIntervals.length != 4)
            return false;

        int[] intervalsDominantSeventh = new int[] {0, 4, 7, 10};

        int tempRoot = 0;
        for(int i = 0; i < chordIntervals.length; i++)
        {
            if(i == 0)
            {
                tempRoot = chordIntervals[i];
            }
            else
            {
                int temp = chordIntervals[i] - tempRoot + 12; // Kan räknas med som per ton eller som hel för septim kvint och ters.
                temp = temp % 12;

                if(temp != intervalsDominantSeventh[i])
                    return false;
            }
        }

        return true;
    }

    /**
     * Only the suffix; the root is left out.
     */
    @Override
    public final String toString(){
        return chordSuffix;
    }

    /**
     * Sorts by sortingIndex in ascending order, then compares suffixes char by char by char code.
     * On a shared prefix the shorter suffix comes first, e.g. "m" before "m7", and 0 comes back
     * only when both the index and the suffix match.
     */
    public static final class ChordComparator implements Comparator<Chord> {
        @Override
        public final int compare(final Chord chord1, final Chord chord2) // -1 - less than, 1 - greater than, 0 - equal
        {
            // Högre värden hamnar nederst.
            if(chord1.sortingIndex < chord2.sortingIndex)
                return -1;
            else if(chord1.sortingIndex > chord2.sortingIndex)
                return 1;
            else
            {
                // Alphabetical sort.
                for(int i = 0; (i < chord1.chordSuffix.length()) && (i < chord2.chordSuffix.length()); i++)
                {
                    if(chord1.chordSuffix.charAt(i) < chord2.chordSuffix.charAt(i))
                        return -1;
                    else if(chord1.chordSuffix.charAt(i) > chord2.chordSuffix.charAt(i))
                        return 1;
                }

                if(chord1.chordSuffix.length() < chord2.chordSuffix.length())
                    return -1;
                else if(chord1.chordSuffix.length() > chord2.chordSuffix.length())
                    return 1;
                else
                    return 0;
            }
        }
    }

}
