/*
 * Declares paired realmGet$ and realmSet$ accessors for a step's six fields, mixing text, timing
 * numbers and state flags.
 */
package io.realm;

public interface StepRealmProxyInterface {
    /**
     * The two time fields and two flags are primitives, so none can be null.
     */
    public long realmGet$currentTime();
    public String realmGet$description();
    public boolean realmGet$isCounting();
    public boolean realmGet$isFinished();
    public String realmGet$key();
    public long realmGet$totalTime();
    public void realmSet$currentTime(long value);
    public void realmSet$description(String value);
    public void realmSet$isCounting(boolean value);
    public void realmSet$isFinished(boolean value);
    public void realmSet$key(String value);
    public void realmSet$totalTime(long value);
}
