/*
 * Callback for MyEvent: the Integer source gives the state, getReturnObject the result.
 */
package scanner;

import java.util.EventListener;

public interface MyEventListener extends EventListener
{
	public abstract void myEventOccurred(MyEvent e);
}
