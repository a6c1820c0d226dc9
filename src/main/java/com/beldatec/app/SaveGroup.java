package com.beldatec.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Dialog button listener. It keeps the activity, a Spinner, five EditTexts and a Group, then
 * passes them in field order, followed by the dialog and the clicked button index, to the static
 * MainActivity method called below.
 */
public final /* synthetic */ class SaveGroup implements DialogInterface.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ Spinner f$1;
    public final /* synthetic */ EditText f$2;
    public final /* synthetic */ EditText f$3;
    public final /* synthetic */ EditText f$4;
    public final /* synthetic */ Model.Group f$5;
    public final /* synthetic */ EditText f$6;
    public final /* synthetic */ EditText f$7;

    public /* synthetic */ SaveGroup(MainActivity mainActivity, Spinner spinner, EditText editText, EditText editText2, EditText editText3, Model.Group group, EditText editText4, EditText editText5) {
        this.f$0 = mainActivity;
        this.f$1 = spinner;
        this.f$2 = editText;
        this.f$3 = editText2;
        this.f$4 = editText3;
        this.f$5 = group;
        this.f$6 = editText4;
        this.f$7 = editText5;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.$r8$lambda$qkCFpLNyeccTtfWhXZxV7NL8T_I(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, dialogInterface, i);
    }
}
