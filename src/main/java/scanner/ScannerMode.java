package scanner;

import canbus.CanbusMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import obd2.OBD2Handler;
import obd2.OBD2Message;

/**
 * Base of every scanner mode. ScannerHandler sets the handlers, calls initMode() and start(),
 * then passes every received message to parseMessage() (OBD2 replies) or parseCanbusMessage()
 * (other CAN frames). The update timer calls update() while the mode runs.
 * 
 * A mode ends once, through finish(), timeout() or terminate(). Each stops the update timer and
 * runs done() and finishedHandler() before isFinished() turns true. finish() and timeout() then
 * fire a MyEvent whose source is the mode state (1 complete, 2 timeout, 4 device fail code,
 * 5 aborted); terminate() fires none. pulseUpdate() fires progress events with source 0.
 * 
 * Mode states: 0 running, 1 complete, 2 timeout or failed, 4 device fail code (the return value
 * is the code), 5 aborted.
 */
public abstract class ScannerMode
{
	/** Update period used when setUpdateTimer() was not called before the mode starts. */
	private static final int DEFAULT_UPDATE_DELAY = 1000;
	
	protected OBD2Handler obd2Handler = null;
	protected ScannerHandler scannerHandler = null;
	protected int modeState = 0;
	protected Object returnValue = null;
	protected Timer updateTimer = null;
	
	/** Custom event processing. */
	private EventListenerList listenerList = new EventListenerList();
	
	/** Set once the mode has ended; the hooks have run by the time it reads true. */
	private volatile boolean finished = false;
	
	/** Set by the first of finish, timeout and terminate, so only one of them takes effect. */
	private boolean ended = false;
	
	/** True between initMode() and the end of the mode; the update timer only runs then. */
	private boolean running = false;
	
	public ScannerMode()
	{
	}
	
	/**
	 * Sends the mode's first requests.
	 */
	public abstract void start();
	
	/**
	 * Called by the update timer while the mode runs, e.g. to resend or to count ticks towards
	 * a timeout.
	 */
	public abstract void update();
	
	/**
	 * Called with every assembled OBD2 reply while this mode is current.
	 * 
	 * @param message
	 */
	public void parseMessage(OBD2Message message)
	{
	}
	
	/**
	 * Called with every received CAN frame outside the OBD2 response range while this mode is
	 * current.
	 * 
	 * @param message
	 */
	public void parseCanbusMessage(CanbusMessage message)
	{
	}
	
	/**
	 * Hook run when the mode ends, after done().
	 */
	public void finishedHandler()
	{
	}
	
	/**
	 * Hook run when the mode ends, with modeState already set.
	 */
	protected void done()
	{
	}
	
	public void setObd2Handler(OBD2Handler obd2Handler)
	{
		this.obd2Handler = obd2Handler;
	}
	
	public OBD2Handler getObd2Handler()
	{
		return obd2Handler;
	}
	
	public void setScannerHandler(ScannerHandler scannerHandler)
	{
		this.scannerHandler = scannerHandler;
	}
	
	public int getModeState()
	{
		return modeState;
	}
	
	public Object getReturnValue()
	{
		return returnValue;
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	/**
	 * Sets the period of the update timer. Called before the mode starts it only configures the
	 * timer; called while the mode runs it restarts the timer with the new period.
	 * 
	 * @param delay milliseconds between update() calls
	 */
	public synchronized void setUpdateTimer(int delay)
	{
		if(updateTimer == null)
		{
			updateTimer = new Timer(delay, new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// A tick already queued when the mode ended is dropped.
					if(!finished) update();
				}
			});
		}
		else
		{
			updateTimer.setDelay(delay);
			updateTimer.setInitialDelay(delay);
		}
		if(running) updateTimer.restart();
	}
	
	/**
	 * Prepares the mode to run (again): clears the state and starts the update timer, with the
	 * configured period or DEFAULT_UPDATE_DELAY.
	 */
	public void initMode()
	{
		synchronized(this)
		{
			ended = false;
			finished = false;
			modeState = 0;
			returnValue = null;
			running = true;
		}
		if(updateTimer == null) setUpdateTimer(DEFAULT_UPDATE_DELAY);
		updateTimer.restart();
	}
	
	/**
	 * Ends the mode with state 1 and the current return value.
	 */
	protected void finish()
	{
		finish(returnValue, 1);
	}
	
	/**
	 * Ends the mode with state 1 and the given return value.
	 * 
	 * @param ret
	 */
	protected void finish(Object ret)
	{
		finish(ret, 1);
	}
	
	/**
	 * Ends the mode with the given return value and state, and fires an event with the state as
	 * source and ret as return object.
	 * 
	 * @param ret
	 * @param state
	 */
	protected void finish(Object ret, int state)
	{
		if(!endMode()) return;
		returnValue = ret;
		modeState = state;
		runHooks();
		fireMyEvent(state, ret);
	}
	
	/**
	 * Ends the mode with state 2 and fires a timeout event (source 2).
	 */
	protected void timeout()
	{
		if(!endMode()) return;
		modeState = 2;
		runHooks();
		fireMyEvent(2, returnValue);
	}
	
	/**
	 * Ends the mode without an event, leaving its state as it is.
	 */
	public void terminate()
	{
		if(!endMode()) return;
		runHooks();
	}
	
	/**
	 * Fires a progress event (source 0) carrying the given object.
	 * 
	 * @param obj
	 */
	protected void pulseUpdate(Object obj)
	{
		fireMyEvent(0, obj);
	}
	
	public void addMyEventListener(MyEventListener listener)
	{
		listenerList.add(MyEventListener.class, listener);
	}
	
	void fireMyEvent(int source, Object returnObject)
	{
		MyEvent evt = new MyEvent(Integer.valueOf(source));
		evt.setReturnObject(returnObject);
		Object[] listeners = listenerList.getListenerList();
		for(int i = 0; i < listeners.length; i+=2)
		{
			if(listeners[i]==MyEventListener.class)
			{
				((MyEventListener)listeners[i+1]).myEventOccurred(evt);
			}
		}
	}
	
	/**
	 * Stops the update timer. Returns false if the mode had already ended.
	 */
	private synchronized boolean endMode()
	{
		if(ended) return false;
		ended = true;
		running = false;
		if(updateTimer != null) updateTimer.stop();
		return true;
	}
	
	private void runHooks()
	{
		done();
		finishedHandler();
		finished = true;
	}
}
