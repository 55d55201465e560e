/*
 * Lets the user pick two rooted scales with four spinners, then shows the notes the two scales
 * share and a list of chords built from that shared scale. Every selection listener and checkbox
 * handler calls updateCommonNotes and then updateCommonChords, in that order, because the first
 * stores the intersection in resultantScale and the second reads it. Both return early until all
 * four spinners have reported a selection. Tapping a chord row or the scale plays it on a
 * background thread, and the spinnerDisplayed flag keeps a second playback from starting until the
 * first has ended.
 */
package com.gardenor.musiccompositiontools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IntersectionOfTwoScalesToolActivity extends AppCompatActivity {
    private final boolean displayBannerAtStartAboutAudioBySelectikon = false;
    /**
     * Sample rate handed to every NotesAndChordsAudioGenerator this activity creates: 0x4000 is
     * 16384 samples per second.
     */
    private final int audioSampleRate = 0x4000;
    private CheckBox useFlats;
    private StockScales stockScales;
    private RootToneSpinnerListener_1 rootToneSpinnerListener_1;
    private Spinner rootToneSpinner_1;
    private ScaleNameSpinnerListener_1 scaleNameSpinnerListener_1;
    private Spinner scaleNameSpinner_1;
    private RootToneSpinnerListener_2 rootToneSpinnerListener_2;
    private Spinner rootToneSpinner_2;
    private ScaleNameSpinnerListener_2 scaleNameSpinnerListener_2;
    private Spinner scaleNameSpinner_2;
    private ListView chordsInScaleDisplay;
    /**
     * Backing list of chordListItemsAdapter; updateCommonChords refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<Chord> chordListItems;
    private TextView notesInIntersectionScaleDisplay;
    private CheckBox showSubstituteDominants;
    private CheckBox useSecondaryDominants;
    private CheckBox showParallelMinorTonic;
    /**
     * Set by a tap and cleared inside a runnable posted to handler, so only the main thread touches it;
     * while it is true, chord and scale taps return without starting playback.
     */
    private boolean spinnerDisplayed = false;
    /**
     * Progress bar shown while audio plays; it is separate from the selection Spinner fields
     * despite its name.
     */
    private ProgressBar spinner;
    private Handler handler = new Handler();

    /**
     * Scale chosen in the first scale-name spinner, taken from stockScales by position; null until
     * that spinner first reports a selection.
     */
    private Scale scaleNameSpinnerSelection_1;
    private Scale scaleNameSpinnerSelection_2;
    /**
     * Root chosen in the first root spinner, used directly as the note number; -1 means nothing
     * has been selected yet and makes both updates return early.
     */
    private int rootToneSpinnerSelection_1 = -1;
    private int rootToneSpinnerSelection_2 = -1;
    /**
     * Tone and chord lengths in seconds, converted from millisecond resources in onCreate.
     */
    private float scaleAudioDuration;
    private float chordAudioDuration;
    private ChordArrayAdapter chordListItemsAdapter;

    @Override
    protected final void onCreate(final Bundle savedInstanceState)
    {
        // Defaults used when the launching Intent carries no extras or lacks a key; MainActivity
        // starts this activity with no extras, so both sides begin as Major on root position 0.
        String scale1 = "Major";
        String scale2 = "Major";
        int root1 = 0;
        int root2 = 0;

        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if(extras != null)
        {
            scale1 = extras.getString("Scale1", "Major");
            root1 = extras.getInt("Root1", 0);
            scale2 = extras.getString("Scale2", "Major");
            root2 = extras.getInt("Root2", 0);
        }

        // Resources hold milliseconds; multiplying by 1/1000 gives seconds, so a value of 500
        // becomes 0.5.
        scaleAudioDuration = getResources().getInteger(R.integer.scale_tone_audio_duration) * (1.0f/1000.0f);
        chordAudioDuration = getResources().getInteger(R.integer.chord_audio_duration) * (1.0f/1000.0f);
        setContentView(R.layout.intersection_of_two_scales_tool_activity);
        spinner = findViewById(R.id.progressBar);
        // Hidden until a playback thread posts it visible.
        spinner.setVisibility(View.GONE);

        stockScales = new StockScales();

        rootToneSpinner_1 = findViewById(R.id.root_tone_spinner_1);
        rootToneSpinner_2 = findViewById(R.id.root_tone_spinner_2);
        scaleNameSpinner_1 = findViewById(R.id.scale_name_spinner_1);
        scaleNameSpinner_2 = findViewById(R.id.scale_name_spinner_2);
        notesInIntersectionScaleDisplay = findViewById(R.id.scaleIntersectionView);
        useFlats = findViewById(R.id.use_flats);
        useSecondaryDominants = findViewById(R.id.use_secondary_dominats);
        showSubstituteDominants = findViewById(R.id.selectSubstituteDominants);
        showParallelMinorTonic = findViewById(R.id.parallelMinorTonic_2);

        chordsInScaleDisplay = findViewById(R.id.commonChords);
        chordListItems = new ArrayList<>();
        chordListItemsAdapter = new ChordArrayAdapter(this, chordListItems);
        chordsInScaleDisplay.setAdapter(chordListItemsAdapter);
        chordsInScaleDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while a chord or scale is already playing; the flag is cleared only
                // after playback has ended.
                if (spinnerDisplayed)
                    return;
                spinnerDisplayed = true;
                // The item is read on the main thread before the worker starts and kept final so
                // the inner runnable can use it.
                final Chord scaleChord = (Chord) chordsInScaleDisplay.getItemAtPosition(position);
                // Playback blocks until the whole track has played, so it runs on its own thread
                // and every view change is posted back through handler.
                Thread t = new Thread(new Runnable() {
                    public final void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                spinner.setVisibility(View.VISIBLE);
                            }
                        });
                        NotesAndChordsAudioGenerator gen = new NotesAndChordsAudioGenerator(audioSampleRate, getResources());
                        gen.generateAndPlayChord(scaleChord, chordAudioDuration);
                        // Hiding the bar and clearing the flag in one posted runnable keeps the
                        // flag on the main thread; taps stay ignored until this runs.
                        handler.post(new Runnable() {
                            public void run() {
                                spinner.setVisibility(View.GONE);
                                spinnerDisplayed = false;
                            }
                        });
                    }
                });
                t.start();
            }
        });

        // Fill the spinners
        fillRootToneSpinner();
        // Both fills must happen before the listeners are created, since the scale-name listeners
        // index stockScales by spinner position.
        fillScaleNameSpinner();

        // Set actionListeners.
        rootToneSpinnerListener_1 = new RootToneSpinnerListener_1();
        // Each listener attaches itself to its spinner in its constructor, so creating these
        // objects is what wires them up; the fields only keep references.
        scaleNameSpinnerListener_1 = new ScaleNameSpinnerListener_1();
        rootToneSpinnerListener_2 = new RootToneSpinnerListener_2();
        scaleNameSpinnerListener_2 = new ScaleNameSpinnerListener_2();

        // These selections go through the listeners already attached, which store the choice and
        // recompute both displays.
        rootToneSpinner_1.setSelection(root1);
        selectScaleNameSpinnerItem_1(scale1);
        rootToneSpinner_2.setSelection(root2);
        selectScaleNameSpinnerItem_2(scale2);
    }

    /**
     * Selects the first item whose text equals the name; when none matches, the spinner keeps its
     * current selection, so an unknown Scale1 extra is ignored.
     */
    private void selectScaleNameSpinnerItem_1(String desiredScaleName)
    {
        for(int i = 0; i < scaleNameSpinner_1.getAdapter().getCount(); i++)
            if(scaleNameSpinner_1.getAdapter().getItem(i).equals(desiredScaleName))
            {
                scaleNameSpinner_1.setSelection(i);
                break;
            }
    }

    /**
     * Same search as selectScaleNameSpinnerItem_1, applied to the second scale-name spinner.
     */
    private void selectScaleNameSpinnerItem_2(String desiredScaleName)
    {
        for(int i = 0; i < scaleNameSpinner_2.getAdapter().getCount(); i++)
            if(scaleNameSpinner_2.getAdapter().getItem(i).equals(desiredScaleName))
            {
                scaleNameSpinner_2.setSelection(i);
                break;
            }
    }

    /**
     * Both root spinners list the same note names, each through its own adapter; a position chosen
     * here is passed on as the note number.
     */
    private void fillRootToneSpinner()
    {
        ArrayList<String> rootNotes = new ArrayList<>(Arrays.asList(Note.notesBoth));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_control_layout, rootNotes);
        dataAdapter.setDropDownViewResource(R.layout.spinner_control_item_layout);
        rootToneSpinner_1.setAdapter(dataAdapter);

        dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_control_layout, rootNotes);
        dataAdapter.setDropDownViewResource(R.layout.spinner_control_item_layout);
        rootToneSpinner_2.setAdapter(dataAdapter);
    }

    /**
     * Names are added in stockScales order, so a spinner position is also the index that the
     * scale-name listeners read; reordering one without the other would pair names with the wrong
     * scales.
     */
    private void fillScaleNameSpinner()
    {
        List<String> scaleNames = new ArrayList<String>();

        for(int i = 0; i < stockScales.stockScales.length; i++)
            scaleNames.add(stockScales.stockScales[i].scaleDescription);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_control_layout, scaleNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_control_item_layout);
        scaleNameSpinner_1.setAdapter(dataAdapter);

        dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_control_layout, scaleNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_control_item_layout);
        scaleNameSpinner_2.setAdapter(dataAdapter);
    }

    /**
     * Each checkbox handler recomputes both displays from the current box states, notes first so
     * resultantScale is current when chords are built.
     */
    public final void flatsSelected(View view) {
        updateCommonNotes();
        updateCommonChords();
    }
    public final void secondaryDominantsSelected(View view)
    {
        updateCommonNotes();
        updateCommonChords();
    }
    public final void substituteDominantsSelected(View view)
    {
        updateCommonNotes();
        updateCommonChords();
    }
    public final void parallelMinorTonicSelected(View view)
    {
        updateCommonNotes();
        updateCommonChords();
    }

    /**
     * Intersection last computed by updateCommonNotes; null until all four selections exist, and
     * read by updateCommonChords and onClickScale.
     */
    Scale resultantScale;
    /**
     * Roots each chosen scale at its selected note, intersects the two and shows every shared
     * interval as a note name, spelled with sharps or flats by the useFlats box.
     */
    private void updateCommonNotes()
    {
        if(scaleNameSpinnerSelection_1 == null) return;
        if(scaleNameSpinnerSelection_2 == null) return;
        if(rootToneSpinnerSelection_1 == -1) return;
        if(rootToneSpinnerSelection_2 == -1) return;
        Scale rootedScale_1 = scaleNameSpinnerSelection_1.formRootedFinalScale(new Note(rootToneSpinnerSelection_1));
        Scale rootedScale_2 = scaleNameSpinnerSelection_2.formRootedFinalScale(new Note(rootToneSpinnerSelection_2));
        resultantScale = rootedScale_1.formIntersectionOfTwoRootedScales(rootedScale_2);
        StringBuilder stringBuilder = new StringBuilder ();
        for(int i = 0; i < resultantScale.scaleIntervals.length; i++)
        {
            Note commonNote = new Note(resultantScale.scaleIntervals[i]);
            // A four-space gap goes between names and none before the first, so three shared notes
            // show as name, gap, name, gap, name.
            if(i != 0) stringBuilder.append("    ");
            if(!useFlats.isChecked())
            {
                stringBuilder.append(commonNote.getNoteSharp());
            }
            else
            {
                stringBuilder.append(commonNote.getNoteFlat());
            }
        }

        notesInIntersectionScaleDisplay.setText(stringBuilder);
    }

    /**
     * Rebuilds the chord list from resultantScale and the current checkboxes; it relies on
     * updateCommonNotes having run first for the same selections.
     */
    private void updateCommonChords()
    {
        // The list is emptied before the guards, so while any selection is missing it holds no
        // chords.
        chordListItems.clear();
        if(scaleNameSpinnerSelection_1 == null) return;
        if(scaleNameSpinnerSelection_2 == null) return;
        if(rootToneSpinnerSelection_1 == -1) return;
        if(rootToneSpinnerSelection_2 == -1) return;

        // Chord selection flags: 1 tonic, 2 secondary dominants, 4 substitute dominants, 8 parallel minor tonic.
        int flags = Chord.flag_InScaleChords;
        // Each checked box ORs its own bit into the base in-scale flag, so any mix of the three
        // options can be requested at once.
        if(useSecondaryDominants.isChecked()) flags |= Chord.flag_SecondaryDominantChords;
        if(showSubstituteDominants.isChecked()) flags |= Chord.flag_SubstituteDominantChords;
        if(showParallelMinorTonic.isChecked()) flags |= Chord.flag_ParallelMinorTonicChords;

        chordListItems.clear();
        chordListItems.addAll(resultantScale.getChordsFromScale(useFlats.isChecked(), flags));

        // Set before notifying the adapter so the refresh sees the current spelling choice.
        chordListItemsAdapter.useFlatsForDisplay = useFlats.isChecked();
        chordListItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the shared scale as ascending tones; it does nothing before an intersection exists or
     * when it is empty, because playScaleTrack reads the first interval.
     */
    public final void onClickScale (View thisActivityView)
    {
        if(resultantScale == null || resultantScale.scaleIntervals.length == 0) return;
        if (spinnerDisplayed)
            return;
        spinnerDisplayed = true;
        Thread t = new Thread(new Runnable()
        {
            public final void run() {
                handler.post(new Runnable() {
                    public final void run() {
                        spinner.setVisibility(View.VISIBLE);
                    }
                });
                NotesAndChordsAudioGenerator gen = new NotesAndChordsAudioGenerator(audioSampleRate, getResources());
                gen.playScaleTrack(resultantScale, scaleAudioDuration );
                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        spinner.setVisibility(View.GONE);
                        spinnerDisplayed = false;
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Stores the first root's position and recomputes; onNothingSelected recomputes with the
     * previously stored value.
     */
    private class RootToneSpinnerListener_1 implements AdapterView.OnItemSelectedListener
    {
        public RootToneSpinnerListener_1()
        {
            rootToneSpinner_1.setOnItemSelectedListener(this);
        }
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            rootToneSpinnerSelection_1 = pos;
            updateCommonNotes();
            updateCommonChords();
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
            updateCommonNotes();
            updateCommonChords();
        }
    }
    /**
     * Turns the spinner position into a stock scale by index, relying on fillScaleNameSpinner
     * having listed the scales in the same order.
     */
    private class ScaleNameSpinnerListener_1 implements AdapterView.OnItemSelectedListener
    {
        public ScaleNameSpinnerListener_1()
        {
            scaleNameSpinner_1.setOnItemSelectedListener(this);
        }
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            scaleNameSpinnerSelection_1 = stockScales.stockScales[pos];
            updateCommonNotes();
            updateCommonChords();
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
            updateCommonNotes();
            updateCommonChords();
        }
    }
    /**
     * Same as RootToneSpinnerListener_1, for the second root spinner.
     */
    private class RootToneSpinnerListener_2 implements AdapterView.OnItemSelectedListener
    {
        public RootToneSpinnerListener_2()
        {
            rootToneSpinner_2.setOnItemSelectedListener(this);
        }
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            rootToneSpinnerSelection_2 = pos;
            updateCommonNotes();
            updateCommonChords();
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
            updateCommonNotes();
            updateCommonChords();
        }
    }
    /**
     * Same as ScaleNameSpinnerListener_1, for the second scale-name spinner.
     */
    private class ScaleNameSpinnerListener_2 implements AdapterView.OnItemSelectedListener
    {
        public ScaleNameSpinnerListener_2()
        {
            scaleNameSpinner_2.setOnItemSelectedListener(this);
        }
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            scaleNameSpinnerSelection_2 = stockScales.stockScales[pos];
            updateCommonNotes();
            updateCommonChords();
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
            updateCommonNotes();
            updateCommonChords();
        }
    }
}
