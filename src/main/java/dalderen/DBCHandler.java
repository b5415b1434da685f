/*
 * Builds a CAN DBC text description from a battery profile's custom messages, custom flags and the
 * known receive and transmit parameter lists, then asks the user where to save it. DBCExport
 * drives everything. It writes a fixed header, then one BO_ block per used message slot, with SG_
 * lines produced by SigOutput. It may add a fixed cell broadcast block, then CM_ transmit-rate
 * comments from MsgComment. Finally it writes the whole string through a save dialog. Each call
 * starts from an empty string, so the class holds no state between exports.
 */
package dalderen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DBCHandler {

    /**
     * Formats one BO_ message line. Integer.toUnsignedLong keeps an ID with bit 31 set printing as
     * a positive decimal, for example 0x6B0 | 0x80000000 gives 2147485360 instead of a negative
     * number.
     */
    String MsgOutput(int MsgID, String MsgName, int Length, String TxRx) {
        String Output;
        Output = "BO_ " + Integer.toUnsignedLong(MsgID) + " " + MsgName+ ": " + Length + " " + TxRx + "\n";
        return Output;
    }

    /**
     * Formats one SG_ line as start|length@byteorder sign (scale,offset) [min|max] "units"
     * receiver. Endian is written as a bare 0 or 1, and Signed must already be "+" or "-".
     */
    String SigOutput(String SigName, int StartBit, int Length, int Endian, 
            String Signed, double Scale, int Offset, int Min, int Max, String TxRx, String Units) {
        String Output;
        Output = " SG_ " + SigName + " : " 
                + StartBit + "|" + Length + "@" + Endian + Signed 
                + " (" + Scale + "," + Offset + ") "
                + "[" + Min + "|" + Max + "] \"" + Units + "\"  " + TxRx + "\n";
        return Output;
    }

    /**
     * Formats a CM_ BO_ transmit-period comment, printing the ID the same unsigned way as
     * MsgOutput so both lines name the same message.
     */
    String MsgComment(int MsgID, int msVal) {
        String Output;
        Output = "CM_ BO_ " + Integer.toUnsignedLong(MsgID) + " \"This ID Transmits at " + msVal + " ms.\";\n";
        return Output;
    }

    /**
     * The DBC text only leaves this method through the chosen file, and it returns null on
     * success, cancel and write failure alike. mesgArray must hold at least CUSTOM_MESG_NUM
     * entries.
     */
    String DBCExport(ArrayList<CustomMessageDialog.CanbusParameter> canbusRxParameterList,
            ArrayList<CustomMessageDialog.CanbusParameter> canbusTxParameterList,
            BmsProfile batteryProfile) {
        BmsProfile.ProfileCustomMessage[] mesgArray;
        BmsProfile.ProfileCustomFlag[] flagArray;

        mesgArray = batteryProfile.getCustomMessages();
        flagArray = batteryProfile.getCustomFlags();

        String Output = "";
        // Fixed preamble: the namespace keyword list, an empty bit-timing section and the two node
        // names that every BO_ and SG_ line below uses as transmitter or receiver.
        String DefaultTxt = "VERSION \"\"\n"
                + "\n\n"
                + "NS_ : \n"
                + "\tNS_DESC_\n"
                + "\tCM_\n"
                + "\tBA_DEF_\n"
                + "\tBA_\n"
                + "\tVAL_\n"
                + "\tCAT_DEF_\n"
                + "\tCAT_\n"
                + "\tFILTER\n"
                + "\tBA_DEF_DEF_\n"
                + "\tEV_DATA_\n"
                + "\tENVVAR_DATA_\n"
                + "\tSGTYPE_\n"
                + "\tSGTYPE_VAL_\n"
                + "\tBA_DEF_SGTYPE_\n"
                + "\tBA_SGTYPE_\n"
                + "\tSIG_TYPE_REF_\n"
                + "\tVAL_TABLE_\n"
                + "\tSIG_GROUP_\n"
                + "\tSIG_VALTYPE_\n"
                + "\tSIGTYPE_VALTYPE_\n"
                + "\tBO_TX_BU_\n"
                + "\tBA_DEF_REL_\n"
                + "\tBA_REL_\n"
                + "\tBA_DEF_DEF_REL_\n"
                + "\tBU_SG_REL_\n"
                + "\tBU_EV_REL_\n"
                + "\tBU_BO_REL_\n"
                + "\tSG_MUL_VAL_\n"
                + "\n"
                + "BS_:\n"
                + "\n"
                + "BU_: BMS Third_Party_Device\n"
                + "\n"
                + "\n";

        Output += DefaultTxt;

        //Add Messages sent from Orion
        for (int m = 0; m < BmsProfile.CUSTOM_MESG_NUM; m++) {
            //If there is anything in the message
            BmsProfile.ProfileCustomMessage mesg = mesgArray[m];
            // An ID of 0 marks an unused slot; the rate-comment loop below skips the same slots,
            // so comments never refer to a message that was not written.
            if (mesg.getId() == 0) {
                continue;
            }

            //Build Message Name
            String MsgOut = "MsgID_0x";
            // The whole name is uppercased, prefix included, so ID 0x6b0 becomes "MSGID_0X6B0".
            MsgOut += String.format("%x", mesg.getId());
            MsgOut = MsgOut.toUpperCase();
            int Length = mesg.getLength();
            int IDNum;
            String TxRx;
            // An RX message is one the BMS receives, so the other device is its transmitter.
            if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX)) {
                TxRx = "Third_Party_Device";
            } else {
                TxRx = "BMS";
            }

            // Setting bit 31 is how a DBC marks a 29-bit extended identifier.
            if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_EXTENDED)) {
                IDNum = mesg.getId() | 0x80000000;
            } else {
                IDNum = mesg.getId();
            }
            Output += MsgOutput(IDNum, MsgOut, Length, TxRx);
            String SigName;
            int StartBit, k;
            //Loop through each byte of the message
            k = 0;
            // k is a byte index into the payload; it advances by one or two per field, so a 16-bit
            // field consumes two bytes.
            while (k < Length) {
                int LengthOut = 1;
                //check to see if the user setup flags
                if ((mesg.getType(k) == BmsProfile.CUSTOM_TRANSMIT_FLAG) && (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX) == false)) {
                    int flg, x;
                    String SendRec;
                    for (flg = 0; flg < 8; flg++) {
                        SigName = "";
                        for (x = 0; x < CustomFlagDialog.listModelNum.length; x++) {
                            // getOff(k) selects the flag set and is checked against
                            // CUSTOM_FLAG_NUM before indexing flagArray. If it is out of range or
                            // no list entry matches, the name stays empty and becomes "Unknown".
                            if ((mesg.getOff(k) < BmsProfile.CUSTOM_FLAG_NUM) && (CustomFlagDialog.listModelNum[x] == flagArray[mesg.getOff(k)].getType(flg))) {
                                SigName = CustomFlagDialog.listModel[x];
                                break;
                            }
                        }
                        // This branch only runs for messages that are not RX, so the receiver here
                        // is always Third_Party_Device.
                        if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX)) {
                            SendRec = "BMS";
                        } else {
                            SendRec = "Third_Party_Device";
                        }
                        //Add in Signal
                        SigName = SigName.replaceAll(" ", "_");
                        SigName = SigName.replaceAll("\\.", "");
                        SigName = SigName.replaceAll("\\(", "");
                        SigName = SigName.replaceAll("\\)", "");
                        SigName = SigName.replaceAll("\\[", "");
                        SigName = SigName.replaceAll("\\]", "");
                        SigName = SigName.replaceAll("\\#", "");
                        SigName = SigName.replaceAll("\\:", "");
                        SigName = SigName.replaceAll("\\-", "");

                        if (SigName.equals("")) {
                            SigName = "Unknown";
                        }
                        Output += SigOutput(SigName, k * 8 + flg, LengthOut, 1, "+", 1.0, 0, 0, 1, SendRec, "");
                    }
                    // A flag byte always occupies exactly one byte, so the generic field handling
                    // below is skipped.
                    k++;
                    continue;
                }
                //check if the field is 2 bytes
                if (Length == k + 1) {
                    LengthOut = 8;
                } else if (mesg.getFieldLength(k) == 2) {
                    LengthOut = 16;
                } else {
                    LengthOut = 8;
                }
                //check the endianness
                boolean Endian = mesg.getFieldFlagSet(k, BmsProfile.CUSTOM_FIELD_FLAG_ENDIAN);
                int EndianOut;
                // A clear endian flag gives big-endian (@0), which starts at the byte's top bit; a
                // set flag gives little-endian (@1), which starts at its bottom bit. For k = 2
                // these are 23 and 16.
                if (Endian == false) {
                    EndianOut = 0;
                    StartBit = (k * 8) + 7;
                } else {
                    EndianOut = 1;
                    StartBit = (k * 8);
                }

                boolean Signed = mesg.getFieldFlagSet(k, BmsProfile.CUSTOM_FIELD_FLAG_SIGNED);
                String SignedOut;
                if (Signed) {
                    SignedOut = "-";
                } else {
                    SignedOut = "+";
                }

                //Grab Parameter Item and information
                SigName = "";

                // The parameter is the first entry whose ID equals the byte's type, searched in
                // the RX list for received messages and the TX list otherwise. With no match the
                // signal is named "Unknown", has no units and keeps the unscaled factor.
                CustomMessageDialog.CanbusParameter param = null;
                if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX)) {
                    // TxRx is reused here as the signal's receiver; the BO_ line was already
                    // written with the transmitter.
                    TxRx = "BMS";
                    //Iterate through Rx
                    CustomMessageDialog.CanbusParameter paramCheck;
                    for (Iterator<CustomMessageDialog.CanbusParameter> iter = canbusRxParameterList.iterator(); iter.hasNext();) {
                        paramCheck = iter.next();
                        if (paramCheck.getId() == mesg.getType(k)) {
                            param = paramCheck;
                            break;
                        }
                    }
                } else {
                    TxRx = "Third_Party_Device";
                    //Iterate through Tx
                    for (Iterator<CustomMessageDialog.CanbusParameter> iter = canbusTxParameterList.iterator(); iter.hasNext();) {
                        CustomMessageDialog.CanbusParameter paramCheck = iter.next();
                        if (paramCheck.getId() == mesg.getType(k)) {
                            param = paramCheck;
                            break;
                        }
                    }
                }
                if (param != null) {
                    SigName = param.getName();
                } else {
                    SigName = "Unknown";
                }
                //Add in Signal
                SigName = SigName.replaceAll(" ", "_");
                SigName = SigName.replaceAll("\\.", "");
                SigName = SigName.replaceAll("\\(", "");
                SigName = SigName.replaceAll("\\)", "");
                SigName = SigName.replaceAll("\\[", "");
                SigName = SigName.replaceAll("\\]", "");
                SigName = SigName.replaceAll("\\#", "");
                SigName = SigName.replaceAll("\\:", "");
                SigName = SigName.replaceAll("\\-", "");

                //Calculate Scale/Offset
                //(divisor/multiplier)*scale_factor
                double scaleFactor;
                // Divisor 1, multiplier 10 and parameter scale 0.1 give 0.01. A multiplier of 0
                // makes this double division Infinity or NaN instead of throwing.
                scaleFactor = (double) mesg.getDiv(k) / (double) mesg.getMult(k);
                if (param != null) {
                    scaleFactor = scaleFactor * param.getScale();
                }

                String unitType = "";
                if (param != null) {
                    unitType = param.getUnits();
                }

                // Offset, minimum and maximum come straight from the field settings, unscaled.
                Output += SigOutput(SigName, StartBit, LengthOut, EndianOut, SignedOut, scaleFactor, mesg.getOff(k),
                        mesg.getMin(k), mesg.getMax(k), TxRx, unitType);
                //Check to see if we're 2 bytes
                if (LengthOut == 16) {
                    k += 2;
                } else {
                    k++;
                }
            }
            // A blank line ends each message block.
            Output += "\n";
        }
        // The cell broadcast block is only written when its ID is nonzero. Its 8-byte layout is
        // fixed, and its ID is printed as a plain signed decimal without bit 31.
        if (batteryProfile.getBattcellBcastId() != 0) {
            int bcastInt = batteryProfile.getBattcellBcastId();
            Output += "BO_ " + bcastInt + " MSGID_0X" + String.format("%X", bcastInt) + "_CELLBCAST: 8 BMS\n";
            Output += " SG_ CellId : 7|8@0+ (1,0) [0|0] \"#\" Third_Party_Device\n";
            Output += " SG_ CellVoltage : 15|16@0+ (0.0001,0) [0|0] \"Volts\" Third_Party_Device\n";
            Output += " SG_ CellResistance : 30|15@0+ (0.01,0) [0|0] \"mOhms\" Third_Party_Device\n";
            Output += " SG_ CellOpenVoltage : 47|16@0+ (0.0001,0) [0|0] \"Volts\" Third_Party_Device\n";
            Output += " SG_ Checksum : 63|8@0+ (1,0) [0|0] \"\" Third_Party_Device\n";
            Output += " SG_ CellBalancing : 31|1@1+ (1,0) [0|0] \"\" Third_Party_Device\n";
        }
        //Add the transmit rate comments for messages sent by the BMS
        for (int c = 0; c < BmsProfile.CUSTOM_MESG_NUM; c++) {
            BmsProfile.ProfileCustomMessage mesg = mesgArray[c];
            if (mesg.getId() == 0) {
                continue;
            }
            if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX) == false) {
                int IdNum;
                if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_EXTENDED)) {
                    IdNum = mesg.getId() | 0x80000000;
                    // The period is frequency*8+8 ms, so 0xC gives 104 ms and 0 gives 8 ms. The ID
                    // carries the same extended bit as its BO_ line.
                    Output += MsgComment(IdNum, ((mesg.getFrequency() * 8) + 8));
                } else {
                    Output += MsgComment(mesg.getId(), ((mesg.getFrequency() * 8) + 8));
                }
            }
        }
        if (batteryProfile.getBattcellBcastId() != 0) {
            int bcastInt = batteryProfile.getBattcellBcastId();
            Output += "CM_ BO_ " + bcastInt + " \"This ID Transmits at " + batteryProfile.getBattcellBcastFreq() + " ms.\";\n";
            // The checksum comment spells out the formula with the broadcast ID in uppercase hex.
            String txt = "CM_ SG_ " + bcastInt + " Checksum \"Value = (0x";
            txt += String.format("%X", bcastInt);
            txt += " + 8 + byte0 + byte1 + ... + byte6) & 0xFF\";\n";
            Output += txt;
        }
        new Date();

        // Bring up a File Chooser
        JFileChooser fc;
        // The chooser opens in the working directory with a default file name and offers only the
        // .dbc filter.
        fc = new JFileChooser();
        fc.setCurrentDirectory(new File("."));
        fc.setSelectedFile(new File("Orion_CANBUS.dbc"));
        fc.setDialogTitle("Save Log As");
        fc.setApproveButtonText("Save");
        FileFilter logfileFilter = new FileNameExtensionFilter("DBC", "dbc");
        fc.setFileFilter(logfileFilter);
        fc.addChoosableFileFilter(logfileFilter);
        fc.setAcceptAllFileFilterUsed(false);

        File logFile;
        String path;
        BufferedWriter bw = null;

        // The dialog is modal with no parent and blocks until closed; cancelling writes nothing.
        int returnVal = fc.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            System.out.println("getCurrentDirectory(): " + fc.getCurrentDirectory());
            System.out.println("getSelectedFile() : " + fc.getSelectedFile());
            // The check is case-sensitive, so "x.DBC" is saved as "x.DBC.dbc".
            if (fc.getSelectedFile().getAbsolutePath().endsWith(".dbc")) {
                logFile = fc.getSelectedFile();
            } else {
                path = fc.getSelectedFile() + ".dbc";
                logFile = new File(path);
            }
            System.out.println("Selected file: " + logFile.getAbsolutePath());
            try {
                // FileWriter replaces an existing file without asking and uses the platform
                // default charset.
                FileWriter fw = new FileWriter(logFile);
                bw = new BufferedWriter(fw);
                bw.write(Output);
                // Flushed here, so that a full disk fails inside this try and not in close.
                bw.flush();

            } catch (IOException ioe) {
                // Returning here skips the success dialog, while the finally block still closes
                // the writer.
                ioe.printStackTrace();
                JOptionPane.showMessageDialog(null, "The file could not be saved: " + ioe.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            } finally {
                // A close failure is only logged, because the content was already flushed.
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (Exception ex) {
                    System.out.println("Error in closing the BufferedWriter" + ex);
                }
            }
            JOptionPane.showMessageDialog(null, "File exported successfully.", "Success",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            System.out.println("No Selection ");
        }

        return null;
    }

}
