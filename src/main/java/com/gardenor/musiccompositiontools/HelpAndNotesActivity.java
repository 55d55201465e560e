/*
 * Shows the help and contact layout and opens one of three tool screens from its click handlers,
 * each starting its activity with a plain intent.
 */
package com.gardenor.musiccompositiontools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public final class HelpAndNotesActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_and_contact_activity);
    }

    /**
     * No extras are sent, so ChordsFromScaleToolActivity falls back to "Major" and root position
     * 0.
     */
    public final void clickChordsInScaleKeyTool(View view) {
        Intent scaleActivityIntent = new Intent(this, ChordsFromScaleToolActivity.class);
        startActivity(scaleActivityIntent);
    }

    public final void clickCommonNotesAndChordsInTwoScalesKeys(View view) {
        startActivity(new Intent(this, IntersectionOfTwoScalesToolActivity.class));
    }

    public final void clickNoteToScalesTool(final View view) {
        startActivity(new Intent(this, NotesToScalesToolActivity.class));
    }

}
