package TreeCheckbox;

import java.util.EventListener;

/**
 * Listener for the device boxes of a CheckTreeManager.
 */
public interface TreeEventListener extends EventListener {

    public void treeEventOccurred(TreeEvent te);
}
