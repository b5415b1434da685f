package obd2;

import java.util.EventObject;

/**
 * Fired by OBD2Handler when too many requests in a row went unanswered. The source is the
 * handler's message status (an Integer).
 */
public class TimeoutEvent extends EventObject {
    public TimeoutEvent(int status) {
        super(Integer.valueOf(status));
    }
}
