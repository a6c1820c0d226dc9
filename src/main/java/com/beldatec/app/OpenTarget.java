package com.beldatec.app;

/**
 * Posted after the first sync of a launch that names a group or match: run hands the activity and
 * both ids to MainActivity.openTarget.
 */
public final class OpenTarget implements Runnable {
    public final MainActivity activity;
    public final long groupId;
    public final long matchId;

    public OpenTarget(MainActivity activity, long groupId, long matchId) {
        this.activity = activity;
        this.groupId = groupId;
        this.matchId = matchId;
    }

    @Override
    public final void run() {
        MainActivity.openTarget(this.activity, this.groupId, this.matchId);
    }
}
