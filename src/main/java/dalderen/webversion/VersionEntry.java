/*
 * Holds one published version as read from the update list: name, number, download address, notes,
 * release version and its list of feature texts.
 */
package dalderen.webversion;

import java.util.ArrayList;

public class VersionEntry
{
	private String name;
	private String number;
	private String downloadUrl;
	private String notes;
	private int releaseVersion;
	
	private ArrayList<String> featureList;
	
	public VersionEntry(String name, String number, String downloadUrl, String notes, int releaseVersion)
	{
		this.setName(name);
		this.setNumber(number);
		this.setDownloadUrl(downloadUrl);
		this.setNotes(notes);
		this.setReleaseVersion(releaseVersion);
		
		// Starts with an empty list, so getFeatureList returns null only if setFeatureList is
		// given null.
		this.featureList = new ArrayList<String>();
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	
	public void setFeatureList(ArrayList<String> featureList)
	{
		// Keeps the caller's list itself; later changes to it show through getFeatureList.
		this.featureList = featureList;
	}
	
	public void setReleaseVersion(int releaseVersion)
	{
		this.releaseVersion = releaseVersion;
	}
	public String getName()
	{
		return this.name;
	}
	
	public String getNumber()
	{
		return this.number;
	}
	
	public String getFullVersionNumber()
	{
		// Joins number and release version: "2.1" with 3 gives "2.1.3", and with release 0 gives
		// "2.1.0".
		return this.number + "." + this.releaseVersion;
	}
	
	public String getDownloadUrl()
	{
		return this.downloadUrl;
	}
	
	public String getNotes()
	{
		return this.notes;
	}
	
	public int getReleaseVersion()
	{
		return this.releaseVersion;
	}
	
	public ArrayList<String> getFeatureList()
	{
		return this.featureList;
	}
}
