package com.beldatec.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * View click listener. It passes the captured activity, fields and the clicked view, in field
 * order, to the static MainActivity method called below.
 */
public final /* synthetic */ class PinOnMap implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ EditText f$1;
    public final /* synthetic */ Model.Match f$2;
    public final /* synthetic */ EditText f$3;
    public final /* synthetic */ EditText f$4;
    /**
     * The array is held by reference, so writes through it are seen by whoever else holds the same
     * array.
     */
    public final /* synthetic */ double[] f$5;
    public final /* synthetic */ TextView f$6;

    public /* synthetic */ PinOnMap(MainActivity mainActivity, EditText editText, Model.Match match, EditText editText2, EditText editText3, double[] dArr, TextView textView) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = match;
        this.f$3 = editText2;
        this.f$4 = editText3;
        this.f$5 = dArr;
        this.f$6 = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity.$r8$lambda$YHCZv___IaGTnugSZdij9CPTJf8(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
