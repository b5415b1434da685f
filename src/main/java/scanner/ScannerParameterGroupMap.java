package scanner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class provides a searchable list of all the parameter groups
 * known by the scanner.
 * 
 * @category OBDII Tool - Library - Data Structures
 * 
 */
public class ScannerParameterGroupMap
{
	/** Used to store a list of the parameter groups available. */
	private Vector<ScannerParameterGroup> groupMap = new Vector<ScannerParameterGroup>();
	
	/** Stores the utility code type of the connected BMS. */
	private int bmsUtilityType = 0;
	
	/**
	 * Accessor method.
	 * 
	 * @param bmsUtilityType
	 */
	public void setBmsUtilityType(int bmsUtilityType)
	{
		this.bmsUtilityType = bmsUtilityType;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @param group
	 * @return
	 */
	public boolean addGroup(ScannerParameterGroup group)
	{
		boolean found = false;
		// Groups without a name are rejected. Names are unique, so a duplicate returns false and
		// the first group stays in place.
		if(group.getName() == null || group.getName().equals("")) return false;
		
		Iterator<ScannerParameterGroup> itr = groupMap.iterator();
		while (itr.hasNext())
		{
			if(group.getName().equals(itr.next().getName()))
			{
				found = true;
				break;
			}
		}
		if(!found)
		{
			groupMap.add(group);
			return true;
		}
		else return false;
	}
	
	/**
	 *  Accessor method.
	 * 
	 * @return
	 */
	public Vector<ScannerParameterGroup> getGroupMap()
	{
		// Returns the live Vector, so changes made by the caller affect this map and bypass
		// addGroup's checks.
		return groupMap;
	}
	
	/**
	 * Accessor method to clear this groupMap.
	 * 
	 */
	public void clearGroups()
	{
		groupMap.clear();		
	}
	
	/**
	 * Accessor method for loading parameter group XML 
	 * 
	 * @param groupsFile
	 * @return
	 */
	public boolean loadGroups(InputStream groupsFile, ScannerParameterMap parameterMap)
	{
		Document doc = null;
		SAXBuilder sb = new SAXBuilder();
		// Do not resolve external entities.
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try
		{
			doc = sb.build(groupsFile);
		}
		catch (JDOMException e)
		{
			System.err.println(e);
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			System.err.println(e);
			e.printStackTrace();
			return false;
		}

		// Only direct children of the root are read; anything other than PARAM_GROUP is logged and
		// skipped.
		List children = doc.getRootElement().getChildren();

		// Declare a filter for limiting allowed groups for certain utility types.
		boolean skipGroup = false;
		
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			Element el = (Element) iter.next();
			skipGroup = false;
			
			if(el.getName().equals("PARAM_GROUP"))
			{
				ScannerParameterGroup newGroup = new ScannerParameterGroup();

				// Attributes
				List allAttribs = el.getAttributes();
				Iterator attrIter = allAttribs.iterator();
				while (attrIter.hasNext())
				{
					Attribute newAttr = (Attribute) attrIter.next();
					if (newAttr.getName().equals("NAME"))
					{
						newGroup.setName(newAttr.getValue());
					}
					else if (newAttr.getName().equals("ID"))
					{
						newGroup.setId(newAttr.getValue());
					}
					else if (newAttr.getName().equals("UTILTYPE"))
					{
						try
						{
							// A non-numeric UTILTYPE is printed and the group is kept; a numeric
							// one must equal bmsUtilityType exactly.
							int expectedType = Integer.parseInt(newAttr.getValue());
							if(expectedType != this.bmsUtilityType)
							{
								// Skip this group since it doesn't apply to this utility type.
								skipGroup = true;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				// Skipped groups are never added, so their parameters are not resolved.
				if(skipGroup) continue;
				
				// If addGroup rejects the group (no NAME or a duplicate), the parameters below go
				// only into this unstored instance.
				this.addGroup(newGroup);
				List children2 = el.getChildren();
				Iterator iter2 = children2.iterator();
				while (iter2.hasNext())
				{
					Element el2 = (Element) iter2.next();
					if(el2.getName().equals("PARAMETER"))
					{
						List allAttribs2 = el2.getAttributes();
						Iterator attrIter2 = allAttribs2.iterator();
						while (attrIter2.hasNext())
						{
							Attribute newAttr2 = (Attribute) attrIter2.next();
							if (newAttr2.getName().equals("NAME"))
							{
								String searchStr = newAttr2.getValue();
								// Names not found in parameterMap are dropped silently, so the
								// parameter map must be loaded first.
								ScannerParameter targetParam = parameterMap.findParameterDesc(searchStr);
								if(targetParam!=null)
								{
									newGroup.add(parameterMap.findParameterDesc(searchStr));
								}
							}
						}
					}
					else
					{
						System.out.println("loadGroups: Error - Malformed XML file");
					}
				}
			}
			else
			{
				System.out.println("loadGroups: Error - Malformed XML file");
			}
		}

		// Malformed elements are only logged; false is returned only when parsing or reading the
		// stream fails.
		return true;
	}
	
	/**
	 * Accessor method to search for a parameter group by
	 * name.
	 * 
	 * @param name
	 * @return
	 */
	public ScannerParameterGroup findGroup(String name)
	{
		Iterator<ScannerParameterGroup> iter = groupMap.iterator();
		while (iter.hasNext())
		{
			ScannerParameterGroup group = iter.next();
			if (group.getName().equals(name))
			{
				return group;
			}
		}

		return null;
	}
	
	/**
	 * Accessor method to return an iterator to the entire
	 * groupMap.
	 * 
	 * @return
	 */
	public Iterator iterator()
	{
		// The Vector iterator is fail-fast, so changing the map while iterating throws
		// ConcurrentModificationException.
		return groupMap.iterator();
	}
}
