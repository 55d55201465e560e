package com.gardenor.musiccompositiontools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fills each scale_layout row with the scale's full name and its note list.
 */
public class ScaleArrayAdapter extends ArrayAdapter<Scale> {

    /**
     * Chooses flat or sharp spelling for both text views.
     */
    boolean useFlatsForDisplay = false;

    public ScaleArrayAdapter(Context context, ArrayList<Scale> scales) {
        // The resource id passed is 0 because getView inflates its own layout.
        super(context,0/* layout is inflated in getView */,scales);

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Scale scale = getItem(position);

        // If there just isn't a view...
        if(convertView == null) {
            // Set up the background view.
            convertView =
                    LayoutInflater.from(getContext()).inflate(R.layout.scale_layout,parent,false);
        }

        //get and set text views for the scale
        TextView scaleName = convertView.findViewById(R.id.scaleName);
        TextView scaleDescription = convertView.findViewById(R.id.scaleDescription);
        scaleName.setText(scale.getFullScaleName(useFlatsForDisplay));
        scaleDescription.setText(scale.getNoteArrayString(useFlatsForDisplay));

        return convertView;
    }
}
