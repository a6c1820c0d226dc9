package com.beldatec.app;

/**
 * Holds a MainActivity, a Match and two longs, and run passes them in this order to the static
 * MainActivity method called below.
 */
public final /* synthetic */ class ImportWorkout implements Runnable {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ Model.Match f$1;
    public final /* synthetic */ long f$2;
    public final /* synthetic */ long f$3;

    public /* synthetic */ ImportWorkout(MainActivity mainActivity, Model.Match match, long j, long j2) {
        this.f$0 = mainActivity;
        this.f$1 = match;
        this.f$2 = j;
        this.f$3 = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity.$r8$lambda$n2utP5wSzHrm8uNwVO6n_iLuYxk(this.f$0, this.f$1, this.f$2, this.f$3);
    }
}
