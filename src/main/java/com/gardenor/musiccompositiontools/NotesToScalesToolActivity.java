/*
 * Lets the user toggle any of twelve note buttons and lists every stock scale and stock chord, on
 * every root, that holds all the toggled notes. Each note handler flips one entry of
 * buttonDepressed and calls updateDisplays, which turns the flags into Note objects, runs both
 * searches, and refills the two lists behind the adapters. Tapping a scale opens
 * ChordsFromScaleToolActivity with its root number and description. Tapping a chord plays it on a
 * worker thread while a spinner shows, and spinnerDisplayed blocks further taps until playback
 * ends.
 */
package com.gardenor.musiccompositiontools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class NotesToScalesToolActivity extends AppCompatActivity {

    /**
     * Sample rate handed to each NotesAndChordsAudioGenerator built for playback.
     */
    private final int audioSampleRate = 16384;
    private final StockScales stockScales = new StockScales();
    private final StockChords stockChords = new StockChords();
    /**
     * Chooses flat over sharp spellings in chord note strings; nothing in this class changes it
     * from false.
     */
    private boolean useFlatsInThisActivityTemp = false;
    /**
     * One flag per pitch class, indexed 0 for C up to 11 for B as wired in the onClick handlers;
     * true means that button is selected.
     */
    private boolean[] buttonDepressed = new boolean[12];
    private ScaleArrayAdapter scaleArrayAdapter;
    /**
     * Backing list shared with scaleArrayAdapter; it is only cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private ArrayList<Scale> scaleListItems = new ArrayList<Scale>();
    private ListView scalesList;
    /**
     * Backing list for chordArrayAdapter, refilled in place like scaleListItems.
     */
    private ArrayList<Chord> chordListItems = new ArrayList<Chord>();
    private float chordAudioDuration;
    private ChordArrayAdapter chordArrayAdapter;
    private ListView chordsList;
    /**
     * Created on the main thread along with the activity, so runnables posted from the playback
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();
    private ProgressBar spinner;
    /**
     * True from a chord tap until its playback finishes; it is set and cleared only on the UI
     * thread.
     */
    private boolean spinnerDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_to_scales_tool_activity);

        // Scales the integer resource by 0.001, so a resource value of 1500 gives 1.5f.
        chordAudioDuration = 0.001f * getResources().getInteger(R.integer.chord_audio_duration);

        spinner=findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);

        scalesList = findViewById(R.id.scaleVlewList);
        chordsList = findViewById(R.id.chordViewList);
        scaleArrayAdapter = new ScaleArrayAdapter(this, scaleListItems);
        scalesList.setAdapter(scaleArrayAdapter);
        chordArrayAdapter = new ChordArrayAdapter(this, chordListItems);
        chordsList.setAdapter(chordArrayAdapter);

        scalesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), ChordsFromScaleToolActivity.class);
                // The target receives the root as a plain note number, not a Note object.
                intent.putExtra("Root",scaleListItems.get(position).rootNote.getNoteNum());
                intent.putExtra("Scale", scaleListItems.get(position).scaleDescription);
                startActivity(intent);
            }
        });

        // Clicking a chord generates and plays it on a background thread,
        // showing the spinner meanwhile.

        chordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Further clicks are ignored while an earlier chord is playing.
                if(spinnerDisplayed) return;
                spinnerDisplayed = true;

                // Fetched here on the UI thread and held final so the worker's runnable can use
                // it.
                final Chord c = (Chord)chordsList.getItemAtPosition(position);
                Thread playChordThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // View changes must happen on the UI thread, so the spinner is shown
                        // through handler rather than set directly from this worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.VISIBLE);
                            }
                        });

                        // A new generator is built for each tap, and generateAndPlayChord runs
                        // here, off the UI thread.
                        NotesAndChordsAudioGenerator  nacaGen =
                                new NotesAndChordsAudioGenerator(audioSampleRate, getResources());
                        nacaGen.generateAndPlayChord(c, chordAudioDuration );

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.GONE);
                                // Clearing the flag only after playback is what re-enables chord
                                // taps.
                                spinnerDisplayed = false;
                            }
                        });
                    }
                });
                playChordThread.start();

            }
        });
    }

    /**
     * Returns each rooted scale that contains every input note, ordered by root 0 to 11, then by
     * stock-scale table order. With input 0, 4 and 7, a scale rooted on C qualifies only if its
     * rooted notes include all three. An empty input passes every check, so every stock scale on
     * all 12 roots is returned.
     */
    private ArrayList<Scale> findScalesContainingNotes(
            ArrayList<Note> inputNoteList ) {
        ArrayList<Scale> foundScales = new ArrayList<Scale>();

        // Try every root note
        for(int rootNum=0;rootNum<12;rootNum++) {
            // against every stock scale.
            for(int i=0;i<stockScales.stockScales.length;i++) {
                Scale rootedScale =
                        stockScales.stockScales[i].formRootedFinalScale(new Note(rootNum));

                // Starts true so a scale passes unless some input note is missing.
                boolean noteVerified = true;

                inputNotesLoop:
                for (int inputIdx = 0; inputIdx < inputNoteList.size(); inputIdx++) {
                    Note verifyingNote = inputNoteList.get(inputIdx);

                    // Every input note must be in the rooted scale.
                    boolean noteInScale = rootedScale.isNoteInFinalScale(verifyingNote);

                    if (noteInScale == false) {
                        // a note is missing from the test scale, so it isn't a match.
                        noteVerified = false;
                        break inputNotesLoop;
                    }
                }

                if(noteVerified) {
                    foundScales.add(rootedScale);
                }
            }
        }
        return foundScales;
    }

    /**
     * Same search as findScalesContainingNotes, but over stockChords: every rooted chord that
     * holds all pressed notes, in root then table order. An empty input yields every stock chord
     * on all 12 roots.
     */
    private ArrayList<Chord> findChordsContainingNotes(ArrayList<Note> pressedNotes) {
        ArrayList<Chord> validChords = new ArrayList<Chord>();

        for(int chordsOffset = 0; chordsOffset < 12; chordsOffset++) {
            Note testNote = new Note(chordsOffset);
            for(int chordIdx = 0;chordIdx<stockChords.stockChord.length; chordIdx++) {
                Chord testChord = stockChords.stockChord[chordIdx].formRootedFinalChord(testNote);

                boolean chordHasAllNotes = true;

                // pressedNote loop
                pressedNotesLoop:
                for(int pNote = 0; pNote < pressedNotes.size(); pNote++) {
                    Note targetNote = pressedNotes.get(pNote);
                    if(!testChord.isNoteInRootedChord(targetNote)) {
                        chordHasAllNotes = false;
                        break pressedNotesLoop;
                    }
                }

                if(!chordHasAllNotes) continue;

                // No scale degree applies here, so the description is blanked, and the note string
                // is filled with the current spelling choice.
                testChord.technicalChordDescription = "";
                testChord.notesInChord = testChord.getNoteArrayString(useFlatsInThisActivityTemp);
                validChords.add(testChord);
            }
        }
        return validChords;
    }

    /**
     * Runs after every toggle. Pressed notes are gathered in ascending number, then each list is
     * cleared, refilled and its adapter notified so the ListView redraws.
     */
    private void updateDisplays() {
        ArrayList<Note> pressedNotes = new ArrayList<Note>();

        for(int i=0;i<12;i++) {
            if(buttonDepressed[i]) {
                pressedNotes.add(new Note(i));
            }
        }

        ArrayList<Scale> foundScales = findScalesContainingNotes(pressedNotes);
        scaleListItems.clear();
        scaleListItems.addAll(foundScales);
        scaleArrayAdapter.notifyDataSetChanged();

        ArrayList<Chord> foundChords = findChordsContainingNotes(pressedNotes);
        chordListItems.clear();
        chordListItems.addAll(foundChords);
        chordArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the stored flag, then mirrors it into the button's selected state so the button's look
     * tracks buttonDepressed.
     */
    private final void toggleNoteButton(Button noteButton, int buttonNum) {
        buttonDepressed[buttonNum] = !buttonDepressed[buttonNum];
        noteButton.setSelected(buttonDepressed[buttonNum]);
    }

    /**
     * Each handler below looks up its own button by id, toggles the fixed index for its note (C is
     * 0, C# is 1, up to B at 11) and refreshes both lists.
     */
    public final void onClick_C(View view) {
        Button noteButton = findViewById(R.id.note_c);
        toggleNoteButton(noteButton, 0);
        updateDisplays();
    }

    public final void onClick_C_Sharp(View view) {
        Button noteButton = findViewById(R.id.note_c_sharp);
        toggleNoteButton(noteButton, 1);
        updateDisplays();
    }

    public final void onClick_D(View view) {
        Button noteButton = findViewById(R.id.note_d);
        toggleNoteButton(noteButton, 2);
        updateDisplays();
    }

    public final void onClick_D_Sharp(View view) {
        Button noteButton = findViewById(R.id.note_d_sharp);
        toggleNoteButton(noteButton, 3);
        updateDisplays();
    }

    public final void onClick_E(View view) {
        Button noteButton = findViewById(R.id.note_e);
        toggleNoteButton(noteButton, 4);
        updateDisplays();
    }

    public final void onClick_F(View view) {
        Button noteButton = findViewById(R.id.note_f);
        toggleNoteButton(noteButton, 5);
        updateDisplays();
    }

    public final void onClick_F_Sharp(View view) {
        Button noteButton = findViewById(R.id.note_f_sharp);
        toggleNoteButton(noteButton, 6);
        updateDisplays();
    }

    public final void onClick_G(View view) {
        Button noteButton = findViewById(R.id.note_g);
        toggleNoteButton(noteButton, 7);
        updateDisplays();
    }

    public final void onClick_G_Sharp(View view) {
        Button noteButton = findViewById(R.id.note_g_sharp);
        toggleNoteButton(noteButton, 8);
        updateDisplays();
    }

    public final void onClick_A(View view) {
        Button noteButton = findViewById(R.id.note_a);
        toggleNoteButton(noteButton, 9);
        updateDisplays();
    }

    public final void onClick_A_Sharp(View view) {
        Button noteButton = findViewById(R.id.note_a_sharp);
        toggleNoteButton(noteButton, 10);
        updateDisplays();
    }

    /**
     * B uses index 11, the last slot of buttonDepressed.
     */
    public final void onClick_B(View view) {
        Button noteButton = findViewById(R.id.note_b);
        toggleNoteButton(noteButton, 11);
        updateDisplays();
    }

}
