/*
 * Finds sentences that describe alternatives and rebuilds them as Xor elements in the case's top
 * workflow sequence. analyze walks the sentences, loading each one's raw text, clauses and case
 * frames into fields that the check and extract methods read, so those methods only give sensible
 * answers once a sentence has been loaded. The checks run in a fixed order and the first match
 * picks the builder: 'verb or verb' becomes a two-option Xor, 'if necessary' and 'if desired' wrap
 * the sentence's existing elements in a one-option labelled Xor, and 'alternately with' builds
 * options from the case frames. Each Xor is inserted where getNextRelated points.
 */
package ever.simpleCooking;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.CaseFrame;
import ever.pipeline.Clause;
import ever.pipeline.Sentence;
import ever.workflowRepresentation.EmptyProductException;
import ever.workflowRepresentation.NotAProductException;
import ever.workflowRepresentation.Option;
import ever.workflowRepresentation.Product;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.SimpleProduct;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;
import ever.workflowRepresentation.WorkflowElement;
import ever.workflowRepresentation.Xor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class LocalXorDetector extends AbstractLocalInputAnalyzer {
	/**
	 * Per-sentence state that analyze sets before calling any check or extract method; the
	 * extractors also reach the top sequence through cas.
	 */
	private String raw;
	private ArrayList<CaseFrame> caseFrameList;
	private ArrayList<Clause> clauseList;
	private Sentence s;
	private Case cas;

	@Override
	public Case analyze(Case cas) {
		this.cas = cas;
		Workflow wf = cas.getWf();
		Sequence seq = null;
		if (wf == null) {
			wf = new Workflow();
			// stored at once, since the extractors reach the top sequence through cas
			seq = wf.getTopSequence();
			cas.setWf(wf);
		} else {
			seq = wf.getTopSequence();
		}
		ArrayList<Sentence> senList = cas.getSentences();
		Xor xor = null;
		for (int i = 0; i < senList.size(); i++) {
			caseFrameList = senList.get(i).getCaseFrames();
			clauseList = senList.get(i).getClauseList();
			raw = senList.get(i).getRaw();
			s = senList.get(i);
			// Order decides which builder wins: a sentence with both 'verb or verb' and 'if
			// necessary' becomes a two-option Xor. Lower- and upper-case forms share one builder,
			// so the option label always uses the capitalised wording.
			if (this.checkVerb1OrVerb2()) {
				xor = this.extractVerbOrVerb();

			} else if (this.checkIfNecessaryBig()) {
				xor = this.extractIfNecessaryBig();

			} else if (this.checkIfNecessarySmall()) {
				xor = this.extractIfNecessaryBig();

			} else if (this.checkIfDesiredBig()) {
				xor = this.extractIfDesiredBig();

			} else if (this.checkIfDesiredSmall()) {
				xor = this.extractIfDesiredBig();

			} else if (this.checkAlternatelyWith()) {
				xor = this.extractAlternatelyWith();
			} else {
				continue;
			}

			int pos = super.getNextRelated(senList, s, seq);
			try {
				seq.putElementAt(xor, pos);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		wf.setTopSequence(seq);
		cas.setWf(wf);
		return cas;
	}

	private Xor extractAlternatelyWith() {
		// Only the first case frame with PP type WITH is used, since the loop breaks after it; if
		// none qualifies, the Xor has no options but still replaces the sentence's elements below.
		Xor x = new Xor(cas.getWf().getTopSequence(), s);
		boolean found = false;
		for (int i = 0; i < s.getCaseFrames().size(); i++) {
			CaseFrame current = s.getCaseFrames().get(i);
			if (current.getPpType() != null) {
				found = true;
				if (current.getPpType().equals("WITH")) {
					Sequence seq = new Sequence(x, s);
					Task t = new Task(seq, s);
					t.setName(current.getTrigger());
					try {
						t.addInProduct(new SimpleProduct(current.getEx(), t.getId()));
					} catch (EmptyProductException e) {
						e.printStackTrace();
					} catch (NotAProductException e) {
						e.printStackTrace();
					}
					seq.addWfElement(t);
					x.addOption(new Option(seq, ""));
					// Example: frames with triggers 'layer', then 'layer' plus WITH 'sauce', give
					// an option task 'layer' taking 'sauce' as input and a second option task
					// 'layer' from the previous frame.
					if (i > 0) {
						CaseFrame prev = s.getCaseFrames().get(i - 1);
						if (prev.getTrigger().equals(current.getTrigger())) {
							Sequence seq2 = new Sequence(x, s);
							Task t2 = new Task(seq2, s, prev.getTrigger().toLowerCase());
							seq2.addWfElement(t2);
							x.addOption(new Option(seq2, ""));
						}
					}
					break;
				}
			}
		}
		// Everything this sentence had produced leaves the top sequence, and its links are
		// replaced by the Xor alone.
		for(WorkflowElement wfe : s.getRelatedElem()){
			cas.getWf().getTopSequence().removeWfe(wfe);
		}
		s.getRelatedElem().clear();
		s.addRelWfElement(x);
		x.addRelSentence(s);
		return x;
	}

	@Override
	public HashMap<Integer, Case> analyze(HashMap<Integer, Case> c) {
		return null;
	}

	@Override
	public void analyze() {

	}

	/**
	 * Every check runs because | does not short-circuit. The alternately-with check is left out,
	 * so this can be false for a sentence that analyze still turns into an Xor.
	 */
	public boolean isXor() {
		if (this.checkIfDesiredSmall() | this.checkIfDesiredBig() | this.checkIfNecessarySmall() | this.checkIfNecessaryBig()

				| this.checkVerb1OrVerb2()) {
			return true;
		}

		return false;
	}

	// true if the clauses contain the pattern "<verb> or <verb>" in directly adjacent clauses
	public boolean checkVerb1OrVerb2() {

		// Only the first active verb counts as verb1: for clauses 'cut', 'the meat', 'fry', 'or ',
		// 'bake' the or is at 3 and verb1 at 0, so the gap is 3 and the result is false.
		if (raw.contains(" or ")) {

			boolean verb1 = false;
			boolean verb2 = false;
			boolean or = false;
			int counter = 0;
			int posVerb1 = 0;
			int posVerb2 = 0;
			int posOr = 0;

			Iterator<Clause> it = clauseList.iterator();
			while (it.hasNext()) {
				Clause c = it.next();
				if (c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):") & verb1 == false & verb2 == false
						& or == false) {
					verb1 = true;

					posVerb1 = counter;
				}
				// Every clause needs at least one entry in getInfos(), since & evaluates get(0)
				// even when the value test fails.
				if (c.getInfos().get(0).equals("(LEX)(CONJ)") & c.getValue().equals("or ") & verb1 == true
						& verb2 == false) {
					or = true;
					posOr = counter;

				}

				if (c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):") & or == true & verb1 == true) {
					verb2 = true;
					posVerb2 = counter;
				}
				counter++;
				if (verb1 == true & verb2 == true & or == true & (posOr - posVerb1) == 1 & (posVerb2 - posOr == 1)) {
					break;
				}

			}
			if (verb1 == true & verb2 == true & or == true & (posOr - posVerb1) == 1 & (posVerb2 - posOr == 1)) {
				return true;
			}

		}

		return false;
	}

	private boolean checkAlternatelyWith() {
		if (raw.contains(" alternately with")) {
			return true;
		}
		return false;
	}

	private boolean checkIfDesiredSmall() {
		if (raw.contains("if desired")) {
			return true;
		}
		return false;
	}

	private boolean checkIfDesiredBig() {
		if (raw.contains("If desired")) {
			return true;
		}
		return false;
	}

	private boolean checkIfNecessarySmall() {
		if (raw.contains("if necessary")) {
			return true;
		}

		return false;
	}

	private boolean checkIfNecessaryBig() {
		if (raw.contains("If necessary")) {
			return true;
		}

		return false;
	}

	/**
	 * Builds a two-option Xor. Each option is a one-task sequence with an empty label. The first
	 * task is named by the first verb's text; the second is the linked task named after the
	 * second verb, which gives the first its inputs, or else a new task of that name.
	 */
	private Xor extractVerbOrVerb() {

		Xor xor = new Xor(cas.getWf().getTopSequence(), s);

		boolean verb1 = false;
		boolean verb2 = false;
		boolean or = false;
		int counter = 0;
		int posVerb1 = 0;
		int posVerb2 = 0;
		int posOr = 0;

		Iterator<Clause> it = clauseList.iterator();
		// Both tasks start unnamed; the first active verb names t1 and the first active verb after
		// the or names t2, and each ends up in its own sequence.
		Task t1 = new Task(xor, s);
		Task t2 = new Task(xor, s);
		Sequence seq1 = new Sequence(xor, s);
		Sequence seq2 = new Sequence(xor, s);

		while (it.hasNext()) {
			Clause c = it.next();
			if (c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):") & verb1 == false & verb2 == false & or == false) {
				verb1 = true;
				t1.setName(c.getValue());

				posVerb1 = counter;
			}
			if (c.getInfos().get(0).equals("(LEX)(CONJ)") & c.getValue().equals("or ") & verb1 == true & verb2 == false) {
				or = true;
				posOr = counter;

			}

			if (c.getWholeTyp().contains("VP SEGMENT (ACTIVE_VERB):") & or == true & verb1 == true & verb2 == false) {
				verb2 = true;
				String name = c.getValue().trim().toLowerCase();
				t2.setName(name);
				// A linked Task with the matching name replaces t2 and leaves the top sequence;
				// elements that are not Tasks are skipped through the caught ClassCastException.
				for (WorkflowElement wfe : s.getRelatedElem()) {
					try {
						Task t = (Task) wfe;
						if(!name.equals(t.getName())){
							continue;
						}
						t2 = t;
						cas.getWf().getTopSequence().removeWfe(t);
						// Inputs are gathered into a set until getNextInProduct returns null, then
						// each is added to t2 and also to t1, so both alternatives take the same
						// inputs.
						Product p = t2.getNextInProduct();
						HashSet<Product> ps = new HashSet<Product>();
						while(p!=null){
							ps.add(p);
							p = t2.getNextInProduct();
							
						}
						for(Product pt : ps){
							t2.addInProduct(pt);
							t1.addInProduct(pt);
						}
						

					} catch (ClassCastException e) {

					}
				}

			}

		}
		seq1.addWfElement(t1);
		seq1.addRelSentence(s);
		seq2.addWfElement(t2);
		seq2.addRelSentence(s);
		s.addRelWfElement(xor);
		xor.addOption(new Option(seq1, ""));
		xor.addOption(new Option(seq2, ""));
		return xor;

	}

	private Xor extractIfDesiredBig() {

		Xor xor = new Xor(cas.getWf().getTopSequence(), s);
		// All elements linked to the sentence move into the single option and out of the top
		// sequence; the sentence keeps those links and gains the Xor.
		ArrayList<WorkflowElement> tl = s.getRelatedElem();
		Sequence seq = new Sequence(xor, s);
		for(WorkflowElement t : tl){
			seq.addWfElement(t);
			cas.getWf().getTopSequence().removeWfe(t);

		}
		xor.addOption(new Option(seq, "If desired"));
		xor.addRelSentence(s);
		s.addRelWfElement(xor);
		return xor;

	}

	private Xor extractIfNecessaryBig() {
		// Built the same way as extractIfDesiredBig, with the option labelled 'If necessary'.
		Xor xor = new Xor(cas.getWf().getTopSequence(), s);
		ArrayList<WorkflowElement> tl = s.getRelatedElem();
		Sequence seq = new Sequence(xor, s);
		for(WorkflowElement t : tl){
			seq.addWfElement(t);
			cas.getWf().getTopSequence().removeWfe(t);

		}
		s.addRelWfElement(xor);
		xor.addRelSentence(s);
		xor.addOption(new Option(seq, "If necessary"));
		return xor;

	}
}
