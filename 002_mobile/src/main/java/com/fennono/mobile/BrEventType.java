/*
 * Each constant carries the event name that buildBody writes into a request's event field;
 * getEvent hands that name out.
 */
package com.fennono.mobile;

/**
 * The events brEvent sends, each with the name the server receives.
 */
public enum BrEventType {
    BrEventTypeLogin("login"),
    BrEventTypeRegister("register"),
    BrEventTypeLend("lend"),
    BrEventTypeCash("cash");

    private final String event;

    BrEventType(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
