/*
 * Tests the command-line program end to end, and the case loader it depends on. Main runs in a
 * child JVM so that its System.exit cannot end the test run. Recipes are written as small howto
 * XML files into a JUnit temporary folder, and the checks read the produced XML trees or the
 * loaded sentences and case frames.
 */
package ever.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ever.generic.CaseLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs from the repository root, where the program finds sundance-v5.1 and cookware.txt.
 */
class MainTest {

	@TempDir
	Path tmp;

	static Path recipe(Path folder, String name, String... steps) throws Exception {
		// Every recipe lists only salt as product; step text goes in as written, without XML
		// escaping.
		StringBuilder xml = new StringBuilder("<howto>\n<products><product>salt</product></products>\n<steps>\n");
		for (String step : steps) {
			xml.append("<step>").append(step).append("</step>\n");
		}
		Files.createDirectories(folder);
		// Creates the folder when missing, then writes the file and returns its path.
		return Files.write(folder.resolve(name), xml.append("</steps>\n</howto>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Main calls System.exit, so it runs in a child JVM; returns what it printed. */
	private static String runMain(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "ever.pipeline.Main"));
		command.addAll(Arrays.asList(args));
		// Error output is merged into standard output, so usage and error messages reach the
		// returned text.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading to the end before waiting keeps the child from blocking on a full output pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), out);
		return out;
	}

	@Test
	void writesOneTreePerRecipe() throws Exception {
		Path in = tmp.resolve("in");
		recipe(in, "soup.xml", "Peel and chop the onions.", "Melt the butter in a skillet.");
		recipe(in, "mom's pasta.xml", "Boil the water in a pot.", "Add the salt, pepper and garlic.");
		Path out = Files.createDirectories(tmp.resolve("out"));
		String printed = runMain("--input", in.toString(), "--output", out.toString());
		assertTrue(printed.contains("Done"), printed);

		String soup = new String(Files.readAllBytes(out.resolve("soup.xml")), StandardCharsets.UTF_8);
		// (?s) lets . cross line breaks, so this checks order: chop with the onions comes before
		// melt with the butter.
		assertTrue(soup.matches("(?s).*v=\"chop\".*<rwfl:DataRef>the onions</rwfl:DataRef>.*v=\"melt\".*<rwfl:DataRef>the butter</rwfl:DataRef>.*"), soup);
		assertTrue(soup.contains("v=\"peel\""), soup);
		// The prepositional object must not become an input reference anywhere in the tree.
		assertFalse(soup.contains("<rwfl:DataRef>a skillet</rwfl:DataRef>"), soup);
		// The output name drops the apostrophe: mom's pasta.xml becomes moms pasta.xml.
		String pasta = new String(Files.readAllBytes(out.resolve("moms pasta.xml")), StandardCharsets.UTF_8);
		assertTrue(pasta.matches("(?s).*v=\"boil\".*<rwfl:DataRef>the water</rwfl:DataRef>.*v=\"add\".*"), pasta);
		// Each item of "the salt, pepper and garlic" becomes its own input reference.
		for (String product : new String[] { "the salt", "pepper", "garlic" }) {
			assertTrue(pasta.contains("<rwfl:DataRef>" + product + "</rwfl:DataRef>"), pasta);
		}
	}

	@Test
	void reportsMissingArgumentsAndFolders() throws Exception {
		// Without --output the program prints the usage line first.
		assertTrue(runMain("--input", "examples").startsWith("Usage: --input <PATH_TO_INPUT_FOLDER> --output <PATH_TO_OUTPUT_FOLDER>"));
		assertTrue(runMain("--input", tmp.resolve("none").toString(), "--output", tmp.toString()).contains("Please create input folder"));
		Path empty = Files.createDirectories(tmp.resolve("empty"));
		assertTrue(runMain("--input", empty.toString(), "--output", tmp.toString()).contains("No input file was found!"));
	}

	@Test
	void loadCaseGivesOneSentenceWithItsCaseFramesPerStepSentence() throws Exception {
		// The first step holds two sentences, so two steps give three sentences.
		File file = recipe(tmp, "steps.xml", "Heat the oil in a pan. Add the onions.", "Stir or whisk the sauce.").toFile();
		SundanceConnector.setUpConnector("cooking");
		Case c = new CaseLoader().loadCase(file.getPath());
		assertEquals(3, c.getSentences().size());
		Sentence heat = c.getSentences().get(0);
		assertEquals("heat the oil in a pan.", heat.getRaw());
		// Heat gets a direct-object frame first, then a frame for its in-phrase.
		assertEquals(2, heat.getCaseFrames().size());
		CaseFrame dobj = heat.getCaseFrames().get(0);
		assertEquals("ActVp_<dobj>", dobj.getType());
		assertEquals("HEAT", dobj.getTrigger());
		assertEquals("the oil", dobj.getEx());
		CaseFrame prep = heat.getCaseFrames().get(1);
		assertEquals("IN", prep.getPpType());
		assertEquals("a pan", prep.getEx());
		assertEquals("add the onions.", c.getSentences().get(1).getRaw());
		assertEquals("WHISK", c.getSentences().get(2).getCaseFrames().get(0).getTrigger());
		assertEquals("or ", c.getSentences().get(2).getClauseList().get(1).getValue());
		// The helper script in the repository root must not be writable by others.
		assertFalse(Files.getPosixFilePermissions(Paths.get("runSundance.sh")).contains(PosixFilePermission.OTHERS_WRITE));

		c = new CaseLoader().loadCase(recipe(tmp, "mom's.xml", "Boil the water.").toString());
		assertEquals(1, c.getSentences().size());
		assertEquals("boil the water.", c.getSentences().get(0).getRaw());
	}
}
