package scanner;

import canbus.CanbusMessage;
import canbus.CandapterPort;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import obd2.OBD2Handler;
import obd2.OBD2Message;

import scanner.ScannerModes.ScannerIdleMode;

import serial.SerialAdapter;
import serial.SerialMessage;

/**
 * This class polls the receive queues of the CANbus adapter or
 * (optionally) the serial adapter and passes the received messages
 * to the OBD2Handler's handleMessage() method. Assembled OBD2
 * messages are then passed to the current scanner mode.
 * 
 * Messages outside the OBD2 physical response ID range are matched
 * against the passive parameters of the parameter map.
 * 
 * This class also manages a queue of scanner modes which are run
 * one after the other.
 * 
 */
public class ScannerHandler implements Runnable 
{
	/**
	 * run() polls every adapter reference that is non-null, so a CAN and a serial adapter can both
	 * be active at once.
	 */
	private CandapterPort candapterPort;
	private SerialAdapter serialAdapter;
	
	/** Stores an instance of the protocol handler class. */
	private OBD2Handler obd2Handler;

	/** Stores DTC definition data. */
	private ScannerDTCMap scannerDTCMap = new ScannerDTCMap();
	
	/** Stores the current scanner mode. */
	private ScannerMode scannerMode = new ScannerIdleMode();
	
	/** Stores parameters in an array that can be queried by any other process. */
	private ScannerParameterMap parameterMap = new ScannerParameterMap();
	
	/** Stores commands in an array that can be queried by any other process. */
	private ScannerCommandMap commandMap = new ScannerCommandMap();
	
	/** Stores parameter groups in an array that can be queried by any other process. */
	private ScannerParameterGroupMap groupMap = new ScannerParameterGroupMap();
	
	/** Stores a queue of scanner modes. */
	private LinkedList<ScannerMode> modeQueue = new LinkedList<ScannerMode>();

	/** Used by the run() method to init/terminate thread. */
	private volatile boolean busOpen = false;
	
	/** Stores the firmware version of the connected BMS. */
	private String firmwareCode = "";
	
	/** Stores the number of loaded cellbanks of the connected BMS. */
	private int loadedCellBanks = 0;
	
	/** Stores the utility code type of the connected BMS. */
	private int bmsUtilityType = 0;
	
	/** Used to pause the bus. */
	private volatile boolean busPaused = false;
	
	/** Used to determine whether the CANbus filter masks have been paused. */
	private boolean canbusMasksPaused = false;
	
	/**
	 * Constructor that opens the given CAN interface.
	 * 
	 */
	public ScannerHandler(CandapterPort candapterPort, int baudrate)
	{
		// The constructor opens the bus but does not start run(); the caller has to run it on its
		// own thread.
		this.openCanbus(candapterPort, baudrate);
	}

	/**
	 * Constructor without an attached bus.
	 * 
	 */
	public ScannerHandler()
	{
	}

	/**
	 * Accessor method.
	 * 
	 * @param parameterFile
	 * @return
	 */
	public boolean loadParameters(InputStream parameterFile)
	{
		// The map only receives these values here, so the three setters must be called before
		// loadParameters; later changes are not passed on.
		parameterMap.setFirmwareCode(firmwareCode);
		parameterMap.setLoadedCellBanks(loadedCellBanks);
		parameterMap.setBmsUtilityType(bmsUtilityType);
		return parameterMap.loadParameters(parameterFile);
	}
	
	/**
	 * Accessor method.
	 * 
	 * @param commandsFile
	 * @return
	 */
	public boolean loadCommands(InputStream commandsFile)
	{
		return commandMap.loadCommands(commandsFile);
	}	
	
	/**
	 * Accessor method.
	 * 
	 * @param groupsFile
	 * @return
	 */
	public boolean loadParameterGroups(InputStream groupsFile)
	{
		// Groups are filtered by this utility type and look up their members in parameterMap, so
		// loadParameters must have run first.
		groupMap.setBmsUtilityType(bmsUtilityType);
		return groupMap.loadGroups(groupsFile, parameterMap);
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public int getBmsUtilityType()
	{
		return bmsUtilityType;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public String getFirmwareCode()
	{
		return firmwareCode;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public OBD2Handler getOBD2Handler()
	{
		return obd2Handler;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public ScannerCommandMap getCommandMap()
	{
		return commandMap;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public ScannerParameterMap getParameterMap()
	{
		return parameterMap;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public ScannerParameterGroupMap getParameterGroupMap()
	{
		return groupMap;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public ScannerDTCMap getScannerDTCMap()
	{
		return scannerDTCMap;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @param bmsUtilityType
	 */
	public void setBmsUtilityType(int bmsUtilityType)
	{
		this.bmsUtilityType = bmsUtilityType;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @param firmwareCode
	 */
	public void setFirmwareCode(String firmwareCode)
	{
		this.firmwareCode = firmwareCode;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @param loadedCellBanks
	 */
	public void setLoadedCellBanks(int loadedCellBanks)
	{
		this.loadedCellBanks = loadedCellBanks;
	}
	
	/**
	 * Initialize the scanner handler with a serial adapter.
	 * 
	 * @param serialAdapter
	 */
	public void openSerial(SerialAdapter serialAdapter)
	{
		this.serialAdapter = serialAdapter;
		serialAdapter.startPolling();
		
		// Each open replaces the OBD2Handler, and the previous handler is no longer used.
		obd2Handler = new OBD2Handler(null, serialAdapter);
		// run() loops only while busOpen is true; if run() starts before a bus is opened, it
		// returns at once.
		this.busOpen = true;
		this.busPaused = false;
	}
	
	/**
	 * Initialize the scanner handler with a CAN interface adapter.
	 * 
	 * @param candapterPort
	 */
	public void openCanbus(CandapterPort candapterPort, int baudrate)
	{
		this.candapterPort = candapterPort;
		candapterPort.setBaudrate(baudrate);
		candapterPort.startPolling();
		
		obd2Handler = new OBD2Handler(candapterPort, null);
		this.busOpen = true;
		this.busPaused = false;
	}

	/**
	 * Close the serial port.
	 * 
	 */
	public void closeSerial()
	{
		clearModeQueue();
		
		if(scannerMode != null) scannerMode.terminate();
		
		if(obd2Handler!=null)
		{
			obd2Handler.clearTxBuffer();
			obd2Handler.abortTx();
		}
		if(serialAdapter!=null) serialAdapter.closeSerial();
		// Clearing busOpen ends run() after its current pass.
		this.busOpen = false;
		this.busPaused = false;		
	}
	
	/**
	 * Close the CAN interface.
	 * 
	 */
	public void closeCanbus()
	{
		clearModeQueue();
		if(scannerMode != null) scannerMode.terminate();
		
		if(obd2Handler!=null)
		{
			obd2Handler.clearTxBuffer();
			obd2Handler.abortTx();
		}
		if(candapterPort!=null) candapterPort.closeCanbus();
		this.busOpen = false;
		this.busPaused = false;
	}
	
	/**
	 * Stop the running modes and end the polling loop without
	 * closing the adapters.
	 * 
	 */
	public void stopPolling()
	{
		clearModeQueue();
		if(scannerMode != null) scannerMode.terminate();
		
		if(obd2Handler!=null)
		{
			obd2Handler.clearTxBuffer();
			obd2Handler.abortTx();
		}		
		// The adapters keep polling; only the run() loop and the modes stop.
		this.busOpen = false;
		this.busPaused = false;
	}
	
	/** Custom event processing. */
	protected EventListenerList canRxListenerList = new EventListenerList();
	public void addCanRxEventListener(CanRxEventListener listener)
	{
		canRxListenerList.add(CanRxEventListener.class, listener);
	}
	public void removeCanRxEventListener(CanRxEventListener listener)
	{
		canRxListenerList.remove(CanRxEventListener.class, listener);
	}
	void fireCanRxEvent(CanRxEvent evt)
	{
		// EventListenerList keeps class/listener pairs in one flat array, hence the step of two
		// and the listener at i+1.
		Object[] listeners = canRxListenerList.getListenerList();
		for(int i = 0; i < listeners.length; i+=2)
		{
			if(listeners[i]==CanRxEventListener.class)
			{
				((CanRxEventListener)listeners[i+1]).canRxEventOccurred(evt);
			}
		}
	}
	
	/**
	 * This channel queries the receive queue and passes the 
	 * message to the handleMessage method.
	 * 
	 */
	public void run()
	{		
		while(busOpen)
		{
			// While paused, the loop sleeps 100 ms per pass but still checks busOpen, so closing
			// the bus ends it within about that time.
			if(!busPaused)
			{
				try
				{					
					if(candapterPort != null && candapterPort.getRxSize()>0)
					{
						CanbusMessage canbusMessage = candapterPort.receiveMessage();
						// continue skips the serial poll for this pass.
						if(canbusMessage == null) continue;
						
						CanRxEvent canRxEvent = new CanRxEvent(canbusMessage);
						// Listeners are called on the polling thread before the frame is
						// processed, so a slow listener delays every received message.
						fireCanRxEvent(canRxEvent);
						
						handleMessage(canbusMessage);
					}
					else	// delay to yield CPU between empty receptions.
					{
						// With both adapters attached and both queues empty, one pass sleeps
						// twice, about 10 ms.
						try{Thread.sleep(5);}catch(Exception e){System.err.println(e);}
					}
					
					if(serialAdapter != null)
					{
						if(serialAdapter.getRxSize() > 0)
						{							
							SerialMessage serialMessage = serialAdapter.receiveMessage();
							if(serialMessage == null) continue;
							
							handleMessage(serialMessage);
						}
						else	// delay to yield CPU between empty receptions.
						{
							try{Thread.sleep(5);}catch(Exception e){System.err.println(e);}
						}
					}					
				}
				catch (Exception e)
				{
					// An exception from a single message is printed and the loop keeps running, so
					// one bad frame does not end the thread.
					System.err.println(e);
					e.printStackTrace();
				}
			}
			else
			{
				// This thread is paused at the current time.
				// Just run an empty loop in the background.
				try {Thread.sleep(100);} catch (Exception e){}
			}
		}
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public ScannerMode getMode()
	{
		return scannerMode;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @param mode
	 */
	public synchronized void enqueueMode(ScannerMode mode)
	{
		// First determine if the current mode is idle.
		if(scannerMode instanceof ScannerIdleMode)
		{
			// If we are idle, just set the mode directly.
			setMode(mode);
			// An idle mode is replaced at once; otherwise the mode waits in the FIFO until the
			// current mode reports completion or timeout.
			return;
		}
		
		// Otherwise, just add this task to the queue.
		modeQueue.add(mode);
	}
	
	/**
	 * Clear the current mode queue.  Terminate the scannerMode and
	 * empty the modeQueue FIFO.
	 * 
	 */
	public synchronized void clearModeQueue()
	{
		if(scannerMode != null) scannerMode.terminate();
		// A fresh idle mode keeps scannerMode non-null, so the next enqueueMode starts its mode
		// directly.
		modeQueue.clear();
		
		// Now initialize with the idle mode.
		setMode(new ScannerIdleMode(null));
	}
	
	/**
	 * Check for open bus to determine whether the bus may be used.
	 * 
	 * @return
	 */
	public boolean isCanbusOpen()
	{
		// busOpen is set by both the CAN and the serial methods, so this also reports true for a
		// serial bus.
		if(this.busOpen==false || obd2Handler==null || scannerDTCMap==null) return false;
		else return true;
	}

	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public boolean isPaused()
	{
		return this.busPaused;
	}
	
	/**
	 * setter method for scannerMode.
	 * 
	 * @param mode
	 */
	public synchronized void setMode(ScannerMode mode)
	{
		// Check to see if the current mode has not finished yet.
		if(scannerMode.isFinished()==false)
		{
			// If we end up here, then the current mode (about to be terminated) has not completed.
			scannerMode.terminate();
		}
		
		// Clear the output buffer.
		if(obd2Handler != null)
		{
			// Requests still queued by the previous mode are dropped so they are not sent while
			// the new mode runs.
			obd2Handler.clearTxBuffer();
			obd2Handler.abortTx();
		}

		// mode must not be null. Event sources are Integers: 0 is progress, 2 is timeout, any
		// other value is completion. The listener acts only while mode is the current mode.
		mode.addMyEventListener(new MyEventListener() {
			public void myEventOccurred(MyEvent evt)
			{
				// The queue and the current mode change under this handler's lock, as in enqueueMode.
				synchronized(ScannerHandler.this)
				{
					// Ignore progress updates (event source 0).
					if((Integer)evt.getSource()==0) return;
				
					// Ignore MODE_COMPLETE and MODE_TIMEOUT if this is the idle mode, or if the mode
					// that fired was already replaced.
					if(scannerMode instanceof ScannerIdleMode || scannerMode != mode) return;
				
					// Event source 2 signals a mode timeout.
					if((Integer)evt.getSource()==2)
					{
						System.out.println("MODE TIMEOUT: " +  scannerMode + " " + evt);
					
						// If the mode times out, we will clear the entire mode queue.
						modeQueue.clear();
					}
					else
					{
						System.out.println("MODE COMPLETE: " + scannerMode + " " + evt);
					}
					
					// Need to clear anything in the transmit queue that hasn't already been sent.
					if(obd2Handler!=null)
					{
						obd2Handler.clearTxBuffer();
						obd2Handler.abortTx();
					}
					// Set the next queued mode (or idle).
					if(modeQueue.peek() != null)
					{
						// The next mode is started from inside the completing mode's event callback;
						// with an empty queue the idle mode takes over, which enqueueMode relies on.
						setMode(modeQueue.removeFirst());
					}
					else
					{
						setMode(new ScannerIdleMode(null));
					}
				}
			}
		});
		
		// Pass in a reference to the OBD2Handler object to the ModeObject
		mode.setObd2Handler(obd2Handler);
		// The listener and references are set before initMode() and start(), and scannerMode is
		// assigned before start(), so a reply that arrives while start() runs reaches the new
		// mode, and a mode that finishes inside start() hands over to the next one.
		mode.setScannerHandler(this);
		
		// Store a reference to this mode locally.
		scannerMode = mode;
		
		// Initialize the mode object before it runs.
		mode.initMode();
		
		// Start the mode
		mode.start();
	}


	/**
	 * Accessor method to pass in a new serial port instance.
	 * 
	 * @param serialAdapter
	 */
	public void setSerialPort(SerialAdapter serialAdapter)
	{
		this.serialAdapter = serialAdapter;		
		// Unlike openSerial, this does not call startPolling on the adapter.
		obd2Handler = new OBD2Handler(null, serialAdapter);
		this.busOpen = true;
		this.busPaused = false;		
	}

	/**
	 * Accessor method to pass in a new CANbus port instance.
	 * 
	 * @param candapterPort
	 */
	public void setCandapterPort(CandapterPort candapterPort)
	{
		this.candapterPort = candapterPort;		
		// Unlike openCanbus, this sets neither the baud rate nor polling.
		obd2Handler = new OBD2Handler(candapterPort, null);
		this.busOpen = true;
		this.busPaused = false;	
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public CandapterPort getCandapterPort()
	{
		return this.candapterPort;
	}
		
	/**
	 * Set a pause flag to allow other methods to use the bus.
	 * 
	 */
	public void pauseHandler()
	{
		busPaused = true;
		// Requires an opened bus, because obd2Handler is null until one of the open or set methods
		// has run.
		obd2Handler.abortTx();
		obd2Handler.clearTxBuffer();
	}
	
	/**
	 * Cancel a pause request.
	 * 
	 */
	public void resumeHandler()
	{
		busPaused = false;
		// Masks are refreshed only if pauseCanbusMasks ran since the last resume.
		this.resumeCanbusMasks();
	}
	
	/**
	 * Mark the CANbus filter masks as paused and enable
	 * timestamps on the CAN interface.
	 * 
	 */
	public void pauseCanbusMasks()
	{
		this.canbusMasksPaused = true;
		// Requires a CAN adapter, because candapterPort is null on a serial-only bus.
		candapterPort.setTimestamp(true);
	}
	
	/**
	 * Refresh the filter masks of the CAN interface if they
	 * have been paused.
	 * 
	 */
	public void resumeCanbusMasks()
	{
		if(canbusMasksPaused) candapterPort.refreshFilterMasks();		
		this.canbusMasksPaused = false;
	}
	
	/**
	 * Processing methods.  This process passes received CANbus messages
	 * to the protocol class or to the passive parameters.
	 * 
	 * @param canbusMessage
	 */
	public void handleMessage(CanbusMessage canbusMessage)
	{
		// Determine if this is a standard-ID OBD2 physical response (0x700-0x7FF).
		if(canbusMessage.getId() >= 1792 && canbusMessage.getId() <= 2047
				&& !canbusMessage.isExtended())
		{
			// Pass the message to the message parser (to determine if its a NRC message).
			obd2Handler.handleMessage(canbusMessage);
			
			// In case the previous message did not provide a NRC and the message was passed
			// to the message assembler, check the buffer for any messages that may have been
			// assembled and complete.
			if(obd2Handler.getRxSize()>0)
			{
				// Read in the complete message.
				OBD2Message obd2Mesg = obd2Handler.readMessage();
				// Only one assembled message is read per received frame; any others stay queued
				// until a later frame arrives.
				if(obd2Mesg == null) return;
	
				// Exceptions from the mode are printed here, as run() prints those of the serial path.
				try
				{
					// Pass the message to the Scanner Mode container for processing.
					scannerMode.parseMessage(obd2Mesg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Determine if this message matches any passive parameter.
			Iterator itr = this.parameterMap.iterator();
			// Every matching passive parameter parses the frame, not only the first one. Extended
			// frames with IDs in 0x700-0x7FF also arrive here.
			while (itr.hasNext())
			{
				ScannerParameter scannerParam = (ScannerParameter) itr.next();
				if (scannerParam instanceof ScannerPassiveParameter)
				{
					ScannerPassiveParameter passiveParam = (ScannerPassiveParameter)scannerParam;
					// A B0 or B1 value of -256 matches any first or second data byte; otherwise
					// that byte must be equal. Example: ID 928 with B0 = 5 and B1 = -256 matches
					// any frame with ID 928 whose first byte is 5.
					if(((ScannerPassivePid)passiveParam.getPid()).getMessageId() == canbusMessage.getId()
							&& (((ScannerPassivePid)passiveParam.getPid()).getB0Value() == -256 ||
									((ScannerPassivePid)passiveParam.getPid()).getB0Value() == canbusMessage.getIntAt(0))
							&& (((ScannerPassivePid)passiveParam.getPid()).getB1Value() == -256 ||
									(((ScannerPassivePid)passiveParam.getPid()).getB1Value() == canbusMessage.getIntAt(1))))
					{
						// Parse the value.
						passiveParam.parseValue(canbusMessage.getBuffer());
					}
				}
			}
			
			// Pass the message to the Scanner Mode container for processing.
			scannerMode.parseCanbusMessage(canbusMessage);
		}
		
		// Set references to null.
		canbusMessage = null;
	}
	
	/**
	 * Processing methods.  This process passes received serial messages to 
	 * the input buffer of the protocol class.
	 * 
	 * @param serialMessage
	 */
	public void handleMessage(SerialMessage serialMessage)
	{		
		// Pass the message to the message parser (to determine if its a NRC message).
		obd2Handler.handleMessage(serialMessage);
		
		// In case the previous message did not provide a NRC and the message was passed
		// to the message assembler, check the buffer for any messages that may have been
		// assembled and complete.
		if(obd2Handler.getRxSize()>0)
		{
			// Read in the complete message.
			OBD2Message obd2Mesg = obd2Handler.readMessage();
			// Exceptions from parseMessage are not caught here and end up in run()'s handler.
			if(obd2Mesg == null) return;

			// Pass the message to the Scanner Mode container for processing.
			scannerMode.parseMessage(obd2Mesg);
		}
            	
		// Set references to null.      		
		OBD2Message obd2Mesg = null;
		serialMessage = null;
	}
}
