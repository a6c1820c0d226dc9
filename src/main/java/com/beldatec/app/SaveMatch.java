/*
 * Carries the match form's widgets and mutable state from dialog creation to the moment a button
 * is pressed, and hands all of it to MainActivity.saveMatch, which does the reading and checking.
 */
package com.beldatec.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

/**
 * The match form's Save button. The Lists, array, Calendar and Match are shared references, not
 * copies, and are passed with the dialog and button index to MainActivity.saveMatch.
 */
public final class SaveMatch implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText title;
    public final EditText court;
    public final EditText location;
    public final List<String> acts;
    public final Spinner actSpinner;
    public final EditText max;
    public final EditText cost;
    public final MainActivity.EvForm form;
    /**
     * A value written into this array after construction, such as coordinates set once the map
     * returns a place, is what saveMatch receives.
     */
    public final double[] pin;
    public final Model.Match match;
    public final List<Long> picked;
    /**
     * Read only at click time, so changes made to this Calendar while the form is open are
     * included.
     */
    public final Calendar when;

    public SaveMatch(MainActivity activity, EditText title, EditText court, EditText location, List<String> acts, Spinner actSpinner, EditText max, EditText cost, MainActivity.EvForm form, double[] pin, Model.Match match, List<Long> picked, Calendar when) {
        this.activity = activity;
        this.title = title;
        this.court = court;
        this.location = location;
        this.acts = acts;
        this.actSpinner = actSpinner;
        this.max = max;
        this.cost = cost;
        this.form = form;
        this.pin = pin;
        this.match = match;
        this.picked = picked;
        this.when = when;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only forwards: a rejected value such as the cost "abc" in MainActivityTest is handled
        // inside saveMatch, where that test finds the dialog still showing.
        MainActivity.saveMatch(this.activity, this.title, this.court, this.location, this.acts, this.actSpinner, this.max, this.cost, this.form, this.pin, this.match, this.picked, this.when, dialog, which);
    }
}
