package com.beldatec.app;

/**
 * Holds a MainActivity and two longs, and run passes them in this order to the static MainActivity
 * method called below.
 */
public final /* synthetic */ class OpenTarget implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ long f$1;
    public final /* synthetic */ long f$2;

    public /* synthetic */ OpenTarget(MainActivity mainActivity, long j, long j2) {
        this.f$0 = mainActivity;
        this.f$1 = j;
        this.f$2 = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity.$r8$lambda$gbDVnQFLezRUjTHs62sq7YNZVJ0(this.f$0, this.f$1, this.f$2);
    }
}
