/*
 * Detects recipe sentences that describe two activities at the same time, and rewrites the
 * workflow so that those activities become options of one And node. analyze(Case) walks the case's
 * sentences and loads each sentence's raw text, clauses and case frames into shared fields. It
 * then tries the detectors in a fixed order: while plus present continuous, stirring frequently,
 * reserving, stir adverbs, meanwhile steps and turning occasionally; only the first match builds
 * an And. Each builder wraps new tasks, and the elements already related to the sentence, in
 * Sequences under that And. The And is then inserted into the top Sequence at the position that
 * the base class's getNextRelated returns. The meanwhile case also runs Saxon XQuery over the
 * case's XML recipe to find which sentences belong to the meanwhile step and to the step before
 * it.
 */
package ever.simpleCooking;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.CaseFrame;
import ever.pipeline.Clause;
import ever.pipeline.Sentence;
import ever.workflowRepresentation.And;
import ever.workflowRepresentation.EmptyProductException;
import ever.workflowRepresentation.NotAProductException;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.SimpleFacet;
import ever.workflowRepresentation.SimpleProduct;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;
import ever.workflowRepresentation.WorkflowElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;

public class LocalAndDetector extends AbstractLocalInputAnalyzer {

	/**
	 * Raw text of the sentence being examined. The check and build methods read it instead of
	 * taking a parameter, so analyze(Case) sets it and the next three fields before any of them
	 * runs.
	 */
	private String raw;
	/**
	 * Case frames of the current sentence; only the reserving builder reads them.
	 */
	private ArrayList<CaseFrame> caseFrameList;
	/**
	 * Clauses of the current sentence, whose types, infos and values the while, frequently, stir
	 * and reserving code inspect.
	 */
	private ArrayList<Clause> clauseList;
	/**
	 * Sentence being examined; the builders link their And to it and collect its related elements.
	 */
	private Sentence s;
	/**
	 * Case under analysis; the XQuery helpers parse its XML string, and the builders reach the
	 * workflow through it.
	 */
	private Case cas;

	public LocalAndDetector() {
	}

	/**
	 * The no-argument form does nothing; detection needs a Case.
	 */
	@Override
	public void analyze() {
	}

	@Override
	/*
	 * This is main analysis method and the entry point for this analysis component
	 */
	public Case analyze(Case cas) {

		// Stored first because every check and builder reads the workflow and the XML through this
		// field.
		this.cas = cas;

		Workflow wf = cas.getWf();
		Sequence seq = null;

		if (wf == null) {
			// top of the tree; stored at once, since the builders reach it through cas
			wf = new Workflow();
			seq = wf.getTopSequence();
			cas.setWf(wf);
		} else {
			seq = wf.getTopSequence();
		}

		ArrayList<Sentence> senList = cas.getSentences();
		And and = null;

		// Only the first matching check builds an And. So a sentence holding both "stirring" and
		// "frequently" is handled by the frequently case even if it would also pass checkStirCase,
		// and one with " reserving" and a stir adverb goes to the reserving case.
		for (int i = 0; i < senList.size(); i++) {

			// These four fields must be set before the checks below, which read them rather than
			// taking arguments.
			caseFrameList = senList.get(i).getCaseFrames();
			clauseList = senList.get(i).getClauseList();
			raw = senList.get(i).getRaw();
			s = senList.get(i);

			if (checkWhilePresCont()) {
				and = getWhilePresCont();
			}

			else if (checkFrequentlyCase()) {
				and = getFrequentlyAnd();
			}

			else if (checkReservingCase()) {
				and = getReservingAnd();
			}

			else if (checkStirCase()) {
				and = getStirAnd();
			}

			else if (checkMeanwhile()) {
				and = getMeanwhileAnd();
			}

			else if (checkTurningCase()) {
				and = getTurningAnd();
			} else {
				// When no pattern matches, nothing is inserted and the sentence's elements stay
				// where they are.
				continue;
			}

			// The new And goes in at the index the base class computes from the sentence list, the
			// sentence and the top Sequence.
			int pos = super.getNextRelated(senList, s, seq);
			seq.putElementAt(and, pos);
		}


		wf.setTopSequence(seq);
		cas.setWf(wf);
		return cas;
	}
	
	
	/*
	 * Extracts the meanwhile text string from Meanwhile - Sentences 
	 * (can be multiple sentences connected by "." or ";").
	 */
	private String getMeanwhileStepString(String raw) {
		
		// Each step whose lower-cased direct text starts with $sentence is returned; other steps
		// yield an empty string. Only the step text is lower-cased, not $sentence, so a match
		// needs raw to be in lower case.
		String query = "declare variable $sentence as xs:string external; \n"
				+ "let $steps := /howto/steps/step \n"
				+ "for $i at $index in $steps \n"
				+ "return if(starts-with($i/lower-case(text()),$sentence)) \n"
				+ "then $i \n"
				+ "else \"\"";

		// A new processor is built, and the case XML is parsed again, on every call; nothing is
		// kept between calls.
		Processor proc = new Processor(false);
		XdmNode input;
		DocumentBuilder newDocumentBuilder = proc.newDocumentBuilder();
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		XQueryExecutable compile = null;

		try {
			input = newDocumentBuilder.build(new StreamSource(new ByteArrayInputStream(cas.getXmlString().getBytes())));
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();

			load.setContextItem(input);

			load.setExternalVariable(new QName("sentence"), new XdmAtomicValue(raw));

			Serializer serial = new Serializer();

			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			serial.setOutputStream(outs);

			// Text output keeps only the string value of each returned step, without markup.
			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");

			load.run(serial);

		
			// The matching step comes back as text; trimming drops the whitespace around it.
			return outs.toString().trim();

		} catch (SaxonApiException e) {
			// On a parse, compile or run failure the trace is printed and the empty string below
			// is returned, the same result the caller gets when nothing matches.
			e.printStackTrace();
		}
		return "";
	
	}
	
	
	/*
	 * Extracts the text of the step directly preceding the step 
	 * that starts with the given sentence.
	 */
	private String getPreMeanwhileStepString(String raw) {
		
		// A step is returned when the first step after it in document order starts with $sentence.
		// With steps A and then "meanwhile heat the oil", the sentence "meanwhile heat the oil"
		// yields the text of A.
		String query =	"declare variable $sentence as xs:string external; \n" +	
						"let $steps := /howto/steps/step \n" +
						"for $i at $index in $steps \n" +
						"return if(starts-with($i/following::step[position()=1]/lower-case(text()),$sentence)) \n" + 
						"then $i \n" +
						"else \"\"";
		
		Processor proc = new Processor(false);
		XdmNode input;
		DocumentBuilder newDocumentBuilder = proc.newDocumentBuilder();
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		XQueryExecutable compile = null;

		try {
			input = newDocumentBuilder.build(new StreamSource(new ByteArrayInputStream(cas.getXmlString().getBytes())));
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();

			load.setContextItem(input);

			load.setExternalVariable(new QName("sentence"), new XdmAtomicValue(raw));

			Serializer serial = new Serializer();

			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			serial.setOutputStream(outs);

			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");

			load.run(serial);
		
			return outs.toString().trim();

			} catch (SaxonApiException e) {
				e.printStackTrace();
			}
		
		return "";
	}

	/*
	 * Check for meanwhile-markers at the start of the sentence
	 */
	private boolean checkMeanwhile() {
		
		// Both tests apply to the same step: its original text must begin with the capitalised
		// "Meanwhile", and its lower-cased text must begin with raw. A recipe with a single step
		// never qualifies.
		String query =	"declare variable $sentence as xs:string external; \n" +	
						"let $steps := /howto/steps/step \n" +
						"for $i at $index in $steps \n" +
						"return if(starts-with($i,\"Meanwhile\") and starts-with(lower-case($i),$sentence) and count($steps)>1) \n" + 
						"then \"true\" \n" +
						"else \"\"";

						Processor proc = new Processor(false);
						XdmNode input;
						DocumentBuilder newDocumentBuilder = proc.newDocumentBuilder();
						XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
						XQueryExecutable compile = null;

						try {
							input = newDocumentBuilder.build(new StreamSource(new ByteArrayInputStream(cas.getXmlString().getBytes())));
							compile = newXQueryCompiler.compile(query);
							XQueryEvaluator load = compile.load();

							load.setContextItem(input);

							load.setExternalVariable(new QName("sentence"), new XdmAtomicValue(raw));

							Serializer serial = new Serializer();

							ByteArrayOutputStream outs = new ByteArrayOutputStream();
							serial.setOutputStream(outs);

							serial.setOutputProperty(Serializer.Property.METHOD, "text");
							serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
							serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");

							load.run(serial);

							boolean ret = false;
							
							try {
								// parseBoolean is true only for the text "true", ignoring case, so
								// any other output gives false.
								ret = Boolean.parseBoolean(outs.toString().trim());
							} catch(NumberFormatException ex){
								System.out.println("stop");
							}
							
							if (!ret)
								return false;
							
							// Once the query has yielded true, the method returns true whatever
							// the sentence's position.
							if(cas.getSentences().indexOf(s) <= 0)
								return true;
							else
								return true;
							
						} catch (SaxonApiException e) {
							// A Saxon failure falls through to false, so the sentence is not
							// treated as a meanwhile case.
							e.printStackTrace();

						}
						
						return false;
	}
	
	
	
	/*
	 * checks the raw String of a sentence if it starts with "while"
	 */
	private boolean checkWhilePresCont() {
		// The test is case-sensitive: only raw text beginning with lower-case "while" is examined.
		if (raw.startsWith("while")) {
			boolean aux_verb = false;
			// aux_verb stays set once a be-rooted verb clause is seen, so a later -ing
			// direct-object clause also counts. The single & evaluates both sides, so
			// getInfos().get(0) and getValues().get(0) run for every clause, and neither list may
			// be empty.
			for (Clause c : clauseList) {
				if ((c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):"))
						& (c.getInfos().get(0).contains("(root: be"))) {
					// is raw a while present continuous case?
					aux_verb = true;
				}
				if ((aux_verb & (c.getWholeTyp().contains("NP SEGMENT") & c.getWholeTyp().contains("(DOBJ")))
						& (c.getValues().get(0).endsWith("ing")))
					return true;

				// A be-rooted verb clause whose second info carries the participle marker matches
				// on its own, with or without an earlier aux_verb.
				if ((c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):"))
						& (c.getInfos().get(0).contains("(root: be"))) {
					// is raw a while present continuous case?
					aux_verb = true;

					if (c.getInfos().size() > 1) {
						if (c.getInfos().get(1).contains("(MOR)(V PARTICIPLE)"))
							return true;
					}
				}
				if ((c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):"))
						& (c.getInfos().get(0).contains("(root: be"))) {
					// is raw a while present continuous case?
					aux_verb = true;

					if (c.getInfos().size() > 1) {
						if (c.getInfos().get(1).contains("(MOR)(V PARTICIPLE)"))
							return true;
					}
				}
			}
		} else
			return false;
		// Reached when no clause matched.
		return false;
	}

	/*
	 * Checks the raw String of a sentence if it contains "reserving"
	 */
	private boolean checkReservingCase() {
		// Because of the leading space, raw text that begins with "reserving" does not match,
		// while "stir, reserving the juice" does.
		if (raw.contains(" reserving"))
			return true;
		return false;
	}

	/*
	 * Searches for a turn-task which might occur parallel to another Object
	 */
	private And getTurningAnd() {
		// The And hangs under the top Sequence, and its first option collects the elements already
		// related to the sentence.
		And and = new And(cas.getWf().getTopSequence(), s);
		ArrayList<WorkflowElement> tl = s.getRelatedElem();
		Sequence seq = new Sequence(and, s);

		// Each related element is moved out of the top Sequence into the first option, so it
		// appears only under the And.
		for (WorkflowElement wfe : tl) {
			seq.addWfElement(wfe);
			cas.getWf().getTopSequence().removeWfe(wfe);
		}
		and.addOption(seq);

		// This is always true when reached through analyze, since checkTurningCase tests the same
		// phrase; the second option is then a single turn task marked occasionally.
		if (raw.contains("turning occasionally")) {
			Task t = new Task(and, s, "turn");

			SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
			t.addFacet(sourceSentence);
			SimpleFacet f = new SimpleFacet("verb modificator", "occasionally");
			t.addFacet(f);

			seq = new Sequence(and, s);
			seq.addWfElement(t);
			and.addOption(seq);
		}
		// Links the And and the sentence in both directions.
		s.addRelWfElement(and);
		and.addRelSentence(s);
		return and;
	}

	/*
	 * Checks for use of 'occasionally' as adverb of the turn-verb
	 */
	private boolean checkTurningCase() {
		if (raw.contains("turning occasionally"))
			return true;
		return false;
	}

	/*
	 * Checks if stirring and frequently occur together
	 */
	private boolean checkFrequentlyCase() {
		boolean stir = false;
		boolean freq = false;

		// "stirring" and "frequently" may sit in different clauses. Clauses "keep stirring" and
		// "frequently" pass, but if no clause holds "stirring" the check fails even though raw
		// contains "frequently".
		if (raw.contains("frequently")) {

			for (Clause c : clauseList) {
				if (c.getValue().contains("stirring"))
					stir = true;
				if (c.getValue().contains("frequently"))
					freq = true;
			}
			if (stir & freq)
				return true;
		} else
			return false;
		return false;
	}

	/*
	 * Checks if stir / stirring and reserving / occasionally /
	 * constantly / frequently / thoroughly occur together
	 */
	private boolean checkStirCase() {
		boolean stir = false;
		boolean adverb = false;

		// Order matters: an adverb counts only in a clause at or after the first clause holding
		// "stir". Clauses ["stir", "constantly"] pass, while ["constantly", "stir"] do not. The
		// "stir" test also covers "stirring".
		for (Clause c : clauseList) {
			if ((c.getValue().contains("stirring")) | (c.getValue().contains("stir")))
				stir = true;

			if (((c.getValue().contains("reserving")) | (c.getValue().contains("occasionally"))
					| (c.getValue().contains("constantly")) | (c.getValue().contains("frequently"))
					| (c.getValue().contains("thoroughly"))) & (stir))
				adverb = true;
		}
		if (stir & adverb)
			return true;
		return false;
	}

	/*
	 * Find and create WorkflowElements for a while+prescont-case
	 */
	private And getWhilePresCont() {
		And and = new And(cas.getWf().getTopSequence(), s);
		boolean aux_verb = false;
		String tName = null;
		String pName = null;

		for (Clause c : clauseList) {
			// pName tracks the last noun phrase seen before the be-verb; "While the onions", for
			// example, becomes "the onions".
			if ((c.getWholeTyp().contains("NP SEGMENT") & !aux_verb)) {
				pName = c.getValue();
				pName = pName.replace("While", "");
				pName = pName.trim();
			}

			// The first be-rooted verb whose second info is a participle supplies the task name
			// from its second value and ends the scan.
			if ((c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):"))
					& (c.getInfos().get(0).contains("(root: be"))) {
				// is raw a while present continuous case?
				aux_verb = true;

				if (c.getInfos().size() > 1) {
					if (c.getInfos().get(1).contains("(MOR)(V PARTICIPLE)")) {
						tName = c.getValues().get(1);
						break;
					}
				}
			}
			// Otherwise, a direct-object noun phrase after the be-verb whose first value ends in
			// -ing names the task.
			if ((aux_verb & (c.getWholeTyp().contains("NP SEGMENT") & c.getWholeTyp().contains("(DOBJ")))
					& (c.getValues().get(0).endsWith("ing"))) {
				tName = c.getValues().get(0);
				break;
			}
		}
		// tName is still null if neither pattern fired before the loop ended.
		Task t = new Task(and, s, tName);

		SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
		t.addFacet(sourceSentence);

		// check if there are multiple ingredients
		String[] ing = null;
		boolean empty = false;
		// A null pName, when no noun phrase came before the be-verb, throws here, and the task
		// gets no input products.
		try {
			// "onions and garlic" splits into "onions" and "garlic". Parts are not trimmed, so
			// "onions>comma garlic" gives "onions" and " garlic".
			ing = pName.split("(>comma)|(>COMMA)| and | or ");
		} catch (NullPointerException npe) {
			empty = true;
		}

		if (!empty) {
			// The set drops duplicate parts and does not keep their order.
			HashSet<String> tmp = new HashSet<String>();

			for (int i = 0; i < ing.length; i++)
				if (!ing[i].isEmpty())
					tmp.add(ing[i]);

			// add each ingredient as input product of the task
			for (String in : tmp) {
				SimpleProduct sp = null;
				try {
					// Parts that the product constructor rejects are skipped.
					sp = new SimpleProduct(in, t.getId());
					t.addInProduct(sp);
				} catch (EmptyProductException e) {
					continue;
				} catch (NotAProductException e) {
					continue;
				}
			}
		}

		// The first option holds the new task; the second holds the elements already related to
		// the sentence, each also linked back to it.
		Sequence seq = new Sequence(and, s);
		seq.addWfElement(t);
		and.addOption(seq);

		ArrayList<WorkflowElement> tList = s.getRelatedElem();

		seq = new Sequence(and, s);
		for (WorkflowElement ta : tList) {
			ta.addRelSentence(s);
			seq.addWfElement(ta);
		}
		and.addOption(seq);

		return and;

	}

	/*
	 * Find and create WorkflowElements for a frequently-case
	 */
	public And getFrequentlyAnd() {

		// lastInf keeps the value at the last gerund-marked info found in any noun phrase so far,
		// so one gerund can name the tasks for several later "frequently" clauses.
		And and = new And(cas.getWf().getTopSequence(), s);
		String lastInf = "";
		
		for (Clause cf : clauseList) {

			if (cf.getWholeTyp().contains("NP SEGMENT")) {
				// Here s is the info string and shadows the sentence field. indexOf finds the
				// first equal info, so duplicate infos map to the first value.
				for (String s : cf.getInfos()) {
					if (s.contains("(INF-MOR)(GER)"))
						lastInf = cf.getValues().get(cf.getInfos().indexOf(s));
				}
			}

			// Each clause containing "frequently" after a gerund adds its own option. The gerund
			// "stirring" followed by a "frequently" clause yields a task named stir, with a
			// frequently modifier.
			if (cf.getValue().contains("frequently") & !lastInf.isEmpty()) {
				Sequence seq = new Sequence(and, s);

				// This task is created without the And and sentence that the other builders pass
				// in.
				Task t = new Task();
				if (lastInf.equalsIgnoreCase("stirring")) {
					lastInf = "stir";
				}

				SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
				t.addFacet(sourceSentence);

				t.setName(lastInf);
				t.addFacet(new SimpleFacet("verb modificator", "frequently"));

				seq.addWfElement(t);
				and.addOption(seq);

			}
		}

		// The last option holds the sentence's related elements, each linked back to the sentence.
		Sequence seq = new Sequence(and, s);

		ArrayList<WorkflowElement> tl = s.getRelatedElem();
		for (WorkflowElement ta : tl) {
			ta.addRelSentence(s);
			seq.addWfElement(ta);
		}
		
		and.addOption(seq);
		and.addRelSentence(s);
		return and;
	}

	/*
	 * Find and create WorkflowElements for a reserving-case
	 */
	private And getReservingAnd() {
		
		And and = new And(cas.getWf().getTopSequence(), s);

		ArrayList<CaseFrame> reserveList = new ArrayList<CaseFrame>();
		ArrayList<CaseFrame> mainList = new ArrayList<CaseFrame>();

		// Seperate the reserving events from the main events
		for (CaseFrame cf : caseFrameList) {
			if (cf.getTrigger().equals("RESERVING"))
				reserveList.add(cf);

			else
				mainList.add(cf);
		}

		ArrayList<Clause> reserveClauseList = new ArrayList<Clause>();
		ArrayList<Clause> mainClauseList = new ArrayList<Clause>();

		// Seperate the reserving contained Clause from the other clauses
		for (Clause cl : clauseList) {
			if (cl.getValue().toLowerCase().contains("reserving"))
				reserveClauseList.add(cl);

			else
				mainClauseList.add(cl);
		}

		// create the reserve task with the words following "reserving" as product
		ArrayList<WorkflowElement> tl = new ArrayList<WorkflowElement>();

		if (tl.size() == 0) {
			boolean fres = false;
			Task t = new Task(and, s, "reserve");

			String product = "";
			// fres turns on at the first value containing "reserving" and stays on, so every later
			// value in the reserving clauses is appended. The values "reserving", "the", "liquid"
			// give "the liquid " with a trailing space.
			for (Clause c : reserveClauseList)
				for (String s : c.getValues()) {
					if (fres)
						product += s + " ";
					if (s.toLowerCase().contains("reserving"))
						fres = true;
				}

			// A rejected product is ignored, which leaves the reserve task without an input.
			try {
				t.addInProduct(new SimpleProduct(product, t.getId()));
			} catch (EmptyProductException | NotAProductException e) {
			}
			tl.add(t);
		}

		// The first option holds the reserve task; the second holds the sentence's related
		// elements.
		Sequence seq = new Sequence(and, s);
		for (WorkflowElement t : tl)
			seq.addWfElement(t);
		and.addOption(seq);

		seq = new Sequence(and, s);
		tl = s.getRelatedElem();

		for (WorkflowElement t : tl) {
			// Tasks named "reserving" are left out of the main option; other elements, such as the
			// And of a meanwhile step, go in.
			if (!(t instanceof Task) || !((Task) t).getName().equals("reserving")) {
				seq.addWfElement(t);
				t.addRelSentence(s);
			}
		}
		and.addOption(seq);

		and.addRelSentence(s);
		return and;
	}

	/*
	 * Find and create WorkflowElements for a stir-case
	 */
	private And getStirAnd() {
		And and = new And(cas.getWf().getTopSequence(), s);

		// Each of the four phrases found adds its own stir option, so a sentence with two of them
		// gets two. A stir sentence containing none of them, such as one with "stir thoroughly",
		// gets only the final option.
		if (raw.contains("stirring constantly")) {
			Task t = new Task(and, s, "stir");

			SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
			t.addFacet(sourceSentence);

			SimpleFacet f = new SimpleFacet("verb modificator", "constantly");
			t.addFacet(f);

			Sequence seq = new Sequence(and, s);
			seq.addWfElement(t);
			and.addOption(seq);
		}

		if (raw.contains("stirring occasionally")) {
			Task t = new Task(and, s, "stir");

			SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
			t.addFacet(sourceSentence);
			SimpleFacet f = new SimpleFacet("verb modificator", "occasionally");
			t.addFacet(f);

			Sequence seq = new Sequence(and, s);
			seq.addWfElement(t);
			and.addOption(seq);
		}

		if (raw.contains("stirring thoroughly")) {
			Task t = new Task(and, s, "stir");

			SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
			t.addFacet(sourceSentence);

			SimpleFacet f = new SimpleFacet("verb modificator", "thoroughly");
			t.addFacet(f);

			Sequence seq = new Sequence(and, s);
			seq.addWfElement(t);
			and.addOption(seq);
		}

		if (raw.contains("stirring frequently")) {
			Task t = new Task(and, s, "stir");

			SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", raw);
			t.addFacet(sourceSentence);

			SimpleFacet f = new SimpleFacet("verb modificator", "frequently");
			t.addFacet(f);
			Sequence seq = new Sequence(and, s);
			seq.addWfElement(t);
			and.addOption(seq);
		}

		ArrayList<WorkflowElement> tl = s.getRelatedElem();

		Sequence seq = new Sequence(and, s);

		// If any related task's name contains "cook", only those cook tasks join the last option
		// and the other related elements are left out; otherwise every related element joins.
		boolean containsCook = false;
		for (WorkflowElement t : tl) {
			if (t instanceof Task && ((Task) t).getName().contains("cook"))
				containsCook = true;
		}

		for (WorkflowElement t : tl) {
			if (containsCook) {
				if (t instanceof Task && ((Task) t).getName().contains("cook"))

					seq.addWfElement(t);
			} else {
				seq.addWfElement(t);
			}
		}
		and.addOption(seq);

		return and;
	}

	
	/**
	 * Builds an And whose first option holds the elements of every sentence in the meanwhile step,
	 * and whose second option holds the elements of the step before it.
	 */
	private And getMeanwhileAnd(){
		And and = new And(cas.getWf().getTopSequence(), s);
		
		ArrayList<Sentence> meanStepSentences = new ArrayList<Sentence>();
		
		int currentIndex = cas.getSentences().indexOf(s);
		
		// Text of the XML step that starts with this sentence, lower-cased so that it can be
		// compared with the sentences' raw text.
		String meanwhileString = getMeanwhileStepString(s.getRaw()).toLowerCase();
		
		int shift = 1;
		Sentence candidate = null;
		meanStepSentences.add(s);
		// Following sentences join while their raw text lies inside that step text, and the walk
		// stops at the first one that does not. A step made of three sentences adds the next two.
		while (currentIndex + shift < cas.getSentences().size()) {
			candidate = cas.getSentences().get(currentIndex + shift);
			if (!meanwhileString.contains(candidate.getRaw()))
				break;
			meanStepSentences.add(candidate);
			shift++;
		}
		
		Sequence seq = new Sequence(and, s);
		// if meanwhile steps have been detected, insert all related tasks 
		for (Sentence cs : meanStepSentences) {
			
			// i stays 0 because each removal shrinks the related list. The loop drains the list
			// and moves every element out of the top Sequence and the sentence into this option.
			for (int i = 0; i < cs.getRelatedElem().size(); ) {
				seq.addWfElement(cs.getRelatedElem().get(i));
				cas.getWf().getTopSequence().removeWfe(cs.getRelatedElem().get(i));
				cs.removeRelWfElement(cs.getRelatedElem().get(i));
			}
			
			// Each sentence then points to the new And instead of to its former elements.
			cs.addRelWfElement(and);
			and.addRelSentence(cs);	
		}
		and.addOption(seq);
		s.addRelWfElement(and);
		
// ---------- Insert Steps before Meanwhile step ----------		
		String before = getPreMeanwhileStepString(raw).toLowerCase();
		
		ArrayList<Sentence> preStepSentences = new ArrayList<Sentence>();
		shift = 1;
		// For the first sentence, the candidate is the sentence itself; otherwise the walk starts
		// at the sentence just before it.
		if(cas.getSentences().indexOf(s) == 0) {
			candidate = cas.getSentences().get(0);
			} else {
				candidate = cas.getSentences().get(cas.getSentences().indexOf(s) - shift);
			}
		// Walks backwards from s while the earlier sentence lies inside the preceding step. It
		// stops at the sentence that starts that step, or at the first sentence. Inserting at
		// index 0 keeps the sentences in document order.
		while (before.contains(candidate.getRaw())) {
		
			preStepSentences.add(0,candidate);
			
			boolean test = before.startsWith(candidate.getRaw());
			
			if(before.equals(candidate.getRaw()) | test)
				break;
						
			shift++;
			// Going below index 0 throws; the exception is caught and ends the walk.
			try {
				candidate = cas.getSentences().get(currentIndex - shift);
			} catch (Exception e) { 
				e.printStackTrace();
				break;
			}
		}
		
		// The second option receives the elements of the preceding step's sentences, moved the
		// same way as above.
		seq = new Sequence(and, s);
		
		for (Sentence cs : preStepSentences) {
			
			for (int i = 0; i < cs.getRelatedElem().size(); ) {
				seq.addWfElement(cs.getRelatedElem().get(i));
				cas.getWf().getTopSequence().removeWfe(cs.getRelatedElem().get(i));
				cs.removeRelWfElement(cs.getRelatedElem().get(i));
			}
			
			cs.addRelWfElement(and);
			and.addRelSentence(cs);	
		}
		
		and.addOption(seq);
		
		return and;
	}
	
	/**
	 * The map-based entry point does no work and returns null.
	 */
	@Override
	public HashMap<Integer, Case> analyze(HashMap<Integer, Case> c) {
		return null;
	}

};
