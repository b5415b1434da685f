package TreeCheckbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Puts a check box in front of every device of a three level tree (root, category, device).
 * Clicking a box flips it and tells the listeners; updateSelection sets a box without telling
 * them. Boxes are kept by the labels of their path, "root:category:device", so they survive
 * tree.setModel with new nodes of the same names.
 */
public class CheckTreeManager extends MouseAdapter {

    private JTree tree;
    private HashSet<String> checkedPaths = new HashSet<String>();
    private ArrayList<TreeEventListener> listeners = new ArrayList<TreeEventListener>();
    private JCheckBox checkBox = new JCheckBox();
    private JPanel devicePanel = new JPanel(new BorderLayout());

    /**
     * Wraps the tree's current cell renderer, so set the renderer before this.
     */
    public CheckTreeManager(JTree tree) {
        this.tree = tree;
        final TreeCellRenderer labelRenderer = tree.getCellRenderer();
        checkBox.setOpaque(false);
        devicePanel.setOpaque(false);

        tree.setCellRenderer(new TreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Component label = labelRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                if (!isDevice(value)) {
                    return label;
                }
                checkBox.setSelected(checkedPaths.contains(pathOf((TreeNode) value, 0)));
                devicePanel.removeAll();
                devicePanel.add(checkBox, BorderLayout.WEST);
                devicePanel.add(label, BorderLayout.CENTER);
                return devicePanel;
            }
        });
        tree.addMouseListener(this);
    }

    public void addTreeEventListener(TreeEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Checks or clears the box of the node at path ("root:category:device") without any event,
     * so a listener may call it.
     */
    public void updateSelection(JTree tree, String path, boolean selected) {
        if (selected) {
            checkedPaths.add(path);
        } else {
            checkedPaths.remove(path);
        }
        tree.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null || !isDevice(path.getLastPathComponent())) {
            return;
        }
        Rectangle bounds = tree.getPathBounds(path);
        if (e.getX() > bounds.x + checkBox.getPreferredSize().width) {
            return;
        }

        TreeNode node = (TreeNode) path.getLastPathComponent();
        String key = pathOf(node, 0);
        boolean selected = !checkedPaths.contains(key);
        updateSelection(tree, key, selected);

        TreeEvent te = new TreeEvent(pathOf(node, 1), selected ? Boolean.TRUE : Boolean.FALSE);
        for (TreeEventListener listener : new ArrayList<TreeEventListener>(listeners)) {
            listener.treeEventOccurred(te);
        }
    }

    /**
     * A device is a leaf two levels below the root.
     */
    private static boolean isDevice(Object value) {
        if (!(value instanceof TreeNode) || !((TreeNode) value).isLeaf()) {
            return false;
        }
        int level = 0;
        for (TreeNode n = ((TreeNode) value).getParent(); n != null; n = n.getParent()) {
            level++;
        }
        return level == 2;
    }

    /**
     * The node labels from the root to node joined by ':', leaving out the first skip levels.
     */
    private static String pathOf(TreeNode node, int skip) {
        ArrayList<String> labels = new ArrayList<String>();
        for (TreeNode n = node; n != null; n = n.getParent()) {
            labels.add(0, n.toString());
        }
        return String.join(":", labels.subList(skip, labels.size()));
    }
}
