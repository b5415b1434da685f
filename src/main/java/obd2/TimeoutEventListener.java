/*
 * Callback for TimeoutEvent, whose source is the handler's status as an Integer.
 */
package obd2;

import java.util.EventListener;

public interface TimeoutEventListener extends EventListener {
    public abstract void timeoutEventOccurred(TimeoutEvent e);
}
