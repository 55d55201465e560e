/*
 * Builds a scale from a chosen name and root tone, shows its note names, and lists the chords
 * drawn from it. Checkboxes add extra chord groups and switch between sharp and flat spelling.
 * Each spinner listener and checkbox handler runs updateScaleDisplay and then updateChordsList;
 * the first stores resultantScale and the second reads it, so that order matters. Tapping a chord
 * or the scale plays audio on a new thread, and spinnerDisplayed, set and cleared around the
 * playback together with the progress bar, makes further taps do nothing until it finishes.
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

public final class ChordsFromScaleToolActivity extends AppCompatActivity {

    /**
     * Passed to every NotesAndChordsAudioGenerator created here.
     */
    private final int audioSampleRate = 16384;

    /**
     * Unrooted scale taken from stockScales; null until the scale spinner reports a selection.
     */
    private Scale scaleNameSpinnerSelection;
    /**
     * The chosen scale rooted on the chosen tone, rebuilt by updateScaleDisplay; while it is null,
     * updateChordsList and onClickScale do nothing.
     */
    private Scale resultantScale;
    private ProgressBar spinner;
    private final boolean displayBannerAtStartAboutAudioBySelectikon = false;
    /**
     * True from a tap until the playback thread's last post clears it; chord and scale playback
     * share it, so only one plays at a time.
     */
    private boolean spinnerDisplayed = false;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; the worker
     * threads use it to change the progress bar and the flag.
     */
    private Handler handler = new Handler();
    private TextView notesInScaleDisplay;
    private ListView chordsInScaleDisplay;
    /**
     * -1 means no root yet; otherwise it holds the spinner position, which is later used as a note
     * number.
     */
    private int rootToneSpinnerSelection = -1;
    private CheckBox useFlats;
    private CheckBox showSecondaryDominants;
    private CheckBox showSubstituteDominants;
    private CheckBox showParallelMinorTonic;

    /**
     * The same list object is handed to the adapter; updateChordsList refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<Chord> chordListItems;
    private ChordArrayAdapter chordListItemsAdapter;

    private StockScales stockScales;
    private StockChords stockChords;

    private Spinner rootToneSpinner;
    private Spinner scaleNameSpinner;

    private ScaleNameSpinnerListener scaleNameSpinnerListener;
    private RootToneSpinnerListener rootToneSpinnerListener;

    /**
     * Set in onCreate from integer resources scaled by 0.001, e.g. 500 becomes 0.5f.
     */
    private float scaleAudioDuration;
    private float chordAudioDuration;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent extrasIntent = getIntent(); // Keys found from corresponding sender.
        final Bundle extras = extrasIntent.getExtras();

        // Used when the intent carries no extras; getString and getInt also fall back to them when
        // a key is missing.
        String initialScaleSelection = "Major";
        int initialRootSelection = 0;
        if(extras != null)
        {
            initialScaleSelection = extras.getString("Scale", "Major");
            initialRootSelection = extras.getInt("Root", 0);
        }

        scaleAudioDuration = (getResources().getInteger(R.integer.scale_tone_audio_duration)) * 0.001f;
        chordAudioDuration = (getResources().getInteger(R.integer.chord_audio_duration)) * 0.001f;

        setContentView(R.layout.chords_from_scale_tool_activity);

        spinner = findViewById(R.id.progressBar);
        // Stays hidden until a playback thread posts the call that shows it.
        spinner.setVisibility(View.GONE);

        stockScales = new StockScales();
        stockChords = new StockChords();

        // Look up the views.
        rootToneSpinner = findViewById(R.id.root_tone_spinner);
        scaleNameSpinner = findViewById(R.id.scale_name_spinner_2);
        notesInScaleDisplay = findViewById(R.id.notes_in_scale);
        chordsInScaleDisplay = findViewById(R.id.chord_list);
        useFlats = findViewById(R.id.use_flats);
        showSecondaryDominants = findViewById(R.id.seconadryDominants);
        showSubstituteDominants = findViewById(R.id.selectSubstituteDominants);
        showParallelMinorTonic = findViewById(R.id.parallelMinorTonic);

        chordListItems = new ArrayList<>();
        chordListItemsAdapter = new ChordArrayAdapter(this, chordListItems);

        chordsInScaleDisplay.setAdapter(chordListItemsAdapter);
        chordsInScaleDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while a playback runs. The flag is only changed
                // on the handler's thread.
                if (spinnerDisplayed)
                    return;
                spinnerDisplayed = true;

                // Captured as final so the worker thread can use it after this callback returns.
                final Chord thisChord = (Chord) chordsInScaleDisplay.getItemAtPosition(position);

                Thread playChordThread = new Thread(new Runnable() {
                     @Override
                     public void run() {
                         handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 spinner.setVisibility(View.VISIBLE);
                             }
                         });

                         // A new generator is made for each playback, using the fixed sample rate
                         // and this activity's resources.
                         NotesAndChordsAudioGenerator audioGenerator = new NotesAndChordsAudioGenerator(audioSampleRate, getResources());
                         audioGenerator.generateAndPlayChord(thisChord, chordAudioDuration);

                         // Runs only after generateAndPlayChord returns; it hides the bar and lets
                         // taps through again.
                         handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 spinner.setVisibility(View.GONE);
                                 spinnerDisplayed = false;
                             }
                         });
                     }
                 }
                );

                playChordThread.start();
            }});

        // The spinners are filled before the listeners are made, because each listener constructor
        // registers itself. The initial selections come last, so the selection callbacks can fill
        // both displays.
        fillRootToneSpinner();
        fillScaleNameSpinner();
        rootToneSpinnerListener = new RootToneSpinnerListener();
        scaleNameSpinnerListener = new ScaleNameSpinnerListener();

        rootToneSpinner.setSelection(initialRootSelection);
        selectScaleNameSpinnerItem(initialScaleSelection);
    }

    /**
     * Selects the first item equal to the given name; when nothing matches, the spinner keeps its
     * current item.
     */
    private void selectScaleNameSpinnerItem(final String initialScaleSelection)
    {
        for(int i = 0; i < scaleNameSpinner.getAdapter().getCount(); i++)
        {
            if(scaleNameSpinner.getAdapter().getItem(i).equals(initialScaleSelection))
            {
                scaleNameSpinner.setSelection(i);
                break;
            }
        }
    }

    private void fillRootToneSpinner(){
        // Root names in Note.notesBoth order; the selected position goes straight to new Note, so
        // this order must match the note numbers.
        final ArrayList<String> rootNotes = new ArrayList<>(Arrays.asList(Note.notesBoth));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_control_layout, rootNotes);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_control_item_layout);
        rootToneSpinner.setAdapter(spinnerAdapter);
    }

    private void fillScaleNameSpinner(){
        final List<String> scaleNames = new ArrayList<>();

        int i = 0;
        // Spinner positions must match stockScales indices, because ScaleNameSpinnerListener
        // indexes stockScales by position.
        for( ; i < stockScales.stockScales.length; i++){
            // Each scale is listed by its scaleDescription, which is also the text that
            // selectScaleNameSpinnerItem and the "Scale" extra are matched against.
            scaleNames.add(stockScales.stockScales[i].scaleDescription);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_control_layout, scaleNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_control_item_layout);
        scaleNameSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Recomputes both displays; the flats box changes the note names in both, while the other
     * boxes change which chords are listed.
     */
    public final void flatsSelected(View view) {
        updateScaleDisplay();
        updateChordsList();
    }

    public final void secondaryDominantsSelected(View view) {
        updateScaleDisplay();
        updateChordsList();
    }

    public final void substituteDominantsSelected(View view) {
        updateScaleDisplay();
        updateChordsList();
    }

    public final void parallelMinorTonicSelected(View view) {
        updateScaleDisplay();
        updateChordsList();
    }

    /**
     * Turns a scale spinner position into the matching stockScales entry.
     */
    private class ScaleNameSpinnerListener implements AdapterView.OnItemSelectedListener {

        public ScaleNameSpinnerListener()
        {
            // Registering in the constructor means that creating the listener is enough to attach
            // it.
            scaleNameSpinner.setOnItemSelectedListener(this);
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The position indexes stockScales directly, which relies on the fill order in
            // fillScaleNameSpinner.
            scaleNameSpinnerSelection = stockScales.stockScales[position];
            updateScaleDisplay();
            updateChordsList();
        }

        /**
         * Recomputes with whatever selection was stored before.
         */
        @Override
        public final void onNothingSelected(AdapterView<?> parent)
        {
            updateScaleDisplay();
            updateChordsList();
        }

    }

    private class RootToneSpinnerListener implements AdapterView.OnItemSelectedListener {

        public RootToneSpinnerListener()
        {
            rootToneSpinner.setOnItemSelectedListener(this);
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Stored as the note number that updateScaleDisplay roots the scale on.
            rootToneSpinnerSelection = position;
            updateScaleDisplay();
            updateChordsList();
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent)
        {
            updateScaleDisplay();
            updateChordsList();
        }

    }

    /**
     * Roots the selected scale on the chosen tone and joins its note names with four spaces,
     * spelled by the flats checkbox.
     */
    private void updateScaleDisplay()
    {
        // Endast ta fram ett värde om båda söktermerna finns.
        if(scaleNameSpinnerSelection == null)
            return;

        if(rootToneSpinnerSelection == -1)
            return;

        final Note rootToneSelection = new Note(rootToneSpinnerSelection);
        resultantScale = scaleNameSpinnerSelection.formRootedFinalScale(rootToneSelection);

        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < resultantScale.scaleIntervals.length; i++){
            Note tempNote = new Note(resultantScale.scaleIntervals[i]);
            if(i != 0){
                stringBuilder.append("    ");
            }
            if(!useFlats.isChecked())
            {
                stringBuilder.append(tempNote.getNoteSharp());
            }
            else
                stringBuilder.append(tempNote.getNoteFlat());
        }
        // Display the resulting string.
        notesInScaleDisplay.setText(stringBuilder);
    }

    private void updateChordsList()
    {
        // Endast ta fram ett värde om båda söktermerna finns.
        if(scaleNameSpinnerSelection == null)
            return;

        if(rootToneSpinnerSelection == -1)
            return;

        // Also required because resultantScale is only set once updateScaleDisplay has run with
        // both selections.
        if(resultantScale == null)
            return;

        // Cleared first so the list holds only the result of this call.
        chordListItems.clear();

        // In-scale chords are always requested, and each checked box ORs in its bit, e.g.
        // secondary dominants plus parallel minor tonic give 1 | 2 | 8 = 11.
        int chordParameters = Chord.flag_InScaleChords;
        if(showSecondaryDominants.isChecked())
            chordParameters = chordParameters | Chord.flag_SecondaryDominantChords;
        if(showSubstituteDominants.isChecked())
            chordParameters = chordParameters | Chord.flag_SubstituteDominantChords;
        if(showParallelMinorTonic.isChecked())
            chordParameters = chordParameters | Chord.flag_ParallelMinorTonicChords;

        final ArrayList<Chord> resultantChordList = resultantScale.getChordsFromScale(useFlats.isChecked(), chordParameters);
        chordListItems.addAll(resultantChordList);

        // Set before notifyDataSetChanged so the redrawn rows use the same spelling as the scale
        // line.
        chordListItemsAdapter.useFlatsForDisplay = useFlats.isChecked();
        chordListItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the current rooted scale; it does nothing before a scale is built or while a playback
     * is running.
     */
    public void onClickScale(View v) {

        if(resultantScale == null)
            return;

        if (spinnerDisplayed)
            return;
        spinnerDisplayed = true;

        Thread playScaleThread = new Thread(new Runnable() {
             @Override
             public void run() {
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         spinner.setVisibility(View.VISIBLE);
                     }
                 });

                 NotesAndChordsAudioGenerator audioGenerator = new NotesAndChordsAudioGenerator(audioSampleRate, getResources());
                 audioGenerator.playScaleTrack(resultantScale, scaleAudioDuration);

                 // Runs after playScaleTrack returns; it hides the bar and releases the flag on
                 // the handler's thread.
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         spinner.setVisibility(View.GONE);
                         spinnerDisplayed = false;
                     }
                 });
             }
         }
        );

        playScaleThread.start();
    }

}
