/*
 * Builds a JTree whose transfer handler lets only a product be dragged and accepts the drop only
 * on a category row. The dragged user object travels as itself. On the drop, the handler finds
 * that object's node again by identity and passes that node and the target node to the app's
 * moveNode.
 */
package selnovio.tree;

import java.awt.datatransfer.Transferable;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import selnovio.SelnoVio;
import selnovio.data.CategoryObject;
import selnovio.data.ProductObject;

/**
 * A tree whose products are moved with the mouse: a product dropped onto a category goes after its
 * last child, through the same move as the edit dialog. A drop onto anything else is refused.
 */
public class DnDJTree extends JTree {

    public DnDJTree(TreeModel model, final SelnoVio app) {
        super(model);
        setDragEnabled(true);
        // DropMode.ON makes the drop location a whole row rather than a gap between rows, so the
        // target path is the node under the pointer.
        setDropMode(DropMode.ON);
        setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) {
                return MOVE;
            }

            // Only a product is dragged, carried by its own user object
            protected Transferable createTransferable(JComponent c) {
                Object obj = userObject(getSelectionPath());
                // For a category or the root this returns null, so no drag starts.
                return (obj instanceof ProductObject) ? (Transferable) obj : null;
            }

            public boolean canImport(TransferSupport support) {
                Object target = userObject(((JTree.DropLocation) support.getDropLocation()).getPath());
                // Products' user objects also pass as CategoryObject, so the second test is what
                // refuses a product row. The root holds a plain title, so a drop on it fails the
                // first test.
                return support.isDataFlavorSupported(CategoryObject.FLAVOR)
                        && target instanceof CategoryObject && !(target instanceof ProductObject);
            }

            public boolean importData(TransferSupport support) {
                if (!canImport(support))
                    return false;
                TreePath target = ((JTree.DropLocation) support.getDropLocation()).getPath();
                try {
                    Object obj = support.getTransferable().getTransferData(CategoryObject.FLAVOR);
                    CheckedTreeNode root = (CheckedTreeNode) getModel().getRoot();
                    // The loop compares by ==, so the node found is the one holding the very
                    // object that was dragged. If no node matches, the drop returns false.
                    for (CheckedTreeNode node = root; node != null; node = (CheckedTreeNode) node.getNextNode())
                        if (node.getUserObject() == obj) {
                            app.moveNode(node, (CheckedTreeNode) target.getLastPathComponent());
                            return true;
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * A null path, as with no selection or no drop row, gives null, which fails every instanceof
     * check above.
     */
    private static Object userObject(TreePath path) {
        return (path == null) ? null : ((CheckedTreeNode) path.getLastPathComponent()).getUserObject();
    }
}
