package com.beldatec.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

/**
 * Dialog button listener with thirteen captured values. The Lists, array, Calendar and Match are
 * shared references, not copies, and are passed in field order with the dialog and button index.
 */
public final /* synthetic */ class SaveMatch implements DialogInterface.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ EditText f$1;
    public final /* synthetic */ EditText f$2;
    public final /* synthetic */ EditText f$3;
    public final /* synthetic */ List f$4;
    public final /* synthetic */ Spinner f$5;
    public final /* synthetic */ EditText f$6;
    public final /* synthetic */ EditText f$7;
    public final /* synthetic */ MainActivity.EvForm f$8;
    public final /* synthetic */ double[] f$9;
    public final /* synthetic */ Model.Match f$10;
    public final /* synthetic */ List f$11;
    public final /* synthetic */ Calendar f$12;

    public /* synthetic */ SaveMatch(MainActivity mainActivity, EditText editText, EditText editText2, EditText editText3, List list, Spinner spinner, EditText editText4, EditText editText5, MainActivity.EvForm evForm, double[] dArr, Model.Match match, List list2, Calendar calendar) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = editText2;
        this.f$3 = editText3;
        this.f$4 = list;
        this.f$5 = spinner;
        this.f$6 = editText4;
        this.f$7 = editText5;
        this.f$8 = evForm;
        this.f$9 = dArr;
        this.f$10 = match;
        this.f$11 = list2;
        this.f$12 = calendar;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.$r8$lambda$wYuasdz4yqk_yLLe1cublsCphjY(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, dialogInterface, i);
    }
}
