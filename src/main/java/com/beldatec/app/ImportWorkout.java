package com.beldatec.app;

/**
 * The Health Connect session picked for a match: run hands the activity, the Match and the
 * session's start and end to MainActivity.importWorkout.
 */
public final class ImportWorkout implements Runnable {
    public final MainActivity activity;
    public final Model.Match match;
    public final long start;
    public final long end;

    public ImportWorkout(MainActivity activity, Model.Match match, long start, long end) {
        this.activity = activity;
        this.match = match;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        MainActivity.importWorkout(this.activity, this.match, this.start, this.end);
    }
}
