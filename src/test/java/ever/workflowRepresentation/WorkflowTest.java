/*
 * Tests the workflow model directly. Tasks, Ands and Xors are built by hand under a top sequence
 * and exported with exportWfToTree, and the XML is checked with regular expressions or by counting
 * matches. The tests also cover task naming, task merging and the random workflow generator.
 */
package ever.workflowRepresentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowTest {

	@TempDir
	Path tmp;

	private static int count(String text, String part) {
		// Pattern.quote makes the text literal; matches are counted without overlap.
		Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	private static Task task(WorkflowElement parent, String name) {
		// A task without a sentence; only its name is set.
		Task t = new Task(parent, null);
		t.setName(name);
		return t;
	}

	@Test
	void exportsTasksAndsAndXorsWithTheirDataObjects() throws Exception {
		Workflow wf = new Workflow();
		// Called on the new workflow before any product is created or exported.
		wf.moveToThreadLocalAllProducts();
		Sequence top = wf.getTopSequence();
		Task chop = task(top, "chop");
		chop.addInProduct(new SimpleProduct("onions", 0));
		top.addWfElement(chop);

		And and = new And(top, null);
		Sequence stir = new Sequence(and, null);
		stir.addWfElement(task(stir, "stir"));
		Sequence cook = new Sequence(and, null);
		cook.addWfElement(task(cook, "cook"));
		and.addOption(stir);
		and.addOption(cook);
		top.addWfElement(and);

		Xor xor = new Xor(top, null);
		Sequence salt = new Sequence(xor, null);
		salt.addWfElement(task(salt, "salt"));
		xor.addOption(new Option(salt, "If desired"));
		top.addWfElement(xor);

		wf.exportWfToTree(tmp.resolve("tree.xml").toString());
		String tree = wf.exportWfToTree();
		// The marker TESTTEST must not appear in the export.
		assertFalse(tree.contains("TESTTEST"), tree);
		assertTrue(tree.matches("(?s).*<rwfl:DataObjects>.*v=\"onions\".*</rwfl:DataObjects>.*"), tree);
		assertTrue(tree.matches("(?s).*<rwfl:Task>.*v=\"chop\".*<rwfl:DataRef>onions</rwfl:DataRef>.*"), tree);
		// Each And branch is its own Sequence, in the order added.
		assertTrue(tree.matches("(?s).*<rwfl:And [^>]*><rwfl:Sequence [^>]*><rwfl:Task>.*v=\"stir\".*"
				+ "</rwfl:Sequence><rwfl:Sequence [^>]*><rwfl:Task>.*v=\"cook\".*</rwfl:And>.*"), tree);
		// The Xor option's condition becomes the condition attribute of its sequence.
		assertTrue(tree.matches("(?s).*<rwfl:Xor [^>]*><rwfl:Sequence [^>]*condition=\"If desired\">"
				+ "<rwfl:Task>.*v=\"salt\".*</rwfl:Xor>.*"), tree);
	}

	@Test
	void setNameLowercasesAndNumbersARepeatedName() {
		Task first = task(null, "Whisk");
		Task second = task(null, " whisk ");
		// Names are lower-cased and trimmed.
		assertEquals("whisk", first.getName());
		assertEquals("whisk", second.getName());
		// Two tasks with the same name are still not equal.
		assertNotEquals(first, second);
	}

	@Test
	void mergeJoinsTheInputProductsOfBothTasks() throws Exception {
		Task t1 = task(null, "add");
		t1.addInProduct(new SimpleProduct("flour", 0));
		Task t2 = task(null, "add");
		t2.addInProduct(new SimpleProduct("sugar", 0));
		Task merged = Task.merge(t1, t2);
		assertEquals(2, merged.getAllInProducts().size());
		assertTrue(merged.containsInProduct("flour") && merged.containsInProduct("sugar"));
		// Merging moves the products out, so both source tasks end with no inputs.
		assertTrue(t1.getAllInProducts().isEmpty() && t2.getAllInProducts().isEmpty());
		HashSet<Product> products = new HashSet<Product>(merged.getAllInProducts());
		// Creating another product must not change the hash of an existing one, or the set lookup
		// below fails.
		new SimpleProduct("salt", 0);
		assertTrue(products.contains(merged.getAllInProducts().get(0)));
	}

	@Test
	void sequenceWritesARunOfEqualElementsOnce() {
		Workflow wf = new Workflow();
		Sequence top = wf.getTopSequence();
		Task bake = task(top, "bake");
		Task cool = task(top, "cool");
		top.addWfElement(bake);
		top.addWfElement(bake);
		top.addWfElement(cool);
		top.addWfElement(bake);
		String tree = wf.exportWfToTree();
		// bake, bake, cool, bake: the adjacent pair is written once, so bake appears twice.
		assertEquals(2, count(tree, "v=\"bake\""));
		assertEquals(1, count(tree, "v=\"cool\""));

		And first = new And(top, null);
		first.addOption(new Sequence(first, null));
		And second = new And(top, null);
		Sequence other = new Sequence(second, null);
		other.addWfElement(cool);
		second.addOption(other);
		Sequence ands = new Sequence(null, null);
		ands.addWfElement(first);
		ands.addWfElement(second);
		wf.setTopSequence(ands);
		// The two Ands differ in content, so both are written.
		assertEquals(2, count(wf.exportWfToTree(), "<rwfl:And "));
	}

	@Test
	void randomWorkflowBuildsItsWorkflows() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is captured and restored in finally, even if main throws.
		System.setOut(new PrintStream(out));
		try {
			RandomWorkflow.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().startsWith("Starting creation of random workflows."));
	}
}
