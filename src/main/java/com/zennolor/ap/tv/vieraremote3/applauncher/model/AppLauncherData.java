/*
 * A mutable holder for one TV app's name, type name, package name and state, filled through its
 * setters; the three text fields start as null until set.
 */
package com.zennolor.ap.tv.vieraremote3.applauncher.model;

/**
 * One application of the TV's app list.
 */
public class AppLauncherData {

    /**
     * State of the application on the TV.
     */
    public enum State {
        INSTALLABLE,
        RUNNING,
        STOP,
        UNKNOWN
    }

    private String name;
    private String typeName;
    private String packageName;
    /**
     * Starts as UNKNOWN, so getState returns a value even for an app whose state was never set;
     * only setState(null) can make it null.
     */
    private State state = State.UNKNOWN;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
