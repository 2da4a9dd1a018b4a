/*
 * Realm model for one recipe step: a description, a timer with totalTime and currentTime in
 * seconds, and the isCounting and isFinished flags. StepsFragmentAdapter treats a totalTime of 0
 * as a step with no timer, and it resets currentTime to totalTime when a count stops.
 */
package com.dramerio.dev.saltea.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * Step realm class where will store all the info about the step
 */
public class Step extends RealmObject {

    // Variables
    @PrimaryKey
    private String key;
    private String description;
    private long totalTime;
    private long currentTime;
    private boolean isFinished;
    private boolean isCounting;

    /**
     * Empty constructor for Realm
     */
    public Step() {
    }

    /**
     * Getters
     */

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public boolean getIsFinished() {
        return isFinished;
    }

    public boolean getIsCounting() {
        return isCounting;
    }

    /**
     * Setters
     */

    public void setKey() {
        // Each call draws a new random UUID, so it should run once, before the step is stored.
        this.key = UUID.randomUUID().toString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Seconds; StepsFragmentAdapter hides the clock and the play control when this is 0.
     */
    public void setTotalTime(long time) {
        this.totalTime = time;
    }

    public void setCurrentTime(long time) {
        // The value the adapter shows as mm:ss, e.g. 90 is shown as "01:30".
        this.currentTime = time;
    }

    public void setIsFinished(boolean finished) {
        this.isFinished = finished;
    }

    public void setIsCounting(boolean counting) {
        this.isCounting = counting;
    }
}
