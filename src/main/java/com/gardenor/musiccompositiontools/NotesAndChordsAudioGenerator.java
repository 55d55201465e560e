/*
 * Synthesizes sine tones and chords and plays them as mono 32-bit float PCM through AudioTrack. A
 * note number becomes a frequency, each frequency's sine is added into a sample buffer with a
 * frequency-dependent gain, both ends of the buffer are tapered, and the peak is then cut down to
 * a limit set by a resource. Each play call blocks its thread until the whole buffer has been
 * played and then releases the track, so the activity calls it from a worker thread. Taper length,
 * peak limit, gain coefficient and octave shift are integer resources read once in the
 * constructor.
 */
package com.gardenor.musiccompositiontools;

import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public final class NotesAndChordsAudioGenerator
{
    /**
     * Mono output, so this is both samples and frames per second.
     */
    private int samplesPerSecond;
    private double defaultTaperLengthSeconds;
    /**
     * Taper length in samples, derived from the millisecond resource in the constructor.
     */
    private int defaultTaperLength;
    /**
     * Exponent of the frequency-dependent gain in addFrequency; zero gives every frequency the
     * same gain.
     */
    private double freqRespCorrectionCoef;

    /**
     * Peak that scaleAudio cuts louder buffers down to.
     */
    private double maxAmplitudeScale;
    private int numOctavesToAddToAudio;

    /**
     * With no octave shift, 9 gives 440 and 21 gives 880; a shift of 1 doubles every result, so 9
     * then gives 880.
     */
    private float noteToFreq(int halfSteps)
    {
        // halfSteps 9 => 440 hz, before the octave offset.
        // Every 12 half steps doubles the frequency.
        // 0 => 261.625565301, etc.
        return (float)(440 * Math.exp(Math.log(2) * ((halfSteps - 9) / 12.0 + numOctavesToAddToAudio)));
    }

    /**
     * Resources hold values times 1000, so each is divided back; e.g. a 10 ms taper at 16384
     * samples per second gives 0.01 × 16384 × 2, truncated to 327 samples.
     */
    public NotesAndChordsAudioGenerator(int sps, Resources res)
    {
        samplesPerSecond = sps;
        defaultTaperLengthSeconds = res.getInteger(R.integer.default_taper_length_ms) * (1.0f/1000.0f);
        maxAmplitudeScale = res.getInteger(R.integer.max_amplitude_scale_mult_1000) * (1.0f/1000.0f);
        defaultTaperLength = (int)(defaultTaperLengthSeconds * samplesPerSecond * 2.0);
        freqRespCorrectionCoef = res.getInteger(R.integer.freq_resp_corr_mult_1000_minus) * (1.0f/1000.0f);
        numOctavesToAddToAudio = res.getInteger(R.integer.numOctavesToAddToAudio);
    }

    /**
     * Plays each interval as its own blocking tone, raising each by octaves until it is not below
     * the previous one so the run ascends, e.g. 7, 11, 2 plays 7, 11, 14, then closes on the first
     * interval raised past the last, here 19.
     */
    public final boolean playScaleTrack(Scale scale, float toneDurationInSeconds)
        {
            int lastTone = -1;
            boolean allTonesPlayed = true;
            for( int i = 0; i < scale.scaleIntervals.length; i++)
            {
                int noteToGenerate = scale.scaleIntervals[i];
                while(noteToGenerate < lastTone) noteToGenerate += 12;
                // A failed tone does not stop the run, but &= leaves the result false if any tone
                // failed.
                allTonesPlayed &= generateAndPlayTone(noteToFreq(noteToGenerate), toneDurationInSeconds);
                lastTone = noteToGenerate;
            }

            // Lastly, an octave above the tonic of the scale.
            int octave = scale.scaleIntervals[0];
            while(octave < lastTone)
                octave += 12;
            allTonesPlayed &= generateAndPlayTone(noteToFreq(octave), toneDurationInSeconds);

            return allTonesPlayed;
        }

    /**
     * Sums every chord tone into one buffer so they sound together, e.g. 1.5 s at 16384 samples
     * per second gives 24576 samples; intervals are raised by octaves to ascend, as in
     * playScaleTrack.
     */
    public final boolean generateAndPlayChord(Chord chord, float chordDurationInSeconds)
    {
        int numSamples = (int)(chordDurationInSeconds * samplesPerSecond);
        float buffer[] = new float[numSamples];
        // Now, we will add the frequencies because we are generating a chord instead of individual tones.
        int lastTone = -1;
        for( int i = 0; i < chord.chordIntervals.length; i++)
        {
            int noteToGenerate = chord.chordIntervals[i];
            while(noteToGenerate < lastTone) noteToGenerate += 12;
            addFrequency(noteToFreq(noteToGenerate), buffer);
            lastTone = noteToGenerate;
        }
        // Tapering precedes scaling so the peak measured is that of the tapered signal.
        buffer = applyAmplitudeTaper(buffer);
        scaleAudio(buffer);

        AudioTrack audioTrack = null;

        try
        {
            // Get the audio track all set up and playing.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            {  // earlier than api 23?
                // A static track takes the whole buffer at once, sized at 4 bytes per float
                // sample.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        samplesPerSecond, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_FLOAT, buffer.length * 4/*4 bytes per sample*/, AudioTrack.MODE_STATIC);
            }
            else
            {   // api 23 or newer
                AudioTrack.Builder atBuilder = new AudioTrack.Builder();
                AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                atBuilder.setAudioAttributes(attrs);
                AudioFormat fmt = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_FLOAT).setSampleRate(samplesPerSecond).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
                atBuilder.setAudioFormat(fmt);
                atBuilder.setBufferSizeInBytes(buffer.length * 4);
                audioTrack = atBuilder.build();
            }

            // The whole buffer is written before play starts.
            audioTrack.write(buffer, 0, buffer.length,AudioTrack.WRITE_BLOCKING);

            audioTrack.play();
        }
        catch (Exception e)
        {
            // Any failure while building, writing or starting releases whatever track exists and
            // reports false.
            if (audioTrack != null) audioTrack.release();
            return false;
        }

        int numFrames = buffer.length;
        // Spins until the playback head reaches the last frame, holding the calling thread for the
        // length of the sound.
        while (audioTrack.getPlaybackHeadPosition() < numFrames) {} // Wait for the audio track to finish.

        // Release the audiotrack to free its system resources.
        audioTrack.release();

        return true;
    }

    /**
     * Hamming window over windowWidth samples; outside 0 to windowWidth it leaves samples
     * untouched.
     */
    private float getAmplitudeTaper (int sampleNumber, int windowWidth)
    {
        if(sampleNumber > windowWidth)
            return 1.0F;
        if(sampleNumber < 0)
            return 1.0F;
        // With a width of 2L, sample 0 gets 0.54 − 0.46 = 0.08 and sample L gets cos π = −1, so
        // 0.54 + 0.46 = 1.0; the first half of the window is a rising ramp.
        double taper = 0.54 - 0.46 * Math.cos(2.0 * Math.PI * sampleNumber / windowWidth);
        return (float) taper;
    }

    /**
     * Ramps the first L+1 samples up and mirrors the ramp onto the last L+1, in place; on a buffer
     * shorter than 2L the two ranges overlap and those samples get both factors.
     */
    private float[] applyAmplitudeTaper(float[] audioSamples)
    {
        // Apply startup taper.
        for (int i = 0; i <= defaultTaperLength; i++)
            if (i < audioSamples.length)
                audioSamples[i] *= getAmplitudeTaper(i, defaultTaperLength * 2);

        // Apply ending taper.
        for (int i = 0; i <= defaultTaperLength; i++)
            if (i< audioSamples.length)
                audioSamples[audioSamples.length - 1 - i] *= getAmplitudeTaper(i, defaultTaperLength * 2);

        return audioSamples;
    }

    private boolean generateAndPlayTone (float freq, float durationInSeconds)
    {
        int numSamples = (int)(durationInSeconds * samplesPerSecond);
        float buffer[] = new float[numSamples];

        addFrequency(freq, buffer);
        buffer = applyAmplitudeTaper(buffer);
        scaleAudio(buffer);

        AudioTrack audioTrack = null;

        try
        {
            // Get the audio track all set up and playing.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            {  // earlier than api 23?
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        samplesPerSecond, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_FLOAT, buffer.length * 4/*4 bytes per sample*/, AudioTrack.MODE_STATIC);
            }
            else
            {   // api 23 or newer
                    AudioTrack.Builder atBuilder = new AudioTrack.Builder();
                    AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                    atBuilder.setAudioAttributes(attrs);
                    AudioFormat fmt = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_FLOAT).setSampleRate(samplesPerSecond).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
                    atBuilder.setAudioFormat(fmt);
                    atBuilder.setBufferSizeInBytes(buffer.length * 4);
                    audioTrack = atBuilder.build();
            }

            audioTrack.write(buffer, 0, buffer.length,AudioTrack.WRITE_BLOCKING);

            audioTrack.play();
        }
        catch (Exception e)
        {
            if (audioTrack != null) audioTrack.release();
            return false;
        }

        int numFrames = buffer.length;
        while (audioTrack.getPlaybackHeadPosition() < numFrames) {} // Wait for the audio track to finish.

        // Release the audiotrack to free its system resources.
        audioTrack.release();

        return true;
    }

    private void addFrequency(float freq, float buffer[])
    {
        // Phase step per sample in radians, so sample n holds sin(freqrad × n).
        double freqrad = 2.0 * Math.PI * freq / samplesPerSecond;
        // Gain is exp(c × (6.26 − ln f)), so each octave up multiplies it by 2^−c; with c = 0.5
        // every octave up is about 0.707 times as loud.
        double scaleFactor = Math.exp(freqRespCorrectionCoef * (6.26 - Math.log(freq)));  // frequency response correction.

        for(int sampleIdx = 0; sampleIdx < buffer.length; sampleIdx++)
            buffer[sampleIdx] += (scaleFactor * Math.sin(freqrad * sampleIdx));
    }

    private void scaleAudio(float[] buffer)
    {
        // Finds the largest absolute sample, the peak that the scale factor is computed from.
        double maxAbsAmplitude = 0.0; // keep track of the max absolute amplitude, so we can scale the array later.
        for(float audioSample : buffer)
            if(Math.abs(audioSample) > maxAbsAmplitude)
                maxAbsAmplitude = Math.abs(audioSample);

        double audioScaleFactor = 1.0;
        // E.g. a peak of 2.4 with a limit of 0.8 gives 1/3, so every sample is divided by three;
        // an all-zero buffer keeps factor 1 and is left as is.
        if (maxAbsAmplitude > 0.0) audioScaleFactor = maxAmplitudeScale / maxAbsAmplitude;    // bring the peak to maxAmplitudeScale.

        // Never amplify; only attenuate.
        if (audioScaleFactor > 1.0) audioScaleFactor = 1.0;

        // Scale the audio samples based upon the scale factor  that is needed.
        if (audioScaleFactor != 1.0)
        {
            // We need to multiply by the scale factor.
            for (int sampleIdx = 0; sampleIdx < buffer.length; sampleIdx++)
                buffer[sampleIdx] = (float) (buffer[sampleIdx] * audioScaleFactor);
        }
    }
}
