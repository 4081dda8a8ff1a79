/*
 * Checks, without any window, that XMLUtils and Data read back what they write and that a file
 * which fails to parse leaves only a title. It also checks how ticking a product sets its
 * category's state. Each test copies the example list into its own temporary folder through
 * SelnoVioTest.example.
 */
package selnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnovio.data.CategoryObject;
import selnovio.data.ProductObject;
import selnovio.tree.CheckedTreeNode;
import selnovio.util.Data;
import selnovio.util.XMLUtils;

/**
 * The list file loaders and savers, and the tick rules that the tree rests on.
 */
public class ListFilesTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void xmlUtilsSavesWhatItLoads() throws Exception
	{
		File list = SelnoVioTest.example(dir.getRoot(), "courses.xml");
		XMLUtils xml = new XMLUtils();
		CheckedTreeNode root = xml.loadXml(list.getPath());
		// Saving the loaded root writes back to the path it came from and keeps the former content
		// beside it as a .bak file.
		xml.saveXml(root);
		assertTrue(new File(list + ".bak").isFile());
		assertEquals(SelnoVioTest.fields(root), SelnoVioTest.fields(new XMLUtils().loadXml(list.getPath())));
		assertEquals(SelnoVioTest.fields(root), SelnoVioTest.fields(new Data(list.getPath()).getEditNode()));
		// Each list saves into its own file
		Data first = new Data(list.getPath());
		File other = SelnoVioTest.example(dir.getRoot(), "autre.xml");
		// If the save path were shared by all Data instances, first.saveXml() would now write
		// autre.xml and leave autre.xml.bak.
		new Data(other.getPath());
		first.saveXml();
		assertFalse(new File(other + ".bak").exists());
	}

	@Test
	public void aBrokenFileLeavesOnlyTheTitle() throws Exception
	{
		File notXml = dir.newFile("notes.xml");
		Files.write(notXml.toPath(), "<liste value=\"Mes Courses\">".getBytes());
		File noQuantity = SelnoVioTest.example(dir.getRoot(), "courses.xml");
		Files.write(noQuantity.toPath(), new String(Files.readAllBytes(noQuantity.toPath()), "UTF-8").replaceFirst("<qte>4</qte>", "").getBytes("UTF-8"));
		// The title read before the failure stays
		for (File file : new File[] {notXml, noQuantity})
		{
			Data data = new Data(file.getPath());
			// The malformed file gets "Tes Courses", the same title as when no list is loaded, not
			// its own value attribute. The file missing a quantity keeps "Mes Courses".
			assertEquals(file == notXml ? "Tes Courses" : "Mes Courses", data.getEditNode().toString());
			assertTrue(data.getEditNode().isLeaf());
			assertTrue(data.getCategoriesList().isEmpty());
		}
	}

	@Test
	public void partialTicks() throws Exception
	{
		CheckedTreeNode root = new CheckedTreeNode("Mes Courses");
		CheckedTreeNode fruits = new CheckedTreeNode(new CategoryObject("2", "Fruits"));
		CheckedTreeNode pommes = new CheckedTreeNode(new ProductObject("1", "Pommes", "6", "2.50", "1"));
		root.add(fruits);
		fruits.add(pommes);
		fruits.add(new CheckedTreeNode(new ProductObject("0", "Banane", "3", "0.30", "0")));
		// State "2" on Fruits, with one product at 1 and one at 0, reads as partly ticked.
		assertTrue(fruits.isPartialSelected());
		// Unticking the last ticked product unticks its category
		pommes.setSelected();
		assertFalse(fruits.isSelected());
		assertEquals(0, ((CategoryObject)fruits.getUserObject()).getState());
		// Ticking the only product of an unticked category ticks it fully
		fruits.remove(1);
		pommes.setSelected();
		assertFalse(fruits.isPartialSelected());
		assertEquals(1, ((CategoryObject)fruits.getUserObject()).getState());
	}
}
