/*
 * Reads and writes the same list file format as JdomUtils, but through the JAXP DOM parser and
 * Transformer. load parses and remembers the path, loadXml turns category and product elements
 * into CheckedTreeNode branches and leaves, and saveXml rebuilds the root element from the tree
 * and writes it back with a backup. Output here is ISO-8859-1, child tags are found among all
 * descendants, and the category list stays null until a load succeeds.
 */
package selnovio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import selnovio.data.CategoryObject;
import selnovio.data.ProductObject;
import selnovio.tree.CheckedTreeNode;

public class XMLUtils
{
	private Document document = null;
	private String xmlFile = null;
	private String indent = "	"; // default indent with a tab
	
	/**
	 * Null until load runs, and addChildNode adds to it, so building a tree needs a prior load.
	 */
	protected Vector<CheckedTreeNode> vCategories = null;


	public Document load(String xmlFile) throws ParserConfigurationException, SAXException, IOException
	{
        DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder parser = fabrique.newDocumentBuilder();
        // Parse and IO errors propagate as checked exceptions; path and category list change only
        // after a successful parse.
        document = parser.parse(new File(xmlFile));

		vCategories = new Vector<CheckedTreeNode>();
		this.xmlFile = xmlFile;
 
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

	/**
	 * Elements come from the loaded document, so this needs a prior load; DOM allows appending a
	 * node only within the document that created it.
	 */
	public Element createNewNode(String name)
	{
		return document.createElement(name);
	}


	public void save(String xmlFile) throws IOException, TransformerException
	{
		File file = new File(xmlFile);
		File fileBak = new File(xmlFile+".bak");
        // Backup step as in JdomUtils: the old .bak is removed, the current file becomes the .bak,
        // and the outcomes are only printed before writing.
        if (fileBak.isFile() && !fileBak.delete()) {
        	System.out.println("Unable to remove existing file " + fileBak);
        }
        boolean isRenamed = file.renameTo(fileBak);
        System.out.println(file.getAbsolutePath() +"->"+fileBak.getAbsolutePath()+ " is renamed:" + isRenamed);

        DOMSource domSource = new DOMSource(document);
        TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// The file is declared and encoded as ISO-8859-1, while JdomUtils writes UTF-8.
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	
		// Opened by path, so the new content goes to the name just freed by the rename; closing in
		// finally releases it even when the transform throws.
		FileOutputStream fos = new FileOutputStream(xmlFile);
		try
		{
			transformer.transform(domSource, new StreamResult(fos));
			fos.flush();
		}
		finally
		{
			fos.close();
		}
			
	}
	
    /**
     * Serializes the document with the same output settings as save; a transform failure is
     * printed and null returned.
     */
    public String toString() {
        String stringResult = null;
        DOMSource domSource = new DOMSource(document);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        
        try {
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			transformer.transform(domSource, result);
			stringResult = writer.toString();
		} catch (TransformerException e) {
			e.printStackTrace(); 
		} 

        return stringResult;
    }


	public Element getRootNode()
	{
		if(document==null)
		{
			System.err.println("Error, the xml file is not load!!!");
			return null;
		}
		return document.getDocumentElement();
	}

	public String getNodeText(Element node)
	{
		// DOM getTextContent joins the text of all descendants, not only the direct text.
		return node.getTextContent();
	}


	/**
	 * Searches every descendant in document order, not only direct children; an empty match list
	 * gives null from item(0). For a category, the first state or label found is its own only
	 * while those tags come before nested elements, as createElement writes them.
	 */
	public static Element getElementNode(String nodeName, Element parentNode)
	{
		NodeList children = parentNode.getElementsByTagName(nodeName);
		if(children !=null)		
			return (Element)children.item(0);
		else
			return null;
	}

	public NodeList getChildren(Element parentNode)
	{
		if(parentNode==null)
			parentNode=getRootNode();
		// getChildNodes also returns text and comment nodes, which is why the loops check
		// instanceof Element.
		return parentNode.getChildNodes();
	}

	public void addChild(Element parentNode,Element child)
	{
		parentNode.appendChild(child);
	}

	/****************************************************************/
	/****************************************************************/
	/****************************************************************/
	/****************************************************************/
	/* Methods for specific selnovio document */

	public CheckedTreeNode loadXml(String xmlFile){
		// Kept when the path is null, the file fails, or the root has no value attribute.
		String title = "Tes Courses";
		CheckedTreeNode rootEditNode = null;
		try {
			if(xmlFile!=null){
				load(xmlFile);
				if(getRootNode().hasAttribute("value"))
					title = getRootNode().getAttribute("value");
				rootEditNode = new CheckedTreeNode(title);
				NodeList children = getChildren(getRootNode());
				if(children !=null){
					for(int i=0; i < children.getLength(); i++)
						if (children.item(i) instanceof Element)
							addChildNode(rootEditNode, (Element) children.item(i));
				}
			}else
				rootEditNode = new CheckedTreeNode(title);
			
		} catch (Exception ex) {
			// A failure drops the partial tree and returns a childless root with the title read so
			// far; vCategories keeps any categories registered before it.
			rootEditNode = new CheckedTreeNode(title);
			ex.printStackTrace();
		}
		return rootEditNode;
	} 

	/**
	 * A category node joins vCategories before its children are read and joins its parent after
	 * them; elements with other names are skipped with their content.
	 */
	protected void addChildNode(CheckedTreeNode parent, Element element) {
		Element elmt;
		if (element.getNodeName().equals(CategoryObject.XML_TAG_CAT)) {
			elmt = getElementNode(CategoryObject.XML_TAG_STATE, element);
			// A missing state or label tag gives null here, and the resulting exception ends the
			// whole load in loadXml's catch.
			String state = elmt.getTextContent(); 
			elmt = getElementNode(CategoryObject.XML_TAG_LABEL, element);
			String label = elmt.getTextContent(); 
			CategoryObject cat = new CategoryObject(state , label); 
			CheckedTreeNode catNode = new CheckedTreeNode(cat);
            vCategories.add(catNode);
			NodeList children = getChildren(element);
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element)
					addChildNode(catNode, (Element) children.item(i));
			}
			parent.add(catNode);
		} else if (element.getNodeName().equals(ProductObject.XML_TAG_PROD)) {
			ProductObject prod = new ProductObject();
			// Each product tag is looked up by name, so order in the file does not matter, but all
			// five must be present.
			elmt = getElementNode(ProductObject.XML_TAG_STATE, element);
            prod.setState(elmt.getTextContent());
			elmt = getElementNode(ProductObject.XML_TAG_LABEL, element);
            prod.setLabel(elmt.getTextContent()); 
            elmt = getElementNode(ProductObject.XML_TAG_QUANTITY, element);
            prod.setQuantity(elmt.getTextContent());
            elmt = getElementNode(ProductObject.XML_TAG_PRICE, element);
            prod.setPrice(elmt.getTextContent());
            elmt = getElementNode(ProductObject.XML_TAG_PRICE_TYPE, element);
            prod.setPriceType(elmt.getTextContent());

			CheckedTreeNode currNode = new CheckedTreeNode(prod);
            parent.add(currNode); 
		}
	} 
	
	public void saveXml(CheckedTreeNode rootNode) throws IOException, TransformerException{
		Element rootElt = createNewNode(Data.XML_ROOT_TAG); 
		rootElt.setAttribute("value", rootNode.toString());
		for(int i=0; i < rootNode.getChildCount(); i++)
			rootElt.appendChild(createElement((CheckedTreeNode)rootNode.getChildAt(i)));
		// The old root goes first because a DOM document allows a single document element.
		getDocument().removeChild(getRootNode());
        getDocument().appendChild(rootElt);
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
			elmt.setTextContent(""+prodObj.getState());
			element.appendChild(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_LABEL);
			elmt.setTextContent(prodObj.getLabel()); 
			element.appendChild(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_QUANTITY);
			elmt.setTextContent(prodObj.getQuantity()); 
			element.appendChild(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_PRICE);
			elmt.setTextContent(prodObj.getPrice());         
			element.appendChild(elmt);
			elmt = createNewNode(ProductObject.XML_TAG_PRICE_TYPE);
			elmt.setTextContent(prodObj.getPriceType());         
			element.appendChild(elmt);
			
		}else
			if(node.getUserObject() instanceof CategoryObject){
				CategoryObject catObj = (CategoryObject)node.getUserObject();
				element = createNewNode(CategoryObject.XML_TAG_CAT);
				elmt = createNewNode(CategoryObject.XML_TAG_STATE);
				elmt.setTextContent(""+catObj.getState());
				element.appendChild(elmt);
				elmt = createNewNode(CategoryObject.XML_TAG_LABEL);
				elmt.setTextContent(catObj.getLabel());    			
				element.appendChild(elmt);
				for(int i=0; i < node.getChildCount(); i++)
					element.appendChild(createElement((CheckedTreeNode)node.getChildAt(i)));
			}
		return element;
	}

}
