package com.gardenor.musiccompositiontools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

// This class assembles and verifies scales. Knowing scale
// intervals, a scale can be rooted by a note.

public final class Scale {

    public String scaleDescription;
    /**
     * Before rooting this holds semitone steps between successive degrees. After
     * formRootedFinalScale it holds absolute note numbers 0 to 11, with the root first.
     */
    public int[] scaleIntervals;
    /**
     * True once scaleIntervals holds note numbers. Root-dependent methods return -1, false or the
     * list unchanged while this is false.
     */
    public boolean integrated;
    public Note rootNote;

    // scale degree name array
    public static final String[] romanNumeralsUpper = {
            "I", "II", "III", "IV", "V", "VI",
            "VII", "VIII", "IX", "X", "XI", "XII" };
    public static final String[] romanNumeralsLower = {
            "i", "ii", "iii", "iv", "v", "vi",
            "vii", "viii", "ix", "x", "xi", "xii" };


    private Scale(String scaleName) {
        scaleDescription = scaleName;
        integrated=false;
        rootNote=new Note(0);
    }

    /**
     * Unrooted pattern. The root is a placeholder of note 0.
     */
    public Scale(String description,int[] intervals) {
        scaleDescription=description;
        scaleIntervals=intervals;
        integrated=false;
        rootNote=new Note(0);
    }

    /**
     * The caller must supply absolute note numbers, because the scale is marked rooted.
     */
    public Scale(String name,int[] noteNumbers,Note note) {
        scaleDescription=name;
        scaleIntervals=noteNumbers;
        integrated=true;
        rootNote=note;
    }

    /**
     * Leaves scaleIntervals null. formIntersectionOfTwoRootedScales sets it for the intersection
     * result.
     */
    private Scale(String newName, Note newNote) {
        scaleDescription=newName;
        integrated=true;
        rootNote=newNote;
    }

    public String getFullScaleName( boolean useFlats) {
        String returnString;

        if(!useFlats)
        {
            returnString = rootNote.getNoteSharp() + " " + scaleDescription;
        } else {
            returnString = rootNote.getNoteFlat() + " " + scaleDescription;
        }
        return returnString;
    }


    // returns the index/position/degree of a note in the scale.
    public final int getDegreeInScale(Note testNote) {
        // An unrooted scale holds steps rather than notes, so no degree can be found.
        if(!integrated) return -1;

        for(int i=0; i<scaleIntervals.length; i++) {
            //note num calculation
            if(testNote.getNoteNum() == scaleIntervals[i] ) {
                // match!
                return i;
            }
        }
        return -1;
    }

    public final boolean isNoteInFinalScale(Note testNote) {
        return (getDegreeInScale(testNote) != -1);
    }

    // Builds a rooted scale holding absolute note numbers from the interval pattern.
    public final Scale formRootedFinalScale(Note rootNote) {
        // One slot per step. The last step, back to the octave, is never applied, so the 7-step
        // major gives 7 notes. For example, major {2,2,1,2,2,2,1} from D (2) gives 2,4,6,7,9,11,1.
        int[] fullNoteRelativePositions = new int[scaleIntervals.length];

        //place note one, remember, it isn't in the interval sequence
        int lastNoteNum = rootNote.getNoteNum();
        fullNoteRelativePositions[0] = lastNoteNum;
        // get subsequent notes
        for(int i=0;i<scaleIntervals.length-1;i++) {
            // Wraps past B, for example 11 + 2 = 13 becomes 1.
            lastNoteNum = (lastNoteNum + scaleIntervals[i]) % 12;
            fullNoteRelativePositions[i+1] = lastNoteNum;
        }

        return new Scale(scaleDescription, fullNoteRelativePositions, rootNote);
    }

    /**
     * Keeps this scale's notes that also occur in secondScale, in this scale's order, under this
     * scale's root. If the rooted flags differ, the result is named "nullScale".
     */
    public final Scale formIntersectionOfTwoRootedScales(Scale secondScale) {

        // simple checks, to avoid errors.
        if(this.integrated != secondScale.integrated) {
            // problem, one is integrated, the other not.
            return new Scale("nullScale", this.rootNote);
        }

        Scale intersectedScale = new Scale("intersectionScale",this.rootNote);

        int[] arrayTemp;
        ArrayList<Integer> intersectedArrayList = new ArrayList<Integer>();

        // we don't know the length of the intersected array yet, so we'll use
        //  a dynamically-sized list.

        for(int i=0;i<this.scaleIntervals.length; i++) {

            array2Loop:
            for(int j=0; j<secondScale.scaleIntervals.length; j++) {
                // The break adds each of this scale's notes at most once, even if secondScale
                // repeats it.
                if(this.scaleIntervals[i] == secondScale.scaleIntervals[j]) {
                    intersectedArrayList.add(this.scaleIntervals[i]);
                    break array2Loop;
                }
            }
        }

        // once full, convert to a static primitive int array
        arrayTemp = new int[intersectedArrayList.size()];
        int i = 0;
        ListIterator<Integer> listIt = intersectedArrayList.listIterator();
        while(listIt.hasNext()) {
            arrayTemp[i] = listIt.next();
            i++;
        }

        intersectedScale.scaleIntervals = arrayTemp;
        return intersectedScale;
    }

    /**
     * Compares unrooted step patterns element by element. It returns false if either scale is
     * rooted, even when both hold the same notes.
     */
    public final boolean areScalesIdentical(Scale testScale) {
        if(this.integrated || testScale.integrated) return false;
        if(this.scaleIntervals.length != testScale.scaleIntervals.length) {
            // no match.
            return false;
        }
        for(int x=0;x<this.scaleIntervals.length; x++) {
            if(this.scaleIntervals[x] != testScale.scaleIntervals[x]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Transposes each degree so the root becomes 0 and compares it with the major positions. For
     * example, in G major (7,9,11,0,2,4,6) the second degree gives (9 + 12 - 7) % 12 = 2.
     */
    public final boolean isMajorScale() {
        if(!integrated) return false;

        testScale:
        {
            if(this.scaleIntervals.length != 7) {
                break testScale;
            }

            // the check.
            final int[] majorScalePositions = {0, 2, 4, 5, 7, 9, 11};
            int first = 0;

            for(int z=0;z<this.scaleIntervals.length;z++) {
                if(z == 0) {
                    first = this.scaleIntervals[z];
                    continue;
                }
                //note num calculation
                int noteNumTest = this.scaleIntervals[z];
                // Adding 12 - first before % 12 keeps the result non-negative when a degree lies
                // below the root, for example 0 in G gives 5.
                noteNumTest += (12 - first);
                noteNumTest = (noteNumTest % 12);

                if (noteNumTest != majorScalePositions[z]) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same transposed check as isMajorScale, against the natural minor positions.
     */
    public final boolean isNaturalMinorScale() {
        if(!integrated) return false;

        testScale:
        {
            if(this.scaleIntervals.length != 7) {
                break testScale;
            }

            // the check.
            final int[] minorScalePositions = {0, 2, 3, 5, 7, 8, 10};
            int first = 0;

            for(int z=0;z<this.scaleIntervals.length;z++) {
                if(z == 0) {
                    first = this.scaleIntervals[z];
                    continue;
                }
                //note num calculation
                int noteNumTest = this.scaleIntervals[z];
                noteNumTest += (12 - first);
                noteNumTest = (noteNumTest % 12);

                if (noteNumTest != minorScalePositions[z]) return false;

            }
            return true;
        }
        return false;
    }

    /**
     * Bit 1 adds in-scale chords, bit 2 adds secondary dominants and bit 4 adds substitutes.
     */
    public final ArrayList<Chord> getChordsFromScale(boolean useFlats, int flags) {

        // returns list of chords from scale. Whether or not you
        // include secondary dominants, substitute chords or
        // parallel major or minor chords depends on the flags.

        ArrayList<Chord> chordsInScale = new ArrayList<Chord>();

        if((flags & Chord.flag_InScaleChords) != 0) {
            chordsInScale = getInScaleChords(useFlats, chordsInScale);
        }
        if((flags & Chord.flag_SecondaryDominantChords) != 0) {
            chordsInScale = getSecondaryDominantChords(useFlats, chordsInScale);
        }
        if((flags & Chord.flag_ParallelMinorTonicChords) != 0) {
            chordsInScale = getParallelMinorFromMajorChords(useFlats, chordsInScale);
        }
        if((flags & Chord.flag_ParallelMinorTonicChords) != 0) {
            chordsInScale = getParallelMajorFromMinorChords(useFlats, chordsInScale);
        }
        // Substitutes are made from the dominant sevenths already collected above, so this step
        // must stay after the others.
        if((flags & Chord.flag_SubstituteDominantChords) != 0) {
            ArrayList<Chord> substitutes = getSubstituteDominantChords(useFlats, chordsInScale);
            chordsInScale.addAll(substitutes);
        }

        // sets how lists of chords created above will be sorted.
        for(Chord c : chordsInScale) {
            // Sorting keys depend on this scale, so they are set just before the sort.
            c.setSortingValue(this);
        }

        Collections.sort(chordsInScale, new Chord.ChordComparator());
        return chordsInScale;
    }

    /**
     * For each degree and each stock shape, the chord rooted on that degree is kept if all its
     * notes lie in the scale, labelled with the degree's numeral. Appends to the passed list and
     * returns it.
     */
    private ArrayList<Chord> getInScaleChords(boolean useFlats, ArrayList<Chord> inscaleChords) {

        if(!integrated) {
            // not integrated- not root dependent
            // return the list unchanged
            return inscaleChords;
        }

        StockChords defChords = new StockChords();

        for(int i=0; i<this.scaleIntervals.length;i++) {
            Note testNote = new Note(this.scaleIntervals[i]);
            for(int j=0;j<defChords.stockChord.length; j++) {
                Chord rootedChord=defChords.stockChord[j].formRootedFinalChord(testNote);
                if(rootedChord.isInScale(this)) {
                    // The table has 12 entries, covering scales of up to 12 degrees.
                    rootedChord.technicalChordDescription = romanNumeralsUpper[i];
                    rootedChord.notesInChord = rootedChord.getNoteArrayString(useFlats);
                    inscaleChords.add(rootedChord);
                }
            }
        }
        return inscaleChords;
    }

    private ArrayList<Chord> getSecondaryDominantChords(boolean useFlats, ArrayList<Chord> chordsList) {

        // Adds the V and V7 of each scale degree which aren't already in the chordsList,
        // described as V/... or V7/... .

        if(!integrated) {
            // not integrated- not root dependent
            // return the list unchanged
            return chordsList;
        }

        for(int i=0; i<this.scaleIntervals.length;i++) {
            // A fifth above the degree. The sum is not reduced mod 12 here, so degree 11 gives 18.
            Note domNote = new Note(this.scaleIntervals[i]+7);
            Chord domChord1 = new Chord(domNote,"",
                    new int[] { 0, 4, 7 });
            domChord1.addRootOffset(domNote);
            // basic check
            if(!Chord.isThisChordPatternInList(domChord1,chordsList)) {
                domChord1.technicalChordDescription = "V/" + romanNumeralsUpper[i];
                domChord1.notesInChord = domChord1.getNoteArrayString(useFlats);
                chordsList.add(domChord1);
            }

            // do it again.
            Chord domChord2 = new Chord(domNote,"7",
                    new int[] { 0, 4, 7, 10 });
            domChord2.addRootOffset(domNote);
            // basic check
            if(!Chord.isThisChordPatternInList(domChord2,chordsList)) {
                domChord2.technicalChordDescription = "V7/" + romanNumeralsUpper[i];
                domChord2.notesInChord = domChord2.getNoteArrayString(useFlats);
                chordsList.add(domChord2);
            }
        }
        return chordsList;
    }

    /**
     * Returns a new list instead of appending, and the caller adds it. Each substitute is checked
     * against both the input and the new list, so none is added twice.
     */
    private ArrayList<Chord> getSubstituteDominantChords(boolean useFlats,
                                                         ArrayList<Chord> chordList) {

        // Returns a new list holding a tritone substitute for each dominant
        // seventh in chordList that isn't already present.

        if(!integrated) {
            // not integrated- not root dependent
            // return the list unchanged
            return chordList;
        }

        ArrayList<Chord> returnChordList = new ArrayList<Chord>();

        Iterator<Chord> chordLooper = chordList.iterator();
        while(chordLooper.hasNext()) {
            Chord testChord = chordLooper.next();

            // If we have a V7 chord... make a sub V7.
            if(testChord.isDominantSeventh()) {
                // Six semitones from the first entry of chordIntervals, wrapped to 0 to 11. For
                // example, 7 gives 1.
                Note rootNote = new Note((testChord.chordIntervals[0] + 6) % 12);
                String chordRootName = "";
                String descriptiveNameSegment = "";
                if(!useFlats)
                    chordRootName += rootNote.getNoteSharp();
                else
                    chordRootName += rootNote.getNoteFlat();

                chordRootName += "7";

                Chord substituteChord =
                        new Chord(chordRootName,
                                new int[]{ 0, 4, 7, 10 });
                substituteChord.addRootOffset(rootNote);

                descriptiveNameSegment += "subV7 of ";
                descriptiveNameSegment += testChord.technicalChordDescription;

                substituteChord.technicalChordDescription = descriptiveNameSegment;
                substituteChord.notesInChord = substituteChord.getNoteArrayString(useFlats);

                if(!Chord.isThisChordPatternInList(substituteChord,chordList)) {
                    if(!Chord.isThisChordPatternInList(substituteChord,returnChordList)) {
                        returnChordList.add(substituteChord);
                    }
                }
            }
        }

        return returnChordList;
    }

    /**
     * Borrows in-scale chords of the natural minor on this scale's first note. Only patterns not
     * already listed are added, prefixed "Tp ".
     */
    private ArrayList<Chord> getParallelMinorFromMajorChords(boolean useFlats,
                                                             ArrayList<Chord> chordList) {

        if(!integrated || scaleIntervals.length == 0) {
            // not integrated- not root dependent; or no notes, so no tonic to borrow from
            // return the list unchanged
            return chordList;
        }

        // make tempScale and generate new chord set.
        Scale naturalMinor = new Scale("Natural Minor", new int[]{2, 1, 2, 2, 1, 2, 2});
        // Uses index 0, which formRootedFinalScale always fills with the root.
        naturalMinor = naturalMinor.formRootedFinalScale(new Note(this.scaleIntervals[0]));
        ArrayList<Chord> tempChordList = new ArrayList<Chord>();
        tempChordList = naturalMinor.getInScaleChords(useFlats, tempChordList);

        // loop through, adding the temp chord list to
        // non-redundant chords in the main chordList
        Iterator<Chord> chordLooper = tempChordList.iterator();
        while(chordLooper.hasNext()) {
            Chord tempChord = chordLooper.next();
            if(!Chord.isThisChordPatternInList(tempChord,chordList)) {
                // prefix the technical description with 'Tp '
                tempChord.technicalChordDescription =
                        "Tp " + tempChord.technicalChordDescription;
                tempChord.notesInChord = tempChord.getNoteArrayString(useFlats);

                chordList.add(tempChord);
            }
        }
        return chordList;
    }

    /**
     * Borrows in-scale chords of the major scale on this scale's first note. Only patterns not
     * already listed are added, prefixed "tP ".
     */
    private ArrayList<Chord> getParallelMajorFromMinorChords(boolean useFlats,
                                                             ArrayList<Chord> chordList) {

        if(!integrated || scaleIntervals.length == 0) {
            // not integrated- not root dependent; or no notes, so no tonic to borrow from
            // return the list unchanged
            return chordList;
        }

        // make tempScale and generate new chord set.
        Scale majorScale = new Scale("Major", new int[]{2, 2, 1, 2, 2, 2, 1});
        majorScale = majorScale.formRootedFinalScale(new Note(this.scaleIntervals[0]));
        ArrayList<Chord> tempChordList = new ArrayList<Chord>();
        tempChordList = majorScale.getInScaleChords(useFlats, tempChordList);

        // loop through, adding the temp chord list to
        // non-redundant chords in the main chordList
        Iterator<Chord> chordLooper = tempChordList.iterator();
        while(chordLooper.hasNext()) {
            Chord tempChord = chordLooper.next();
            if(!Chord.isThisChordPatternInList(tempChord,chordList)) {
                // prefix the technical description with 'tP '
                tempChord.technicalChordDescription =
                        "tP " + tempChord.technicalChordDescription;
                tempChord.notesInChord = tempChord.getNoteArrayString(useFlats);

                chordList.add(tempChord);
            }
        }
        return chordList;
    }

    // prints the scale's note names, e.g. "[ C  D  E ]".
    public final String getNoteArrayString(boolean useFlats) {

        String arrayString = "[ ";

        for(int i=0; i<scaleIntervals.length ; i++) {
            if(i!= 0) {
                arrayString += "  ";
            }
            if(!useFlats)
                arrayString += new Note(scaleIntervals[i]).getNoteSharp();
            else
                arrayString += new Note(scaleIntervals[i]).getNoteFlat();
        }
        arrayString += " ]";
        return arrayString;
    }



}
