// Stand-in for the device's sound output: Robolectric has no sound device and its ShadowAudioTrack
// takes byte writes only. This shadow keeps the float samples written to each AudioTrack and moves
// the playback head by the frames written, so the app's own audio code runs to its end.
package com.gardenor.musiccompositiontools.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(AudioTrack.class)
public class ShadowFloatAudioTrack extends ShadowAudioTrack {

    /** The samples written to each track, in the order the tracks were written. */
    public static final List<float[]> tracks = new CopyOnWriteArrayList<>();

    @RealObject
    private AudioTrack realTrack;
    private int framesWritten;

    @Implementation
    protected int native_write_float(float[] audioData, int offsetInFloats, int sizeInFloats,
                                     int format, boolean isBlocking) {
        tracks.add(Arrays.copyOfRange(audioData, offsetInFloats, offsetInFloats + sizeInFloats));
        framesWritten += sizeInFloats / realTrack.getChannelCount();
        return sizeInFloats;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return framesWritten;
    }
}
