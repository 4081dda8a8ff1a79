/*
 * Starts the real program through SelnoVio.main on the event thread and finds its frame by title.
 * It then works it as a user would: it clicks buttons by their text, answers each dialog by
 * setting its JOptionPane value, and reads the resulting tree model. Every step that touches Swing
 * runs through onEdt. Every wait goes through await, which polls for at most about ten seconds.
 * The fields app and tree are set by open() and read by all the helpers. SelnoVio.properties in
 * the working folder picks which list main reopens, so it is written before and deleted after each
 * test.
 */
package selnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnovio.data.CategoryObject;
import selnovio.data.ProductObject;
import selnovio.tree.CheckedTreeNode;
import selnovio.util.Data;

/**
 * Each job driven through SelnoVio as main() builds it, its dialogs answered from the test.
 */
public class SelnoVioTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Set by open(); null until a test has started the program.
	 */
	private SelnoVio app;
	private JTree tree;

	/** Starts the program as main() does, reopening the given list (none when null). */
	private File start(String listName) throws Exception
	{
		File list = null;
		// Removed first so that start(null) never reopens a list left by an earlier test.
		new File("SelnoVio.properties").delete();
		if (listName != null)
		{
			list = example(dir.getRoot(), listName);
			Properties props = new Properties();
			// main reads last.file and reopens that list, as startReopensTheLastFile shows.
			props.setProperty("last.file", list.getPath());
			props.store(new FileWriter("SelnoVio.properties"), null);
		}
		open(new String[0]);
		return list;
	}

	private void open(String[] args) throws Exception
	{
		// await returns the first showing frame titled "SelnoVio"; null means keep polling.
		onEdt(() -> SelnoVio.main(args));
		JFrame frame = await(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "SelnoVio".equals(f.getTitle()))
					return (JFrame)f;
			return null;
		});
		// The SelnoVio panel is the first component of the content pane, and the first JTree
		// inside it is the list tree.
		app = (SelnoVio)frame.getContentPane().getComponent(0);
		tree = all(app, JTree.class).get(0);
	}

	static File example(File folder, String name) throws Exception
	{
		File list = new File(folder, name);
		// Every copy has the content of exemples/courses.xml whatever its name, so "autre.xml"
		// also loads as "Mes Courses" with three categories. The folder is taken from the basedir
		// property, or "../.." from the working folder.
		Files.copy(new File(System.getProperty("basedir", "../.."), "exemples/courses.xml").toPath(), list.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return list;
	}

	@After
	public void closeWindows() throws Exception
	{
		// Also closes any dialog a failed test left open, so the next test starts with no windows.
		onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		new File("SelnoVio.properties").delete();
	}

	// --- the jobs ---

	@Test
	public void startReopensTheLastFile() throws Exception
	{
		start("courses.xml");
		// labels prints each node followed by its children in brackets.
		assertEquals("Mes Courses[Boulangerie[Pain, Croissant, Baguette], Fruits[Pommes, Papaye, Banane], Epicerie[Sel, Paprika, Olives]]", labels(root()));
	}

	@Test
	public void chargerLoadsTheChosenXmlFile() throws Exception
	{
		start(null);
		File list = example(dir.getRoot(), "autre.xml");
		click("Charger");
		JFileChooser chooser = dialogPart(JFileChooser.class);
		assertFalse(chooser.getFileFilter().accept(dir.newFile("notes.txt")));
		assertTrue(chooser.getFileFilter().accept(list));
		onEdt(() -> { chooser.setSelectedFile(list); chooser.approveSelection(); });
		// With no list the root reads "Tes Courses", so the change of title marks the end of
		// loading.
		await(() -> "Mes Courses".equals(root().toString()));
		assertEquals(3, root().getChildCount());
	}

	@Test
	public void enregisterKeepsTheOldFileAndRewritesTheTree() throws Exception
	{
		File list = start("courses.xml");
		byte[] before = Files.readAllBytes(list.toPath());
		// Ticks Croissant, so the rewritten file must hold its state 1 in "Croissant:1:4:0.95:0".
		onEdt(() -> app.setSelectedTreeNode(path("Croissant")));
		select("Mes Courses");
		click("Enregister");
		await(() -> new File(list + ".bak").isFile());
		// The empty step returns only after the events queued so far, including the rest of the
		// save, have run, so both files are complete when read.
		onEdt(() -> {});
		assertEquals(new String(before, "UTF-8"), new String(Files.readAllBytes(new File(list + ".bak").toPath()), "UTF-8"));
		assertEquals(fields(root()), fields(new Data(list.getPath()).getEditNode()));
		assertTrue(fields(root()).contains("Croissant:1:4:0.95:0"));
		// A file that cannot be written is told
		list.delete();
		new File(list + ".bak").delete();
		// With both files deleted the temporary folder is empty and can be removed, so the next
		// save has no folder to write into.
		dir.getRoot().delete();
		click("Enregister");
		answer(JOptionPane.OK_OPTION, pane -> assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType()));
	}

	@Test
	public void editerChangesFieldsAndMovesAProduct() throws Exception
	{
		start("courses.xml");
		select("Boulangerie");
		click("Editer");
		// In a category dialog the first text field is the label.
		answer(JOptionPane.OK_OPTION, p -> all(p, JTextField.class).get(0).setText("Pâtisserie"));
		select("Pain");
		click("Editer");
		answer(JOptionPane.OK_OPTION, p -> {
			List<JTextField> txt = all(p, JTextField.class);
			txt.get(0).setText("Pain complet");
			txt.get(1).setText("2");
			txt.get(2).setText("2.40");
			// Product dialog: text fields label, quantity and price; the second radio button sets
			// price type 1; the combo box picks the category the product goes to.
			all(p, JRadioButton.class).get(1).setSelected(true);
			all(p, JComboBox.class).get(0).setSelectedItem(node("Fruits"));
		});
		// The moved product is no longer under its old category and now follows Banane, the last
		// child of Fruits.
		assertEquals("Pâtisserie[Croissant, Baguette]", labels(node("Pâtisserie")));
		assertEquals("Fruits[Pommes, Papaye, Banane, Pain complet]", labels(node("Fruits")));
		assertTrue(fields(root()).contains("Pain complet:1:2:2.40:1"));
	}

	@Test
	public void ajouterPlacesCategoriesAndProducts() throws Exception
	{
		start("courses.xml");
		select("Mes Courses");
		click("Ajouter");
		answer(JOptionPane.OK_OPTION, p -> all(p, JTextField.class).get(0).setText("Crèmerie"));
		select("Fruits");
		click("Ajouter");
		// With a category selected, Ajouter first asks a yes or no question. YES makes a category,
		// which lands just before Fruits. NO makes a product, which lands at the end of Fruits.
		// With a product selected (Pommes) no question is asked and Poires lands above it. With
		// the root selected, Crèmerie goes last.
		answer(JOptionPane.YES_OPTION, null);
		answer(JOptionPane.OK_OPTION, p -> all(p, JTextField.class).get(0).setText("Boissons"));
		select("Fruits");
		click("Ajouter");
		answer(JOptionPane.NO_OPTION, null);
		answer(JOptionPane.OK_OPTION, p -> all(p, JTextField.class).get(0).setText("Kiwi"));
		select("Pommes");
		click("Ajouter");
		answer(JOptionPane.OK_OPTION, p -> all(p, JTextField.class).get(0).setText("Poires"));
		assertEquals("Mes Courses[Boulangerie[Pain, Croissant, Baguette], Boissons, Fruits[Poires, Pommes, Papaye, Banane, Kiwi], Epicerie[Sel, Paprika, Olives], Crèmerie]", labels(root()));
	}

	@Test
	public void ajouterAProductIntoAnotherCategory() throws Exception
	{
		start("courses.xml");
		select("Fruits");
		click("Ajouter");
		answer(JOptionPane.NO_OPTION, null);
		answer(JOptionPane.OK_OPTION, p -> {
			all(p, JTextField.class).get(0).setText("Kiwi");
			// The combo box overrides the selected category, so Kiwi ends up at the end of
			// Epicerie instead of Fruits.
			all(p, JComboBox.class).get(0).setSelectedItem(node("Epicerie"));
		});
		assertEquals("Mes Courses[Boulangerie[Pain, Croissant, Baguette], Fruits[Pommes, Papaye, Banane], Epicerie[Sel, Paprika, Olives, Kiwi]]", labels(root()));
	}

	@Test
	public void ajouterBeforeAnyListIsLoaded() throws Exception
	{
		start(null);
		select("Tes Courses");
		click("Ajouter");
		answer(JOptionPane.OK_OPTION, p -> all(p, JTextField.class).get(0).setText("Boulangerie"));
		// The new category becomes the selection, so the next Ajouter acts on it and its combo box
		// lists that single category.
		assertEquals("Boulangerie", tree.getSelectionPath().getLastPathComponent().toString());
		click("Ajouter");
		answer(JOptionPane.NO_OPTION, null);
		answer(JOptionPane.OK_OPTION, p -> {
			assertEquals(1, all(p, JComboBox.class).get(0).getItemCount());
			all(p, JTextField.class).get(0).setText("Pain");
		});
		assertEquals("Tes Courses[Boulangerie[Pain]]", labels(root()));
	}

	@Test
	public void supprimerRemovesAProductAndACategory() throws Exception
	{
		start("courses.xml");
		select("Croissant");
		click("Supprimer");
		answer(JOptionPane.YES_OPTION, null);
		select("Fruits");
		click("Supprimer");
		answer(JOptionPane.YES_OPTION, null);
		assertEquals("Mes Courses[Boulangerie[Pain, Baguette], Epicerie[Sel, Paprika, Olives]]", labels(root()));
		select("Pain");
		click("Editer");
		// The edit dialog's category list follows the tree: two left after Fruits is removed.
		// CANCEL closes it without a change.
		answer(JOptionPane.CANCEL_OPTION, p -> assertEquals(2, all(p, JComboBox.class).get(0).getItemCount()));
	}

	@Test
	public void chercherSuivantWalksTheMatchesInTreeOrder() throws Exception
	{
		start("courses.xml");
		List<String> hits = new ArrayList<>();
		click("Chercher");
		// Each fill runs before its button is pressed. This first one sets "a" and presses
		// Suivant, and each later one records the selection left by the previous press. The eighth
		// record is Boulangerie again because the search wraps past Paprika.
		answer("Suivant", p -> all(p, JTextField.class).get(0).setText("a"));
		for (int i = 0; i < 8; i++)
			answer("Suivant", p -> hits.add(tree.getSelectionPath().getLastPathComponent().toString()));
		answer("Annuler", null);
		assertEquals("[Boulangerie, Pain, Croissant, Baguette, Papaye, Banane, Paprika, Boulangerie]", hits.toString());
		click("Chercher");
		answer("Suivant", p -> all(p, JTextField.class).get(0).setText("e"));
		// The root is searched too: "Mes Courses" is the first match for "e", and the next press
		// moves to Boulangerie.
		answer("Suivant", p -> assertEquals("Mes Courses", tree.getSelectionPath().getLastPathComponent().toString()));
		answer("Annuler", p -> assertEquals("Boulangerie", tree.getSelectionPath().getLastPathComponent().toString()));
	}

	@Test
	public void agrandirThenDiminuer() throws Exception
	{
		start("courses.xml");
		click("Agrandir");
		await(() -> tree.isExpanded(path("Epicerie")));
		assertTrue(tree.isExpanded(path("Boulangerie")) && tree.isExpanded(path("Fruits")));
		click("Diminuer");
		await(() -> !tree.isExpanded(path("Epicerie")));
		assertFalse(tree.isExpanded(path("Boulangerie")) || tree.isExpanded(path("Fruits")));
		// Diminuer folds the categories but leaves the root open.
		assertTrue(tree.isExpanded(path("Mes Courses")));
	}

	@Test
	public void dupliquerIsOfferedOnProductsAndPutsTheCopyAbove() throws Exception
	{
		start("courses.xml");
		CheckedTreeNode pain = node("Pain");
		// Right-clicking a category offers three items; a product adds Dupliquer as the fourth.
		assertEquals("[Editer, Ajouter, Supprimer]", popupFor(path("Fruits")).toString());
		List<String> items = popupFor(path("Pain"));
		assertEquals("[Editer, Ajouter, Supprimer, Dupliquer]", items.toString());
		// Clicks item 3, Dupliquer, in the popup still open for Pain.
		onEdt(() -> ((JMenuItem)((JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(3)).doClick());
		assertEquals("Boulangerie[Pain, Pain, Croissant, Baguette]", labels(node("Boulangerie")));
		// The original node stays at index 1 and the copy takes index 0, so the copy sits above
		// it.
		assertTrue(node("Boulangerie").getChildAt(1) == pain);
	}

	@Test
	public void doubleClickTicksProductsAndCategories() throws Exception
	{
		start("courses.xml");
		doubleClick("Pommes");
		// Category states as the products change: Pommes alone ticked gives 2, all three ticked
		// gives 1, and unticking Banane gives 2 again.
		assertEquals("Fruits:2 Pommes:1", states("Fruits", "Pommes"));
		doubleClick("Papaye");
		doubleClick("Banane");
		assertEquals("Fruits:1 Banane:1", states("Fruits", "Banane"));
		doubleClick("Banane");
		assertEquals("Fruits:2 Banane:0", states("Fruits", "Banane"));
		doubleClick("Boulangerie");
		doubleClick("Boulangerie");
		assertEquals("Boulangerie:1 Pain:1 Croissant:1 Baguette:1", states("Boulangerie", "Pain", "Croissant", "Baguette"));
	}

	@Test
	public void dragAndDropMovesAProductOntoACategoryOnly() throws Exception
	{
		start("courses.xml");
		click("Agrandir");
		await(() -> tree.isExpanded(path("Epicerie")));
		// Needs a real screen and mouse, since drag moves the pointer with Robot.
		drag("Banane", "Epicerie");
		await(() -> node("Epicerie").getChildCount() == 4);
		assertEquals("Mes Courses[Boulangerie[Pain, Croissant, Baguette], Fruits[Pommes, Papaye], Epicerie[Sel, Paprika, Olives, Banane]]", labels(root()));
		// Sel is a product, so this drop is refused. The pause and the empty event step give a
		// wrongly accepted drop time to show before the check.
		drag("Pommes", "Sel");
		Thread.sleep(500);
		onEdt(() -> {});
		assertEquals("Fruits[Pommes, Papaye]", labels(node("Fruits")));
	}

	@Test
	public void closingTheWindowSavesTheProperties() throws Exception
	{
		File list = example(dir.getRoot(), "courses.xml");
		File work = dir.newFolder("work");
		// The child JVM runs main below with the list path, in its own working folder, so its
		// SelnoVio.properties can be read afterwards.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), SelnoVioTest.class.getName(), list.getPath())
				.directory(work).inheritIO().start();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		// main ends with System.exit(3) after 30 seconds, so exit value 0 shows that closing the
		// window ended the JVM first.
		assertEquals(0, child.exitValue());
		Properties props = new Properties();
		props.load(new FileInputStream(new File(work, "SelnoVio.properties")));
		assertEquals(list.getPath(), props.getProperty("last.file"));
		// last.path holds the folder of the chosen file, here the temporary folder.
		assertEquals(dir.getRoot().getPath(), props.getProperty("last.path"));
	}

	/** The child JVM of the closing test: Charger the given list, then close the window. */
	public static void main(String[] args) throws Exception
	{
		SelnoVioTest t = new SelnoVioTest();
		t.open(args);
		t.click("Charger");
		JFileChooser chooser = dialogPart(JFileChooser.class);
		onEdt(() -> { chooser.setSelectedFile(new File(args[0])); chooser.approveSelection(); });
		await(() -> "Mes Courses".equals(t.root().toString()));
		Window frame = SwingUtilities.getWindowAncestor(t.app);
		// Sends the same WINDOW_CLOSING event that the window's close button produces.
		onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(30000);
		System.exit(3);
	}

	// --- driving the program ---

	private void click(String label)
	{
		for (AbstractButton b : all(app, AbstractButton.class))
			if (label.equals(b.getText()))
			{
				// invokeLater is used because the click may open a modal dialog. The test thread
				// returns at once and can answer that dialog instead of waiting for it to close.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		throw new AssertionError("no button " + label);
	}

	/** Waits for the next dialog, lets fill() read or fill it, then answers it with the value. */
	private static void answer(Object value, java.util.function.Consumer<JOptionPane> fill) throws Exception
	{
		// dialogPart waits for a showing JDialog holding a JOptionPane.
		JOptionPane pane = dialogPart(JOptionPane.class);
		onEdt(() -> {
			if (fill != null)
				fill.accept(pane);
			// Setting the value closes a JOptionPane dialog and becomes its answer. Button dialogs
			// take int constants such as OK_OPTION, and the search dialog takes its button texts.
			pane.setValue(value);
		});
		await(() -> !pane.isShowing());
		// Lets the code that follows the closed dialog run before the test goes on.
		onEdt(() -> {});
	}

	private static <T extends Component> T dialogPart(Class<T> type) throws Exception
	{
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !all((JDialog)w, type).isEmpty())
					return all((JDialog)w, type).get(0);
			return null;
		});
	}

	private void select(String label) throws Exception
	{
		onEdt(() -> tree.setSelectionPath(path(label)));
	}

	private List<String> popupFor(TreePath path) throws Exception
	{
		onEdt(() -> tree.makeVisible(path));
		Rectangle r = tree.getPathBounds(path);
		// A right-button MOUSE_CLICKED event 5 pixels inside the row, flagged as a popup trigger.
		onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3)));
		List<String> items = new ArrayList<>();
		onEdt(() -> {
			// The open popup menu is the first element of the menu selection path.
			for (Component c : ((JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents())
				items.add(((JMenuItem)c).getText());
		});
		return items;
	}

	private void doubleClick(String label) throws Exception
	{
		select(label);
		Rectangle r = tree.getPathBounds(path(label));
		// Click count 2 makes it a double click, at the same point a right click would use.
		onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1)));
	}

	/** A real mouse drag from one row onto another. */
	private void drag(String from, String to) throws Exception
	{
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		Point origin = tree.getLocationOnScreen();
		Rectangle a = tree.getPathBounds(path(from));
		Rectangle b = tree.getPathBounds(path(to));
		// The press is 20 pixels into the source row at its vertical middle.
		robot.mouseMove(origin.x + a.x + 20, origin.y + a.y + a.height / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(origin.x + a.x + 20 + i, origin.y + a.y + a.height / 2 + (b.y - a.y) * i / 10);
		// Holds the pointer over the target before releasing it.
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	// --- reading the tree ---

	private CheckedTreeNode root()
	{
		return (CheckedTreeNode)tree.getModel().getRoot();
	}

	private CheckedTreeNode node(String label)
	{
		// Preorder, first match wins: after Dupliquer the copy is found before the original Pain.
		for (Enumeration e = root().preorderEnumeration(); e.hasMoreElements(); )
		{
			CheckedTreeNode n = (CheckedTreeNode)e.nextElement();
			if (label.equals(n.toString()))
				return n;
		}
		throw new AssertionError("no node " + label);
	}

	private TreePath path(String label)
	{
		return new TreePath(node(label).getPath());
	}

	private String states(String... labels)
	{
		String s = "";
		for (String label : labels)
			s += " " + label + ":" + ((CategoryObject)node(label).getUserObject()).getState();
		return s.trim();
	}

	/** The labels, with each node's children in brackets. */
	static String labels(CheckedTreeNode node)
	{
		List<String> children = new ArrayList<>();
		for (int i = 0; i < node.getChildCount(); i++)
			children.add(labels((CheckedTreeNode)node.getChildAt(i)));
		// A leaf adds no brackets, so Fruits with three products gives "Fruits[Pommes, Papaye,
		// Banane]".
		return node + (children.isEmpty() ? "" : children.toString());
	}

	/** Every node in tree order with its level, state and product fields. */
	static String fields(CheckedTreeNode root)
	{
		String s = "";
		for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements(); )
		{
			CheckedTreeNode n = (CheckedTreeNode)e.nextElement();
			// Each line is level:label, then state, then quantity:price:priceType for products.
			// Root is level 0, categories 1 and products 2, as in "2:Croissant:1:4:0.95:0".
			s += n.getLevel() + ":" + n;
			if (n.getUserObject() instanceof CategoryObject)
				s += ":" + ((CategoryObject)n.getUserObject()).getState();
			if (n.getUserObject() instanceof ProductObject)
			{
				ProductObject p = (ProductObject)n.getUserObject();
				s += ":" + p.getQuantity() + ":" + p.getPrice() + ":" + p.getPriceType();
			}
			s += "\n";
		}
		return s;
	}

	static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			// Depth first, each component before its own children, so get(0) is the first match in
			// that order.
			if (child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions.
	 */
	interface Step
	{
		void run() throws Exception;
	}

	static void onEdt(Step step) throws Exception
	{
		// The failure is kept in an array so the lambda can set it and the test thread can rethrow
		// it with its own type.
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				step.run();
			}
			catch (Throwable e) { failure[0] = e; }
		});
		if (failure[0] instanceof Exception)
			throw (Exception)failure[0];
		if (failure[0] != null)
			throw (Error)failure[0];
	}

	/** Polls until the value is there (or true), for at most ten seconds. */
	static <T> T await(Callable<T> value) throws Exception
	{
		// 400 polls with 25 ms sleeps, about ten seconds. The value is computed on the event
		// thread, and null or Boolean.FALSE means keep waiting.
		for (int i = 0; i < 400; i++)
		{
			T[] v = (T[])new Object[1];
			onEdt(() -> v[0] = value.call());
			if (v[0] != null && !Boolean.FALSE.equals(v[0]))
				return v[0];
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
