package com.ucweb.union.base.event.message;

/**
 * Asks the object source to move to state type; result carries the outcome of the last step.
 */
public class StateEvent {
    public final Object source;
    public final int type;
    public final int result;

    public StateEvent(Object source, int type, int result) {
        this.source = source;
        this.type = type;
        this.result = result;
    }

    public boolean isFor(Object o) {
        // Identity, not equals, so only the very same object matches.
        return source == o;
    }
}
