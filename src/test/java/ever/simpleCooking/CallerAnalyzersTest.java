/*
 * Tests the analyzers that callers add on top of the cooking pipeline: And and Xor detection,
 * product splitting and product-list linking. It also tests pipeline error handling and the
 * XmlHandler, SundanceResult and Case helpers these analyzers lean on. Recipes are built as XML
 * strings, loaded by CaseLoader and passed through the direct-object and preposition generators.
 * The resulting workflow is then reduced by shape to a short bracket notation that the assertions
 * compare.
 */
package ever.simpleCooking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ever.generic.CaseLoader;
import ever.generic.LocalDirectObjectStartAnalyzer;
import ever.generic.LocalPrepTaskGenerator;
import ever.generic.ProductXor;
import ever.generic.VerbAtBeginning;
import ever.pipeline.Analyzer;
import ever.pipeline.Case;
import ever.pipeline.Pipeline;
import ever.pipeline.Sentence;
import ever.pipeline.SundanceConnector;
import ever.pipeline.SundanceResult;
import ever.pipeline.XmlHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The analyzers that CookingPipeline leaves out, joined as a caller joins them, from the
 * repository root through the Sundance stand-in.
 */
class CallerAnalyzersTest {

	@TempDir
	Path tmp;

	@BeforeAll
	static void connect() {
		SundanceConnector.setUpConnector("cooking");
	}

	private static String recipe(String... steps) {
		StringBuilder xml = new StringBuilder("<howto><products><product>milk</product>"
				+ "<product>parsley (optional)</product></products><steps>");
		for (String step : steps) {
			xml.append("<step>").append(step).append("</step>");
		}
		return xml.append("</steps></howto>").toString();
	}

	/** A case loaded by CaseLoader, with no workflow yet. */
	private static Case loaded(String... steps) {
		Case c = new Case();
		c.addXmlString(recipe(steps));
		// CaseLoader analyzes a map of cases keyed by id and fills the case in place, so the same
		// Case object is returned.
		HashMap<Integer, Case> cases = new HashMap<Integer, Case>();
		cases.put(c.getId(), c);
		new CaseLoader().analyze(cases);
		return c;
	}

	/** A loaded case with the tasks of the direct-object and preposition generators. */
	private static Case load(String... steps) {
		// The preposition generator runs on the direct-object generator's result.
		Case c = new LocalDirectObjectStartAnalyzer().analyze(loaded(steps));
		return new LocalPrepTaskGenerator().analyze(c);
	}

	/** The top sequence in short: [..] a sequence, And{..} and Xor{..}, a task's name, facet values and (inputs). */
	private static String shape(Case c) {
		// Cuts everything up to the data-object list and drops Sentence, SourceSentence and Test
		// facets, keeping other facet values. DataRefs become (name), sequences with a condition
		// become [cond:, other sequences [ ], and And and Xor become And{ } and Xor{ }. Remaining
		// tags and extra spaces are then stripped. For example, a task with facet v="add" and
		// DataRef the salt inside an If desired sequence gives [If desired: add (the salt)].
		return c.getWf().exportWfToTree().replaceAll("(?s).*</rwfl:DataObjects>", "")
				.replaceAll("<cdol:AA n=\"(Sentence|SourceSentence|Test)\"[^>]*>", "")
				.replaceAll("<cdol:AA n=\"[^\"]*\" v=\"([^\"]*)\"/>", " $1")
				.replaceAll("<rwfl:DataRef>([^<]*)</rwfl:DataRef>", " ($1)")
				.replaceAll("<rwfl:Sequence [^>]*condition=\"([^\"]+)\">", "[$1:")
				.replaceAll("<rwfl:Sequence[^>]*>", "[").replaceAll("</rwfl:Sequence>", "]")
				.replaceAll("<rwfl:(And|Xor)[^>]*>", " $1{").replaceAll("</rwfl:(And|Xor)>", "}")
				.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").replace("[ ", "[").replace(" ]", "]").trim();
	}

	private static String run(Analyzer a, String... steps) {
		return shape(a.analyze(load(steps)));
	}

	@Test
	void andForAStirringOrTurningAdverb() {
		// A comma plus a stirring adverb puts the stirring task and the main task in an And; the
		// main task also stays after the block.
		assertEquals("[And{[stir frequently][cook (the pasta)]} cook (the pasta)]",
				run(new LocalAndDetector(), "Cook the pasta, stirring frequently."));
		assertEquals("[And{[stir occasionally][simmer (the sauce)]} simmer (the sauce)]",
				run(new LocalAndDetector(), "Simmer the sauce, stirring occasionally."));
		// With turning, the main task moves inside the And and nothing follows it.
		assertEquals("[And{[grill (the meat)][turn occasionally]}]",
				run(new LocalAndDetector(), "Grill the meat, turning occasionally."));
		assertEquals("[And{[][turn occasionally]}]", shape(new LocalAndDetector().analyze(loaded("Grill the meat, turning occasionally."))));
	}

	@Test
	void andForWhileAndReserving() {
		assertEquals("[And{[melting (the butter)][chop (the onions)]} chop (the onions)]",
				run(new LocalAndDetector(), "While the butter is melting, chop the onions."));
		assertEquals("[And{[reserve (the water)][drain (the pasta)]} drain (the pasta)]",
				run(new LocalAndDetector(), "Drain the pasta, reserving the water."));
		// The reserving And still forms when an earlier step is a Meanwhile step.
		assertTrue(run(new LocalAndDetector(), "Boil the water.", "Meanwhile, heat the oil. Drain the pasta, reserving the water.")
				.contains("And{[reserve (the water)]"));
	}

	@Test
	void andForAMeanwhileStep() {
		// A Meanwhile step runs in parallel with the step just before it, and is listed first.
		assertEquals("[And{[chop (the onions)][boil (the water)]}]",
				run(new LocalAndDetector(), "Boil the water.", "Meanwhile, chop the onions."));
		assertEquals("[And{[heat (the oil) heat (a pan)][cut (the potatoes)]}]",
				run(new LocalAndDetector(), "Cut the potatoes.", "Meanwhile, heat the oil in a pan."));
		// Only the step right before the Meanwhile step joins the And; steps before and after stay
		// in the sequence.
		assertEquals("[boil (the water) And{[heat (the oil)][cut (the potatoes)]} fry (the potatoes)]", run(new LocalAndDetector(),
				"Boil the water.", "Cut the potatoes.", "Meanwhile, heat the oil.", "Fry the potatoes."));
	}

	@Test
	void xorForVerbOrVerb() {
		assertEquals("[Xor{[stir (the sauce)][whisk (the sauce)]}]",
				run(new LocalXorDetector(), "Stir or whisk the sauce."));
		assertEquals("[Xor{[stir (the sauce)][whisk (the sauce)]} add (the salt)]",
				run(new LocalXorDetector(), "Stir or whisk the sauce and add the salt."));
		assertEquals("[Xor{[stir][whisk]}]", run(new LocalXorDetector(), "Stir or whisk."));
	}

	@Test
	void xorForIfDesiredAndIfNecessary() {
		// An if-phrase gives an Xor with one conditional branch holding the clause's tasks.
		assertEquals("[Xor{[If desired: add (the salt)]}]", run(new LocalXorDetector(), "Add the salt if desired."));
		assertEquals("[Xor{[If necessary: add (the salt)]}]", run(new LocalXorDetector(), "Add the salt if necessary."));
		assertEquals("[Xor{[If necessary: add (the water) stir (the sauce)]}]",
				run(new LocalXorDetector(), "Add the water and stir the sauce if necessary."));
		assertEquals("[Xor{[If desired:]}]", shape(new LocalXorDetector().analyze(loaded("Add the salt if desired."))));
	}

	@Test
	void xorForAlternatelyWith() {
		// Alternately with gives two add branches, and only the first has the milk as input.
		assertEquals("[Xor{[add (the milk)][add]}]", run(new LocalXorDetector(), "Add the flour alternately with the milk."));
	}

	@Test
	void productXorSplitsAnInputWithOr() {
		// ProductXor splits an input joined by or into one branch per product.
		assertEquals("[Xor{[add (the milk)][add (water)]}]", run(new ProductXor(), "Add the milk or water."));
		// After VerbAtBeginning, the Xor stays and both verbs of "Peel and chop" appear as tasks
		// on the onions.
		assertEquals("[Xor{[add (the milk)][add (water)]} peel (the onions) chop (the onions)]",
				shape(new VerbAtBeginning().analyze(new ProductXor().analyze(load("Add the milk or water.", "Peel and chop the onions.")))));
	}

	@Test
	void callersPipelineLinksTheProductList() throws Exception {
		Pipeline pipeline = new Pipeline() {
			@Override
			public void buildPipeline() {
				addAnalyzer(new CaseLoader());
				addAnalyzer(new LocalDirectObjectStartAnalyzer());
				addAnalyzer(new LocalPrepTaskGenerator());
				addAnalyzer(new ProductListExtractor());
				addAnalyzer(new ProductXor());
				addAnalyzer(new LocalXorDetector());
				addAnalyzer(new LocalAndDetector());
			}
		};
		Case c = new Case();
		c.addXmlString(new String(Files.readAllBytes(Paths.get("examples/creamy-sauce.xml")), StandardCharsets.UTF_8));
		HashMap<Integer, Case> cases = new HashMap<Integer, Case>();
		cases.put(c.getId(), c);
		// The pipeline is built, given its cases, then run; results are read back from its case
		// map by id.
		pipeline.buildPipeline();
		pipeline.putCases(cases);
		pipeline.run();
		String tree = pipeline.getCaseMap().get(c.getId()).getWf().exportWfToTree();
		for (String product : new String[] { "250 g pasta", "1 cup milk or water", "parsley (optional)" }) {
			// Each entry of the product list, quantity and note included, appears as a data object
			// marked Linked ProductList.
			assertTrue(tree.contains("v=\"" + product + "\"/><cdol:AA n=\"Linked\" v=\"ProductList\"/>"), tree);
		}
		assertTrue(tree.contains("<rwfl:Xor") && tree.contains("<rwfl:And"), tree);
	}

	@Test
	void callersPipelineGoesOnPastAnAnalyzerThatThrows() {
		Pipeline pipeline = new Pipeline() {
			@Override
			public void buildPipeline() {
				addAnalyzer(new LocalDirectObjectStartAnalyzer());
				addAnalyzer(new LocalXorDetector() {
					@Override
					public Case analyze(Case c) {
						throw new IllegalStateException("analyzer failed");
					}
				});
			}
		};
		// The case has no recipe text at all.
		Case c = new Case();
		HashMap<Integer, Case> cases = new HashMap<Integer, Case>();
		cases.put(c.getId(), c);
		pipeline.buildPipeline();
		pipeline.putCases(cases);
		pipeline.run();
		// The run does not stop at the exception, and the case still has a workflow afterwards.
		assertNotNull(pipeline.getCaseMap().get(c.getId()).getWf());
	}

	@Test
	void firstIndexForSentenceFallsBackToTheClosestEarlierSentence() {
		Case c = load("Boil the water.", "Cut the potatoes.", "Heat the oil.", "Fry the potatoes.");
		Sentence fry = c.getSentences().get(3);
		// Removes fry's task from the top sequence, so the sentence has no element left there.
		c.getWf().getTopSequence().removeWfe(fry.getRelatedElem().get(0));
		// The fallback takes the closest earlier sentence, heat the oil, whose task sits at index
		// 2 after boil and cut.
		assertEquals(2, c.getFirstIndexForSentence(fry));
	}

	@Test
	void xmlHandlerAnswersRecipeQueries() throws Exception {
		String xml = "<howto><products><product>salt</product><product>parsley (optional)</product></products>"
				+ "<steps><step>Boil the water.</step><step>Meanwhile heat the oil.</step></steps></howto>";
		File file = Files.write(tmp.resolve("recipe.xml"), xml.getBytes(StandardCharsets.UTF_8)).toFile();
		// XmlHandler keeps the input file as static state; the queries below all read it.
		XmlHandler.setInputFile(file);
		// The step "Meanwhile heat the oil." matches the text heat the oil, given without the
		// Meanwhile word or the final period.
		assertTrue(XmlHandler.isMeanwhileStep("heat the oil"));
		assertFalse(XmlHandler.isMeanwhileStep("Boil the water"));
		// The step just before a Meanwhile step gives 1; the Meanwhile step itself gives -1.
		assertEquals(1, XmlHandler.isPreMeanwhileStep("Boil the water"));
		assertEquals(-1, XmlHandler.isPreMeanwhileStep("heat the oil"));
		assertTrue(XmlHandler.isIngOptional("parsley"));
		assertFalse(XmlHandler.isIngOptional("salt"));
		assertEquals(new HashSet<String>(Arrays.asList("salt", "parsley (optional)")), XmlHandler.getProductList(xml));
	}

	@Test
	void sundanceResultPairsCaseFramesWithSegments() throws Exception {
		// Loading these two sentences comes first, so the singlePrep files copied from the working
		// folder hold them.
		load("Peel and chop the onions.", "Heat the oil in a pan.");
		Path cases = Files.copy(Paths.get("singlePrep.cases"), tmp.resolve("singlePrep.cases"));
		Path seg = Files.copy(Paths.get("singlePrep.sundance"), tmp.resolve("singlePrep.sundance"));
		SundanceResult result = new SundanceResult(cases.toFile(), seg.toFile(), null, null);
		result.parseCF();
		assertEquals(2, result.getSentences().size());
		assertEquals("heat the oil in a pan.", result.getSentences().get(1).getRaw());

		// The lookahead split keeps the segment text before the second sentence, and only that
		// part is written back.
		String oneSentence = new String(Files.readAllBytes(seg), StandardCharsets.UTF_8).split("(?=Original : Heat)")[0];
		Files.write(seg, oneSentence.getBytes(StandardCharsets.UTF_8));
		result = new SundanceResult(cases.toFile(), seg.toFile(), null, null);
		result.parseCF();
		// With one sentence's segments left, one sentence comes back even though the cases file is
		// unchanged.
		assertEquals(1, result.getSentences().size());
	}
}
