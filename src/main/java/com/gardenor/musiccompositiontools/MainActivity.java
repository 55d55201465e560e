/*
 * Shows the home screen and opens a tool or help activity from each of four tap handlers. Each
 * handler takes the tapped View and starts its target through an explicit Intent with no extras,
 * so the intersection tool opens with its own default scales and roots.
 */
package com.gardenor.musiccompositiontools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public final class MainActivity extends AppCompatActivity
{
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    public final void onClickChordsInScale (View thisActivityView)
    {
        Intent i = new Intent(this, ChordsFromScaleToolActivity.class);
        startActivity(i);
    }

    public final void onClickCommonChordsAndNotes (View thisActivityView)
    {
        Intent i = new Intent(this, IntersectionOfTwoScalesToolActivity.class);
        startActivity(i);
    }

    public final void onClickNotesToScalesAndChords (View thisActivityView)
    {
        Intent i = new Intent(this, NotesToScalesToolActivity.class);
        startActivity(i);
    }

    public final void onClickHelpAndNotes (View thisActivityView)
    {
        Intent i = new Intent(this, HelpAndNotesActivity.class);
        startActivity(i);
    }
}
