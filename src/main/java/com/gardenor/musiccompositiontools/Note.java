package com.gardenor.musiccompositiontools;

/**
 * One of the twelve notes of the octave, numbered 0 (C) to 11 (B). Larger numbers wrap into that
 * range, e.g. 18 becomes 6 (F#).
 */
public final class Note {

    // Root spinner entries: the index is the note number, with both spellings where they differ.
    public static final String[] notesBoth = {
            "C", "C#/Db", "D", "D#/Eb", "E", "F",
            "F#/Gb", "G", "G#/Ab", "A", "A#/Bb", "B" };
    private static final String[] notesSharp = {
            "C", "C#", "D", "D#", "E", "F",
            "F#", "G", "G#", "A", "A#", "B" };
    private static final String[] notesFlat = {
            "C", "Db", "D", "Eb", "E", "F",
            "Gb", "G", "Ab", "A", "Bb", "B" };

    private final int noteNum;

    public Note(final int noteNum)
    {
        this.noteNum = noteNum % 12;
    }

    public final int getNoteNum()
    {
        return noteNum;
    }

    public final String getNoteSharp()
    {
        return notesSharp[noteNum];
    }

    public final String getNoteFlat()
    {
        return notesFlat[noteNum];
    }

    @Override
    public final boolean equals(final Object other)
    {
        return (other instanceof Note) && ((Note) other).noteNum == noteNum;
    }

    @Override
    public final int hashCode()
    {
        return noteNum;
    }
}
