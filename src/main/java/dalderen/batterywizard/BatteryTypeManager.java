/*
 * Loads battery type definitions from an XML resource on the classpath into a list, then answers
 * lookups on that list by numeric id or by name. loadBatteryTypes must run first; before it does,
 * the id lookup returns the custom-configuration text and the name lookup returns null. Each TYPE
 * element becomes one BatteryType filled from its NAME, FILENAME, ID and POPUP attributes.
 */
package dalderen.batterywizard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class BatteryTypeManager 
{
	/**
	 * Non-static inner class, so each instance belongs to a manager. Attributes absent from the
	 * XML leave null strings and id 0.
	 */
	public class BatteryType
	{
		public String name;			/* ASCII name of the battery type */
		public String filename;		/* Filename of the image file associated with the battery type */
		public String popupMessage;	/* Popup "tips" message displayed when battery type is selected */
		public int id;				/* Battery type ID */
		
		public void setName(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return this.name;
		}
		
		public void setId(int id)
		{
			this.id = id;
		}
		
		public int getId()
		{
			return this.id;
		}
		
		public void setPopupMessage(String popupMessage)
		{
			this.popupMessage = popupMessage;
		}
		
		public String getPopupMessage()
		{
			return this.popupMessage;
		}
		
		public void setFilename(String filename)
		{
			this.filename = filename;
		}
		
		public String getFilename()
		{
			return this.filename;
		}
	}
	
	private ArrayList<BatteryType> batteryTypeList = new ArrayList<BatteryType>();
	
	/**
	 * Returns the field itself, not a copy, so caller changes affect later lookups.
	 */
	public ArrayList<BatteryType> getBatteryTypeList()
	{
		return this.batteryTypeList;
	}
	
	public String getBatteryTypeDescription(int batteryTypeId)
	{
		// Ids of zero or below skip the search, so a type loaded without an ID attribute, which
		// has id 0, is never found by id.
		if (batteryTypeId > 0)
		{
			Iterator<BatteryType> itr = this.batteryTypeList.iterator();
			
			while (itr.hasNext())
			{
				BatteryType batteryType = itr.next();
				if (batteryType.getId() == batteryTypeId)
				{
					return batteryType.getName();
				}
			}
		}
		
		return "Custom Cell Configuration";
	}
	
	public BatteryType getBatteryType(String name)
	{
		Iterator<BatteryType> itr = this.batteryTypeList.iterator();
		
		while (itr.hasNext())
		{
			BatteryType batteryType = itr.next();
			if (batteryType.getName().equals(name)) {
				return batteryType;
			}
		}
		
		return null;
	}
	
	public boolean loadBatteryTypes()
	{
		Document doc = null;
		SAXBuilder sb = new SAXBuilder();
		
		try {
			// Without a leading slash the path resolves against this class's package. Any
			// exception while opening or parsing returns false before the list is touched.
			InputStream in = this.getClass().getResourceAsStream("resources/batterytypes/types.xml");
		    doc = sb.build(in);
		}
		catch ( JDOMException e )	{ 
			System.err.println( e ); 
			e.printStackTrace();
		    return false;
		}
		catch ( IOException e ) { 
			System.err.println( e ); 
			e.printStackTrace();
		    return false;
		}
		catch ( Exception e ) {
			e.printStackTrace();
		    return false;
		}
		
		List allVars = doc.getRootElement().getChildren();
		Iterator iter = allVars.iterator();

		while( iter.hasNext() ) {
			Element el = (Element) iter.next();
			// Other elements are reported and skipped; loading continues with the rest.
			if( el.getName().equals( "TYPE" ) ) {
				BatteryType batteryType = new BatteryType();
				
				List allAttribs = el.getAttributes();
		        Iterator attrIter = allAttribs.iterator();
		        while ( attrIter.hasNext() ) {
		        	Attribute newAttr = (Attribute)attrIter.next();
		        	if(newAttr.getName().equals("NAME"))
		        	{
		        		batteryType.setName(newAttr.getValue());
		        	}
		        	else if(newAttr.getName().equals("FILENAME"))
		        	{
		        		batteryType.setFilename(newAttr.getValue());
		        	}
		        	else if(newAttr.getName().equals("ID"))
		        	{
		        		// A non-numeric ID throws NumberFormatException out of this method, after
		        		// earlier types were added.
		        		batteryType.setId(Integer.parseInt(newAttr.getValue()));
		        	}
		        	else if(newAttr.getName().equals("POPUP"))
		        	{
		        		batteryType.setPopupMessage(newAttr.getValue());
		        	}
		        }
		        
		        // Appends without clearing, so a second call adds every type again.
		        this.batteryTypeList.add(batteryType);
			}
			else
			{
				System.out.println ("loadBatteryTypes: Error - Malformed XML file");
			}
		}
		
		return true;
	}
}
