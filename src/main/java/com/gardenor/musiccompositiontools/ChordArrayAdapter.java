/*
 * Draws each Chord as a chord_layout row: the name in one text view, and the notes in another,
 * preceded by the technical description and a colon when there is one. ArrayAdapter gets resource
 * id 0 because getView inflates its own layout.
 */
package com.gardenor.musiccompositiontools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ChordArrayAdapter extends ArrayAdapter<Chord> {

    /**
     * Read on every getView; the owner sets it before notifyDataSetChanged so the rows redraw with
     * the chosen spelling.
     */
    public boolean useFlatsForDisplay = false;

    public ChordArrayAdapter(final Context context, final ArrayList<Chord> chordArrayList) {
        super(context, 0, chordArrayList);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Get the data item for this position
        Chord chordInstance = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view.
        View chordView = convertView;

        // Inflates only when no recycled row is offered; both text views are set below, so a
        // reused row never shows old text.
        if (chordView == null) {
            chordView = LayoutInflater.from(getContext()).inflate(R.layout.chord_layout, parent, false);
        }
        TextView chordNameView = chordView.findViewById(R.id.chordName);
        TextView chordDescriptionView = chordView.findViewById(R.id.chordDescription);

        chordNameView.setText(chordInstance.getChordName(useFlatsForDisplay));

        // An empty description shows the notes alone, which avoids a leading colon.
        if(chordInstance.technicalChordDescription.equals(""))
        {
            chordDescriptionView.setText(chordInstance.notesInChord);
        }
        else
            chordDescriptionView.setText(chordInstance.technicalChordDescription + ":" + chordInstance.notesInChord);
        // Return the completed view to render on screen.
        return chordView;
    }

}
