/*
 * Tests OBD2Handler with its port replaced: RecordingPort keeps CAN frames and an anonymous
 * SerialAdapter keeps serial strings, so each test can check exactly what was sent and feed
 * replies in through handleMessage. Covered are multi-frame CAN reassembly with the flow-control
 * frame it needs, delivery or suppression of negative replies, resuming after abortTx, and resends
 * timed by setTimeoutDelay.
 */
package obd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import canbus.CanbusMessage;
import canbus.CandapterPort;

import java.util.Vector;

import org.junit.Test;

import serial.SerialAdapter;
import serial.SerialMessage;

public class OBD2HandlerTest {

    /** Keeps the frames the handler sends instead of writing them to a port. */
    private static class RecordingPort extends CandapterPort {
        /**
         * A Vector because resends can add frames from the handler's own timing while the test
         * reads the list.
         */
        Vector<CanbusMessage> sent = new Vector<CanbusMessage>();

        public void writeMessage(CanbusMessage message) {
            sent.add(message);
        }
    }

    @Test
    public void canReplyIsReassembledAndNegativeReplyDelivered() {
        RecordingPort port = new RecordingPort();
        OBD2Handler handler = new OBD2Handler(port, null);

        handler.transmitMessage(new OBD2Message(0x7E3, 0, 0x09, 0x0B, ""), false);
        // A single frame: the first byte 02 is the payload length, then mode 09 and pid 0B,
        // zero-padded to 8 bytes.
        assertEquals("7E3 [8] 02 09 0B 00 00 00 00 00", port.sent.get(0).toString());

        // 49 0B 01 "ABCDEFGHIJ": 13 payload bytes in a first and a consecutive frame
        handler.handleMessage(new CanbusMessage(0x7EB, 8, "100D490B01414243", false));
        // After the first frame, whose 0x00D announces 13 bytes and which carries the first 6, the
        // handler sends this flow-control frame to the request address 0x7E3 so the rest may
        // follow.
        assertEquals("7E3 [8] 30 07 00 00 00 00 00 00", port.sent.get(1).toString());
        // The consecutive frame with index 1 carries the remaining 7 bytes: 6 + 7 = 13.
        handler.handleMessage(new CanbusMessage(0x7EB, 8, "214445464748494A", false));

        OBD2Message reply = handler.readMessage();
        // Mode 49 is the request's 09 plus 0x40; the length of 13 counts the mode and pid bytes,
        // and data index 10 is 0x4A, 'J'.
        assertEquals("7EB 49 B 014142434445464748494A", reply.toString());
        assertEquals(13, reply.getLength());
        assertEquals('J', reply.getIntAt(10));

        // Mode 0x3C with PID matching turned on, so replies are checked against this request.
        OBD2Message read = new OBD2Message(0x7E3, 2, 0x3C, 0x00380000, "0074");
        read.setMatchPidResponse(true);
        handler.transmitMessage(read, false);
        // A negative reply (7F for service 3C) with code 0x21 is held back, so nothing reaches the
        // receive queue.
        handler.handleMessage(new CanbusMessage(0x7EB, 8, "037F3C2100000000", false));
        assertEquals(0, handler.getRxSize());
        // The same negative reply with code 0x33 is delivered, its code as the first data byte.
        handler.handleMessage(new CanbusMessage(0x7EB, 8, "037F3C3300000000", false));
        reply = handler.readMessage();
        assertEquals(0x7F, reply.getMode());
        assertEquals(0x3C, reply.getPid());
        assertEquals(0x33, reply.getIntAt(0));
    }

    @Test
    public void sendingResumesAfterAbortAndResendsFollowTheSetTimeout() throws Exception {
        RecordingPort port = new RecordingPort();
        OBD2Handler handler = new OBD2Handler(port, null);
        handler.setTimeoutDelay(50);

        handler.transmitMessage(new OBD2Message(0x7E3, 0, 0x22, 0xF00F, ""), false);
        handler.transmitMessage(new OBD2Message(0x7E3, 0, 0x22, 0xF00D, ""), false);
        handler.abortTx();
        handler.transmitMessage(new OBD2Message(0x7E3, 0, 0x22, 0xF00C, ""), false);
        assertEquals(2, port.sent.size());
        assertEquals(port.sent.get(0).toString(), port.sent.get(1).toString());

        // unanswered, the request is resent every 50 ms, not after the initial 750 ms
        Thread.sleep(500);
        // 500 ms at one resend per 50 ms leaves room for about ten; requiring more than three
        // allows for timing jitter while still ruling out the 750 ms default.
        assertTrue(port.sent.size() > 3);
    }

    @Test
    public void serialNegativeReplyToPidMatchedRequestIsDelivered() {
        final Vector<String> sent = new Vector<String>();
        OBD2Handler handler = new OBD2Handler(null, new SerialAdapter() {
            public void writeMessage(SerialMessage message) {
                sent.add(message.getStrBuffer());
            }
        });

        OBD2Message read = new OBD2Message(0, 2, 0x3C, 0x00380000, "0074");
        read.setMatchPidResponse(true);
        handler.transmitMessage(read, false);
        // Serial form: 07 is the byte count, made of mode 3C (1), the 4-byte pid 00380000 (4) and
        // data 0074 (2).
        assertEquals("073C003800000074", sent.get(0));

        // A serial negative reply for service 3C with code 33 is delivered as mode 0x7F.
        handler.handleMessage(new SerialMessage("037F3C33"));
        OBD2Message reply = handler.readMessage();
        assertEquals(0x7F, reply.getMode());
        assertEquals(0x33, reply.getIntAt(0));
    }

    @Test
    public void lateNegativeReplyForAnotherServiceIsIgnored() {
        OBD2Handler handler = new OBD2Handler(null, new SerialAdapter() {
            public void writeMessage(SerialMessage message) {
            }
        });

        handler.transmitMessage(new OBD2Message(0, 3, 0x17, 0x0AFA, "00"), false);
        // A negative reply for service 02, not the 17 that was requested, is dropped.
        handler.handleMessage(new SerialMessage("037F0212"));
        assertEquals(0, handler.getRxSize());

        // The matching reply: length 0x0A, mode 0x57 = 0x17 + 0x40, pid 0AFA.
        handler.handleMessage(new SerialMessage("0A570AFA01000500000000"));
        OBD2Message reply = handler.readMessage();
        assertEquals(0x57, reply.getMode());
        assertEquals(0x0AFA, reply.getPid());
    }
}
