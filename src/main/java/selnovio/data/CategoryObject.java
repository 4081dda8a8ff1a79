package selnovio.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;

/**
 * A list entry: its tick state and its label. The state is 0 not ticked, 1 ticked or 2 partly
 * ticked, kept as read from or written to XML. Dragged in the tree, the object carries itself.
 */
public class CategoryObject implements Transferable, Serializable
{
    public static String XML_TAG_CAT = "categorie";
    public static String XML_TAG_STATE = "etat";
    public static String XML_TAG_LABEL = "libelle";
    // Passed as is within this JVM, so the drop gets the dragged object itself
    public static DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CategoryObject.class.getName(), "Article");

    private String state = "0";
    private String label = "";

    public CategoryObject() {}
    public CategoryObject(String state, String label){
        setState(state);
        setLabel(label);
    }

    public int getState() {
        return Integer.parseInt(state);
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return this;
    }
}
