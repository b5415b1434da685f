/*
 * Keeps a catalog of third-party CAN bus devices, read from a bundled XML list, and merges them
 * into or removes them from a BmsProfile. loadThirdPartyDevices has to run first: it fills
 * thirdPartyCategories, and the tree builder, the lookups and the enable, remove and refresh
 * methods all walk that list. Each device names a resource file that XMLDecoder turns into a
 * BmsProfile. Enable, remove and refresh compare that profile's custom messages with the user's
 * profile by id and length, and its custom flags by their eight type values. Enabling copies flags
 * and messages into free slots and remaps flag references, removing clears the matching entries,
 * and refreshing ticks or unticks each device in a check tree depending on whether the profile
 * already holds it.
 */
package dalderen;

import TreeCheckbox.CheckTreeManager;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Owns the catalog as categories of devices and operates on a BmsProfile the caller passes in. The
 * profile is changed in place and is not stored here.
 */
public class ThirdPartyDeviceManager {
    /**
     * Version from the REVISION attribute of the root element of devices.xml. It is 0.0 when the
     * attribute is absent and keeps its previous value when the text is not a number.
     */
    private double revision = 0;
    /**
     * Catalog in document order, with one entry per CATEGORY element. Every lookup, the tree
     * builder and the refresh walk it in this order, so the first category or device with a given
     * name wins.
     */
    ArrayList<ThirdPartyCategory> thirdPartyCategories = new ArrayList<ThirdPartyCategory>();
    ArrayList<ThirdPartyDevice> enabledDevices = new ArrayList<ThirdPartyDevice>();

    /**
     * One PACKV_MESG entry of a device: a message id, a byte index within that message and a
     * divisor factor. refreshEnabledDevices uses it to rewrite the multiplier, type and divisor of
     * that byte in the profile's matching message.
     */
    public class ThirdPartyPackvMesg {
        /**
         * Parsed as hexadecimal from the ID attribute and compared with profile message ids.
         */
        public int mesgId = 0;
        /**
         * Decimal index of the byte within the message, used as the byte argument to setMult,
         * setType and setDiv.
         */
        public int byteId = 0;
        /**
         * Zero or negative means no extra factor: the refresh then writes a divisor of 1000.
         */
        public int div = 0;

        public void setDiv(int div) {
            this.div = div;
        }

        public void setMesgId(int mesgId) {
            this.mesgId = mesgId;
        }

        public void setByteId(int byteId) {
            this.byteId = byteId;
        }

        public int getDiv() {
            return div;
        }

        public int getMesgId() {
            return mesgId;
        }

        public int getByteId() {
            return byteId;
        }
    }

    /**
     * One DEVICE_TYPE choice offered when a device is enabled. If the user picks it,
     * enableThirdPartyDevice writes maxCurrent as the max of byte amperageByte in the message with
     * id amperageMesg, and maxVoltage into byte voltageByte of message voltageMesg. A message id
     * of zero turns that override off.
     */
    public class ThirdPartyDeviceType {
        public int maxVoltage = 0;
        public int maxCurrent = 0;
        /**
         * Parsed as hexadecimal by loadThirdPartyDevices, so VOLTMESG="1A0" gives 416. The byte
         * indices and limits are decimal.
         */
        public int voltageMesg = 0;
        public int voltageByte = 0;
        public int amperageMesg = 0;
        public int amperageByte = 0;
        public String name = "";

        public void setName(String name) {
            this.name = name;
        }

        public void setMaxVoltage(int maxVoltage) {
            this.maxVoltage = maxVoltage;
        }

        public void setMaxCurrent(int maxCurrent) {
            this.maxCurrent = maxCurrent;
        }

        public void setVoltageMesg(int voltageMesg) {
            this.voltageMesg = voltageMesg;
        }

        public void setVoltageByte(int voltageByte) {
            this.voltageByte = voltageByte;
        }

        public void setAmperageMesg(int amperageMesg) {
            this.amperageMesg = amperageMesg;
        }

        public void setAmperageByte(int amperageByte) {
            this.amperageByte = amperageByte;
        }

        public String getName() {
            return name;
        }

        public int getMaxVoltage() {
            return maxVoltage;
        }

        public int getMaxCurrent() {
            return maxCurrent;
        }

        public int getVoltageMesg() {
            return voltageMesg;
        }

        public int getVoltageByte() {
            return voltageByte;
        }

        public int getAmperageMesg() {
            return amperageMesg;
        }

        public int getAmperageByte() {
            return amperageByte;
        }
    }

    /**
     * One DEVICE entry. filename names the profile resource under resources/thirdpartydevices/
     * that enable, remove and refresh decode. name is the key for the category lookups and the
     * check-tree path. addMessage and removeMessage are placed inside HTML in the confirmation
     * dialogs, so they may carry HTML tags.
     */
    public class ThirdPartyDevice {
        public String name;
        public String filename;
        public String addMessage;
        public String removeMessage;
        public String id;
        /**
         * Read from ECU_ID as hexadecimal, so "7E0" gives 2016. baudrate is read as decimal.
         */
        public int ecuId;
        public int baudrate;
        /**
         * Kept in the order of the DEVICE_TYPE elements, which is also the order of the choices in
         * the selection dialog. An empty list means no dialog and no limit overrides.
         */
        public ArrayList<ThirdPartyDeviceType> deviceTypes = new ArrayList<ThirdPartyDeviceType>();
        /**
         * Pack-voltage entries applied by refreshEnabledDevices to a device that is judged
         * present.
         */
        public ArrayList<ThirdPartyPackvMesg> packvMesgs = new ArrayList<ThirdPartyPackvMesg>();

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFilename() {
            return filename;
        }

        public String getAddMessage() {
            return addMessage;
        }

        public String getRemoveMessage() {
            return removeMessage;
        }

        public int getEcuId() {
            return ecuId;
        }

        public int getBaudrate() {
            return baudrate;
        }

        /**
         * Returns the field itself, so changes a caller makes to the list change this device.
         */
        public ArrayList<ThirdPartyDeviceType> getDeviceTypes() {
            return deviceTypes;
        }

        public ArrayList<ThirdPartyPackvMesg> getPackvMesgs() {
            return packvMesgs;
        }

        public void setBaudrate(int baudrate) {
            this.baudrate = baudrate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setAddMessage(String addMessage) {
            this.addMessage = addMessage;
        }

        public void setRemoveMessage(String removeMessage) {
            this.removeMessage = removeMessage;
        }

        public void setEcuId(int ecuId) {
            this.ecuId = ecuId;
        }

        public void addDeviceType(ThirdPartyDeviceType deviceType) {
            deviceTypes.add(deviceType);
        }

        public void addPackvMesg(ThirdPartyPackvMesg packvMesg) {
            packvMesgs.add(packvMesg);
        }

    }

    /**
     * Named group of devices from one CATEGORY element. Its name is the first part of the path
     * strings taken by the enable and remove overloads and of the check-tree path.
     */
    private class ThirdPartyCategory {
        public String name;
        public ArrayList<ThirdPartyDevice> thirdPartyDevices = new ArrayList<ThirdPartyDevice>();

        public ThirdPartyCategory() {

        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the backing list, which the manager's loops iterate directly.
         */
        public ArrayList<ThirdPartyDevice> getDeviceList() {
            return thirdPartyDevices;
        }

        /**
         * Linear search by exact, case-sensitive name. It returns the first device with that name,
         * or null when none matches.
         */
        public ThirdPartyDevice getDevice(String name) {
            Iterator<ThirdPartyDevice> itr = thirdPartyDevices.iterator();
            while (itr.hasNext()) {
                ThirdPartyDevice thirdPartyDevice = itr.next();
                if (thirdPartyDevice.getName().equals(name)) {
                    return thirdPartyDevice;
                }
            }
            return null;
        }

        /**
         * Same search as getDevice, but by the ID attribute, and limited to this category.
         */
        public ThirdPartyDevice getDeviceById(String id) {
            Iterator<ThirdPartyDevice> itr = thirdPartyDevices.iterator();
            while (itr.hasNext()) {
                ThirdPartyDevice thirdPartyDevice = itr.next();
                if (thirdPartyDevice.getId().equals(id)) {
                    return thirdPartyDevice;
                }
            }
            return null;
        }

        public void addDevice(ThirdPartyDevice device) {
            thirdPartyDevices.add(device);
        }
    }

    /**
     * Searches every category in load order and returns the first device whose ID equals the
     * argument, or null. The search spans the whole catalog, so an ID repeated in two categories
     * resolves to the device in the earlier one.
     */
    public ThirdPartyDevice getDeviceById(String id) {
        Iterator<ThirdPartyCategory> itr = thirdPartyCategories.iterator();
        while (itr.hasNext()) {
            ThirdPartyCategory thirdPartyCategory = itr.next();
            Iterator<ThirdPartyDevice> itr2 = thirdPartyCategory.getDeviceList().iterator();
            while (itr2.hasNext()) {
                ThirdPartyDevice device = itr2.next();
                if (device.getId().equals(id)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Exact name match over the categories in load order. A null result makes enable and remove
     * show the not-found error and return the profile unchanged.
     */
    public ThirdPartyCategory getCategory(String name) {
        Iterator<ThirdPartyCategory> itr = thirdPartyCategories.iterator();
        while (itr.hasNext()) {
            ThirdPartyCategory thirdPartyCategory = itr.next();
            if (thirdPartyCategory.getName().equals(name)) {
                return thirdPartyCategory;
            }
        }
        return null;
    }

    /**
     * Builds a two-level tree under the tree's current root: one node per category, each holding
     * one leaf per device, all labelled by name. The root is reused and keeps its earlier
     * children. The root must be a DefaultMutableTreeNode or the cast throws. A null tree returns
     * at once.
     */
    public void refreshThirdPartyTree(JTree tree) {
        if (tree == null) {
            return;
        }

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();

        Iterator<ThirdPartyCategory> itr = thirdPartyCategories.iterator();
        while (itr.hasNext()) {
            ThirdPartyCategory thirdPartyCategory = itr.next();
            // The labels are plain names, the same strings refreshEnabledDevices joins with colons
            // into the path it passes to the check-tree manager.
            DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(thirdPartyCategory.getName());
            rootNode.add(categoryNode);
            Iterator<ThirdPartyDevice> itr2 = thirdPartyCategory.getDeviceList().iterator();
            while (itr2.hasNext()) {
                ThirdPartyDevice thirdPartyDevice = itr2.next();
                DefaultMutableTreeNode deviceNode = new DefaultMutableTreeNode(thirdPartyDevice.getName());
                categoryNode.add(deviceNode);
            }
        }
        // Wrapping the same root in a new DefaultTreeModel makes the JTree rebuild its display
        // from the root without firing per-node change events.
        tree.setModel(new DefaultTreeModel(rootNode));
    }

    /**
     * Parses devices.xml into thirdPartyCategories. The root may carry REVISION. Its CATEGORY
     * children carry NAME, and their DEVICE children carry NAME, ID, FILENAME, ADD_MESSAGE,
     * REMOVE_MESSAGE, ECU_ID and BAUDRATE, with DEVICE_TYPE and PACKV_MESG elements under each
     * device. Returns false only when JDOM reports a parse or I/O error. Unknown elements are
     * reported on standard output and skipped, and unknown attributes are ignored.
     */
    public boolean loadThirdPartyDevices() {
        Document doc = null;
        SAXBuilder sb = new SAXBuilder();
        try {
            // The path has no leading slash, so it resolves relative to the dalderen package.
            InputStream in = getClass().getResourceAsStream("resources/thirdpartydevices/devices.xml");
            doc = sb.build(in);
        } catch (JDOMException e) {
            System.err.println(e);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            System.err.println(e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A non-numeric REVISION throws inside this try and is printed. The categories are
            // still loaded.
            Attribute revisionAttr = doc.getRootElement().getAttribute("REVISION");
            if (revisionAttr != null) {
                revision = Double.parseDouble(revisionAttr.getValue());
            } else {
                revision = 0.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This JDOM API returns raw lists, so each element and attribute below is cast.
        // getChildren yields only elements, which keeps the Element casts valid.
        List allVars = doc.getRootElement().getChildren();
        Iterator iter = allVars.iterator();

        while (iter.hasNext()) {
            Element el = (Element) iter.next();

            // Only CATEGORY elements at the top level become categories, and a category is added
            // even when it has no devices.
            if (el.getName().equals("CATEGORY")) {
                ThirdPartyCategory category = new ThirdPartyCategory();
                List allAttribs = el.getAttributes();
                Iterator attrIter = allAttribs.iterator();
                while (attrIter.hasNext()) {
                    Attribute newAttr = (Attribute) attrIter.next();

                    if (newAttr.getName().equals("NAME")) {
                        category.setName(newAttr.getValue());
                    }
                }

                List allVars2 = el.getChildren();
                Iterator iter2 = allVars2.iterator();
                while (iter2.hasNext()) {
                    Element el2 = (Element) iter2.next();

                    // Any element other than DEVICE inside a category is reported and skipped, and
                    // the rest of the category is still read.
                    if (el2.getName().equals("DEVICE")) {
                        ThirdPartyDevice device = new ThirdPartyDevice();
                        List allAttribs2 = el2.getAttributes();
                        Iterator attrIter2 = allAttribs2.iterator();
                        while (attrIter2.hasNext()) {
                            Attribute newAttr2 = (Attribute) attrIter2.next();

                            if (newAttr2.getName().equals("NAME")) {
                                device.setName(newAttr2.getValue());
                            } else if (newAttr2.getName().equals("ID")) {
                                device.setId(newAttr2.getValue());
                            } else if (newAttr2.getName().equals("FILENAME")) {
                                device.setFilename(newAttr2.getValue());
                            } else if (newAttr2.getName().equals("ADD_MESSAGE")) {
                                device.setAddMessage(newAttr2.getValue());
                            } else if (newAttr2.getName().equals("REMOVE_MESSAGE")) {
                                device.setRemoveMessage(newAttr2.getValue());
                            } else if (newAttr2.getName().equals("ECU_ID")) {
                                // A malformed number here or in the nested attributes throws
                                // NumberFormatException. No handler in this method catches it, so
                                // it reaches the caller.
                                device.setEcuId(Integer.parseInt(newAttr2.getValue(), 16));
                            } else if (newAttr2.getName().equals("BAUDRATE")) {
                                device.setBaudrate(Integer.parseInt(newAttr2.getValue()));
                            }
                        }

                        List allVars3 = el2.getChildren();
                        Iterator iter3 = allVars3.iterator();
                        while (iter3.hasNext()) {
                            Element el3 = (Element) iter3.next();
                            // Exactly one of the two locals becomes non-null. That decides how the
                            // attributes below are read and which list of the device the object
                            // joins.
                            ThirdPartyDeviceType deviceType = null;
                            ThirdPartyPackvMesg packvMesg = null;
                            if (el3.getName().equals("DEVICE_TYPE"))
                                deviceType = new ThirdPartyDeviceType();
                            else if (el3.getName().equals("PACKV_MESG"))
                                packvMesg = new ThirdPartyPackvMesg();
                                else {
                                System.out.println("loadThirdPartyDevices: Error - Malformed XML file");
                                // Skips this child only: the device keeps the types and entries
                                // read before and after it.
                                continue;
                            }
                                List allAttribs3 = el3.getAttributes();
                            Iterator attrIter3 = allAttribs3.iterator();
                            while (attrIter3.hasNext()) {
                                Attribute newAttr3 = (Attribute) attrIter3.next();
                                if(deviceType != null && deviceType instanceof ThirdPartyDeviceType) {
                                    if (newAttr3.getName().equals("NAME")) {
                                        deviceType.setName(newAttr3.getValue());
                                    } else if (newAttr3.getName().equals("MAXVOLTAGE")) {
                                        deviceType.setMaxVoltage(Integer.parseInt(newAttr3.getValue()));
                                    } else if (newAttr3.getName().equals("MAXCURRENT")) {
                                        deviceType.setMaxCurrent(Integer.parseInt(newAttr3.getValue()));
                                    } else if (newAttr3.getName().equals("VOLTMESG")) {
                                        // Message ids (VOLTMESG and AMPMESG here, ID for
                                        // PACKV_MESG) are hexadecimal like ECU_ID. Byte positions,
                                        // limits and DIV are decimal.
                                        deviceType.setVoltageMesg(Integer.parseInt(newAttr3.getValue(), 16));
                                    } else if (newAttr3.getName().equals("VOLTBYTE")) {
                                        deviceType.setVoltageByte(Integer.parseInt(newAttr3.getValue()));
                                    } else if (newAttr3.getName().equals("AMPMESG")) {
                                        deviceType.setAmperageMesg(Integer.parseInt(newAttr3.getValue(), 16));
                                    } else if (newAttr3.getName().equals("AMPBYTE")) {
                                        deviceType.setAmperageByte(Integer.parseInt(newAttr3.getValue()));
                                    }
                                } else if(packvMesg != null && packvMesg instanceof ThirdPartyPackvMesg) {
                                    if (newAttr3.getName().equals("ID")) {
                                        packvMesg.setMesgId(Integer.parseInt(newAttr3.getValue(), 16));
                                    } else if (newAttr3.getName().equals("BYTE")) {
                                        packvMesg.setByteId(Integer.parseInt(newAttr3.getValue()));
                                    } else if (newAttr3.getName().equals("DIV")) {
                                        packvMesg.setDiv(Integer.parseInt(newAttr3.getValue()));
                                    }
                                }
                            }
                            if(deviceType != null && deviceType instanceof ThirdPartyDeviceType) {
                                device.addDeviceType(deviceType);
                            }
                            if(packvMesg != null && packvMesg instanceof ThirdPartyPackvMesg) {
                                device.addPackvMesg(packvMesg);
                            }
                        }
                        // The device is added after all its children are read. A device with no
                        // types or pack-voltage entries is still kept.
                        category.addDevice(device);

                    } else {
                        System.out.println("loadThirdPartyDevices: Error - Malformed XML file");
                    }
                }
                // Categories are appended to whatever thirdPartyCategories already holds. The list
                // is not cleared first.
                thirdPartyCategories.add(category);
            } else {
                System.out.println("loadThirdPartyDevices: Error - Malformed XML file");
            }
        }

        return true;

    }

    /**
     * For each catalog device, decodes its profile file and checks whether batteryProfile already
     * contains it. Every non-zero device message must match a base message by id and length. When
     * the device has a non-zero flag type, some non-empty base flag must also equal a device flag.
     * The result ticks or unticks that device's node through treeManager. For each device judged
     * present, the method also rewrites pack-voltage bytes in batteryProfile.
     */
    public void refreshEnabledDevices(BmsProfile batteryProfile, JTree tree, CheckTreeManager treeManager) {
        boolean found = false;
        try {
            String xml = "";
                Iterator<ThirdPartyCategory> itr = thirdPartyCategories.iterator();
                while (itr.hasNext()) {
                    ThirdPartyCategory thirdPartyCategory = itr.next();

                    Iterator<ThirdPartyDevice> itr2 = thirdPartyCategory.getDeviceList().iterator();
                    while (itr2.hasNext()) {
                        ThirdPartyDevice thirdPartyDevice = itr2.next();
                        // These are reset for each device. flagsFound and mesgsFound together
                        // decide the tick, and flagsPresent records whether the device showed any
                        // non-zero flag type.
                        boolean flagsFound = false;
                        boolean flagsPresent = false;
                        boolean mesgsFound = false;

                        // The path is relative to this class's package. A missing file returns
                        // from the whole method, so devices after it keep whatever selection the
                        // tree already had.
                        InputStream in = getClass().getResourceAsStream("resources/thirdpartydevices/" + thirdPartyDevice.getFilename());
                        if (in == null) {
                            return;
                        } else {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {

                                Document doc = null;
                                SAXBuilder sb = new SAXBuilder();
                                // The file is parsed by JDOM, printed back to a string and given
                                // to XMLDecoder. It must therefore be an XMLEncoder document whose
                                // first object is a BmsProfile. Anything else throws, is printed,
                                // and ends the refresh.
                                doc = sb.build(in);
                                try {
                                    String myString = new XMLOutputter().outputString(doc);
                                    ByteArrayInputStream bs = new ByteArrayInputStream(myString.getBytes());
                                    XMLDecoder d = new XMLDecoder(bs);
                                    BmsProfile o = (BmsProfile) d.readObject();
                                    d.close();

                                    // targetMesgCount counts non-zero device messages, and
                                    // matchMesgCount counts id-and-length matches against non-zero
                                    // base messages. Example: the device has three messages and
                                    // the profile holds two of them, so the counts are 2 and 3 and
                                    // the device is not ticked. A device with no non-zero message
                                    // leaves mesgsFound false and is never ticked.
                                    int targetMesgCount = 0;
                                    int matchMesgCount = 0;
                                    for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
                                        BmsProfile.ProfileCustomMessage deviceMesg = o.getCustomMessages()[i];
                                        if (deviceMesg.getId() != 0){
                                            targetMesgCount++;
                                            for (int t = 0; t < BmsProfile.CUSTOM_MESG_NUM; t++) {
                                                BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[t];
                                                if (baseMesg.getId() != 0) {
                                                    if (baseMesg.getId() == deviceMesg.getId() &&
                                                            baseMesg.getLength() == deviceMesg.getLength()) {
                                                        mesgsFound = true;
                                                        matchMesgCount++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The counts must agree and there must be at least one match.
                                    // A base profile holding the same message in two slots adds
                                    // two matches for one device message.
                                    if(matchMesgCount != targetMesgCount || !mesgsFound)
                                        mesgsFound = false;

                                    // Every device flag is compared with every base flag, position
                                    // by position over eight type values, stopping at the first
                                    // difference.
                                    for (int i = 0; i < BmsProfile.CUSTOM_FLAG_NUM; i++) {
                                        BmsProfile.ProfileCustomFlag deviceFlag = o.getCustomFlags()[i];
                                        for (int t = 0; t < BmsProfile.CUSTOM_FLAG_NUM; t++) {
                                            BmsProfile.ProfileCustomFlag baseFlag = batteryProfile.getCustomFlags()[t];
                                            boolean equal = true;
                                            boolean non_zero = false; // Make sure we are not comparing a bunch of empty flags that will always be true. At least one bit needs to be set.
                                            for (int j = 0; j < 8; j++) {
                                                if (baseFlag.getType(j) != 0)
                                                    non_zero = true;
                                                if (deviceFlag.getType(j) != 0)
                                                    flagsPresent = true;
                                                if (baseFlag.getType(j) != deviceFlag.getType(j)) {
                                                    equal = false;
                                                    break;
                                                }
                                            }
                                            // flagsFound is never cleared inside these loops, so a
                                            // single base flag equal to any one device flag is
                                            // enough.
                                            if (equal && non_zero)
                                                flagsFound = true;
                                        }
                                    }
                                    // A device without any non-zero flag type needs no flag.
                                    if (!flagsPresent)
                                        flagsFound = true;

                                    // Only devices judged present get their pack-voltage entries
                                    // applied. Each device message is paired with every base
                                    // message of the same id and length, and every PACKV_MESG
                                    // entry naming that id rewrites one byte of the base message.
                                    if(flagsFound && mesgsFound) {
                                        for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
                                            BmsProfile.ProfileCustomMessage deviceMesg = o.getCustomMessages()[i];
                                            if (deviceMesg.getId() != 0) {
                                                for (int t = 0; t < BmsProfile.CUSTOM_MESG_NUM; t++) {
                                                    BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[t];
                                                    if (baseMesg.getId() != 0) {
                                                        if (baseMesg.getId() == deviceMesg.getId() &&
                                                                baseMesg.getLength() == deviceMesg.getLength()) {
                                                            Iterator<ThirdPartyPackvMesg> itr3 = thirdPartyDevice.getPackvMesgs().iterator();
                                                            while (itr3.hasNext()) {
                                                                ThirdPartyPackvMesg packvMesg = itr3.next();
                                                                // The multiplier is recomputed from the cell count
                                                                // only when max charge pack voltage is at least 5280
                                                                // and minimum pack voltage is at most zero.
                                                                // Otherwise the else branch copies the device's own
                                                                // values for the entry's own message.
                                                                if (batteryProfile.getMaxChargePackVoltage() >= 5280 && batteryProfile.getMinimumPackVoltage() <= 0) {
                                                                    if (packvMesg.getMesgId() == deviceMesg.getId()) {
                                                                        if (batteryProfile.getTotalCells() > 0) {
                                                                            // Example: 96 total cells in 2 parallel strings
                                                                            // gives 48. With zero parallel strings the full cell
                                                                            // count is used, and with zero cells the multiplier
                                                                            // falls back to 1. The integer division truncates.
                                                                            if (batteryProfile.getParallelStrings() > 0)
                                                                                baseMesg.setMult(packvMesg.getByteId(), batteryProfile.getTotalCells() / batteryProfile.getParallelStrings());
                                                                            else
                                                                                baseMesg.setMult(packvMesg.getByteId(), batteryProfile.getTotalCells());
                                                                        } else
                                                                            baseMesg.setMult(packvMesg.getByteId(), 1);
                                                                        baseMesg.setType(packvMesg.getByteId(), 0x3B); // Always use 3B (multiply by cells) for packv
                                                                        // The divisor is 1000 times DIV, so DIV 2 gives
                                                                        // 2000. A DIV of zero or below gives 1000.
                                                                        if (packvMesg.getDiv() > 0)
                                                                            baseMesg.setDiv(packvMesg.getByteId(), 1000 * packvMesg.getDiv());
                                                                        else
                                                                            baseMesg.setDiv(packvMesg.getByteId(), 1000);
                                                                    }
                                                                } else if (packvMesg.getMesgId() == deviceMesg.getId()) { // Otherwise just import as is.
                                                                    // Copies the multiplier, type and divisor at that
                                                                    // byte from the device's own message into the
                                                                    // matching base message.
                                                                    baseMesg.setMult(packvMesg.getByteId(), deviceMesg.getMult(packvMesg.getByteId()));
                                                                    baseMesg.setType(packvMesg.getByteId(), deviceMesg.getType(packvMesg.getByteId()));
                                                                    baseMesg.setDiv(packvMesg.getByteId(), deviceMesg.getDiv(packvMesg.getByteId()));
                                                                }
                                                            }

                                                        } // mesgID
                                                    } // != 0
                                                } // for t
                                            } // != 0
                                        } // for i
                                    } // flagsFound


                                } // try
                                catch (Exception e2) {
                                    e2.printStackTrace();
                                    return;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // The path is the fixed top-level label followed by the category and
                        // device names, joined by colons. It must match the tree's node labels for
                        // the selection to apply. Each device reached gets an explicit true or
                        // false.
                        if(mesgsFound && flagsFound) {
                            treeManager.updateSelection(tree, "Enable CANBUS Third Party Devices:" + thirdPartyCategory.getName() + ":" + thirdPartyDevice.getName(), true);
                        }
                        else {
                            treeManager.updateSelection(tree, "Enable CANBUS Third Party Devices:" + thirdPartyCategory.getName() + ":" + thirdPartyDevice.getName(), false);
                        }

                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits a path such as "Chargers:Unit A" into category and device, and ignores any parts
     * after the second. Returns null when the string has no colon. The other overload always
     * returns the profile it was given.
     */
    public BmsProfile removeThirdPartyDevice(String inputStr, BmsProfile batteryProfile) {
        String[] nodes = inputStr.split(":");
        if (nodes.length < 2)
            return null;

        return removeThirdPartyDevice(nodes[0], nodes[1], batteryProfile);
    }

    /**
     * Asks for confirmation using the device's removal text, then decodes the device's profile
     * file. It clears from batteryProfile every message that matches a device message by id and
     * length, and every non-empty flag equal to some device flag, then lists the changes in a
     * success dialog. The profile is changed in place and returned. It comes back untouched if the
     * device is unknown, the user does not press OK or the file is missing.
     */
    public BmsProfile removeThirdPartyDevice(String category, String device, BmsProfile batteryProfile) {
        boolean found = false;
        ThirdPartyDevice thirdPartyDevice = null;
        ThirdPartyCategory thirdPartyCategory = null;

        String changeLogStr = "Changes Made:\n";
        thirdPartyCategory = getCategory(category);
        if(thirdPartyCategory != null)
            thirdPartyDevice = thirdPartyCategory.getDevice(device);

        if(thirdPartyDevice == null) {
            JOptionPane.showMessageDialog(null, "There was a problem importing: Third party device file could not be opened. Please try again.",
                    "Invalid File", JOptionPane.ERROR_MESSAGE);
            System.out.println("THIRD PARTY DEVICE NOT FOUND: " + device);
            return batteryProfile;
        }
        // The HTML wrapper lets Swing render the BR tags, so the device text and the question
        // appear on separate lines.
        String mesg = "<HTML>" + thirdPartyDevice.getRemoveMessage() + "<BR><BR>Do you wish to continue?</HTML>";
        int result = JOptionPane.showConfirmDialog(null, mesg, "Confirm Action", JOptionPane.OK_CANCEL_OPTION);
        // Only OK carries on; Cancel and closing the dialog (CLOSED_OPTION) abort.
        if (result != JOptionPane.OK_OPTION) {
            return batteryProfile;
        }

        try {
            String xml = "";

            InputStream in = getClass().getResourceAsStream("resources/thirdpartydevices/" + thirdPartyDevice.getFilename());
            try {
                if (in == null) {
                    JOptionPane.showMessageDialog(null, "There was a problem removing device: Third party device file could not be opened. Please try again.",
                            "Invalid File", JOptionPane.ERROR_MESSAGE);
                    return batteryProfile;
                } else {
                    try {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        XMLEncoder e = new XMLEncoder(baos);
                        Document doc = null;
                        SAXBuilder sb = new SAXBuilder();
                        e.writeObject(batteryProfile);
                        e.close();
                        // Import thirdPartyDevice file
                        doc = sb.build(in);
                        try {
                            String myString = new XMLOutputter().outputString(doc);
                            ByteArrayInputStream bs = new ByteArrayInputStream(myString.getBytes());
                            XMLDecoder d = new XMLDecoder(bs);
                            // This is the same decode as in the refresh. If the file is not a
                            // BmsProfile, the catch below shows an error and the method falls
                            // through to return the profile.
                            BmsProfile o = (BmsProfile) d.readObject();
                            d.close();

                            // Only non-zero device messages are looked for, and only non-zero base
                            // slots are compared, so empty slots never match each other.
                            for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
                                BmsProfile.ProfileCustomMessage deviceMesg = o.getCustomMessages()[i];
                                if (deviceMesg.getId() != 0){
                                    for (int t = 0; t < BmsProfile.CUSTOM_MESG_NUM; t++) {
                                        BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[t];
                                        if(baseMesg.getId() != 0) {
                                            if (baseMesg.getId() == deviceMesg.getId() &&
                                                    baseMesg.getLength() == deviceMesg.getLength()) {

                                                // The message is cleared by its id rather than by
                                                // slot index t. The log prints the id in hex, so 416
                                                // shows as 0x1A0.
                                                batteryProfile.clearCustomMessageById(baseMesg.getId());
                                                changeLogStr += "Removed CANBUS message: " + String.format("0x%X", baseMesg.getId()) + "\n";

                                            }
                                        }
                                    }
                                }
                            }

                            // Unlike messages, a matching base flag is cleared by its slot index
                            // t. Only base flags with at least one non-zero type qualify, so empty
                            // slots are never logged as removed.
                            for (int i = 0; i < BmsProfile.CUSTOM_FLAG_NUM; i++) {
                                BmsProfile.ProfileCustomFlag deviceFlag = o.getCustomFlags()[i];
                                for (int t = 0; t < BmsProfile.CUSTOM_FLAG_NUM; t++) {
                                    BmsProfile.ProfileCustomFlag baseFlag = batteryProfile.getCustomFlags()[t];
                                    boolean equal = true;
                                    boolean non_zero = false; // Make sure we are not comparing a bunch of empty flags that will always be true. At least one bit needs to be set.
                                    for (int j = 0; j < 8; j++) {
                                        if (baseFlag.getType(j) != 0)
                                            non_zero = true;
                                        if (baseFlag.getType(j) != deviceFlag.getType(j)) {
                                            equal = false;
                                            break;
                                        }
                                    }
                                    if (equal && non_zero) {
                                        batteryProfile.clearCustomFlagByNum(t);
                                        changeLogStr += "Removed custom flag #" + String.format("%d", t) + "\n";

                                    }
                                }
                            }

                            JOptionPane.showMessageDialog(null, "Third party device has been successfully removed.\n\n" + changeLogStr,
                                    "Removal Success", JOptionPane.INFORMATION_MESSAGE);
                            return batteryProfile;
                        }
                        catch(Exception e2) {
                            e2.printStackTrace();
                            JOptionPane.showMessageDialog(null, "There was a problem removing device: third party device is invalid or corrupt.",
                                    "Invalid Profile", JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, "There was a problem removing device: Third party device is invalid or corrupt.",
                                "Invalid Profile", JOptionPane.ERROR_MESSAGE);
                        return batteryProfile;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryProfile;
    }
    /**
     * Splits the path the same way as removal, so "Chargers:Unit A" gives category and device. A
     * string without a colon returns null instead of the profile.
     */
    public BmsProfile enableThirdPartyDevice(String inputStr, BmsProfile batteryProfile) {
        String[] nodes = inputStr.split(":");
        if (nodes.length < 2)
            return null;

        return enableThirdPartyDevice(nodes[0], nodes[1], batteryProfile);
    }

    /**
     * Confirms with the device's add text, asks which device type is installed if any are listed,
     * and decodes the device's profile file. It then checks that there is room and merges the
     * device's custom flags and messages into batteryProfile, remapping message bytes that refer
     * to flags. Flags and messages the profile already holds are reused. New ones take the highest
     * free slots, searching down from index 7 for flags and from 14 for messages. This method
     * always returns the profile object it was given.
     */
    public BmsProfile enableThirdPartyDevice(String category, String device, BmsProfile batteryProfile) {
        // Number of flags and messages that found no free slot. Any positive count blocks the
        // merge, and the failure dialog reports each count as the number of extra slots needed.
        int mesgCountFault = 0;
        int flagCountFault = 0;
        // Next indices the room check may reserve. Each reservation moves them to one below the
        // slot taken. Example: two new messages finding slots 14 and 12 free leave nextMesgSlot at
        // 11.
        int nextMesgSlot = 14;
        int nextFlagSlot = 7;
        boolean found = false;
        ThirdPartyDevice thirdPartyDevice = null;
        ThirdPartyCategory thirdPartyCategory = null;

        String changeLogStr = "Changes Made:\n";

        thirdPartyCategory = getCategory(category);
        if(thirdPartyCategory != null)
            thirdPartyDevice = thirdPartyCategory.getDevice(device);

        if(thirdPartyDevice == null) {
            JOptionPane.showMessageDialog(null, "There was a problem importing: Third party device file could not be opened. Please try again.",
                    "Invalid File", JOptionPane.ERROR_MESSAGE);
            System.out.println("THIRD PARTY DEVICE NOT FOUND: " + device);
            return batteryProfile;
        }

        String mesg = "<HTML>" + thirdPartyDevice.getAddMessage() + "<BR><BR>Do you wish to continue?</HTML>";
        int result = JOptionPane.showConfirmDialog(null, mesg, "Confirm Action", JOptionPane.OK_CANCEL_OPTION);
        // As in removal, only OK carries on.
        if (result != JOptionPane.OK_OPTION)
            return batteryProfile;

        ThirdPartyDeviceType selectedDeviceType = null;
        // When the device lists types, the user has to pick one, and cancelling returns the
        // profile unchanged. The choice is matched back by name, so with duplicate names the first
        // type with that name is used.
        if(thirdPartyDevice.getDeviceTypes() != null && thirdPartyDevice.getDeviceTypes().size() > 0) {
            String[] array = new String[(thirdPartyDevice.getDeviceTypes().size())];
            for(int i = 0; i < thirdPartyDevice.getDeviceTypes().size(); i++) {
                array[i] = thirdPartyDevice.getDeviceTypes().get(i).getName();
            }

            mesg = "Please select which device is being installed from this list:";
            String selectedDeviceTypeStr = (String) JOptionPane.showInputDialog(null, mesg,"Select Device", JOptionPane.PLAIN_MESSAGE, null, array, array[0]);
            if (selectedDeviceTypeStr == null) {
                return batteryProfile;
            }
            selectedDeviceType = null;
            for(int i = 0; i < array.length; i++) {
                if(array[i].equals(selectedDeviceTypeStr)) {
                    selectedDeviceType = thirdPartyDevice.getDeviceTypes().get(i);
                    break;
                }
            }
        }

        try {
            String xml = "";

            // A missing file shows an error and returns before anything is merged.
            InputStream in = getClass().getResourceAsStream("resources/thirdpartydevices/" + thirdPartyDevice.getFilename());
            try {
                if (in == null) {
                    JOptionPane.showMessageDialog(null, "There was a problem importing: Third party device file could not be opened. Please try again.",
                            "Invalid File", JOptionPane.ERROR_MESSAGE);
                    return batteryProfile;
                } else {
                    try {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        XMLEncoder e = new XMLEncoder(baos);
                        Document doc = null;
                        SAXBuilder sb = new SAXBuilder();
                        // Maps a device flag index to the base slot holding that flag. It is
                        // filled first with flags the profile already has and later with newly
                        // added ones. It is then used to rewrite the flag numbers in type-3
                        // message bytes.
                        HashMap<Integer, Integer> flagMap = new HashMap<Integer,Integer>();
                        e.writeObject(batteryProfile);
                        e.close();
                        // Import thirdPartyDevice file
                        doc = sb.build(in);
                        try {
                            String myString = new XMLOutputter().outputString(doc);
                            ByteArrayInputStream bs = new ByteArrayInputStream(myString.getBytes());
                            XMLDecoder d = new XMLDecoder(bs);
                            BmsProfile o = (BmsProfile) d.readObject();
                            d.close();

                            // Room check for flags: only device flags with a non-zero type need a
                            // place.
                            for (int i = 0; i < BmsProfile.CUSTOM_FLAG_NUM; i++) {
                                BmsProfile.ProfileCustomFlag deviceFlag = o.getCustomFlags()[i];
                                boolean non_zero_device = false;
                                for (int j = 0; j < 8; j++) {
                                    if (deviceFlag.getType(j) != 0) {
                                        non_zero_device = true;
                                        break;
                                    }
                                }
                                if(non_zero_device) {
                                    // A flag the profile already holds is mapped to its slot and
                                    // needs no free one, as a message already present is
                                    // overwritten in place.
                                    for (int t = 0; t < BmsProfile.CUSTOM_FLAG_NUM; t++)
                                        if (Arrays.equals(batteryProfile.getCustomFlags()[t].getTypeMatrix(), deviceFlag.getTypeMatrix()))
                                            flagMap.put(i, t);
                                    found = flagMap.containsKey(i);
                                    // Each further device flag reserves the next empty base slot
                                    // below the last one reserved, the slots the merge fills.
                                    for (int t = nextFlagSlot; t >= 0 && !found; t--) {
                                        BmsProfile.ProfileCustomFlag baseFlag = batteryProfile.getCustomFlags()[t];
                                        boolean non_zero = false;
                                        for (int j = 0; j < 8; j++) {
                                            if (baseFlag.getType(j) != 0) {
                                                non_zero = true;
                                                break;
                                            }
                                        }
                                        if (!non_zero) {
                                            found = true;
                                            nextFlagSlot = t - 1;
                                            break;
                                        }
                                    }
                                    // Example: three new flags and only two empty base slots leave
                                    // flagCountFault at 1, which the failure dialog reports as one
                                    // more custom flag needed.
                                    if (!found)
                                        flagCountFault++;
                                }
                            }

                            // Room check for messages. A non-zero device message whose id and
                            // length already appear anywhere in slots 14 down to 0 needs no slot,
                            // because the merge overwrites it in place.
                            for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
                                BmsProfile.ProfileCustomMessage deviceMesg = o.getCustomMessages()[i];
                                boolean skipMesg = false;
                                if (deviceMesg.getId() != 0){
                                    found = false;
                                    for (int j = 14; j >= 0; j--) {
                                        BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[j];
                                        if (baseMesg.getId() == deviceMesg.getId() &&
                                                baseMesg.getLength() == deviceMesg.getLength()) {
                                            skipMesg = true; // This CAN bus message is already in use.
                                            break;
                                        }
                                    }
                                    if(skipMesg) {
                                        found = true;
                                        // A message already present needs no free slot; the
                                        // device messages after it are still counted.
                                        continue;
                                    }
                                    else {
                                        found = false;
                                        // Each new message reserves the next free slot below the
                                        // last one reserved, the slots the merge fills.
                                        for (int t = nextMesgSlot; t >= 0; t--) {
                                            BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[t];
                                            if (baseMesg.getId() == 0) {
                                                found = true;
                                                nextMesgSlot = t - 1;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            mesgCountFault++;
                                        }
                                    }
                                }
                            }

                            if(flagCountFault <= 0 && mesgCountFault <= 0) { // We have room for the selected device

                                // Merge third party device flags into our currently selected batteryProfile
                                for (int i = 0; i < BmsProfile.CUSTOM_FLAG_NUM; i++) {
                                    BmsProfile.ProfileCustomFlag deviceFlag = o.getCustomFlags()[i];
                                    boolean non_zero_device = false;
                                    for (int j = 0; j < 8; j++) {
                                        if (deviceFlag.getType(j) != 0) {
                                            non_zero_device = true;
                                            break;
                                        }
                                    }
                                    // Flags mapped during the room check are already in the
                                    // profile and are not copied again. Each new flag goes to the
                                    // highest empty base slot, scanning down from 7, and its index
                                    // pair is added to flagMap.
                                    if(non_zero_device && !flagMap.containsKey(i)) {
                                        int t = 7;
                                        found = false;
                                        while (t >= 0) {
                                            BmsProfile.ProfileCustomFlag baseFlag = batteryProfile.getCustomFlags()[t];
                                            boolean non_zero = false;
                                            for (int j = 0; j < 8; j++) {
                                                if (baseFlag.getType(j) != 0) {
                                                    non_zero = true;
                                                    break;
                                                }
                                            }
                                            if (non_zero) {
                                                t--;
                                            } else {
                                                batteryProfile.setCustomFlag(deviceFlag, t);
                                                // The log numbers flags by base slot, which is the
                                                // number the type-3 bytes will hold after remapping.
                                                changeLogStr += "Added custom flag #" + String.format("%d", t) + "\n";
                                                flagMap.put(i, t); // map local flag to our main list
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found)
                                            flagCountFault++;
                                    }
                                }

                                // Merge third party device messages into our currently selected batteryProfile
                                for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
                                    BmsProfile.ProfileCustomMessage deviceMesg = o.getCustomMessages()[i];
                                    boolean skipMesg = false;
                                    // The merge repeats the slot search instead of using the
                                    // reserved indices. Because it also scans from the top and
                                    // fills slots as it goes, new messages land in the slots the
                                    // room check counted.
                                    if (deviceMesg.getId() != 0){
                                        found = false;
                                        int j = 14;
                                        while(j >= 0) {
                                            BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[j];
                                            if (baseMesg.getId() == deviceMesg.getId() &&
                                                    baseMesg.getLength() == deviceMesg.getLength()) {
                                                // A byte of type 3 holds a custom flag number. Its
                                                // offset is changed from the device's flag index to
                                                // the base slot flagMap records. Example: a byte
                                                // pointing at device flag 0 that was placed in base
                                                // slot 7 now points at 7.
                                                for (int k = 0; k < 8; k++) {
                                                    if (deviceMesg.getType(k) == 3) {
                                                        deviceMesg.setOff(k, flagMap.get(deviceMesg.getOff(k)));
                                                    }
                                                }
                                                // The selected type's limits go to the byte the type
                                                // names. A zero message id in the type skips that
                                                // override, and the voltage and amperage ids can
                                                // name the same message.
                                                if(selectedDeviceType != null) {
                                                    if(selectedDeviceType.getAmperageMesg() != 0 && deviceMesg.getId() == selectedDeviceType.getAmperageMesg())
                                                        deviceMesg.setMax(selectedDeviceType.getAmperageByte(), selectedDeviceType.getMaxCurrent());
                                                    if(selectedDeviceType.getVoltageMesg() != 0 && deviceMesg.getId() == selectedDeviceType.getVoltageMesg())
                                                        deviceMesg.setMax(selectedDeviceType.getVoltageByte(), selectedDeviceType.getMaxVoltage());
                                                }
                                                // The existing message at slot j, the highest index
                                                // with that id and length, is replaced by the device
                                                // message after its bytes were adjusted above.
                                                batteryProfile.setCustomMessage(deviceMesg, j);
                                                changeLogStr += "Updated CANBUS message: " + String.format("0x%X", deviceMesg.getId()) + "\n";
                                                skipMesg = true;
                                                break;
                                            }
                                            j--;
                                        }
                                        if(skipMesg) {
                                            found = true;
                                            continue;
                                        } else {
                                            found = false;
                                            int t = 14;
                                            while(t >= 0) {
                                                BmsProfile.ProfileCustomMessage baseMesg = batteryProfile.getCustomMessages()[t];
                                                if (baseMesg.getId() == 0) {
                                                    // We have room for this message.
                                                    for (int k = 0; k < 8; k++) {
                                                        // New messages get the same flag remapping and limit
                                                        // overrides as replaced ones, before being stored.
                                                        if (deviceMesg.getType(k) == 3) {
                                                            deviceMesg.setOff(k, flagMap.get(deviceMesg.getOff(k)));
                                                        }
                                                    }
                                                    if(selectedDeviceType != null) {
                                                        if(selectedDeviceType.getAmperageMesg() != 0 && deviceMesg.getId() == selectedDeviceType.getAmperageMesg())
                                                            deviceMesg.setMax(selectedDeviceType.getAmperageByte(), selectedDeviceType.getMaxCurrent());
                                                        if(selectedDeviceType.getVoltageMesg() != 0 && deviceMesg.getId() == selectedDeviceType.getVoltageMesg())
                                                            deviceMesg.setMax(selectedDeviceType.getVoltageByte(), selectedDeviceType.getMaxVoltage());
                                                    }
                                                    // A new message takes the highest slot whose id is
                                                    // zero, scanning down from 14.
                                                    changeLogStr += "Added CANBUS message: " + String.format("0x%X", deviceMesg.getId()) + "\n";
                                                    batteryProfile.setCustomMessage(deviceMesg, t);
                                                    found = true;
                                                    break;
                                                }
                                                t--;
                                            }
                                            if (!found)
                                                mesgCountFault++;
                                        }
                                    }
                                }
                            }
                            // This runs only when the merge found room, and it needs
                            // getCustomModes() to have at least two entries. A positive
                            // getReportSoc() on entry 1 of the device profile replaces the
                            // profile's custom modes and all four simulated pack values.
                            if (flagCountFault <= 0 && mesgCountFault <= 0 && o.getCustomModes()[1].getReportSoc() > 0) {
                                batteryProfile.setCustomModes(o.getCustomModes());
                                batteryProfile.setSimulatedPack100SOC(o.getSimulatedPack100SOC());
                                batteryProfile.setSimulatedPackAmphours(o.getSimulatedPackAmphours());
                                batteryProfile.setSimulatedPackStartSOC(o.getSimulatedPackStartSOC());
                                batteryProfile.setSimulatedPackZeroSOC(o.getSimulatedPackZeroSOC());
                            }

                            // Flags are written before messages, so a fault found while placing
                            // messages leaves the added flags in the profile. After the failure
                            // dialog, control falls through to the final return.
                            if(flagCountFault > 0 || mesgCountFault > 0) {
                                JOptionPane.showMessageDialog(null, "Third party device configuration failed. Insufficient custom messages / flags available." +
                                                "\n\nAdditional Custom Flags Needed: " + (flagCountFault) +
                                                "\nAdditional Custom Messages Needed: " + (mesgCountFault) +
                                                "\n\nPlease disable unused custom CANBUS messages / flags in the CANBUS message editor to free up space.",
                                        "Configuration Failed", JOptionPane.ERROR_MESSAGE);
                            }
                            else {

                                JOptionPane.showMessageDialog(null, "Third party device has been successfully configured.\n\n" + changeLogStr,
                                        "Configuration Success", JOptionPane.INFORMATION_MESSAGE);
                                return batteryProfile;
                            }
                        }
                        catch(Exception e2) {
                            // Decoding or merge errors, such as a file that is not a BmsProfile,
                            // show an error and fall through to return the profile. The profile
                            // may already hold flags or messages written before the error.
                            e2.printStackTrace();
                            JOptionPane.showMessageDialog(null, "There was a problem importing: third party device is invalid or corrupt.",
                                    "Invalid Profile", JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, "There was a problem importing: Third party device is invalid or corrupt.",
                                "Invalid Profile", JOptionPane.ERROR_MESSAGE);
                        return batteryProfile;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after the failure dialogs and the caught exceptions. The caller receives the
        // same profile object it passed in.
        return batteryProfile;
    }
}
