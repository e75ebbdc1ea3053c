/*
 * Holds state shared by the process's activities. The loaded Schedule is checked by MainActivity,
 * which returns to LuncherActivity when it is null. A foreground flag is set by the activities in
 * onCreate, onResume and onDestroy.
 */
package de.ralravia.c31c3;

import android.app.Application;

import de.ralravia.c31c3.data.model.Schedule;

public class ApplicationScope extends Application {

    private Schedule sessionData = null;
    private boolean inForeground = true;

    public final Schedule getSessionData(){
        return this.sessionData;
    }

    public final void setSessionData(final Schedule schedule){
        this.sessionData = schedule;
    }

    public final void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public final boolean isInForeground(){
        return this.inForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
