/*
 * Reads and writes the list file with JDOM. load parses a file and remembers its path; loadXml
 * then walks the root's elements, turning each category element into a CheckedTreeNode branch and
 * each product element into a leaf, and records every category node in vCategories. saveXml goes
 * the other way, building a new root element from the tree, putting it in place of the loaded root
 * and writing it to the remembered path after moving the old file aside. A load must therefore
 * succeed before any save.
 */
package selnovio.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import selnovio.data.CategoryObject;
import selnovio.data.ProductObject;
import selnovio.tree.CheckedTreeNode;

public class JdomUtils
{
	private Document document = null;
	private String xmlFile = null;
	private String indent = "  "; // default indent with 2 spaces
	
	/**
	 * Category nodes in pre-order: each category is added before its nested ones.
	 */
	protected Vector<CheckedTreeNode> vCategories = new Vector<CheckedTreeNode>();


	public Document load(String xmlFile)throws IOException
	{
		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringElementContentWhitespace(true);
			// Do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = builder.build(new File(xmlFile));
			// The list and path are reset only after a successful parse; a failed parse leaves
			// both as they were.
			vCategories = new Vector<CheckedTreeNode>();
			this.xmlFile = xmlFile;
		}
		catch(JDOMException ex)
		{
			// Parse errors are rethrown as IOException carrying the JDOM message, so callers deal
			// with one checked type.
			throw new IOException(ex.toString());
		}
		return document;
	}

	public void save() throws IOException, TransformerException
	{
		save(xmlFile);
	}

	public Document getDocument()
	{
		return document;
	}

	public void setIndent(String indent)
	{
		this.indent = indent;
	}

	public Element createNewNode(String name)
	{
		return new Element(name);
	}


	public void save(String xmlFile) throws IOException, TransformerException
	{
		File file = new File(xmlFile);
		File fileBak = new File(xmlFile+".bak");
        // Backup step: an existing .bak is removed, then the current file is renamed to it, so
        // list.xml becomes list.xml.bak; both outcomes are only printed and writing goes on either
        // way.
        if (fileBak.isFile() && !fileBak.delete()) {
        	System.out.println("Unable to remove existing file " + fileBak);
        }
        boolean isRenamed = file.renameTo(fileBak);
        System.out.println(file.getAbsolutePath() +"->"+fileBak.getAbsolutePath()+ " is renamed:" + isRenamed);
        // Compact format trims text content and indents with the configured string, two spaces by
        // default.
        Format format = Format.getCompactFormat();
		format.setIndent(indent);
                // get the XMLOutputter that will allow us to output the xml
		XMLOutputter outp = new XMLOutputter(format);
		// Written as UTF-8 through a buffer; closing in finally releases the file even when output
		// throws.
		OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), "UTF-8");
		try
		{
			outp.output(document,writer);
			writer.flush();
		}
		finally
		{
			writer.close();
		}

	}
	
    @Override
    public String toString() {
        return null;
    }




	public Element getRootNode()
	{
		// Prints an error and returns null when no document has been loaded.
		if(document==null)
		{
			System.err.println("Error, the xml file is not load!!!");
			return null;
		}
		return document.getRootElement();
	}

	public String getNodeText(Element node)
	{
		return node.getText();
	}


	/**
	 * JDOM getChild looks only at direct children and returns the first match or null.
	 */
	public Element getElementNode(String nodeName, Element parentNode)
	{
		return parentNode.getChild(nodeName);
	}

	public List getChildren(Element parentNode)
	{
		if(parentNode==null)
			parentNode=getRootNode();
		return parentNode.getChildren();
	}

	public void addChild(Element parentNode,Element child)
	{
		parentNode.addContent(child);
	}

	/****************************************************************/
	/****************************************************************/
	/****************************************************************/
	/****************************************************************/
	/* Methods for specific selnovio document */

	public CheckedTreeNode loadXml(String xmlFile){
		// Title kept when the path is null, the file fails, or the root has no value attribute.
		String title = "Tes Courses";
		CheckedTreeNode rootEditNode = null;
		
		try {
			if(xmlFile!=null){
				load(xmlFile);
				if(getRootNode().getAttributeValue("value")!=null)
					title = getRootNode().getAttributeValue("value");
				rootEditNode = new CheckedTreeNode(title);
				List children = getChildren(getRootNode());
				if(children !=null){
					for(int i=0; i < children.size(); i++)
						if (children.get(i) instanceof Element)
							addChildNode(rootEditNode, (Element) children.get(i));
				}
			}else
				rootEditNode = new CheckedTreeNode(title);
			
		} catch (Exception ex) {
			// Any failure, such as a category or product lacking one of its tags, drops the
			// partial tree and the collected categories and returns a childless root with the
			// title read so far.
			rootEditNode = new CheckedTreeNode(title);
			vCategories.clear();
			ex.printStackTrace();
		}
		return rootEditNode;
	} 

	/**
	 * A category node joins vCategories before its children are read and joins its parent only
	 * after them, so each subtree is complete when attached; elements with any other name are
	 * skipped with their content.
	 */
	private void addChildNode(CheckedTreeNode parent, Element element) {
		Element elmt;
		if (element.getName().equals(CategoryObject.XML_TAG_CAT)) {
			elmt = getElementNode(CategoryObject.XML_TAG_STATE, element);
			String state = elmt.getText(); 
			elmt = getElementNode(CategoryObject.XML_TAG_LABEL, element);
			String label = elmt.getText(); 
			CategoryObject cat = new CategoryObject(state , label); 
			CheckedTreeNode catNode = new CheckedTreeNode(cat);
            vCategories.add(catNode);
			List children = getChildren(element);
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof Element)
					addChildNode(catNode, (Element) children.get(i));
			}
			parent.add(catNode);
		} else if (element.getName().equals(ProductObject.XML_TAG_PROD)) {
			// Each tag is looked up by name, so their order in the file does not matter, but all
			// five must be present.
			ProductObject prod = new ProductObject();
			elmt = getElementNode(ProductObject.XML_TAG_STATE, element);
            prod.setState(elmt.getText());
			elmt = getElementNode(ProductObject.XML_TAG_LABEL, element);
            prod.setLabel(elmt.getText()); 
            elmt = getElementNode(ProductObject.XML_TAG_QUANTITY, element);
            prod.setQuantity(elmt.getText());
            elmt = getElementNode(ProductObject.XML_TAG_PRICE, element);
            prod.setPrice(elmt.getText());
            elmt = getElementNode(ProductObject.XML_TAG_PRICE_TYPE, element);
            prod.setPriceType(elmt.getText());

			CheckedTreeNode currNode = new CheckedTreeNode(prod);
            parent.add(currNode); 
		}
	} 
	
	public void saveXml(CheckedTreeNode rootNode) throws IOException, TransformerException{
		Element rootElt = createNewNode(Data.XML_ROOT_TAG); 
		rootElt.setAttribute("value", rootNode.toString());
		for(int i=0; i < rootNode.getChildCount(); i++)
			rootElt.addContent(createElement((CheckedTreeNode)rootNode.getChildAt(i)));
		// The old root goes first because a JDOM document holds a single root element.
		getDocument().removeContent(getRootNode());
        getDocument().addContent(rootElt);
        setIndent("  ");
        save(xmlFile);
	}

	/**
	 * Products become five child tags; categories write state and label, then their children's
	 * elements in tree order; any other user object gives null.
	 */
	protected Element createElement(CheckedTreeNode node ){
		Element element=null;
		Element elmt = null;
		if(node.getUserObject() instanceof ProductObject){
			ProductObject prodObj = (ProductObject)node.getUserObject();
			element = createNewNode(ProductObject.XML_TAG_PROD);
			elmt = createNewNode(ProductObject.XML_TAG_STATE);
			elmt.setText(""+prodObj.getState());
			element.addContent(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_LABEL);
			elmt.setText(prodObj.getLabel()); 
			element.addContent(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_QUANTITY);
			elmt.setText(prodObj.getQuantity()); 
			element.addContent(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_PRICE);
			elmt.setText(prodObj.getPrice());         
			element.addContent(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_PRICE_TYPE);
			elmt.setText(prodObj.getPriceType());         
			element.addContent(elmt);
			
		}else
			if(node.getUserObject() instanceof CategoryObject){
				CategoryObject catObj = (CategoryObject)node.getUserObject();
				element = createNewNode(CategoryObject.XML_TAG_CAT);
				elmt = createNewNode(CategoryObject.XML_TAG_STATE);
				elmt.setText(""+catObj.getState());
				element.addContent(elmt);
				elmt = createNewNode(CategoryObject.XML_TAG_LABEL);
				elmt.setText(catObj.getLabel());    			
				element.addContent(elmt);
				for(int i=0; i < node.getChildCount(); i++)
					element.addContent(createElement((CheckedTreeNode)node.getChildAt(i)));
			}
		return element;
	}

}
