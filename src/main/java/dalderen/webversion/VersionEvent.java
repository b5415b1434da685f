/*
 * Event whose source VersionChecker sets to a Boolean success flag; it can also carry an optional
 * return object.
 */
package dalderen.webversion;

import java.util.EventObject;

public class VersionEvent extends EventObject
{
	private Object returnObject = null;
	
	public VersionEvent(Object source)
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
