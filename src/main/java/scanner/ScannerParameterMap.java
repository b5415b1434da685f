/*
 * Builds and holds the catalogue of PIDs and their parameters read from an XML stream.
 * loadParameters walks each ACTIVE_PID or PASSIVE_PID element and keeps it only if it suits the
 * firmware code and cell banks set beforehand. It registers the PID through addPid, then registers
 * the PID's child parameters through addParameter, linking each one to its PID. The firmware code,
 * cell-bank mask and utility type are all read during loading, so their setters must be called
 * before loadParameters. The find methods search these lists linearly and return the first match
 * or null.
 */
package scanner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ScannerParameterMap {
	/**
	 * Every parameter accepted by addParameter, in load order, with unique names;
	 * findParameterDesc also searches it to resolve references between parameters.
	 */
	private Vector<ScannerParameter> parameterMap = new Vector<ScannerParameter>();
	/**
	 * Holds every PID that addPid accepted, of either kind; only this list is searched by findPid
	 * and emptied by clearPids.
	 */
	private Vector<ScannerPid> pidMap = new Vector<ScannerPid>(); //Map used to find specific PIDs
	private Vector<ScannerPid> passivePidMap = new Vector<ScannerPid>();
	private Vector<ScannerPid> activePidMap = new Vector<ScannerPid>();
	/**
	 * Empty means no firmware filtering, so loadParameters ignores MINCODE and MAXCODE limits.
	 */
	private String firmwareCode = "";
	/**
	 * Bit mask of cell banks; zero or a negative value turns off the REQCELLBANKS check in
	 * loadParameters.
	 */
	private int loadedCellBanks = 0;
	private int bmsUtilityType = 0;

	public void setLoadedCellBanks(int loadedCellBanks) {
		this.loadedCellBanks = loadedCellBanks;
	}
	public int getLoadedCellBanks() {
		return loadedCellBanks;
	}
	public void setBmsUtilityType(int bmsUtilityType) {
		this.bmsUtilityType = bmsUtilityType;
	}
	public void setFirmwareCode(String firmwareCode) {
		this.firmwareCode = firmwareCode;
	}
	public String getFirmwareCode() {
		return firmwareCode;
	}
	/**
	 * Returns false for a null or empty name, or for a name already stored, and otherwise appends
	 * and returns true. The duplicate check is a linear scan.
	 */
	public boolean addParameter(ScannerParameter param)
	{
		boolean found = false;
		if(param.getName() == null || param.getName().equals(""))
		{
			return false;
		}
		Iterator<ScannerParameter> itr = parameterMap.iterator();
		while(itr.hasNext())
		{
			if(param.getName().equals(itr.next().getName()))
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			parameterMap.add(param);
			return true;
		}
		return false;
	}
	/**
	 * Returns false for a null name (an empty one is accepted) or when an equal PID of the same
	 * kind is already stored. Otherwise it adds the PID to its kind's list and to pidMap. The
	 * comparison uses the ScannerPid.equals(ScannerPid) overload, because both operands are typed
	 * ScannerPid.
	 */
	public boolean addPid(ScannerPid pid)
	{
		boolean found = false;
		if(pid.getName() == null)
		{
			return false;
		}
		Iterator<ScannerPid> itr;
		if (pid instanceof ScannerActivePid) {
			itr = activePidMap.iterator();
		} else {
			itr = passivePidMap.iterator();
		}
		while(itr.hasNext())
		{
			if(pid.equals(itr.next()))
			{
				found = true;
				break;
			}
		}
		if (!found) {
			if (pid instanceof ScannerActivePid) {
				activePidMap.add(pid);
			} else {
				passivePidMap.add(pid);
			}
			pidMap.add(pid);
			return true;
		}
		return false;
	}

	public Vector<ScannerPid> getActivePidMap() {
		return activePidMap;
	}

	public Vector<ScannerPid> getPassivePidMap() {
		return passivePidMap;
	}
	
	public Vector<ScannerParameter> getParameterMap()
	{
		return parameterMap;
	}
	public void clearParameters()
	{
		parameterMap.clear();
	}
	/**
	 * Only pidMap is emptied; getActivePidMap and getPassivePidMap keep their entries, and addPid
	 * still rejects PIDs equal to them.
	 */
	public void clearPids() {
		pidMap.clear();
	}

	/**
	 * Returns false only when the stream cannot be read or parsed; unknown elements are reported
	 * and skipped. A malformed number in any attribute except UTILTYPE throws
	 * NumberFormatException out of this method, and whatever was read before it stays stored.
	 */
	public boolean loadParameters(InputStream parametersFile)
	{
		Document doc = null;
		SAXBuilder sb = new SAXBuilder();
		// do not resolve external entities
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			doc = sb.build(parametersFile);
		} catch (JDOMException e) {
			System.err.println(e);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			System.err.println(e);
			e.printStackTrace();
			return false;
		}
		
		List allVars = doc.getRootElement().getChildren();
		Iterator iter = allVars.iterator();
		while (iter.hasNext()) {
			Element el = (Element) iter.next();
			//read PID info
			ScannerPid newPid;
			if (el.getName().equals("ACTIVE_PID")) {
				newPid = new ScannerActivePid();
				List allAttribs = el.getAttributes();
				Iterator attrIter = allAttribs.iterator();
				while (attrIter.hasNext()) {
					Attribute newAttr = (Attribute) attrIter.next();
					// ECU, PID and MODE are hexadecimal, so PID="1A" gives 26.
					if (newAttr.getName().equals("ECU")) {
						((ScannerActivePid)newPid).setEcu(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("NAME")) {
						((ScannerActivePid)newPid).setName(newAttr.getValue());
					} else if (newAttr.getName().equals("PID")) {
						((ScannerActivePid)newPid).setPid(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("MODE")) {
						((ScannerActivePid)newPid).setMode(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("MINCODE")) {
						((ScannerActivePid)newPid).setMinCode(newAttr.getValue());
					} else if (newAttr.getName().equals("MAXCODE")) {
						((ScannerActivePid)newPid).setMaxCode(newAttr.getValue());
					} else if (newAttr.getName().equals("REQCELLBANKS")) {
						((ScannerActivePid)newPid).setRequiredCellBanks(newAttr.getValue());
					}
				}
			} else if (el.getName().equals("PASSIVE_PID")) {
				newPid = new ScannerPassivePid();
				List allAttribs = el.getAttributes();
				Iterator attrIter = allAttribs.iterator();
				while (attrIter.hasNext()) {
					Attribute newAttr = (Attribute) attrIter.next();
					// These four attributes are hexadecimal. MINCODE, MAXCODE and REQCELLBANKS are
					// not read here, so passive PIDs keep their "0" defaults and always pass the
					// filter below.
					if (newAttr.getName().equals("MESSAGE_ID")) {
						((ScannerPassivePid)newPid).setMessageId(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("NAME")) {
						((ScannerPassivePid)newPid).setName(newAttr.getValue());
					} else if (newAttr.getName().equals("LENGTH")) {
						((ScannerPassivePid)newPid).setLength(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("B0VALUE")) {
						((ScannerPassivePid)newPid).setB0Value(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("B1VALUE")) {
						((ScannerPassivePid)newPid).setB1Value(Integer.parseInt(newAttr.getValue(), 16));
					}
				}
			} else {
				// An unexpected top-level element is reported and skipped together with all its
				// children.
				System.out.println("loadParameters: Error - Malformed XML file"); 
				continue;
			}

			// Keeps the PID only when MINCODE is at or below the firmware code, MAXCODE is at or
			// above it, and the hexadecimal REQCELLBANKS shares a bit with loadedCellBanks. A "0"
			// limit, an empty firmware code or a non-positive cell-bank count switches a check
			// off. For example, REQCELLBANKS="6" with loadedCellBanks 2 gives 6 & 2 = 2, so the
			// PID is kept; with loadedCellBanks 1 it gives 0, and the PID and its parameters are
			// skipped.
			if (!((newPid.getMinCode().equals("0") || firmwareCode.equals("") || compareVersion(newPid.getMinCode(), firmwareCode) <= 0)
			 && (newPid.getMaxCode().equals("0")  || firmwareCode.equals("") || compareVersion(newPid.getMaxCode(), firmwareCode) >= 0)
			 && (newPid.getRequiredCellBanks().equals("0")  || loadedCellBanks <= 0 || (Integer.parseInt(newPid.getRequiredCellBanks(), 16) & loadedCellBanks) > 0))) {
				continue;
			}

			addPid(newPid);

			List allVars2 = el.getChildren();
			Iterator iter2 = allVars2.iterator();
			while (iter2.hasNext()) {
				//read parameter
				Element el2 = (Element) iter2.next();
				ScannerParameter newParam;
				if (el2.getName().equals("ACTIVE_PARAMETER")) {
					newParam = new ScannerActiveParameter();
				} else if(el2.getName().equals("PASSIVE_PARAMETER")) {
					newParam = new ScannerPassiveParameter();
				} else {
					System.out.println("loadParameters: Error - Malformed XML file"); 
					continue;
				}
				// Unlike the PID attributes, the integer parameter attributes are decimal, except
				// MASK, which is hexadecimal.
				List allAttribs = el2.getAttributes();
				boolean skipParameter = false;
				Iterator attrIter = allAttribs.iterator();
				while(attrIter.hasNext()) {
					Attribute newAttr = (Attribute)attrIter.next();
					if (newAttr.getName().equals("NAME")) {
						newParam.setName(newAttr.getValue());
					} else if (newAttr.getName().equals("DESC")) {
						newParam.setDescription(newAttr.getValue());
					} else if (newAttr.getName().equals("OFFSET")) {
						newParam.setOffset(Integer.parseInt(newAttr.getValue()));
					} else if (newAttr.getName().equals("LENGTH")) {
						newParam.setLength(Integer.parseInt(newAttr.getValue()));
					} else if (newAttr.getName().equals("MINVALUE")) {
						newParam.setMinValue(Double.parseDouble(newAttr.getValue()));
					} else if (newAttr.getName().equals("MAXVALUE")) {
						newParam.setMaxValue(Double.parseDouble(newAttr.getValue()));
					} else if (newAttr.getName().equals("SIGN")) {
						newParam.setSignedBit(Integer.parseInt(newAttr.getValue()));
					} else if(newAttr.getName().equals("MASK")){
						newParam.setMask(Integer.parseInt(newAttr.getValue(), 16));
					} else if (newAttr.getName().equals("SCALE")) {
						newParam.setScale(Double.parseDouble(newAttr.getValue()));
					} else if (newAttr.getName().equals("PRECISION")) {
						newParam.setPrecision(Integer.parseInt(newAttr.getValue()));
					} else if (newAttr.getName().equals("UNIT")) {
						newParam.setUnit(newAttr.getValue());
					} else if (newAttr.getName().equals("ENDIAN")) {
						newParam.setEndian(Integer.parseInt(newAttr.getValue()));
					} else if (newAttr.getName().equals("YESNO")) {
						newParam.setYesno(Integer.parseInt(newAttr.getValue()));
					} else if (newAttr.getName().equals("HIGHWORD")) {
						// Resolved by description against parameters already loaded, so the
						// referenced parameter must appear earlier in the file, or null is stored;
						// LOADEDPARAM follows the same rule.
						newParam.setHighWordParameter(findParameterDesc(newAttr.getValue()));
					} else if (newAttr.getName().equals("HIDDEN")) {
						newParam.setHidden(Integer.parseInt(newAttr.getValue()));
					} else if (newAttr.getName().equals("ADDVALUE")) {
						newParam.setAddValue(Double.parseDouble(newAttr.getValue()));
					} else if (newAttr.getName().equals("LOADEDPARAM")) {
						newParam.setLoadedParameter(findParameterDesc(newAttr.getValue()));
					} else if (newAttr.getName().equals("UTILTYPE")) {
						// A non-numeric UTILTYPE prints a stack trace and keeps the parameter,
						// while a numeric UTILTYPE that differs from bmsUtilityType drops it.
						try {
							int expectedType = Integer.parseInt(newAttr.getValue());
							if(expectedType != bmsUtilityType) {
								skipParameter = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				}
				if (skipParameter) {
					continue;
				}
				// The parameter joins the PID's sub-parameters only if addParameter accepted its
				// name, so a duplicate name ends up in neither list.
				newParam.setPid(newPid);
				if(addParameter(newParam)) newPid.getSubParameters().add(newParam);
			}
		}
		return true;
	}
	public ScannerParameter findParameter(String name) {
		Iterator<ScannerParameter> iter = parameterMap.iterator();
		while(iter.hasNext()) {
			ScannerParameter parameter = iter.next();
			if(parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	/**
	 * Matches on description, not name, and returns the first such parameter or null.
	 */
	public ScannerParameter findParameterDesc(String name) {
		Iterator<ScannerParameter> iter = parameterMap.iterator();
		while(iter.hasNext()) {
			ScannerParameter parameter = iter.next();
			if(parameter.getDescription().equals(name)) {
				return parameter;
			}
		}
		return null;
	}
	
	public ScannerPid findPid(String name) {
		Iterator<ScannerPid> iter = pidMap.iterator();
		while(iter.hasNext()) {
			ScannerPid pid = iter.next();
			if(pid.getName().equals(name)) {
				return pid;
			}
		}
		return null;
	}
	
	public Iterator iterator() {
		return parameterMap.iterator();
	}
	/**
	 * Returns a negative, zero or positive result as v1 is older than, equal to or newer than v2,
	 * by comparing the padded strings as text.
	 */
	private static int compareVersion(String v1, String v2) {
		String s1 = normalisedVersion(v1);
		String s2 = normalisedVersion(v2);
		int cmp = s1.compareTo(s2);
		String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";
		return cmp;
	}
	private static String normalisedVersion(String version) {
		return normalisedVersion(version, ".", 4);
	}
	/**
	 * Right-aligns each dot-separated piece in a field of maxWidth, so numbers compare correctly
	 * as text. For example, "1.10" becomes "   1  10" and "1.9" becomes "   1   9"; at index 6,
	 * '1' sorts after ' ', so 1.10 is newer. Pieces wider than maxWidth are not truncated.
	 */
	private static String normalisedVersion(String version, String sep, int maxWidth) {
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}
}
