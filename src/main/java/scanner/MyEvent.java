package scanner;

import java.util.EventObject;

/**
 * Event fired by a scanner mode. The source is an Integer: 0 for a progress update, 2 for a
 * timeout, any other value for completion with that mode state.
 */
public class MyEvent extends EventObject
{
	private Object returnObject = null;
	
	public MyEvent(Object source)
	{
		super(source);
	}
	
	public void setReturnObject(Object returnObject)
	{
		this.returnObject = returnObject;
	}
	
	public Object getReturnObject()
	{
		return this.returnObject;
	}
}
