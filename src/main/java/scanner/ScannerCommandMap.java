/*
 * Keeps an ordered, name-keyed list of ScannerCommand definitions, built by loadCommands from an
 * XML stream or by addCommand directly. Names must be non-empty and unique: the first command with
 * a given name stays and later ones are refused. findCommand, iterator and getCommandMap all work
 * on the same vector, so callers share one list with this map.
 */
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

public class ScannerCommandMap {
	
	private Vector<ScannerCommand> commandMap = new Vector<ScannerCommand>();
	
	/**
	 * Returns false for a null or empty name or for a name already present; the duplicate check is
	 * a linear scan over every stored command.
	 */
	public boolean addCommand(ScannerCommand newCommand)
	{
		boolean found = false;
		
		if( (newCommand.getName() == null) || (newCommand.getName().equals("")) )
			return false;
		
		// Check if a command with that name is already in the map
		for(ScannerCommand command : commandMap )
		{
			if( newCommand.getName().equals(command.getName()) )
			{
				found = true;
				break;
			}
		}
		
		// If the command is new add it to the map
		if(!found)
		{
			commandMap.add(newCommand);
			return true;
		}
		else
			return false;
	}
	
	public Vector<ScannerCommand> getCommandMap()
	{
		return commandMap;
	}

    public void clearCommands()
    {
        commandMap.clear();
    }
    
    
    /**
     * Adds to whatever is already loaded, so call clearCommands first for a fresh set. Returns
     * false only when parsing or reading the stream fails; skipped elements and refused duplicates
     * still give true.
     */
    public boolean loadCommands(InputStream commandsFile)
    {
        Document doc = null;
        
        SAXBuilder sb = new SAXBuilder();
        // Do not resolve external entities or DTDs
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                
        try
        {
            doc = sb.build(commandsFile);
        }
        catch(JDOMException e)
        {
            System.err.println(e);
            e.printStackTrace();
            
            return false;
        }
        catch(IOException e)
        {
            System.err.println(e);
            e.printStackTrace();
            
            return false;
        }
        
        // Only direct children of the root are read; elements nested below an ACTIVE_COMMAND are
        // not visited.
        List allVars = doc.getRootElement().getChildren();
        Iterator iter = allVars.iterator();
        
        while(iter.hasNext())
        {
            Element el = (Element)iter.next();
            
            if(el.getName().equals("ACTIVE_COMMAND"))
            {
                ScannerCommand newCommand = new ScannerCommand();
                
                List allAttribs = el.getAttributes();
                Iterator attrIter = allAttribs.iterator();
                
                while(attrIter.hasNext())
                {
                    Attribute newAttr = (Attribute)attrIter.next();
                    
                    // Numeric attributes are parsed as base 16, e.g. PID="0C" gives 12; text that
                    // is not hex throws NumberFormatException, which is not caught here. Attribute
                    // names not listed below are ignored.
                    if(newAttr.getName().equals("ECU"))
                        newCommand.setEcu(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("NAME"))
                        newCommand.setName(newAttr.getValue());
                    else if(newAttr.getName().equals("DESCRIPTION"))
                        newCommand.setDescription(newAttr.getValue());
                    else if(newAttr.getName().equals("UNIT"))
                        newCommand.setUnit(newAttr.getValue());
                    else if(newAttr.getName().equals("MODE"))
                        newCommand.setMode(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("MAXVALUE"))
                        newCommand.setMaxValue(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("MINVALUE"))
                        newCommand.setMinValue(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("PID"))
                        newCommand.setPid(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("VALUELENGTH"))
                        newCommand.setValueLength(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("DLCLENGTH"))
                        newCommand.setDlcLength(Integer.parseInt(newAttr.getValue(), 16));
                    else if(newAttr.getName().equals("PREFACE"))
                        newCommand.setPreface(newAttr.getValue());
                    else if(newAttr.getName().equals("POSTSCRIPT"))
                        newCommand.setPostscript(newAttr.getValue());
                    else if(newAttr.getName().equals("SINGLESHOT"))
                        newCommand.setSingleShot(Integer.parseInt(newAttr.getValue(), 16));
                }
                
                // The boolean result is ignored, so an unnamed or duplicate command is dropped
                // without any message.
                addCommand(newCommand);
            }
            else
                System.out.println("loadCommands: Error - Malformed XML file");
        }
        
        return true;
    }
    
	
	/**
	 * Linear search returning the first exact, case-sensitive name match, or null when none
	 * matches.
	 */
	public ScannerCommand findCommand(String name)
	{
		for(ScannerCommand command : commandMap )
		{
			if( command.getName().equals(name) )
				return command;
		}

        return null;
	}
	
	/**
	 * Raw iterator over the live vector; calling remove through it removes the command from the
	 * map.
	 */
	public Iterator iterator()
	{
		return commandMap.iterator();
	}

}
