/*
 * Holds a parameter group's name and id, both empty strings until set, and collects its parameters
 * in the order add is called.
 */
package scanner;

import java.util.Vector;

/**
 * A named group of parameters, as loaded by ScannerParameterGroupMap.
 */
public class ScannerParameterGroup
{
	private String name = "";
	private String id = "";
	/**
	 * Vector keeps duplicates, so add appends a parameter even when it is already in the group.
	 */
	private Vector<ScannerParameter> parameters = new Vector<ScannerParameter>();
	
	public ScannerParameterGroup()
	{
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void add(ScannerParameter parameter)
	{
		parameters.add(parameter);
	}
}
