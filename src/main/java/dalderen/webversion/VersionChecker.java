/*
 * Downloads an XML list of published versions, keeps one entry per VERSION_TAG element, and then
 * offers updates through Swing dialogs. run does the download and parse and is Runnable so it can
 * be started on its own thread. It ends by firing a VersionEvent to every registered listener,
 * with Boolean.FALSE as source on any connection or parse failure and Boolean.TRUE once the list
 * is built. The notify methods and getVersionFromName read the stored entries, so they belong
 * after that event; both notify methods compare versions through compareVersion.
 */
package dalderen.webversion;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class VersionChecker implements Runnable
{
	/**
	 * Filled by run and never cleared, so each run appends its entries; lookups return the first
	 * entry with a matching name.
	 */
	private Vector<VersionEntry> versionEntries = new Vector<VersionEntry>();
	
	private URL updateUrl;
	/**
	 * When true, the notify methods also show a dialog when no newer version is found.
	 */
	private boolean notifyCurrent = false;
	
	private EventListenerList listenerList = new EventListenerList();
  
	public VersionChecker(URL updateUrl)
	{
		this.updateUrl = updateUrl;
	}
  
	public void addVersionEventListener(VersionEventListener listener)
	{
		this.listenerList.add(VersionEventListener.class, listener);
	}

	public void removeVersionEventListener(VersionEventListener listener)
	{
		this.listenerList.remove(VersionEventListener.class, listener);
	}

	void fireVersionEvent(VersionEvent evt) 
	{
		// EventListenerList keeps a flat array of class and listener pairs, hence the step of two;
		// listeners are called on the calling thread.
		Object[] listeners = this.listenerList.getListenerList();
	  
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == VersionEventListener.class) {
				((VersionEventListener)listeners[(i + 1)]).versionEventOccurred(evt);
			}
		}
	}
  
	public boolean checkVersions()
	{
		return true;
	}
	
	public void run()
	{
		InputStream inputStream = null;
        Document doc = null;
        SAXBuilder sb = new SAXBuilder();
        // The version list comes from the network, so external entities are not resolved
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        String versionName = "";
        String versionNumber = "";
        String versionUrl = "";
        String versionNotes = "";
        int releaseVersion = 0;
        
        try {
        	// Unknown host and socket errors print only the URL, any other failure also prints the
        	// stack trace; each fires a false event and returns before parsing.
        	HttpURLConnection con = (HttpURLConnection)this.updateUrl.openConnection();
        	HttpURLConnection connection = (HttpURLConnection)this.updateUrl.openConnection();
        	con.setDoOutput(true);
        	con.setDoInput(true);
        	con.setRequestMethod("GET");
        	inputStream = con.getInputStream();
        } catch (UnknownHostException he) {
        	System.err.println("Unable to connect to: " + this.updateUrl);
        	this.fireVersionEvent(new VersionEvent(Boolean.FALSE));
        	return;	
        } catch (SocketException se) {
        	System.err.println("Unable to connect to: " + this.updateUrl);
        	this.fireVersionEvent(new VersionEvent(Boolean.FALSE));
        	return;	
        } catch (Exception e) {
            System.err.println (e);
            e.printStackTrace();
            this.fireVersionEvent(new VersionEvent(Boolean.FALSE));
            return;
        }
        
        try {
        	doc = sb.build(inputStream);
        }
        catch ( JDOMException e ) { 
            System.err.println( e );
            e.printStackTrace();
            this.fireVersionEvent(new VersionEvent(Boolean.FALSE));
            return;
        }catch ( IOException e ) {
        	System.err.println( e ); 
        	e.printStackTrace();
        	this.fireVersionEvent(new VersionEvent(Boolean.FALSE));
            return;
        } catch ( Exception e ) {
        	System.err.println( e ); 
        	e.printStackTrace();
        	this.fireVersionEvent(new VersionEvent(Boolean.FALSE));
        	return;
        } finally {
        	// inputStream is set at this point, because every failure to open it has already
        	// returned.
        	try {
        		inputStream.close();
        	} catch (IOException e) {}
        }
		
        List allVars = doc.getRootElement().getChildren();
        Iterator iter = allVars.iterator();

        while( iter.hasNext() ) {
        	Element el = (Element) iter.next();
            // Other children of the root are reported and skipped.
            if( el.getName().equals( "VERSION_TAG" ) ) {
                ArrayList<String> featureList = new ArrayList<String>();
            	
            	// An attribute missing from this tag leaves its default, not the previous tag's value
            	versionName = "";
            	versionNumber = "";
            	versionUrl = "";
            	releaseVersion = 0;
            	versionNotes = "";
            	List allAttribs = el.getAttributes();
                Iterator attrIter = allAttribs.iterator();
                while ( attrIter.hasNext() ) {
                	Attribute newAttr = (Attribute)attrIter.next();
                	if(newAttr.getName().equals("NAME"))
                	{
                		versionName = newAttr.getValue();
                	}
                	else if(newAttr.getName().equals("NUMBER"))	
                	{
                		versionNumber = newAttr.getValue();
                	}
                	else if(newAttr.getName().equals("RC"))	
                	{
                		// A non-integer RC value is logged and treated as 0, which
                		// notifyLatestFirmware labels FINAL.
                		try {
                			releaseVersion = newAttr.getIntValue();
                		} catch (Exception e) {
                			e.printStackTrace();
                			releaseVersion = 0;
                		}
                	}
                	else if(newAttr.getName().equals("URL"))
                	{
                		// URL serves Windows and any system that is neither Mac nor Unix,
                		// URL_OTHER serves Mac and Unix; the two tests exclude each other, so
                		// attribute order does not matter, and a tag lacking the matching
                		// attribute keeps an empty URL.
                		if(!isMac() && !isUnix())
                			versionUrl = newAttr.getValue();
                	}
                	else if(newAttr.getName().equals("URL_OTHER"))
                	{
                		if(isMac() || isUnix())
                			versionUrl = newAttr.getValue();
                	}
                	else if(newAttr.getName().equals("NOTES"))
                	{
                		versionNotes = newAttr.getValue();
                	}
                }
                	
            	List allVars2 = el.getChildren();
            	Iterator iter2 = allVars2.iterator();
            		
            	while( iter2.hasNext() ) {
            		Element el2 = (Element) iter2.next();
    	        	// Each FEATURE child adds its text in document order; other children are
    	        	// ignored.
    	        	if( el2.getName().equals( "FEATURE" ) ) {
    	        		String feature = el2.getText();
    	        		featureList.add(feature);
    	        	}
            	}
            	
            	// Now we have the version name, number, url and notes, add it to the list
            	VersionEntry versionEntry = new VersionEntry(versionName, versionNumber, versionUrl, versionNotes, releaseVersion);
            	versionEntry.setFeatureList(featureList);
            	this.versionEntries.add(versionEntry);
            }
            else
            {
            	System.out.println ("loadParameters: Error - Malformed XML file");
            }
        }
        
		// Generate an event signalling the version check is complete
		VersionEvent versionEvent = new VersionEvent(new Boolean(true));
		this.fireVersionEvent(versionEvent);
	}
	
	/**
	 * Substring checks on the lower-cased os.name property.
	 */
	public static boolean isWindows() {
 
		String os = System.getProperty("os.name").toLowerCase();
		
		return (os.indexOf("win") >= 0);
	 
	}
 
	public static boolean isMac() {
	 
		String os = System.getProperty("os.name").toLowerCase();
		
		return (os.indexOf("mac") >= 0);
	 
	}
 
	public static boolean isUnix() {
	 
		String os = System.getProperty("os.name").toLowerCase();
		
		// Matches names such as linux through nux; a name containing none of the tested substrings
		// makes isMac and isUnix both false.
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
	 
	}
	
	public void openBrowser(String destUrl)
	{
		if(Desktop.isDesktopSupported())
		{
			// URI.create throws IllegalArgumentException for a string that is not a valid URI;
			// only an IOException from browse falls back to the dialog that shows the address.
			URI uri = URI.create(destUrl);
			try {
				Desktop.getDesktop().browse(uri);
			} catch (IOException e) {		
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "There was a problem opening a web-browser.\n\rPlease visit " + destUrl + " for the latest software.", "Failed to Open Browser", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(null, "There was a problem opening a web-browser.\n\rPlease visit " + destUrl + " for the latest software.", "Failed to Open Browser", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setNotifyCurrent(boolean notifyCurrent)
	{
		this.notifyCurrent = notifyCurrent;
	}
	
	public VersionEntry notifyLatestFirmware(String name, String currentVersion)
	{
		VersionEntry latestVersion = this.getVersionFromName(name);
		
		if(latestVersion == null)
		{
			return null;
		}
		
		// Compares number plus release version against currentVersion: number 2.1 with RC 3 gives
		// 2.1.3, so currentVersion should be written the same way.
		if(VersionChecker.compareVersion(latestVersion.getFullVersionNumber(), currentVersion) > 0)
		{
			String featureStr = "";
			
			if(latestVersion.getFeatureList().size() > 0)
			{
				if(latestVersion.getNotes() != "")
				{
					featureStr = "<BR><BR>";
				}
				featureStr += "The following changes were made:<BR><UL>";
				
				for(int i=0; i < latestVersion.getFeatureList().size(); i++)
				{
					featureStr += "<LI>" + latestVersion.getFeatureList().get(i) + "</LI>";
				}
				
				featureStr += "</UL>";
			}
			
			String versionTag = latestVersion.getNumber();
			
			// 0 and 0xFE read as FINAL, 0xFF as ALPHA, anything else as a release candidate: 3
			// gives 2.1 RC3.
			switch(latestVersion.getReleaseVersion())
			{
				case 0:
				case 0xFE:
					versionTag += " FINAL";
					break;
					
				case 0xFF:
					versionTag += " ALPHA"; 
					break;
				
				default:
					versionTag += " RC" + latestVersion.getReleaseVersion();
					break;
			}
				
			String mesgBody = "<html><p>A new firmware version is available: <b>V" + versionTag + "</b><BR><BR>" + latestVersion.getNotes() + featureStr + 
					"<BR>Would you like to download the firmware update instructions now?<BR><BR>Firmware update preferences can be changed via the 'Software Updates' menu above.<BR>" + 
					"<BR></p></html>";
			
			String[] options = { "Yes", "No", "Ignore This Update" };
			
			ImageIcon icon = new ImageIcon(this.getClass().getResource("/dalderen/resources/download.png"));
			
			// Options come back as their index: 0 Yes, 1 No, 2 Ignore This Update; closing the
			// dialog gives -1 and ends with null.
			int response = JOptionPane.showOptionDialog(null, mesgBody, "New Firmware Available", 
					 JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon, options, options[0]);
				
			if(response == JOptionPane.YES_OPTION)
			{
				this.openBrowser(latestVersion.getDownloadUrl());
			} else if (response == JOptionPane.NO_OPTION) {
					
			} else if (response == 2) {
					// Only the ignore choice returns the entry, so the caller can tell it apart
					// from Yes, No and closing, which all return null.
					return latestVersion;
			}
		} else {
			// Display a message if the current version is already up to date
			if(this.notifyCurrent)
			{
				JOptionPane.showMessageDialog(null, "The firmware is currently up to date.", "Version Checker", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		return null;
	}
	
	public void notifyLatestVersion(String name, String currentVersion)
	{
		VersionEntry latestVersion = this.getVersionFromName(name);
		
		if(latestVersion == null)
		{
			return;
		}
		
		// Uses the plain number without the release version, unlike notifyLatestFirmware.
		if(VersionChecker.compareVersion(latestVersion.getNumber(), currentVersion) > 0)
		{
			// Only Yes does anything: it opens the download page and then warns that the program
			// must be closed before installing.
			int response = JOptionPane.showConfirmDialog(null, "There is a newer version of the software utility available (V" + latestVersion.getNumber() + "). Would you like to download it now?", "New Updates Available", JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION)
			{
				this.openBrowser(latestVersion.getDownloadUrl());
				
				JOptionPane.showMessageDialog(null, "<html><b>NOTE:</b> This program must be closed before installing updates.</html>", "Close Program", JOptionPane.INFORMATION_MESSAGE);
				
			} else if (response == JOptionPane.NO_OPTION) {
				
			} else if (response == JOptionPane.CANCEL_OPTION) {
				
			}
		} else {
			// Display a message if the current version is already up to date
			if(this.notifyCurrent)
			{
				JOptionPane.showMessageDialog(null, "<HTML>This software utility is currently up to date.<BR><BR>Utility update preferences can be changed via the 'Software Updates' menu above.</HTML>", "Version Checker", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	public VersionEntry getVersionFromName(String name)
	{
		Iterator<VersionEntry> itr = versionEntries.iterator();
		 
		while (itr.hasNext())
		{
			VersionEntry entry = itr.next();
			// Returns the first entry with this name, or null if none, including before run has
			// finished.
			if (entry.getName().equals(name))
			{
				return entry;
			}
		}
		
		return null;
	}
	
	/**
	 * Pads each dot-separated part to at least four characters, right-aligned, and compares the
	 * strings, so parts compare numerically while no longer than four digits: 1.10 becomes "   1
	 * 10" and 1.9 becomes "   1   9", so 1.10 ranks higher. With equal leading parts the version
	 * with fewer parts ranks lower, so 1.2 is below 1.2.0. The result is also printed to standard
	 * output.
	 */
	public static int compareVersion(String v1, String v2)
	{
		String s1 = normalisedVersion(v1);
    	String s2 = normalisedVersion(v2);
    	int cmp = s1.compareTo(s2);
    	String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";
    
    	System.out.printf("'%s' %s '%s'%n", v1, cmpStr, v2);
    	return cmp;
	}
	private static String normalisedVersion(String version)
	{
        return normalisedVersion(version, ".", 4);
    }
 
    private static String normalisedVersion(String version, String sep, int maxWidth)
    {
        // LITERAL makes the separator a plain dot rather than a regex wildcard; %4s pads but never
        // truncates a longer part.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
}
