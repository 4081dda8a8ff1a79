/*
 * Tree node for a checkbox tree over category and product objects, keeping a selected flag and,
 * for branches, a partial flag. The constructor seeds the flags from the category's state, and
 * setSelected() toggles the node and writes the result back into its user object as state text 0,
 * 1 or 2. A leaf toggle recomputes its parent's flags from the parent's children, while a branch
 * toggle pushes its new flag down to its direct children.
 */
package selnovio.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import selnovio.data.CategoryObject;

public class CheckedTreeNode extends DefaultMutableTreeNode {

    protected boolean isSelected = false;
    private boolean isPartialSelected = false;

    // Initialize the selection from the category state
    public CheckedTreeNode(Object userObject){
    	super(userObject);
    	// Nodes built on other objects, such as the title string the loaders use for the root,
    	// start unselected.
    	if(userObject instanceof CategoryObject)
    			setSelected( ((CategoryObject)userObject).getState());
    }

    public boolean isSelected() {
        return isSelected;
    }
    
    /**
     * Any value above zero selects, and only 2 also sets the partial flag; no value ever clears
     * that flag here.
     */
    public void setSelected(int state) {
        if(state>0){
            this.isSelected = true;
            if(state==2)
            	this.isPartialSelected = true;
        }else{
            this.isSelected = false;
        }
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isPartialSelected() {
        if (!isLeaf() && isSelected())
            return isPartialSelected;
        else
            return false;
    }

    /*
     * Computes the partial selection from the children selection,
     * and selects or unselects this node when all or none of its children are selected.
     */
    private boolean getPartialSelected(){
    	boolean partial = false;
    	
    	if (!isLeaf()) {
            int count = 0;
            int size = getChildCount();
            for (int i = 0; i < size; i++) {
                if (((CheckedTreeNode) getChildAt(i)).isSelected()) 
                    count++;
            }
            // Example: 2 of 3 children selected gives partial true and leaves this node's flag
            // alone; 3 of 3 selects it and 0 of 3 unselects it.
            if (count > 0 && count < size)
                partial = true;
            if(count==size)
            	setSelected(true);
            if(count ==0)
            	setSelected(false);
    	}
    	return partial;
    }
    
    public void setPartialSelected(boolean isSelected) {
        if (!isLeaf())
            this.isPartialSelected = isSelected;

    }

    /**
     * The user object must be a CategoryObject, since its state is set unconditionally.
     */
    public void setSelected() {
        isSelected = !isSelected();
        int state = 0;
        if(isSelected())
        	state = 1;
		((CategoryObject)getUserObject()).setState(""+state);
        
        if (isLeaf()) {
            CheckedTreeNode parent = (CheckedTreeNode) getParent();
            if(parent!=null){ 	
            	if(!parent.isRoot()){
		            // Remember node partial seletion must be done after all children node selection viewed
		            if(isSelected() && !parent.isSelected()){
		            	// Counting the children may itself select or unselect the parent before
		            	// its partial flag is stored.
		            	parent.setPartialSelected(parent.getPartialSelected());
		            	parent.isSelected = true;	 // once a partial is present, node is selected 
		            }else{
		            	parent.setPartialSelected( parent.getPartialSelected());
		            }
		            // Unchecking the last checked child gives a count of 0, so the parent is
		            // unselected and its state becomes 0.
		            if(parent.isPartialSelected())
		            	((CategoryObject)parent.getUserObject()).setState("2");	
		            else if(parent.isSelected)
		            	((CategoryObject)parent.getUserObject()).setState("1");
		            else
		            	((CategoryObject)parent.getUserObject()).setState("0");
            	}
            }
        } else {
            // Only one level is updated; grandchildren keep their flags and states.
            for (int i = 0; i < getChildCount(); i++) {
                ((CheckedTreeNode)getChildAt(i)).isSelected = isSelected();
                ((CategoryObject)((CheckedTreeNode)getChildAt(i)).getUserObject()).setState(""+state);
            }
            isPartialSelected = false;
        }
    }
}
