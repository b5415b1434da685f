package scanner.ScannerModes;

import java.util.Collections;
import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Request the events count, then request each event.
 * Each normal event gets the timestamp of the preceding startup event as its relative timestamp.
 */

public class ScannerEventsMode extends ScannerMode {
    /*
     * this contains a BMS Event entry.
     * Comparable so the events can be sorted by timestamp.
     */
    public class BmsEvent implements Comparable {
        private int timestamp = 0;
        private int relativeTimestamp = 0;
        private int type = 0;
        private int parameter = 0;
        private int index = 0;

        public BmsEvent(int index, int timestamp, int type, int parameter) {
            this.index = index;
            this.timestamp = timestamp;
            this.type = type;
            this.parameter = parameter;
        }

        /**
         * Descending by timestamp, so the newest events sort first. At equal timestamps a type 2
         * (startup) event sorts ahead of any other type.
         */
        public int compareTo(Object o) {
            BmsEvent e = (BmsEvent) o;
            if (timestamp > e.getTimestamp()) return -1;
            else if (timestamp < e.getTimestamp()) return 1;
            if (type == 2) {
                return e.getType() == 2 ? 0 : -1;
            }
            return e.getType() == 2 ? 1 : 0;
        }

        //set the timestamp of the startup event this event belongs to
        public void setRelativeTimestamp(int relativeTimestamp) {
            this.relativeTimestamp = relativeTimestamp;
        }

        public int getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public int getRelativeTimestamp() {
            return relativeTimestamp;
        }

        public int getParameter() {
            return parameter;
        }

    }

    private int currentIndexPtr = 0;
    private int maxIndex = 0;
    private int rxIndexCount = 0;
    private int reqIndex = 0;

    private boolean requestedList = false;
    private boolean pollingComplete = false;

    private int timeoutCount = 0;

    private Vector<BmsEvent> bmsEvents = new Vector<BmsEvent>();

    public ScannerEventsMode() {

    }

    public ScannerEventsMode(Object o) {

    }

    @Override
    public void start() {
        setUpdateTimer(500);

        obd2Handler.transmitMessage(new OBD2Message(0, 0, 0xb3, 0x02, ""), false);        //poll event list
    }

    @Override
    public void update() {

        // Before the count arrives the count request is repeated; after it, the request for
        // reqIndex. More than 5 ticks without an expected event ends in timeout().
        if (requestedList == false) {            //this is the first request
            obd2Handler.transmitMessage(new OBD2Message(0, 0, 0xb3, 0x02, ""), false);        //poll event list

            timeoutCount++;
            if (timeoutCount > 5)
                timeout();
        } else {
            obd2Handler.transmitMessage(new OBD2Message(0, 0x01, 0xb3, 0x02, String.format("%02X", reqIndex)), false);        //poll event list

            timeoutCount++;
            if (timeoutCount > 5)
                timeout();
        }
    }

    public boolean getPollingComplete() {
        return pollingComplete;
    }

    public Vector<BmsEvent> getBmsEvents() {
        return bmsEvents;
    }

    @Override
    public void parseMessage(OBD2Message message) {
        if (message.getMode() == 0xF3 && message.getPid() == 0x02) {
            // A 4-byte reply carries the event count in byte 0 and the current index pointer in
            // byte 1. Count replies after the first are ignored, so the download is not restarted.
            if (message.getLength() == 4) {                    //this has the event count

                if (requestedList) {                        //we've already requested this data before.
                    return;
                }
                maxIndex = message.getIntAt(0);

                currentIndexPtr = message.getIntAt(1);

                // An empty log finishes at once with the empty list.
                if (maxIndex == 0) {
                    pollingComplete = true;
                    pulseUpdate(bmsEvents);
                    finish(bmsEvents);
                    return;
                }

                // The download starts at index 0 with a fresh list.
                obd2Handler.transmitMessage(new OBD2Message(0, 0x01, 0xb3, 0x02, String.format("%02X", 0)), false);        //poll event list
                bmsEvents = new Vector<BmsEvent>();
                reqIndex = 0;
                pollingComplete = false;
                requestedList = true;
            } else if (message.getLength() > 5) {    //has the event in the message

                int eventNum = message.getIntAt(0);
                // Timestamp is big-endian in bytes 1-4, e.g. 00 00 01 2C gives 300. The parameter
                // is big-endian in bytes 6-7.
                int eventTimestamp = (message.getIntAt(1) << 24) | (message.getIntAt(2) << 16) | (message.getIntAt(3) << 8) | (message.getIntAt(4));
                int eventType = message.getIntAt(5);
                int eventParameter = (message.getIntAt(6) << 8) | (message.getIntAt(7));


                // Duplicate or out-of-order replies are dropped; only the expected index advances
                // and resets the timeout count.
                if (eventNum == reqIndex) {            //received message was expected.
                    bmsEvents.add(new BmsEvent(eventNum, eventTimestamp, eventType, eventParameter));
                    timeoutCount = 0;
                    reqIndex++;

                    if (reqIndex >= maxIndex) {
                        try {
                            // A failure in the sort is printed and does not stop the mode from
                            // finishing.
                            Collections.sort(bmsEvents);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Walk from oldest to newest, so each normal event gets the timestamp of
                        // the latest startup event before it; events older than any startup keep
                        // 0. Example, newest first: event 300, startup 200, event 150, startup 100
                        // gives the events relative timestamps 200 and 100.
                        int lastTimestamp = 0;
                        for (int i = bmsEvents.size() - 1; i >= 0; i--) {
                            if (bmsEvents.get(i).getType() == 2) {    //this is a dapp startup type event
                                lastTimestamp = bmsEvents.get(i).getTimestamp();
                            } else {                                //this is a normal event
                                bmsEvents.get(i).setRelativeTimestamp(lastTimestamp);
                            }
                        }

                        pollingComplete = true;
                        pulseUpdate(bmsEvents);
                        finish(bmsEvents);

                    } else
                        obd2Handler.transmitMessage(new OBD2Message(0, 0x01, 0xb3, 0x02, String.format("%02X", reqIndex)), false);        //poll event list


                }
            }
        }
    }
}
