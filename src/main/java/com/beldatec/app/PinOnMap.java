package com.beldatec.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The match form's "Pin on map" button. It passes the activity, the form's fields, the pin and
 * its TextView, and the clicked view to MainActivity.pinOnMap.
 */
public final class PinOnMap implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText location;
    public final Model.Match match;
    public final EditText court;
    public final EditText title;
    /**
     * The array is held by reference, so writes through it are seen by whoever else holds the same
     * array.
     */
    public final double[] pin;
    public final TextView pinText;

    public PinOnMap(MainActivity activity, EditText location, Model.Match match, EditText court, EditText title, double[] pin, TextView pinText) {
        this.activity = activity;
        this.location = location;
        this.match = match;
        this.court = court;
        this.title = title;
        this.pin = pin;
        this.pinText = pinText;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.pinOnMap(this.activity, this.location, this.match, this.court, this.title, this.pin, this.pinText, view);
    }
}
