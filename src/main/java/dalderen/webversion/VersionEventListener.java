/*
 * Callback that VersionChecker invokes when a version check ends.
 */
package dalderen.webversion;

import java.util.EventListener;

public interface VersionEventListener extends EventListener
{
	public abstract void versionEventOccurred(VersionEvent e);
}
