package TreeCheckbox;

import java.util.EventObject;

/**
 * Sent by CheckTreeManager when a device box is clicked. The source is the device's path
 * "category:device" (node labels, without the root) and the return object is Boolean.TRUE when
 * the box became checked, Boolean.FALSE when it became clear.
 */
public class TreeEvent extends EventObject {

    private Object returnObject;

    public TreeEvent(Object source, Object returnObject) {
        super(source);
        this.returnObject = returnObject;
    }

    public Object getReturnObject() {
        return returnObject;
    }
}
