/*
 * Callback for CanRxEvent; getCanbusMessage() returns the event's source cast to CanbusMessage.
 */
package scanner;

import java.util.EventListener;

public interface CanRxEventListener extends EventListener
{
	public abstract void canRxEventOccurred(CanRxEvent e);
}
