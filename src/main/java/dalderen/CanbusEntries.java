/*
 * Keeps one table row per CAN identifier for a Swing table, built from incoming messages.
 * updateEntry formats each message's payload bytes as hex or binary text, then either refreshes
 * the matching record's bytes, count and timestamp, or appends a new record and re-sorts the rows
 * by identifier. Bytes that differ from the previous message are stored padded with spaces, which
 * markEntries later trims back. convertEntries rewrites every stored byte between hex and binary
 * text. All row data lives in dataVector, which the table reads through getValueAt.
 */
package dalderen;

import canbus.CanbusMessage;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This class represents the canbus entry table.
 */
public class CanbusEntries extends AbstractTableModel {

    /**
     * Column layout: ID at 0, length at 1, Byte0 to Byte7 at 2 through 9, count at 10, timestamp
     * at 11.
     */
    public static final int ID_INDEX = 0;
    public static final int LENGTH_INDEX = 1;
    public static final int DATA_INDEX = 2;
    public static final int COUNT_INDEX = 10;
    public static final int TIMESTAMP_INDEX = 11;

    public static final String[] columnNames = {"ID",
            "Length", "Byte0", "Byte1", "Byte2", "Byte3",
            "Byte4", "Byte5", "Byte6", "Byte7", "Count", "Timestamp"};

    /**
     * Holds CanbusRecord objects in row order; updateEntry re-sorts them by ascending identifier
     * after each insert, while addEmptyRow appends without sorting.
     */
    protected Vector dataVector = new Vector();

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    public Object getValueAt(int row, int column) {
        // Columns 2 to 9 fall to the default branch and map to byte slots 0 to 7: column 5 reads
        // slot 3, which getData returns as null when the record's length is 3 or less.
        CanbusRecord record = (CanbusRecord) dataVector.get(row);
        return switch (column) {
            case ID_INDEX -> record.getStrId();
            case LENGTH_INDEX -> record.getLength();
            case COUNT_INDEX -> record.getStrCount();
            case TIMESTAMP_INDEX -> record.getTimestamp();
            default -> record.getData(column - DATA_INDEX);
        };
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The fixed columns expect an Integer, and any data column expects a whole String array
        // that replaces all byte slots through setData with counting off, so the record's count
        // resets to 0.
        CanbusRecord record = (CanbusRecord) dataVector.get(row);
        switch (column) {
            case ID_INDEX:
                record.setId(((Integer) value).intValue());
                break;
            case LENGTH_INDEX:
                record.setLength(((Integer) value).intValue());
                break;
            case COUNT_INDEX:
                record.setCount(((Integer) value).intValue());
                break;
            case TIMESTAMP_INDEX:
                record.setTimestamp(((Integer) value).intValue());
                break;
            default:
                record.setData(((String[]) value), false);
                break;
        }
        this.fireTableCellUpdated(row, column);
    }

    public int getRowCount() {
        return dataVector.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns true whenever at least one record exists, and false only for an empty table.
     */
    public boolean hasEmptyRow() {
        if (dataVector.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Trims the space padding that setData puts around changed bytes so those bytes no longer
     * stand out; the table is notified once per record.
     */
    public void markEntries() {
        Iterator<CanbusRecord> iter = dataVector.iterator();
        String[] buffer;
        while (iter.hasNext()) {
            CanbusRecord canbusRecord = iter.next();
            buffer = canbusRecord.getDataArray();
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != null) {
                    buffer[i] = buffer[i].trim();
                }
            }
            canbusRecord.setDataArray(buffer);
            this.fireTableDataChanged();
        }
    }

    /**
     * Rewrites every stored byte as binary when binarySelected is true, else back to hex, reading
     * the current text in the other base: "1F" becomes "00011111", and "00011111" becomes "1F".
     * Text that fails to parse in the expected base keeps its trimmed form because the exception
     * is ignored.
     */
    public synchronized void convertEntries(boolean binarySelected) {
        Iterator<CanbusRecord> iter = dataVector.iterator();
        String[] buffer;
        while (iter.hasNext()) {
            CanbusRecord canbusRecord = iter.next();
            buffer = canbusRecord.getDataArray();
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != null) {
                    try {
                        buffer[i] = buffer[i].trim();
                        if (binarySelected) {
                            buffer[i] = Integer.toBinaryString(Integer.parseInt(buffer[i], 16));
                            // Binary output is left-padded to eight digits and hex to two,
                            // matching the widths updateEntry produces.
                            while (buffer[i].length() < 8) {
                                buffer[i] = "0" + buffer[i];
                            }
                        } else {
                            buffer[i] = Integer.toHexString(Integer.parseInt(buffer[i], 2)).toUpperCase();
                            if (buffer[i].length() == 1) {
                                buffer[i] = "0" + buffer[i];
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            canbusRecord.setDataArray(buffer);
            this.fireTableDataChanged();
        }
    }

    /**
     * setCount true increments the matching record's count and false resets it to 0; setBinary
     * chooses the byte text format; setTimestamp records the message time as a delta from the
     * previous one for that identifier.
     */
    public synchronized void updateEntry(CanbusMessage canbusMessage,
                                         boolean setCount,
                                         boolean setBinary,
                                         boolean setTimestamp) {
        int row = 0, i = 0;
        boolean changed = false;
        byte element = 0;
        String tmpLine = "";
        // Each payload byte fills one slot in order; slots past the payload length stay null.
        String dataBuffer[] = new String[12];
        ByteBuffer buffer = canbusMessage.getBuffer();

        while (buffer.hasRemaining()) {
            element = buffer.get();
            if (setBinary) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so 0xF0 becomes "F0" or
                // "11110000" rather than a negative value.
                tmpLine = Integer.toBinaryString(element&0xFF);
            } else {
                tmpLine = Integer.toString(element&0xFF, 16).toUpperCase();
            }

            if (!setBinary) {
                if (tmpLine.length() < 2)
                    tmpLine = "0" + tmpLine;
            } else {
                while (tmpLine.length() < 8)
                    tmpLine = "0" + tmpLine;
            }

            dataBuffer[i] = tmpLine;
            i++;
        }

        // Rewinding returns the buffer's position to 0 so later readers of the same message see
        // all its bytes again.
        buffer.rewind();

        // Update the existing record for this ID, if there is one.
        Iterator<CanbusRecord> iter = dataVector.iterator();
        while (iter.hasNext()) {
            CanbusRecord canbusRecord = iter.next();
            if (canbusRecord.getId() == canbusMessage.getId()) {
                changed = canbusRecord.setData(dataBuffer, setCount);
                if (setTimestamp)
                    canbusRecord.setTimestamp(canbusMessage.getTimestamp());

                // If no byte differs from the stored one, only the count and timestamp cells are
                // repainted.
                if (changed)
                    fireTableRowsUpdated(row, row);
                else {
                    fireTableCellUpdated(row, COUNT_INDEX);
                    fireTableCellUpdated(row, TIMESTAMP_INDEX);
                }
                return;
            }
            // row tracks the index of the record being checked, so a match knows which row to
            // notify.
            row++;
        }

        // We've never seen one of these ID's before.  Append it to the list
        // and tell the table we changed
        dataVector.add(new CanbusRecord(canbusMessage.getId(),
                canbusMessage.getLength(), dataBuffer,
                canbusMessage.isExtended()));
        fireTableRowsInserted(dataVector.size() - 1, dataVector.size() - 1);
        // Sorting moves the new record to its identifier's position, so the whole table is
        // reported as updated after the insert.
        Collections.sort(dataVector);
        fireTableRowsUpdated(0, dataVector.size());
    }

    public void addEmptyRow() {
        // Adds a blank record with identifier 0 and length 0, so none of its byte columns show a
        // value.
        dataVector.add(new CanbusRecord(0));
        fireTableRowsInserted(dataVector.size() - 1, dataVector.size() - 1);
    }

    /**
     * One row's state; compareTo orders by identifier so Collections.sort lists rows in ascending
     * identifier order.
     */
    private class CanbusRecord implements Comparable<CanbusRecord> {
        private int id;
        private int length;
        private int count;
        private boolean extended;
        /**
         * timestamp is the delta shown in the table and stays -1 until a second raw value arrives;
         * prevTimestamp keeps the last raw value.
         */
        private int timestamp = -1, prevTimestamp = -1;
        private String[] data;

        public CanbusRecord(int id, int length, String[] data, boolean extended) {
            this.id = id;
            this.length = length;
            this.data = data;
            // Count starts at 1 for the message that created the record.
            this.count = 1;
            this.timestamp = -1;
            this.extended = extended;
        }

        public CanbusRecord(int id) {
            this.id = id;
            this.length = 0;
            // As many slots as updateEntry's buffer, which setData copies slot by slot.
            this.data = new String[12];
            this.count = 0;
            this.timestamp = -1;
        }

        public int compareTo(CanbusRecord other) {
            if (other.id < id) {
                return 1;
            } else if (other.id == id) {
                return 0;
            } else {
                return -1;
            }
        }

        public boolean getExtended() {
            return extended;
        }

        public void setExtended(boolean extended) {
            this.extended = extended;
        }

        public int getCount() {
            return count;
        }

        public String getStrCount() {
            // Count is shown in uppercase hex, for example 255 as "FF".
            return Integer.toHexString(count).toUpperCase();
        }

        public void setTimestamp(int timestamp) {
            // Only store the timestamp if we've already seen the ID once.
            if (prevTimestamp > 0) {
                // A previous raw value of 0 is treated like none. A smaller new value counts as a
                // wrap of a 60000 counter: previous 59000 and new 1000 give 60000 - 59000 + 1000 =
                // 2000.
                if (prevTimestamp > timestamp) {
                    // Timestamp rolled over
                    this.timestamp = 60000 - prevTimestamp + timestamp;
                } else {
                    this.timestamp = timestamp - prevTimestamp;
                }
            }
            prevTimestamp = timestamp;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public String getStrTimestamp() {
            return Integer.toString(timestamp);
        }

        public void setCount(int value) {
            this.count = value;
        }

        public int getId() {
            return id;
        }

        public String getStrId() {
            // Extended identifiers get the "(X) " prefix before the uppercase hex value.
            if (extended)
                return "(X) " + Integer.toHexString(id).toUpperCase();
            else
                return Integer.toHexString(id).toUpperCase();
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String[] getDataArray() {
            return data;
        }

        public String getData(int index) {
            // Slots at or beyond length read as null, so unused byte columns show blank.
            if (index >= length)
                return null;
            else
                return data[index];
        }

        public void setDataArray(String[] value) {
            this.data = value;
        }

        /**
         * Copies each slot from value, reading data[i] for every index of value, so data must be
         * at least as long. A slot that differs from a non-null old value is stored padded as " 1F
         * " and counts as a change; first fills, null slots and unchanged bytes are stored plain.
         */
        public boolean setData(String[] value, boolean setCount) {
            boolean changed = false;
            for (int i = 0; i < value.length; i++) {
                if (
                        (data[i] != null) &&
                                (value[i] != null) &&
                                (!value[i].equals(data[i]))
                        ) {
                    data[i] = " " + value[i] + " ";
                    changed = true;
                } else {
                    data[i] = value[i];
                }
            }

            // With setCount the count rises by one and wraps from 255 to 0; without it the count
            // resets to 0.
            if (setCount) {
                count++;
                if (count > 0xFF)
                    count = 0;
            } else {
                count = 0;
            }
            return changed;
        }

    }

}
