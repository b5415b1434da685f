/*
 * Runs OBD2 request and response exchanges over a CAN adapter, a serial adapter, or both.
 * sendMessage writes a request, records the ECU, mode and PID expected back, sets the status to RX
 * and starts the response timer. Incoming CAN frames pass through handleMessage(CanbusMessage),
 * which keeps reassembly state per sending CAN ID in an OBD2EcuListener, joins single, first and
 * consecutive frames, and stores each complete matching response for readMessage. Serial replies
 * take the same path in one step. Each completed response or timer firing calls autoSendMessage,
 * which sends an injected message first, otherwise the head of the transmit queue, moving
 * repeating requests to its tail.
 */
package obd2;

import canbus.CanbusMessage;
import canbus.CandapterPort;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Instant;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import serial.SerialAdapter;
import serial.SerialMessage;

public class OBD2Handler {
    private CandapterPort candapterPort;
    private SerialAdapter serialAdapter;
    /**
     * Status values reported by getMessageStatus: RX while a response is awaited, READY after a
     * complete reply from a specific ECU, TIMEOUT once maxTimeoutNum firings in a row have passed
     * without a reply, and IDLE at start, after abortTx and after a broadcast collection window
     * ends.
     */
    public final int STATUS_MESSAGE_IDLE = 0;
    public final int STATUS_MESSAGE_RX = 1;
    public final int STATUS_MESSAGE_TIMEOUT = 2;
    public final int STATUS_MESSAGE_READY = 3;
    /**
     * Caps the number of unread responses; once it is reached, further complete responses are
     * dropped, but the status and queue still advance.
     */
    public final static int RX_BUFFER_SIZE = 20;
    private int obd2MessageStatus = STATUS_MESSAGE_IDLE;
    /**
     * Used by sendMessage when a message's ECU is 0; 0x07DF is the OBD2 functional broadcast ID,
     * for which replies from any CAN ID are accepted until the timer ends the window.
     */
    private int defaultEcuId = 0x07DF;
    /**
     * Expected reply, set by sendMessage: mode is the request mode plus 0x40, and the ECU is the
     * target ID plus 8, 0x07DF for broadcast, or 0 when a serial adapter is present.
     */
    private int responsePid = 0x00;
    private int responseMode = 0;
    private int responseEcu = 0;
    private Timer responseTimer;
    /**
     * Scratch copies of one ECU's reassembly state, reloaded from its OBD2EcuListener for every
     * frame so that interleaved replies from several ECUs do not mix.
     */
    private int activePid = 0;
    private int activeEcu = 0;
    private int activePidLength = 0;
    private int activeLength = 0;
    private int activeMode = 0;
    private int activeFrame = 0;
    /**
     * Request whose reply is awaited; it is the message resent on timeout, the one whose remaining
     * frames go out on flow control, and the one checked for PID matching and given the response.
     */
    private OBD2Message activeObd2Message = null;
    /**
     * One-slot priority message, sent ahead of the queue at the next send opportunity and then
     * cleared.
     */
    private OBD2Message injectMessage = null;
    private Iterator<OBD2Message> txMessageItr = null;
    /**
     * FIFO of complete responses, taken oldest first by readMessage.
     */
    private Vector<OBD2Message> rxMessageBuffer = new Vector<OBD2Message>();
    /**
     * Transmit queue whose head is the request in flight; after its reply, a repeating head is
     * moved to the tail, so repeating requests are polled in turn.
     */
    private Vector<OBD2Message> txMessageBuffer = new Vector<OBD2Message>();
    /**
     * One entry per CAN ID seen while a reply is awaited, created even for IDs that the ECU filter
     * then drops.
     */
    private Vector<OBD2EcuListener> ecuListenerList = new Vector<OBD2EcuListener>();
    private byte[] receiveBuffer = new byte[128];
    /**
     * receivePtr indexes data bytes stored in the buffer; mesgReceivePtr counts bytes of the reply
     * from the mode byte onward, to compare with the declared length.
     */
    private int receivePtr = 0;
    private int mesgReceivePtr = 0;
    private boolean printRxMessages = false;
    private boolean printTxMessages = false;
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Milliseconds between timer firings; with the default 12 attempts a specific ECU gets the
     * first send plus 11 resends, 12 × 750 = 9000 ms, before TIMEOUT.
     */
    private int timeoutDelay = 750;
    private int maxTimeoutNum = 12;
    private int timeoutNumCount = 0;
    private boolean allowTimeoutSkip = false;

    public OBD2Handler(CandapterPort candapterPort, SerialAdapter serialAdapter) {
        this.candapterPort = candapterPort;
        this.serialAdapter = serialAdapter;
        // The Swing timer fires on the event dispatch thread. The callback and the receive handlers
        // hold this handler's lock, so they never change the status and counters at once. Each
        // firing ends one wait for a response.
        responseTimer = new Timer(timeoutDelay, new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                  synchronized(OBD2Handler.this) {
                      // Swing timers repeat by default, so it is stopped at once and each firing
                      // deals with exactly one wait.
                      responseTimer.stop();
                      // A firing that waited for the lock while a response was handled ends no wait.
                      if(obd2MessageStatus != STATUS_MESSAGE_RX) {
                          return;
                      }
                      // The retry path covers a specific ECU and also the serial case, where
                      // responseEcu is 0.
                      if(responseEcu != 0x07DF) {
                          if(allowTimeoutSkip == false) {
                              System.out.println("OBD2 TIMED OUT");
                              timeoutNumCount++;
                              // The count is reset only by autoSendMessage(false), so resends
                              // accumulate: with maxTimeoutNum 12, firings 1 to 11 resend and
                              // firing 12 sets TIMEOUT, after which nothing is sent until new
                              // traffic is queued or injected.
                              if(timeoutNumCount >= maxTimeoutNum) {
                                  obd2MessageStatus = STATUS_MESSAGE_TIMEOUT;
                                  TimeoutEvent timeoutEvent = new TimeoutEvent(obd2MessageStatus);
                                  fireTimeoutEvent(timeoutEvent);
                              } else {
                                  // Resends the same active request without touching the queue.
                                  autoSendMessage(true);
                                  System.out.println("RESEND: " + activeObd2Message);
                              }
                          } else {
                              // Skipping gives up on this request and moves on as if it had
                              // completed, so a repeating request is still rotated to the tail.
                              timeoutNumCount = 0;
                              autoSendMessage(false);
                          }
                      } else {
                          // For broadcast the firing only closes the window in which several ECUs
                          // could answer.
                          obd2MessageStatus = STATUS_MESSAGE_IDLE;
                          autoSendMessage(false);
                      }
                  }
              }
        });
    }

    public void addTimeoutEventListener(TimeoutEventListener listener) {
        listenerList.add(TimeoutEventListener.class,listener);
    }

    public void removeTimeoutEventListener(TimeoutEventListener listener) {
        listenerList.remove(TimeoutEventListener.class,listener);
    }
  
    void fireTimeoutEvent(TimeoutEvent evt) {
        // EventListenerList stores class and listener in alternating slots, hence the step of two;
        // when fired from the timer, listeners run on the event dispatch thread while this
        // handler's lock is held.
        Object[] listeners = listenerList.getListenerList();
        for (int i=0; i<listeners.length; i+=2) {
            if (listeners[i]==TimeoutEventListener.class) {
                ((TimeoutEventListener)listeners[i+1]).timeoutEventOccurred(evt);
            }
        }
    }    

    public void setPrintRxMessages(boolean printRxMessages) {
        this.printRxMessages = printRxMessages;
    }

    public boolean getPrintRxMessages() {
        return this.printRxMessages;
    }

    public void setPrintTxMessages(boolean printTxMessages) {
        this.printTxMessages = printTxMessages;
    }
  
    public boolean getPrintTxMessages() {
        return this.printTxMessages;
    }

    public void setMaxTimeoutNum(int maxTimeoutNum) {
        this.maxTimeoutNum = maxTimeoutNum;
    }

    public int getMaxTimeoutNum() {
        return this.maxTimeoutNum;
    }

    public void setAllowTimeoutSkip(boolean allowTimeoutSkip) {
        this.allowTimeoutSkip = allowTimeoutSkip;
    }

    public boolean getAllowTimeoutSkip() {
        return this.allowTimeoutSkip;
    }

    public int getTimeoutDelay() {
        return timeoutDelay;
    }

    public void setTimeoutDelay(int timeoutDelay) {
        this.timeoutDelay = timeoutDelay;
        // The timer is created in the constructor, so this guard matters only if the method is
        // reached before that point.
        if(responseTimer != null) {
            responseTimer.setDelay(timeoutDelay);
            // restart() waits the initial delay, so both are set
            responseTimer.setInitialDelay(timeoutDelay);
        }
    }

    public OBD2Message getActiveObd2Message() {
        return activeObd2Message;
    }

    public SerialAdapter getSerialAdapter() {
        return serialAdapter;
    }

    public CandapterPort getCandapterPort() {
        return candapterPort;
    }
    
    public void setDefaultEcuID(int defaultEcuId) {
        this.defaultEcuId = defaultEcuId;
    }

    public int getDefaultEcuID() {
    return defaultEcuId; 
    }

    /**
     * Frames are processed only while a reply is awaited; reassembly state is kept per sending ID,
     * and the call returns early at each filter without changing the status.
     */
    public synchronized void handleMessage(CanbusMessage message) {
        boolean overload = false;
        int tempLength = 0;
        int startLength = 0;
        OBD2EcuListener ecuListener = null;
        Iterator<OBD2EcuListener> itr;
        boolean found = false;

        if(printRxMessages == true) {
           System.out.println("OBD2_RX, " + Instant.now().toString() + ", " + message); 
        }
        
        // determine if we are in a receiving mode
        // if we are, add to buffer
        if(obd2MessageStatus != STATUS_MESSAGE_RX) {
            return;
        }

        // try to find an ECU Listener
        itr = ecuListenerList.iterator();
        while(itr.hasNext()) {
            ecuListener = itr.next();
            if(ecuListener.getActiveEcu() == message.getId()) {
                found = true;
                break;
            }
        }

        if(found == false) {
            ecuListener = new OBD2EcuListener();
            ecuListener.setActiveEcu(message.getId());
            ecuListenerList.add(ecuListener);
            System.out.println("ADDING ECU LISTENER: " + String.format("%03X", message.getId()));
        }

        
        // filter for only the appropriate ECU responses
        if((message.getId() != responseEcu) && (responseEcu != 0x07DF)) {
            return;
        }

        // Loads this ECU's last sequence number before the frame type is tested, so the
        // consecutive-frame check follows this sender only.
        activeFrame = ecuListener.getActiveFrame();
        // handle multi-packet messages
        tempLength = (int)(message.getByteAt(0)) & 255;
        // The first byte selects the frame type: exactly 0x10 is a first frame, 0x30 is flow
        // control, above 0x10 and one past the last sequence is a consecutive frame, any other
        // value above 7 is rejected, and 0 to 7 is a single frame's length.
        if (tempLength == 0x10) {
            // first frame of a multi-frame message
            overload = true;
            activeLength = (int)(message.getByteAt(1)) & 255;
            activeMode = (int)(message.getByteAt(2)) & 255;
            activeEcu = message.getId();
            activePidLength = getPidRxLength(activeMode - 0x40);
            activePid = 0;
            // PID bytes are read big-endian: two bytes 0x12 0x34 give 0x1234.
            for(int i = 3, t = (activePidLength - 1);t >= 0 && i < tempLength;i++,t--) {
               activePid |= ((int)(message.getByteAt(i)) & 255) << (t*8);
            }
            // The next consecutive frame must start with 0x21.
            activeFrame = 0x20;
            receivePtr = 0;
            startLength = 3 + activePidLength;
            // The declared length counts from the mode byte, so mode plus PID bytes are already
            // consumed. Example: 10 14 49 02 gives length 20 and PID length 1, so startLength 4
            // and the count 2; bytes 4–7 bring it to 6, and two consecutive frames of 7 bring it
            // to 13 and then 20, completing the reply.
            mesgReceivePtr = startLength - 2;
            ecuListener.setActiveMode(activeMode);
            ecuListener.setActiveLength(activeLength);
            ecuListener.setActivePidLength(activePidLength);
            ecuListener.setActivePid(activePid);
            ecuListener.setStartLength(startLength);
            ecuListener.setReceivePtr(receivePtr);
            ecuListener.setActiveFrame(activeFrame);
            ecuListener.setMesgReceivePtr(mesgReceivePtr);
        } else if(tempLength == 0x30) {
            // this is a flow control frame
            // send the remaining messages
            sendTxFlowControl();
            return;
        } else if((tempLength > 0x10) && (tempLength == (activeFrame + 1))) {
            // consecutive frame
            activeFrame = (int)(message.getByteAt(0)) & 255;
            startLength = 1;
            ecuListener.setActiveFrame(activeFrame);
            ecuListener.setStartLength(startLength);
        } else if(tempLength > 7) {
            // With -2 stored, no later consecutive frame can equal one past it, so the rest of
            // this ECU's reply is dropped until a new first frame arrives.
            ecuListener.setActiveFrame(-2);
            return;
        } else {
            // single frame message
            activeLength = (int)(message.getByteAt(0)) & 255;
            activeMode = (int)(message.getByteAt(1)) & 255;
            // Values below 0x40 are requests rather than replies.
            if(activeMode < 0x40) {
                // this is a query or filtered response
                // we will ignore these types of messages for now
                return;
            }
            activeEcu = message.getId();
            activePidLength = getPidRxLength(activeMode - 0x40);
            activePid = 0;
            // The loop also stops at the declared length, so a short frame cannot contribute bytes
            // past it to the PID.
            for(int i = 2, t = (activePidLength - 1);t >= 0 && i < tempLength;i++,t--) {
               activePid |= ((int)(message.getByteAt(i)) & 255) << (t*8);
            }
            receivePtr = 0;
            startLength = 2 + activePidLength;
            // Length byte first: 04 41 0C 1A F8 gives length 4, PID 0x0C, startLength 3 and the
            // count 2, so bytes 3 and 4 complete it with two data bytes.
            mesgReceivePtr = startLength - 1;
            ecuListener.setActiveMode(activeMode);
            ecuListener.setActiveLength(activeLength);
            ecuListener.setActivePidLength(activePidLength);
            ecuListener.setActivePid(activePid);
            ecuListener.setStartLength(startLength);
            ecuListener.setReceivePtr(receivePtr);
            ecuListener.setMesgReceivePtr(mesgReceivePtr);
        }

        // get the active information
        activeEcu = ecuListener.getActiveEcu();
        activeMode = ecuListener.getActiveMode();
        activeLength = ecuListener.getActiveLength();
        activePidLength = ecuListener.getActivePidLength();
        activePid = ecuListener.getActivePid();
        startLength = ecuListener.getStartLength();
        receivePtr = ecuListener.getReceivePtr();
        activeFrame = ecuListener.getActiveFrame();
        receivePtr = ecuListener.getReceivePtr();
        receiveBuffer = ecuListener.getReceiveBuffer();
        mesgReceivePtr = ecuListener.getMesgReceivePtr();

        // filter for the appropriate mode responses
        // (a negative response counts only for the requested service, which it names in its PID slot)
        if(((activeMode != responseMode)&&(activeMode != 0x7F || activePid != responseMode - 0x40)) || ((message.getId() != responseEcu)&&(responseEcu != 0x07DF))) {
            System.out.println("IGNORING OBD2 MESSAGE: " + message);
            return;
        }
        
        // For a negative reply the requested service sits in the PID slot and the code byte
        // follows it; these three codes are logged and dropped, leaving the wait to the timer, and
        // any other code becomes a response.
        if(activeMode == 0x7F) {
            if((message.getByteAt(3) & 255) == 0x21) {
                System.out.println("SLEEPING: " + message);
                return;
            } else if((message.getByteAt(3) & 255) == 0x77) {
                System.out.println("CHECKSUM!: " + message);
                return;
            } else if((message.getByteAt(3) & 255) == 0x11) {
                System.out.println("INVALID MODE!: " + message);
                return;
            }
        }

        // send a flow control message based on the ECU number
        if(overload == true) {
            // Replies to the request ID, which is the reply ID minus 8, for example 0x7E8 to
            // 0x7E0, the inverse of the plus 8 in sendMessage.
            sendRxFlowControl(message.getId() - 8);
        }

        // keep adding to the receive buffer
        for (int i = startLength; i < 8; i++) {
            // Stops at the declared length, so padding bytes at the end of the last frame are not
            // stored.
            if(mesgReceivePtr < activeLength && receivePtr >= 0 && receivePtr < receiveBuffer.length) {
                receiveBuffer[receivePtr] = message.getByteAt(i);
                receivePtr++;
                mesgReceivePtr++;
            } else {
                break;
            }
        }

        // update ecuListener
        ecuListener.setMesgReceivePtr(mesgReceivePtr);
        ecuListener.setReceivePtr(receivePtr);
        
        // The reply is complete once the count reaches the declared length.
        if(mesgReceivePtr >= activeLength) {
            // ignore responses for a different pid than requested
            if(activeObd2Message.getMatchPidResponse() == true) {
                if(activeMode != 0x7F) {
                    if(activePid != responsePid) {
                        // overload is true only when this frame is a first frame, so the PID check
                        // applies to every completion except one finished by a first frame; a
                        // reply with PID 0 is always accepted.
                        if(overload == false) {
                            if(activePid != 0) {
                                System.out.println("IGNORING WRONG PID: " + activePid + " " + responsePid + " " + message);
                                // The wait goes on after a wrong PID, and the timer keeps running.
                                return;
                            }
                        }
                    }
                }
            }

            // only allow new messages if the buffer isn't full
            if(rxMessageBuffer.size() < RX_BUFFER_SIZE) {
                OBD2Message newMessage = null;
                // receivePtr here is the number of data bytes stored, for example 2 in the
                // single-frame case.
                newMessage = new OBD2Message(activeEcu,activeLength,activeMode,activePid,receiveBuffer,receivePtr);
                activeObd2Message.setResponseMessage(newMessage);
                addRxMessage(newMessage);
            }

            // update the messaging status and check the buffer
            if(responseEcu != 0x07DF) {
                obd2MessageStatus = STATUS_MESSAGE_READY;
                responseTimer.stop();
            }
            autoSendMessage(false);
        }
    }

    /**
     * A serial reply arrives whole, so there is no frame reassembly; the same byte layout of
     * length, mode and PID is decoded directly.
     */
    public synchronized void handleMessage(SerialMessage message) {
        boolean overload = false;
        int tempLength = 0;
        int startLength = 0;
        boolean found = false;

        // determine if we are in a receiving mode
        // if we are, add to buffer
        if(obd2MessageStatus != STATUS_MESSAGE_RX) {
            return;
        }
        
        // get the very first message
        activeLength = (int)(message.getByteAt(0)) & 255;
        activeMode = (int)(message.getByteAt(1)) & 255;
        if(activeMode < 0x40) {
            // this is a query or filtered response
            // we will ignore these types of messages for now
            System.out.println("Ignoring invalid response message: " + message);
            return;
        }
        activePidLength = getPidRxLength(activeMode - 0x40);
        activePid = 0;
        for(int i = 2, t = (activePidLength - 1);t >= 0;i++,t--) {
           activePid |= ((int)(message.getByteAt(i)) & 255) << (t*8);
        }
        // Unlike the CAN path, negative codes are checked before the mode filter, so these three
        // are dropped even when they name another service.
        if(activeMode == 0x7F) {
            if((message.getByteAt(3) & 255) == 0x21) {
                System.out.println("SLEEPING: " + message);
                return;
            } else if((message.getByteAt(3) & 255) == 0x77) {
                System.out.println("CHECKSUM!: " + message);
                return;
            } else if((message.getByteAt(3) & 255) == 0x11) {
                System.out.println("INVALID MODE!: " + message);
                return;
            }
        }

        // filter for the appropriate mode responses
        // (a negative response counts only for the requested service, which it names in its PID slot)
        if((activeMode != responseMode)&&(activeMode != 0x7F || activePid != responseMode - 0x40)) {
            System.out.println("IGNORING OBD2 MESSAGE: " + message);
            return;
        }

        // ignore responses for a different pid than requested
        if(activeObd2Message.getMatchPidResponse() == true && activeMode != 0x7F) {
            if(activePid != responsePid) {
                // overload is never set in this method, so this test always passes.
                if(overload == false) {
                    if(activePid != 0) {
                        System.out.println("IGNORING WRONG PID: " + activePid + " " + responsePid + " " + message);
                        return;
                    }
                }
            }
        } 

        try {
            OBD2Message newMessage = null;
            // The offset counts two characters per byte for the length byte, the mode byte and
            // each PID byte: with a one-byte PID it is 6.
            String messageBuffer = message.getStrBuffer().substring(4 + (activePidLength * 2));
            newMessage = new OBD2Message(activeObd2Message.getReturnEcu(),activeLength,activeMode,activePid,messageBuffer);
            activeObd2Message.setResponseMessage(newMessage);
            addRxMessage(newMessage);

            // update the messaging status and check the buffer
            obd2MessageStatus = STATUS_MESSAGE_READY;
            responseTimer.stop();
            autoSendMessage(false);
        } catch(Exception e) {
            // An exception here leaves the status at RX, so the timer decides what happens next.
            e.printStackTrace();
        }
    }

    /**
     * Picks and sends the next request. Passing true resends the active message and keeps the
     * timeout count; passing false resets the count and advances the queue first.
     */
    private synchronized void autoSendMessage(boolean timedOut) {
        OBD2Message txMesg = null;

        if(timedOut == true) {
            txMesg = activeObd2Message;
        } else {
            timeoutNumCount = 0;
            if(activeObd2Message != null) {
                // A repeating active request is appended and then, if it is also the head, removed
                // from the front, rotating it to the tail; a repeating injected message is added
                // to the queue the same way.
                if(activeObd2Message.getRepeat() == true) {
                    txMessageBuffer.add(activeObd2Message);
                }
                if(txMessageBuffer.size() > 0) {
                    if(activeObd2Message == txMessageBuffer.firstElement()) {
                        txMessageBuffer.remove(0);
                    }
                }
            }
            // An injected message is sent before the queue head, which stays in place.
            if(injectMessage != null) {
                txMesg = injectMessage;
                injectMessage = null;
            } else if(txMessageBuffer.size() > 0) {
                txMesg = txMessageBuffer.firstElement();
            }
        } 

        if(txMesg != null) {
            sendMessage(txMesg);
        }
    }

    private void sendRxFlowControl(int ecu) {
        candapterPort.writeMessage(new CanbusMessage(ecu,8,"3007000000000000",false));
    }

    /**
     * The first frame was sent by sendMessage; the remaining frames follow here with an 8 ms pause
     * between them.
     */
    private void sendTxFlowControl() {
        CanbusMessage txMesg;
        
        if(activeObd2Message == null) {
            return;
        }
        Iterator<CanbusMessage> itr = activeObd2Message.getCanbusMessages().iterator();

        // skip the first message
        if(itr.hasNext()) {
            itr.next();
        }

        while(itr.hasNext()) {
            txMesg = itr.next();
            try {
                Thread.sleep(8);
            }catch(Exception e) {
            }
            candapterPort.writeMessage(txMesg);
        }

        // restart the response timer
        responseTimer.restart();
    }
    
    /**
     * Returns false while an earlier injected message is still waiting to be sent.
     */
    public synchronized boolean injectMessage(OBD2Message obd2Message, boolean repeat) {
        if(injectMessage != null) {
            return false;
        }
        obd2Message.setRepeat(repeat);
        injectMessage = obd2Message;

        // Send now only if nothing else is queued and no response is pending, or after abortTx left
        // messages queued. Otherwise the next completion or timeout picks it up.
        if(((txMessageBuffer.size()) <= 1 && (obd2MessageStatus != STATUS_MESSAGE_RX)) || obd2MessageStatus == STATUS_MESSAGE_IDLE) {
            autoSendMessage(false);
        }
        return true;
    }

    // add the message to the buffer and send it right away
    // if the buffer was empty and no response is pending, or sending was aborted (idle)
    public synchronized boolean transmitMessage(OBD2Message obd2Message, boolean repeat) {
        obd2Message.setRepeat(repeat);
        txMessageBuffer.add(obd2Message);

        if(((txMessageBuffer.size()) <= 1 && (obd2MessageStatus != STATUS_MESSAGE_RX)) || obd2MessageStatus == STATUS_MESSAGE_IDLE) {
            autoSendMessage(false);
        }
        return true;
    }

    public boolean isTxEmpty() {
        return txMessageBuffer.isEmpty();
    }

    // abort the current transmission and set state to idle
    public synchronized void abortTx() {
        obd2MessageStatus = STATUS_MESSAGE_IDLE;
        responseEcu = 0;
        responseMode = 0;
        responsePid = 0;
        // Because this is null, the next autoSendMessage removes nothing, so the aborted request
        // still at the head of the queue is sent again first.
        activeObd2Message = null;
        responseTimer.stop();
    }

    /**
     * A repeating request still in flight stops too: when it completes it is appended, then
     * removed again as the head.
     */
    public synchronized void clearTxBuffer() {
        txMessageBuffer.clear();
    }

    private void addRxMessage(OBD2Message obd2Message) {
        if(rxMessageBuffer.size() < RX_BUFFER_SIZE) {
            rxMessageBuffer.add(obd2Message);
        }
    }

    public synchronized boolean sendMessage(OBD2Message obd2Message) {  
        // use the default ECU when none is set
        if(obd2Message.getEcu() == 0) {
            obd2Message.setEcu(defaultEcuId);
        }           

        if(printTxMessages == true) {
           System.out.println("OBD2_TX, " + Instant.now().toString() + ", " + obd2Message); 
        }
        obd2Message.updateCanbusBuffers();

        // setup the response ECU    
        if(obd2Message.getEcu() == 0x07DF) {
            responseEcu = 0x07DF;
        } else if(obd2Message.getReturnEcu() != 0) {
            responseEcu = obd2Message.getReturnEcu() + 8;
        } else {
            responseEcu = obd2Message.getEcu() + 8;
        }
        if(serialAdapter != null) {
            // 0 disables nothing in the serial handler, but it sends timeouts down the retry path.
            responseEcu = 0;
        }
        // Mode 0x01 expects 0x41 and mode 0x22 expects 0x62.
        responseMode = obd2Message.getMode() + 0x40;
        responsePid = obd2Message.getPid();
        // Set before any write, so the reply cannot arrive while the status is still idle.
        obd2MessageStatus = STATUS_MESSAGE_RX;

        // update the active message pointer
        if(obd2Message.getCanbusMessages().capacity() > 1) {
            activeObd2Message = obd2Message;
        }

        // send the first canbus message
        if(candapterPort != null) {
            candapterPort.writeMessage(obd2Message.getCanbusMessages().firstElement());
        }

        // When both adapters are present, the request goes out on both.
        if(serialAdapter != null) {
            serialAdapter.writeMessage(new SerialMessage(obd2Message.toBufString()));
        }

        // restart the response timer
        responseTimer.restart();
        // restart() has already started the timer, so this call has no further effect.
        responseTimer.start();
        return true;
    }

    public int getMessageStatus() {
        return obd2MessageStatus;
    }

    /**
     * Returns null when no response is buffered.
     */
    public OBD2Message readMessage() {
        OBD2Message message = null;

        if(rxMessageBuffer.size() > 0) {
            message = rxMessageBuffer.remove(0);
        }
        
        return message;
    }

    public int getRxSize() {
        return rxMessageBuffer.size();
    }

    /**
     * PID bytes that follow the mode byte in a reply to the given request mode. The default of 1
     * also covers 0x3F, the value for a negative reply, so its service byte is read as the PID.
     * For 0x03, 0x07 and 0x0A it differs from the request table: the request carries no PID, but
     * the first reply byte after the mode is taken as one.
     */
    public static int getPidRxLength(int mode) {
        int length = 0;

        switch(mode) {
        
        // no data bytes
        case 0x04:
            length = 0;
            break;

        // one data byte
        case 0x01:
        case 0x02:
        case 0x03:
        case 0x06:
        case 0x07:
        case 0x08: 
        case 0x09: 
        case 0x0A:
        case 0x12:
        case 0x21:
            length = 1;
            break;

        // two data bytes
        case 0x05:
        case 0x17:
        case 0x22:
            length = 2;
            break;
            
        // three data bytes
        case 0x23:
            length = 3;
            break;

        // four data bytes
        case 0x3C:
        case 0xA3: 
            length = 4;
            break;

        default:
            length = 1;
            break;
        }
        return length;
    }

    /**
     * PID bytes written after the mode in a request for the given mode.
     */
    public static int getPidTxLength(int mode) {
        int length = 0;

        switch(mode) {
        
        // request, no data bytes
        case 0x03:
        case 0x04:
        case 0x07:
        case 0x0A:
            length = 0;
            break;

        // request, one data byte
        case 0x01:
        case 0x02:
        case 0x06:
        case 0x08: 
        case 0x09: 
        case 0x12:
        case 0x21:
            length = 1;
            break;

        // request, two data bytes
        case 0x05:
        case 0x17:
        case 0x22:
            length = 2;
            break;
            
        // request, three data bytes
        case 0x23:
            length = 3;
            break;

        // request, four data bytes
        case 0x3C:
        case 0xA3: 
            length = 4;
            break;

        default:
            length = 1;
            break;
        }
        return length;
    }

    /**
     * Builds a hex string of length byte, mode and PID, zero-padded to the request PID length.
     * Mode 0x01 PID 0x0C gives 010C, then length 2, so 02010C; mode 0x22 PID 0x1234 gives
     * 03221234. A negative PID omits the PID entirely, and a PID wider than its length is not cut.
     */
    private OBD2Message buildPidMessage(int ecuId, int mode, int pid) {
        String obd2Pid = "";
        int pidLength = 0;
        String obd2Message = "";

        if(pid >= 0) {
            pidLength = getPidTxLength(mode);
            obd2Pid = String.format("%X", pid);
            while(obd2Pid.length() < pidLength * 2) {
                obd2Pid = "0" + obd2Pid;
            }
        } else {
            obd2Pid = "";
        }
        obd2Message = String.format("%02X%s", mode, obd2Pid);
        obd2Message = String.format("%02X", obd2Message.length()/2) + obd2Message;

        return new OBD2Message(ecuId,pidLength,mode,pid,obd2Message);
    }

    /**
     * Queued through transmitMessage with no data string; the CAN frames are prepared later in
     * sendMessage.
     */
    public boolean requestPid(int ecuId, int mode, int pid, boolean repeat) {
        return transmitMessage(new OBD2Message(ecuId,0,mode,pid,""),repeat);
    }

    public boolean requestPid(int mode, int pid, boolean repeat) {
        return transmitMessage(new OBD2Message(defaultEcuId,0,mode,pid,""),repeat);
    }

    /**
     * Mode 6 with the monitor ID in the PID position, sent once; returns false while a reply is
     * awaited.
     */
    public boolean requestMonitor(int ecuId, int monitor) {
        // don't request a monitor message while a response is pending
        if(obd2MessageStatus == STATUS_MESSAGE_RX) {
            return false;
        }
        return requestPid(ecuId,6,monitor,false);
    }

    /**
     * Asks for PID 0 of the given mode, once; refused while a reply is awaited.
     */
    public boolean requestDataPids(int ecuId, int mode) {
        // don't request a data message while a response is pending
        if(obd2MessageStatus == STATUS_MESSAGE_RX) {
            return false;
        }
        return requestPid(ecuId,mode,0,false);
    }

    /**
     * Drops the reassembly state for that ID; a fresh entry is created when that ID next sends
     * during a wait.
     */
    public void removeEcuListener(int ecuId) {
        Iterator<OBD2EcuListener> itr = ecuListenerList.iterator();
        while(itr.hasNext()) {
            OBD2EcuListener listener = itr.next();
            if(listener.getActiveEcu() == ecuId) {
                itr.remove();
            }
        }
    }
}
