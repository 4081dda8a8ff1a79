package selnovio.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each category and product as a check box with its label, ticked when its node is
 * selected and greyed when only partly ticked. The root holds the list title and shows just that.
 */
public class CheckRenderer extends JCheckBox implements TreeCellRenderer {

    private JLabel title = new JLabel();

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        CheckedTreeNode node = (CheckedTreeNode) value;
        if (node.isRoot()) {
            title.setText(node.toString());
            return title;
        }
        setText(node.toString());
        setSelected(node.isSelected());
        setEnabled(!node.isPartialSelected());
        setOpaque(selected);
        setBackground(UIManager.getColor("Tree.selectionBackground"));
        setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        return this;
    }
}
