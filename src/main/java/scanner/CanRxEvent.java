package scanner;

import canbus.CanbusMessage;

import java.util.EventObject;

/**
 * Fired by ScannerHandler for every frame it takes from the CAN adapter. The source is the
 * received CanbusMessage.
 */
public class CanRxEvent extends EventObject
{
	public CanRxEvent(CanbusMessage canbusMessage)
	{
		super(canbusMessage);
	}
	
	public CanbusMessage getCanbusMessage()
	{
		return (CanbusMessage)getSource();
	}
}
