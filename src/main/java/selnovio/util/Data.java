/*
 * Holds one JdomUtils model and the file path, loading the path into an edit tree as soon as it is
 * built and writing that same tree back through the model on saveXml. Category adds and removes
 * act on the model's vector directly.
 */
package selnovio.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import selnovio.tree.CheckedTreeNode;

public class Data
{
	/**
	 * Root element name used by both savers; neither loader checks the root name when reading.
	 */
	protected static String XML_ROOT_TAG = "liste";
	
	private String xmlFile = null;
	private JdomUtils xmlModel = null;
	private CheckedTreeNode rootEditNode = null;
	private CheckedTreeNode rootListNode = null;
	
	public Data(String path) {
		xmlFile = path;
		xmlModel = new JdomUtils();
		loadXml();
	}

	public CheckedTreeNode getEditNode(){
		return rootEditNode;
	}
	
	public CheckedTreeNode getListNode(){
		return rootListNode;
	}
	
	/**
	 * This is the model's live vector, not a copy. It is empty when no file was parsed
	 * successfully.
	 */
	public Vector getCategoriesList(){
		return xmlModel.vCategories;
	}
	
	public void removeCategoryFromList(Object category) {
		xmlModel.vCategories.remove(category);
	}
	
	public void addCategoryIntoList(CheckedTreeNode category) {
		xmlModel.vCategories.add(category);
	}
	
	private int listItemCount = 0;
	
	public int getListItemCount() {
		return listItemCount;
	}
	
	// Decrements the list item count and returns the new value
	public int decrementListItemCount() {
		return --listItemCount;
	}
	
	
	public void loadXml(){
		rootEditNode = xmlModel.loadXml(xmlFile);
	}
	
	public void saveXml() throws IOException, TransformerException{
		// Writes to the path remembered by the model's last successful load, and needs that load
		// to have set the model's document.
		xmlModel.saveXml(rootEditNode);
	}
	
	/**
	 * Sort tree children recursively by their label.
	 * @param parent
	 * @return
	 */
	private CheckedTreeNode sort(CheckedTreeNode parent){
		// Labels compare by case-sensitive String order through toString, so Zeste sorts before
		// abricot; equal labels keep their original order because the object sort is stable.
		if((parent==null) || parent.isLeaf())
			return parent;
		
		CheckedTreeNode[] children = new CheckedTreeNode[ parent.getChildCount()];
		for(int i=0; i < children.length; i++){
			children[i] = (CheckedTreeNode)parent.getChildAt(i);
			if(!children[i].isLeaf())
				children[i] = sort(children[i]);
		}
		Arrays.sort(children, new Comparator<CheckedTreeNode>() {
			public int compare(CheckedTreeNode o1, CheckedTreeNode o2) {
				return o1.toString().compareTo(o2.toString());
			}});
		
		parent.removeAllChildren(); 
		for(int i = 0; i < children.length; i++)
			parent.add(children[i]);
		
		return parent;
	}
}
