/*
 * Plays chords and scales from the three tools and checks the sound, which ShadowFloatAudioTrack
 * records as float arrays in a shared list, one per chord or note played. Playing runs off the
 * main thread and posts progress-bar changes to the main looper, so runUntil pumps that looper
 * until the bar shows and then hides. Pitch is checked by correlating a track with one frequency
 * or by counting zero crossings, both at RATE, and loudness by the peak sample.
 */
package com.gardenor.musiccompositiontools;

import static com.gardenor.musiccompositiontools.Screens.idle;
import static com.gardenor.musiccompositiontools.Screens.open;
import static com.gardenor.musiccompositiontools.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gardenor.musiccompositiontools.stubs.ShadowFloatAudioTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * At this rate a chord track of 24576 samples lasts 1.5 seconds, and a scale note of 8192
     * samples lasts half a second.
     */
    private static final int RATE = 16384;
    /**
     * The list is static and shared by all tests, so it is cleared before each one.
     */
    private static final List<float[]> tracks = ShadowFloatAudioTrack.tracks;

    @Before
    public void forgetEarlierTracks() {
        tracks.clear();
    }

    /** Runs the main looper's tasks one at a time, as the playing thread posts them, until done. */
    private static void runUntil(final BooleanSupplier done) throws InterruptedException {
        final ShadowLooper main = shadowOf(Looper.getMainLooper());
        final long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails after ten seconds rather than hanging if the condition never comes true.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (main.isIdle()) {
                // Nothing is posted yet, so sleep briefly to give the playing thread time to post.
                Thread.sleep(1);
            } else {
                // Running one task at a time lets the check see the bar visible before a later
                // task hides it again.
                main.runOneTask();
            }
        }
    }

    /** Waits while the tapped thing plays: the progress bar shows, then hides once playing ends. */
    private static void waitForPlaying(final Activity tool) throws InterruptedException {
        final View progress = tool.findViewById(R.id.progressBar);
        runUntil(() -> progress.getVisibility() == View.VISIBLE);
        // Waiting for VISIBLE first stops the GONE check from passing before playing has begun,
        // since the bar is hidden then too.
        runUntil(() -> progress.getVisibility() == View.GONE);
    }

    private static void playRow(final Activity tool, final int listId, final String row) throws InterruptedException {
        tapRow(tool.findViewById(listId), row);
        waitForPlaying(tool);
    }

    private static void playScale(final Activity tool, final int notes) throws InterruptedException {
        tool.findViewById(R.id.play_scale).performClick();
        waitForPlaying(tool);
        assertEquals(notes, tracks.size());
    }

    private static float peak(final float[] samples, final int from, final int to) {
        float peak = 0;
        for (int i = from; i < to; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }

    /** The amplitude of the samples' component at the given frequency. */
    private static double amplitudeAt(final float[] samples, final double frequency) {
        // This is a single-bin Fourier sum. For a sine of amplitude A over many cycles, the cosine
        // and sine sums come to about A times half the sample count, so doubling their magnitude
        // and dividing by the count gives back A.
        double re = 0;
        double im = 0;
        for (int i = 0; i < samples.length; i++) {
            final double phase = 2 * Math.PI * frequency * i / RATE;
            re += samples[i] * Math.cos(phase);
            im += samples[i] * Math.sin(phase);
        }
        return 2 * Math.hypot(re, im) / samples.length;
    }

    /** A tone's frequency from its zero crossings. */
    private static double frequencyOf(final float[] tone) {
        int crossings = 0;
        for (int i = 1; i < tone.length; i++) {
            if ((tone[i - 1] < 0) != (tone[i] < 0)) {
                crossings++;
            }
        }
        // A sine crosses zero twice per cycle. For example, C5 at about 523.25 Hz over 8192
        // samples makes about 523 crossings, and 523 / 2 × 16384 / 8192 ≈ 523 Hz.
        return crossings / 2.0 * RATE / tone.length;
    }

    private static double noteFrequency(final int halfStepsAboveC5) {
        // A5 is nine half steps up and gives 440 × 2 = 880 Hz. An input of 0 gives 440 × 2^(3/12)
        // ≈ 523.25 Hz, which is C5, and 12 gives its octave.
        return 440 * Math.pow(2, (halfStepsAboveC5 - 9) / 12.0 + 1);
    }

    @Test
    public void tappingAChordRowPlaysTheChordOnceWhileTheProgressBarShowsInAllThreeTools() throws InterruptedException {
        final Activity tool = open(ChordsFromScaleToolActivity.class, null);
        final ListView chords = tool.findViewById(R.id.chord_list);
        final View progress = tool.findViewById(R.id.progressBar);
        tapRow(chords, "C I:");
        runUntil(() -> progress.getVisibility() == View.VISIBLE);
        // Tapped while the first chord still plays, Dm is expected to be ignored, so only one
        // track appears.
        tapRow(chords, "Dm II:");
        runUntil(() -> progress.getVisibility() == View.GONE);
        // The pause and idle give a late second chord time to be recorded before the count.
        Thread.sleep(300);
        idle();

        assertEquals(1, tracks.size());
        final float[] chord = tracks.get(0);
        assertEquals(24576, chord.length);
        // The chord's loudest sample is scaled to 0.8.
        assertEquals(0.8, peak(chord, 0, chord.length), 1e-4);
        for (int note : new int[] {0, 4, 7}) {
            assertTrue("note " + note, amplitudeAt(chord, noteFrequency(note)) > 0.1);
        }
        // Every other note of the octave, up to C6, must be nearly silent.
        for (int note : new int[] {1, 2, 3, 5, 6, 8, 9, 10, 11, 12}) {
            assertTrue("note " + note, amplitudeAt(chord, noteFrequency(note)) < 0.01);
        }

        tracks.clear();
        playRow(open(IntersectionOfTwoScalesToolActivity.class, null), R.id.commonChords, "Em III:");
        final Activity notesTool = open(NotesToScalesToolActivity.class, null);
        notesTool.findViewById(R.id.note_c).performClick();
        playRow(notesTool, R.id.chordViewList, "Am [");
        assertEquals(2, tracks.size());
        // Em's B sounds 11 half steps above C5. Am is voiced upward from A, so its E lies 16 half
        // steps above C5.
        assertTrue(amplitudeAt(tracks.get(0), noteFrequency(11)) > 0.1);
        assertTrue(amplitudeAt(tracks.get(1), noteFrequency(12 + 4)) > 0.1);
    }

    @Test
    public void playScalePlaysTheNotesRisingThenTheOctaveInBothChordTools() throws InterruptedException {
        // C major's seven notes plus the octave make eight tracks, each within 2 Hz of its pitch.
        playScale(open(ChordsFromScaleToolActivity.class, null), 8);
        final int[] cMajorAndOctave = {0, 2, 4, 5, 7, 9, 11, 12};
        for (int i = 0; i < 8; i++) {
            assertEquals(8192, tracks.get(i).length);
            assertEquals(noteFrequency(cMajorAndOctave[i]), frequencyOf(tracks.get(i)), 2.0);
        }

        tracks.clear();
        // With only Root2 set, both scales stay Major, on C and on G. Their six shared notes plus
        // the octave make seven tracks.
        final Intent cAndG = new Intent(RuntimeEnvironment.getApplication(), IntersectionOfTwoScalesToolActivity.class)
                .putExtra("Root2", 7);
        playScale(open(IntersectionOfTwoScalesToolActivity.class, cAndG), 7);
        final int[] sharedAndOctave = {0, 2, 4, 7, 9, 11, 12};
        for (int i = 0; i < 7; i++) {
            assertEquals(noteFrequency(sharedAndOctave[i]), frequencyOf(tracks.get(i)), 2.0);
        }

        tracks.clear();
        final Intent noSharedNote = new Intent(RuntimeEnvironment.getApplication(), IntersectionOfTwoScalesToolActivity.class)
                .putExtra("Scale1", "Whole Note").putExtra("Scale2", "Whole Note").putExtra("Root2", 1);
        final Activity apart = open(IntersectionOfTwoScalesToolActivity.class, noSharedNote);
        apart.findViewById(R.id.play_scale).performClick();
        Thread.sleep(300);
        idle();
        // With no shared note there is nothing to play: the bar never shows and no track is
        // written.
        assertEquals(View.GONE, apart.findViewById(R.id.progressBar).getVisibility());
        assertTrue(tracks.isEmpty());
    }

    @Test
    public void tonesAreTaperedAtBothEndsAndScaledDownToThePeakButNeverUp() {
        final Resources resources = RuntimeEnvironment.getApplication().getResources();
        final NotesAndChordsAudioGenerator generator = new NotesAndChordsAudioGenerator(RATE, resources);
        // Single-note chords at level 1.0, C5 and A5.
        generator.generateAndPlayChord(new Chord("", new int[] {0}), 1.0f);
        generator.generateAndPlayChord(new Chord("", new int[] {9}), 1.0f);

        final float[] c5 = tracks.get(0);
        assertEquals(880.0, frequencyOf(tracks.get(1)), 2.0);
        assertEquals(0.8, peak(c5, 0, c5.length), 1e-4);
        // A5's gain, under 0.8 by the frequency response correction, is not raised to 0.8.
        final double correction = resources.getInteger(R.integer.freq_resp_corr_mult_1000_minus) / 1000.0;
        // The expected gain is exp(correction × (6.26 − ln f)) with f = 880, checked over the
        // first second of samples.
        assertEquals(Math.exp(correction * (6.26 - Math.log(880))), peak(tracks.get(1), 0, RATE), 0.001);

        // The taper rises over 327 samples from 0.08 of the level, and falls likewise at the end.
        assertTrue(peak(c5, 0, 30) < 0.1);
        // Both ends stay under 0.1 within 30 samples of the edge, while from 330 samples in, the
        // tone is back at 0.8.
        assertTrue(peak(c5, c5.length - 30, c5.length) < 0.1);
        assertEquals(0.8, peak(c5, 330, 400), 0.01);
        assertEquals(0.8, peak(c5, c5.length - 400, c5.length - 330), 0.01);
    }
}
