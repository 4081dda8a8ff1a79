/*
 * A Swing panel for editing a tree of categories and products that is read from an XML file
 * through Data. It offers a toolbar, a right-click popup, and dialogs to edit, add, remove, clone,
 * move and search nodes. Each action works on the single selected tree node, and the selection
 * listener enables or disables the actions to match that node. The constructor's order matters:
 * properties are read first so that last.file can be loaded, and the load creates the tree that
 * init then wires up. The keys last.path and last.file persist between sessions and are written to
 * disk only by close.
 */
package selnovio;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import selnovio.data.CategoryObject;
import selnovio.data.ProductObject;
import selnovio.tree.CheckRenderer;
import selnovio.tree.CheckedTreeNode;
import selnovio.tree.DnDJTree;
import selnovio.util.Data;

public class SelnoVio extends JPanel
{
	// Data Model
	private Data xmlModel = null;
	// GUI
	private JTree tree = null;
	/**
	 * Built once in createToolBar and shared with the popup menu, so enabling an action in
	 * tree_valueChanged affects both its toolbar button and its menu item; actionClone is reached
	 * only from the popup.
	 */
	private AbstractAction actionEdit = null;
	private AbstractAction actionAdd = null;
	private AbstractAction actionRemove = null;
	private AbstractAction actionFind = null;
	private AbstractAction actionSave = null;
	private AbstractAction actionLoad = null;
	private AbstractAction actionExpand = null;
	private AbstractAction actionClone = null;
	/**
	 * Directory of the last chosen file; load reads it again from last.path each time it runs.
	 */
	private String parentDir = null;
	private String title = "Courses";
	// Properties file to remember the last loaded file and directory between sessions
	private Properties properties = new Properties();
	/**
	 * Resolved through CheckRenderer's class loader and used only as the frame icon in main.
	 */
	public static URL CADDIE_ICON_URL = CheckRenderer.class.getClassLoader().getResource("images/caddie.gif");
	
	/**
	 * loadConfig must run before loadModelXML so that last.file is known, and loadModelXML must
	 * run before init because it is what creates the tree.
	 */
	public SelnoVio()
	{
		// Read config file
		loadConfig();
		// Build data model
		loadModelXML(getParam("last.file"));
		// Build GUI
		init();
	}

	/**
	 * Requires tree to have been created by loadModelXML; the listeners and renderer installed
	 * here stay on that same JTree across later loads.
	 */
	private void init ()
	{
		setLayout(new BorderLayout());
		add(createToolBar(), BorderLayout.NORTH);
		JScrollPane jscroll = new JScrollPane();
		jscroll.getViewport().add(tree);
		this.add(jscroll, BorderLayout.CENTER);
		
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				tree_mouseClicked(e);
			}
		});
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				tree_valueChanged(e);
			}
		});

		// Single selection lets every action use tree.getSelectionPath() as the one node it works
		// on.
		tree.setCellRenderer(new CheckRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setExpandsSelectedPaths(true);
	}

	/**
	 * Builds a new Data from the path and shows its edit root. The first call creates the
	 * DnDJTree, with a back-reference to this panel; later calls only swap the model, so listeners
	 * and renderer survive. Failures print a stack trace and show no dialog.
	 */
	public void loadModelXML (String file)
	{
		try
		{
			xmlModel = new Data(file);
			// Edit JTree
			CheckedTreeNode rootNode = xmlModel.getEditNode();
			if (tree == null)
				tree = new DnDJTree(new DefaultTreeModel(rootNode), this);
			else
				tree.setModel(new DefaultTreeModel(rootNode));
		}
		catch (Exception ex) {ex.printStackTrace();}

	}
	
	/**
	 * Save, Edit, Add and Remove start disabled until tree_valueChanged sees a selection; Load,
	 * Find and Expand are always available. actionClone is created here but added only to the
	 * popup.
	 */
	private JToolBar createToolBar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		actionLoad = new AbstractAction("Charger") {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		toolbar.add(actionLoad);

		actionSave = new AbstractAction("Enregister") {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		};
		actionSave.setEnabled(false);
		toolbar.add(actionSave);
		
		actionEdit = new AbstractAction("Editer") {
			public void actionPerformed(ActionEvent e) {
				edit();
			}
		};
		actionEdit.setEnabled(false);
		toolbar.add(actionEdit);
		
		actionAdd = new AbstractAction("Ajouter") {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		};
		actionAdd.setEnabled(false);
		toolbar.add(actionAdd);
		
		actionRemove = new AbstractAction("Supprimer") {
			public void actionPerformed(ActionEvent e) {
				del();
			}
		};
		actionRemove.setEnabled(false);
		toolbar.add(actionRemove);

		actionFind = new AbstractAction("Chercher") {
			public void actionPerformed(ActionEvent e) {
				find();
			}
		};
		toolbar.add(actionFind);
		
		// The action's name doubles as its state: while it reads "Agrandir" a click expands
		// everything and relabels it "Diminuer", and the next click collapses and restores
		// "Agrandir".
		actionExpand = new AbstractAction("Agrandir") {
			public void actionPerformed(ActionEvent e) {
				if ("Agrandir".equals(actionExpand.getValue(Action.NAME)))
				{
					expandAll(true);
					putValue(Action.NAME, "Diminuer");
				}
				else
				{
					expandAll(false);
					putValue(Action.NAME, "Agrandir");
				}
			}
		};
		toolbar.add(actionExpand);

		actionClone = new AbstractAction("Dupliquer") {
			public void actionPerformed(ActionEvent e) {
				cloneNode();
			}
		};
		
		return toolbar;
	}
	
	/**
	 * Built fresh on every right click, after tree_mouseClicked has already selected the clicked
	 * node, so the clone item appears only when that node holds a ProductObject.
	 */
	private JPopupMenu getPopUpMenu ()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuAdd = new JMenuItem(actionAdd);
		JMenuItem menuEdit = new JMenuItem(actionEdit);
		JMenuItem menuDel = new JMenuItem(actionRemove);
				
		popupMenu.add(menuEdit);
		popupMenu.add(menuAdd);
		popupMenu.add(menuDel);
		
		TreePath path = tree.getSelectionPath();
		if (path != null)
		{
			CheckedTreeNode node = (CheckedTreeNode)path.getLastPathComponent();
			if (node.getUserObject() instanceof ProductObject)
			{
				JMenuItem menuClone = new JMenuItem(actionClone);
				popupMenu.add(menuClone);
			}
		}
		
		return popupMenu;
	}
	
	/**
	 * After the recursive pass it selects the root and expands its row, so even after a full
	 * collapse the root's direct children stay visible.
	 */
	public void expandAll (boolean expand)
	{
		CheckedTreeNode root = (CheckedTreeNode)tree.getModel().getRoot();
		expandAll(new TreePath(root), expand);
		tree.setSelectionPath(new TreePath(root));
		int row = tree.getRowForPath(new TreePath(root));
		tree.expandRow(row);
	}
	
	/**
	 * Depth-first: the children of a node are handled before the node itself is expanded or
	 * collapsed.
	 */
	private void expandAll (TreePath parent, boolean expand)
	{
		CheckedTreeNode node = (CheckedTreeNode)parent.getLastPathComponent();
		if (node.getChildCount() >=0)
		{
			for (Enumeration e=node.children(); e.hasMoreElements(); )
			{
				TreePath path = parent.pathByAddingChild(e.nextElement());
				expandAll(path, expand);
			}
		}
		if (expand)
			tree.expandPath(parent);
		else
			tree.collapsePath(parent);
	}
	
	/**
	 * All four actions are switched off first, then re-enabled by what is selected. Selecting the
	 * root enables only Save and Add, any other node also enables Remove and Edit, and an empty
	 * selection leaves all four disabled.
	 */
	private void tree_valueChanged(TreeSelectionEvent e)
	{
		TreePath path = tree.getSelectionPath();
		actionRemove.setEnabled(false);
		actionEdit.setEnabled(false);
		actionAdd.setEnabled(false);
		actionSave.setEnabled(false);
		
		if (path != null)
		{
			CheckedTreeNode currNode = (CheckedTreeNode)path.getLastPathComponent();
			if (!currNode.isRoot())
			{
				actionRemove.setEnabled(true);
				actionEdit.setEnabled(true);	
			}
			actionSave.setEnabled(true);
			actionAdd.setEnabled(true);
		}
	}
	
	/**
	 * A right click selects the node under the pointer before the popup is built, so the popup's
	 * actions target it; clicks on empty space do nothing. A double click toggles the node only
	 * when the modifiers are exactly BUTTON1_MASK, so a Shift or Ctrl double click is ignored.
	 */
	private void tree_mouseClicked(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e))
		{
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			if (path != null)
			{
				tree.setSelectionPath(path);
				getPopUpMenu().show(tree, e.getX(), e.getY());
			}
		}
		else if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 2)
			setSelectedTreeNode(tree.getSelectionPath());
	}
	
	/**
	 * After setSelected changes the node's check state, valueForPathChanged fires a change event
	 * so the renderer repaints it. An expanded category is collapsed and re-expanded so that its
	 * children's rows are laid out again.
	 */
	public void setSelectedTreeNode (TreePath selPath)
	{
		if (selPath != null)
		{
			CheckedTreeNode node = (CheckedTreeNode)selPath.getLastPathComponent();
			if (!node.isRoot())
			{
				node.setSelected();
				tree.getModel().valueForPathChanged(selPath, node.getUserObject());
				
				if (!node.isLeaf())
				{
					int row = tree.getRowForPath(new TreePath(node.getPath()));
					if (tree.isExpanded(row))
					{
						tree.collapseRow(row);
						tree.expandRow(row);
					}
				}
			}
		}
	}
	
	/**
	 * sNode holds at most one node, the last hit, and it lives for the whole dialog loop.
	 */
	private void find()
	{
		Object [] options = {"Suivant", "Annuler"};
		JTextField txt = new JTextField();
		txt.requestFocus();
		ArrayList sNode = new ArrayList();
				
		// Repeats until the user picks "Annuler" or closes the dialog; each "Suivant" resumes
		// after the previous hit, kept in sNode.
		while (0 == JOptionPane.showOptionDialog(this, txt, "Trouver un article", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]))
		{
    		String nodeName = txt.getText();
    		if (!nodeName.equals(""))
    		{
	    		// The typed text is wrapped as ".*text.*" and used as a regular expression, so
	    		// regex characters in it keep their meaning; findNode lowers both sides, which
	    		// makes the match case-insensitive.
	    		CheckedTreeNode findNode = findNode((CheckedTreeNode)tree.getModel().getRoot(), ".*"+nodeName+".*", sNode);
	    		if (findNode != null)
		    		tree.setSelectionPath(new TreePath(findNode.getPath()));
    		}
		}
	}
	
	/**
	 * Walks the tree in order (a node, then its children, then its next sibling) from the node
	 * after the previous hit kept in orgNode, and wraps to the top after the last match.
	 */
	private CheckedTreeNode findNode (CheckedTreeNode node, String name, ArrayList orgNode)
	{
		// The first search starts at the root; later ones start at the node after the last hit.
		CheckedTreeNode curr = orgNode.isEmpty() ? node : (CheckedTreeNode)((CheckedTreeNode)orgNode.get(0)).getNextNode();
		for (; curr != null; curr = (CheckedTreeNode)curr.getNextNode())
			if (Pattern.matches(name.toLowerCase(), curr.toString().toLowerCase()))
			{
				orgNode.clear();
				orgNode.add(curr);
				return curr;
			}
		// An empty list here means this walk began at the root and found nothing. Otherwise it
		// restarts from the root with an empty list, so it recurses at most once. Example: with
		// hits A then B and B already found, the walk past B finds nothing, the list is cleared
		// and the restart returns A.
		if (orgNode.isEmpty())
			return null;
		orgNode.clear();
		return findNode(node, name, orgNode);
	}
	
	/**
	 * Passing currNode lets editObject move an existing product to another category instead of
	 * inserting a new node.
	 */
	private void edit ()
	{
		TreePath selPath = tree.getSelectionPath();
		if (selPath != null)
		{
			CheckedTreeNode currNode = (CheckedTreeNode)selPath.getLastPathComponent();
			Object currObj = currNode.getUserObject();
			CheckedTreeNode parentNode = null;
			if (!currNode.isRoot())
				parentNode = (CheckedTreeNode)currNode.getParent();
			
			// The tree is refreshed only when the dialog was confirmed.
			if (editObject(currObj, parentNode, currNode) == JOptionPane.OK_OPTION)
				tree.getModel().valueForPathChanged(selPath, currObj);
		}
	}
	
	/**
	 * ProductObject is assigned to a CategoryObject variable, so it is a subtype and must be
	 * tested first. On a product, a new product is inserted into the same category at that
	 * product's index. On a category, Yes inserts a sibling category at that category's index, and
	 * No appends a product to it. Any other node gets a new category appended as its last child.
	 */
	private void add ()
	{
		TreePath selPath = tree.getSelectionPath();
		if (selPath != null)
		{
			CheckedTreeNode parentNode = (CheckedTreeNode)selPath.getLastPathComponent();
			CategoryObject newObject = new CategoryObject();
			int index = -1;
			if (parentNode.getUserObject() instanceof ProductObject)
			{
				index = parentNode.getParent().getIndex(parentNode);
				parentNode = (CheckedTreeNode)parentNode.getParent();
				newObject = new ProductObject();
			}
			else if (parentNode.getUserObject() instanceof CategoryObject)
			{
				String message = "Oui pour ajouter une Catégorie.\nNon pour un Produit.";
				String caption = "Que veux-tu ajouter?";
				int result = JOptionPane.showConfirmDialog(this, 
						message, caption, 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.WARNING_MESSAGE);
				
				if (result == JOptionPane.YES_OPTION)
				{
					index = parentNode.getParent().getIndex(parentNode);
					parentNode = (CheckedTreeNode)parentNode.getParent();
					newObject = new CategoryObject();
				}
				else
					newObject = new ProductObject();
			}
			
			// Cancel skips the insert, and so does CLOSED_OPTION, which editObject returns when it
			// has already placed the product in a different category.
			if (editObject(newObject, parentNode) == JOptionPane.OK_OPTION)
				addNode(parentNode, newObject, index);
		}
	}
	
	/**
	 * An index of -1 means append as the last child. A checked parent is switched to partial
	 * selection. Only categories are added to xmlModel's list, which feeds the category combo box
	 * in the product dialog. Selecting the new node runs tree_valueChanged again.
	 */
	private void addNode (CheckedTreeNode parentNode, CategoryObject newObject, int index)
	{
		if (index == -1)
			index = parentNode.getChildCount();
		CheckedTreeNode newNode = new CheckedTreeNode(newObject);
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		
		if (parentNode.isSelected())
			parentNode.setPartialSelected(true);
		
		model.insertNodeInto(newNode, parentNode, index);
		if (!(newObject instanceof ProductObject))
			xmlModel.addCategoryIntoList(newNode);
		
		tree.setSelectionPath(new TreePath(newNode.getPath()));
	}
	
	/**
	 * The copy is inserted at the original's index, so it appears just before the original in the
	 * same category.
	 */
	private void cloneNode ()
	{
		TreePath path = tree.getSelectionPath();
		if (path != null)
		{
			CheckedTreeNode node = (CheckedTreeNode)path.getLastPathComponent();
			if (node.getUserObject() instanceof ProductObject)
			{
				ProductObject prod = (ProductObject)node.getUserObject();
				CheckedTreeNode parentNode = (CheckedTreeNode)node.getParent();
				addNode(parentNode, prod.clone(), parentNode.getIndex(node));
			}
		}
	}
	
	/*
	 * Edit Node's Object Method Return Option Dialog Result
	 */
	private int editObject (Object obj, CheckedTreeNode parentNode)
	{
		// A null currNode means the object has no node yet, so a category change inserts it rather
		// than moving it.
		return editObject(obj, parentNode, null);
	}
	
	/**
	 * Returns the dialog result, which is OK_OPTION, CANCEL_OPTION or CLOSED_OPTION, or
	 * CLOSED_OPTION forced after a new product was inserted here. Fields are copied back into the
	 * object only on OK.
	 */
	private int editObject (Object obj, CheckedTreeNode parentNode, CheckedTreeNode currNode)
	{
		JPanel pnlInput = new JPanel();
		pnlInput.setLayout(new GridBagLayout());
		int result = -1;
 
		if (obj instanceof ProductObject)
		{
			ProductObject prod = (ProductObject)obj;
			JTextField txtLabel = new JTextField(prod.getLabel());
			txtLabel.requestFocus();
			JTextField txtQty = new JTextField(prod.getQuantity());
			JTextField txtPrice = new JTextField(prod.getPrice());
			JRadioButton btnUnit = new JRadioButton("Unitaire");
			JRadioButton btnGlobal = new JRadioButton("Global");
			// A stored price type of "1" preselects Global; any other value preselects Unitaire.
			if ("1".equals(prod.getPriceType()))
				btnGlobal.setSelected(true);
			else
				btnUnit.setSelected(true);
			ButtonGroup group = new ButtonGroup();
			group.add(btnUnit);
			group.add(btnGlobal);
			// Offers the category nodes kept by xmlModel, with the current parent preselected; the
			// check further down compares that node with the final choice.
			JComboBox jcbCat = new JComboBox(xmlModel.getCategoriesList());
			jcbCat.setSelectedItem(parentNode);
			
			// Label and field pairs fill rows 0 to 7 of the grid, and the two radio buttons share
			// row 8.
			pnlInput.add(new JLabel("Libellé de la catégorie:"), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlInput.add(jcbCat, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			pnlInput.add(new JLabel("Libellé du produit:"), new GridBagConstraints(0, 2, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlInput.add(txtLabel, new GridBagConstraints(0, 3, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			pnlInput.add(new JLabel("Quantité par défaut:"), new GridBagConstraints(0, 4, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlInput.add(txtQty, new GridBagConstraints(0, 5, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			pnlInput.add(new JLabel("Prix par défaut:"), new GridBagConstraints(0, 6, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlInput.add(txtPrice, new GridBagConstraints(0, 7, 2, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			pnlInput.add(btnUnit, new GridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlInput.add(btnGlobal, new GridBagConstraints(1, 8, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

			result = JOptionPane.showConfirmDialog(this, 
					pnlInput, "Edition", 
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.INFORMATION_MESSAGE);
			
			if (result == JOptionPane.OK_OPTION)
			{
				prod.setLabel(txtLabel.getText());
				prod.setQuantity(txtQty.getText());
				prod.setPrice(txtPrice.getText());
				
				if (!parentNode.equals(jcbCat.getSelectedItem()))
				{
					CheckedTreeNode newParentNode =  (CheckedTreeNode)jcbCat.getSelectedItem();
					// A new product has no node yet: it is added to the chosen category here, and
					// the result tells add() not to add it again.
					if (currNode == null)
					{
						addNode(newParentNode, prod, -1);
						result = JOptionPane.CLOSED_OPTION;
					}
					else
						moveNode(currNode, newParentNode);
				}
					
				// The price type is written after any move or insert, and it applies to the same
				// object either way.
				if (btnGlobal.isSelected())
					prod.setGlobalPriceType();
				else
					prod.setUnitPriceType();
			}
		}
		else
		{
			// Any object that is not a product is cast to CategoryObject, and only its label can
			// be edited.
			CategoryObject cat = (CategoryObject)obj;
			JTextField txtLabel = new JTextField(cat.getLabel());
			txtLabel.requestFocus();
						
			pnlInput.add(new JLabel("Libellé de la catégorie:"), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlInput.add(txtLabel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

			result = JOptionPane.showConfirmDialog(this, 
					pnlInput, "Edition", 
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.INFORMATION_MESSAGE);
			
			if (result == JOptionPane.OK_OPTION)
				cat.setLabel(txtLabel.getText());
		}
		
		return result;
	}
	
	/**
	 * Removing first detaches the node from its old parent; it is then appended as the new
	 * parent's last child, and the model fires events for both steps.
	 */
	public void moveNode (CheckedTreeNode currNode, CheckedTreeNode newParentNode)
	{
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		model.removeNodeFromParent(currNode);
		model.insertNodeInto(currNode, newParentNode, newParentNode.getChildCount());
	}
	
	/**
	 * Removing a node removes its whole subtree. Only nodes directly under the root are taken off
	 * xmlModel's category list before removal.
	 */
	private void del ()
	{
		TreePath selPath = tree.getSelectionPath();
		if (selPath != null)
		{
			CheckedTreeNode currNode = (CheckedTreeNode)selPath.getLastPathComponent();
			String msg = "";
			Object currObj = currNode.getUserObject();
			
			if (currObj instanceof ProductObject)
				msg = "Êtes-vous sûr de vouloir supprimer le produit \"" + currObj + "\"";
			else
				msg = "Êtes-vous sûr de vouloir supprimer la catégorie \"" + currObj + "\"\n(Les produits associés seront aussi supprimés)";
	
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, msg, "Suppression", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
			{
				DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
				if (((CheckedTreeNode)currNode.getParent()).isRoot())
					xmlModel.removeCategoryFromList(currNode);
				model.removeNodeFromParent(currNode);
			}
		}
	}
	
	private void load ()
	{
		parentDir = getParam("last.path");
		JFileChooser chooser = new JFileChooser(parentDir);
		// Directories are accepted so the user can navigate; files are accepted only if their name
		// ends in ".xml", and that test is case-sensitive.
		chooser.setFileFilter(new FileFilter()
		{
			public boolean accept(File file)
			{
				if (file.isDirectory())
				{
					return true;
				}
				else if (file.isFile() && file.getName().endsWith(".xml"))
				{
					return true;
				}
				return false;
			}

			public String getDescription()
			{
				return "Fichiers SelnoVio";
			}
		});
		int returnVal = chooser.showOpenDialog(this);
		File selectedFile = null;
		// The paths are recorded only when a file is approved, and they reach disk only when close
		// calls saveConfig.
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			selectedFile = chooser.getSelectedFile();
			parentDir = selectedFile.getParent();
			setParam("last.path", parentDir);
			setParam("last.file", selectedFile.toString());
		}

		if (selectedFile != null)
			loadModelXML(selectedFile.getAbsolutePath());
	}
	
	/**
	 * Any exception from saveXml is printed and also shown to the user in a dialog with its
	 * message.
	 */
	private void save ()
	{
		try
		{
			xmlModel.saveXml();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Le fichier n'a pas été enregistré :\n" + e.getMessage(), "Enregistrement", JOptionPane.ERROR_MESSAGE);
		}
	}

	private String getParam (String key)
	{
		return properties.getProperty(key);
	}
	
	private void setParam (String key, String value)
	{
		properties.setProperty(key, value);
	}
	
	/**
	 * Reads SelnoVio.properties from the working directory. A missing or unreadable file is
	 * ignored, leaving properties empty, so getParam returns null for last.file and last.path.
	 */
	private void loadConfig ()
	{
		try (FileInputStream in = new FileInputStream("SelnoVio.properties"))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * The config has to be saved before System.exit, which ends the JVM.
	 */
	public void close()
	{
		saveConfig();
		System.exit(0);
	}
	
	/**
	 * Write errors are ignored, so settings can be lost without any notice.
	 */
	private void saveConfig ()
	{
		try
		{
			properties.store(new FileOutputStream("SelnoVio.properties"), null);
		}
		catch (IOException e)
		{
		}
	}
	
	public static void main (String [] args)
	{
		final SelnoVio app = new SelnoVio();
		JFrame frame = new JFrame();
		frame.setTitle("SelnoVio");
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(CADDIE_ICON_URL));
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(app, BorderLayout.CENTER);
		// DO_NOTHING_ON_CLOSE makes the window close only through app.close(), so the config is
		// saved on every normal exit.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing (WindowEvent e)
			{
				if (e.getID() == WindowEvent.WINDOW_CLOSING)
					app.close();
			}
		});
		frame.pack();
		frame.setVisible(true);
	}
}
