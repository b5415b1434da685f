/*
 * Loads DTC definitions from an XML resource and turns a DTC ID plus a numeric subcode into
 * readable text. loadDtcSubcodes parses the resource and appends one DtcParserEntry per DTC
 * element to the shared list. getDtcFromId and getDtcFromName search that list, and the caller
 * then asks the returned entry for getSubcodeDescrFromId. Lookups find nothing until a load has
 * added entries.
 */
package dalderen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 *  Decodes a DTC Code and its Subcode
 */
public class DtcSubcodeParser {
    /**
     * Kept in document order and scanned front to back, so when IDs or names repeat, the first
     * entry added wins.
     */
    private ArrayList<DtcParserEntry> dtcParserList = new ArrayList<DtcParserEntry>();

    public class DtcParserEntry{
        private String dtcName = "";
        private String dtcDescr = "";
        private int dtcId = 0;
        /**
         * Default 0xFFFF keeps the low 16 bits of a subcode for lookup when the XML gives no MASK.
         */
        private int dtcSubcodeMask = 0xFFFF;
        private HashMap<Integer, String> subcodeMap = new HashMap<Integer, String>();

        public void setDtcId(int dtcId){
            this.dtcId = dtcId;
        }

        public int getDtcId(){
            return dtcId;
        }

        public void setDtcDescr(String dtcDescr){
            this.dtcDescr = dtcDescr;
        }

        public String getDtcDescr(){
            return dtcDescr;
        }

        public void setDtcName(String dtcName){
            this.dtcName = dtcName;
        }

        public String getDtcName(){
            return dtcName;
        }

        public void setDtcSubcodeMask(int dtcSubcodeMask){
            this.dtcSubcodeMask = dtcSubcodeMask;
        }

        public int getDtcSubcodeMask(){
            return dtcSubcodeMask;
        }

        /**
         * The first description stored for an ID stays and later adds are ignored. In
         * loadDtcSubcodes the CELL_ENUM_TEXT entries are added before the child elements, so they
         * win over child subcodes with IDs 0x1 to 0x144.
         */
        public void addSubcodeMap(int subcodeId, String subcodeDescr){
            if (!subcodeMap.containsKey(subcodeId))
                subcodeMap.put(subcodeId, subcodeDescr);
        }

        /**
         * Looks up the masked ID but prints the unmasked one in uppercase hex. With mask 0xFF and
         * subcode 0x1203, key 0x03 is looked up, giving "[INF1203] (text)", or just "[INF1203]" if
         * 0x03 is unmapped.
         */
        public String getSubcodeDescrFromId(int subcodeId){
            int subcodeMaskedId = subcodeId & dtcSubcodeMask;

            if (subcodeMap.containsKey(subcodeMaskedId))
                return "[INF" + String.format("%X",subcodeId) +"] (" + subcodeMap.get(subcodeMaskedId) + ")";
            else
                return "[INF" + String.format("%X",subcodeId) +"]";
        }

        @Override
        public String toString(){
            return String.format("%s: %s", dtcName, dtcDescr);
        }
    }

    /**
     * Linear search; null when no entry has this ID.
     */
    public DtcParserEntry getDtcFromId(int id){
        for (int i = 0; i < dtcParserList.size(); i++){
            if(dtcParserList.get(i).getDtcId() == id){
                return dtcParserList.get(i);
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on the NAME attribute; null when nothing matches.
     */
    public DtcParserEntry getDtcFromName(String name){
        for (int i = 0; i < dtcParserList.size(); i++){
            if(dtcParserList.get(i).getDtcName().equals(name)){
                return dtcParserList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns false only when reading or parsing the resource fails; a document without DTC
     * elements still returns true. Each call appends again, so after a second load the lookups
     * still return the first copies.
     */
    public boolean loadDtcSubcodes(){
        Document doc = null;

        SAXBuilder saxBuilder = new SAXBuilder();

        // Without a leading slash the path resolves relative to this class's package;
        // try-with-resources closes the stream after parsing.
        try (InputStream subcodesFile = getClass().getResourceAsStream("resources/dtc_subcodes.xml")) {
            doc = saxBuilder.build(subcodesFile);

        } catch (JDOMException e) {
            System.err.println(e);
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            System.err.println(e);
            e.printStackTrace();
            return false;
        }

        // Only direct children of the root are read, and ones not named DTC are skipped.
        List children = doc.getRootElement().getChildren();
        Iterator iterator = children.iterator();

        while(iterator.hasNext())
        {
            Element el = (Element)iterator.next();

            if(el.getName().equals("DTC"))
            {
                DtcParserEntry dtcEntry = new DtcParserEntry();

                List attributes = el.getAttributes();
                Iterator attrIter = attributes.iterator();

                while (attrIter.hasNext()){
                    Attribute newAttr = (Attribute)attrIter.next();

                    if(newAttr.getName().equals("NAME"))
                    {
                        dtcEntry.setDtcName(newAttr.getValue());

                    }else if (newAttr.getName().equals("ID"))
                    {
                        // ID and MASK are hex without a 0x prefix, so "1A" gives 26. A bad value
                        // throws NumberFormatException, which is not caught here and stops the
                        // load with earlier entries kept.
                        dtcEntry.setDtcId(Integer.parseInt(newAttr.getValue(), 16));

                    }else if (newAttr.getName().equals("MASK"))
                    {
                        dtcEntry.setDtcSubcodeMask(Integer.parseInt(newAttr.getValue(), 16));

                    }else if (newAttr.getName().equals("DESCR"))
                    {
                        dtcEntry.setDtcDescr(newAttr.getValue());

                    }else if (newAttr.getName().equals("CELL_ENUM_TEXT"))
                    {
                        // Fills subcodes 1 to 324 as "Cell #n - " followed by the attribute text.
                        for (int i = 0; i < 324; i++){
                            dtcEntry.addSubcodeMap(i + 1, "Cell #" + (i + 1) + " - " + newAttr.getValue().toString());
                        }
                    }
                }

                List childElements = el.getChildren();
                //Each child element describes one subcode of this DTC
                Iterator childIterator = childElements.iterator();

                while(childIterator.hasNext())
                {
                    Element subcodeElement = (Element)childIterator.next();
                    String subcodeDescr = "";
                    // A child without ID is stored under subcode 0, and one without DESCR gets an
                    // empty description.
                    int subcodeId = 0;

                    List subcodeAttributes = subcodeElement.getAttributes();
                    Iterator subcodeAttrIter = subcodeAttributes.iterator();

                    while (subcodeAttrIter.hasNext()){
                        Attribute newAttr = (Attribute)subcodeAttrIter.next();

                        if (newAttr.getName().equals("ID"))
                        {
                            subcodeId = Integer.parseInt(newAttr.getValue(), 16);

                        } else if (newAttr.getName().equals("DESCR"))
                        {
                            subcodeDescr = newAttr.getValue();
                        }
                    }

                    dtcEntry.addSubcodeMap(subcodeId, subcodeDescr);
                }

                dtcParserList.add(dtcEntry);
            }
        }
        
        return true;
    }

}
