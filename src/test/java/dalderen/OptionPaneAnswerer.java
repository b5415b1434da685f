/*
 * Test helper thread that, every 100 ms, scans all open windows for showing JDialogs that hold a
 * JOptionPane and sets that pane's value to OK_OPTION on the event thread, so code under test that
 * pops up a message or confirm box runs unattended. It starts itself on construction and stops
 * when close() clears its flag, which suits try-with-resources. The static find(Container, String)
 * is a depth-first search by component name that other tests use to reach a form's widgets.
 */
package dalderen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * For tests: answers every JOptionPane dialog that shows with OK (an option dialog with its own
 * buttons takes that as closed) until closed. Also finds a form's components by name.
 */
public class OptionPaneAnswerer extends Thread implements AutoCloseable {

    /**
     * Volatile because close() runs on the test thread while run() reads the flag on this one.
     */
    private volatile boolean running = true;

    public OptionPaneAnswerer() {
        // Daemon, so a loop that is never closed does not keep the JVM alive.
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (running) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    final JOptionPane pane = find((JDialog) window);
                    if (pane != null) {
                        // The pane is a Swing component, so its value is set on the event thread;
                        // a modal dialog's own event loop still runs this task while it waits. A
                        // dialog still showing on the next pass is answered again.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                pane.setValue(JOptionPane.OK_OPTION);
                            }
                        });
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop just as close() does.
                return;
            }
        }
    }

    public void close() {
        running = false;
    }

    /**
     * The first component named name under parent, or null.
     */
    public static Component find(Container parent, String name) {
        // Depth-first and pre-order: a component is tested before its children, so an outer match
        // wins over a deeper one; name must be non-null because name.equals is called on it.
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, matching by type; returns the first JOptionPane, or null if the
     * container holds none.
     */
    private static JOptionPane find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
            if (c instanceof Container) {
                JOptionPane found = find((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
