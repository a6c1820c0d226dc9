package com.beldatec.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * The group dialog's Save button. It keeps the activity, the dialog's fields and the Group (null
 * for a new one), then passes them, followed by the dialog and the clicked button index, to
 * MainActivity.saveGroup.
 */
public final class SaveGroup implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Spinner act;
    public final EditText name;
    public final EditText emoji;
    public final EditText max;
    public final Model.Group group;
    public final EditText currency;
    public final EditText club;

    public SaveGroup(MainActivity activity, Spinner act, EditText name, EditText emoji, EditText max, Model.Group group, EditText currency, EditText club) {
        this.activity = activity;
        this.act = act;
        this.name = name;
        this.emoji = emoji;
        this.max = max;
        this.group = group;
        this.currency = currency;
        this.club = club;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.saveGroup(this.activity, this.act, this.name, this.emoji, this.max, this.group, this.currency, this.club, dialog, which);
    }
}
