/*
 * Turns sentences that open with a 'verb and ...' pattern into tasks in the case's top workflow
 * sequence. For each sentence with at least three clauses, an active verb first followed by an
 * 'and ' clause yields a task tagged 'and at beginning', and an active verb third after that 'and
 * ' yields another. Each task is placed with the inherited positioning helpers, linked back to its
 * sentence, and the workflow is stored on the case.
 */
package ever.simpleCooking;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.Clause;
import ever.pipeline.Sentence;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.SimpleFacet;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;
import ever.workflowRepresentation.WorkflowElement;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalPrepAndAtTheBeginning extends AbstractLocalInputAnalyzer {

	@Override
	public Case analyze(Case c) {
		// With no workflow yet, a fresh one and a parentless sequence are made; either way seq is
		// what gets stored as the top sequence at the end.
		Workflow wf = c.getWf();
		Sequence seq = null;
		ArrayList<Task> taskList = new ArrayList<Task>();
		if (wf == null) {
			wf = new Workflow();

			seq = new Sequence(null, null);
		} else {
			seq = wf.getTopSequence();
		}
		ArrayList<Sentence> senList = c.getSentences();
		for (int i = 0; i < senList.size(); i++) {
			Sentence s = senList.get(i);
			taskList = new ArrayList<Task>();
			// Three clauses are required because both tests read clause indexes 0, 1 and 2, and
			// the & operator evaluates every operand.
			if (s.getClauseList().size() >= 3) {
				if (s.getRaw().contains(" and ")
						& s.getClauseList().get(0).getWholeTyp().equals("VP SEGMENT (ACTIVE_VERB):")
						& s.getClauseList().get(1).getValue().equals("and ")) {
					// Example: clauses 'Peel', 'and ', 'chop' give a task named 'peel' here and
					// one named 'chop' in the next test, both from one sentence.
					Task t = new Task(wf.getTopSequence(), s, s.getClauseList().get(0).getValue().toLowerCase());
					SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", s.getRaw());
					t.addFacet(sourceSentence);
					t.addFacet(new SimpleFacet("Test", "and at beginning"));
					taskList.add(t);

				}

				if (s.getRaw().contains(" and ") & s.getClauseList().get(2).getWholeTyp().equals("VP SEGMENT (ACTIVE_VERB):")
						& s.getClauseList().get(1).getValue().equals("and ")) {
					Task t = new Task(wf.getTopSequence(), s, s.getClauseList().get(2).getValue().toLowerCase());
					SimpleFacet sourceSentence = new SimpleFacet("SourceSentence", s.getRaw());
					t.addFacet(sourceSentence);
					taskList.add(t);

				}

				if (taskList.size() != 0) {

					for (Task t : taskList) {
						ArrayList<WorkflowElement> list = s.getRelatedElem();
						// A sentence with no linked elements yet is placed at the position
						// getNextRelated returns. The first sentence has no earlier sentence, so
						// its task is appended to the end.
						if (list.size() == 0) {

							if (senList.indexOf(s) > 0) {
								int index = super.getNextRelated(senList, s, seq);

								seq.putElementAt(t, index);
							} else {
								seq.addWfElement(t);

							}
						} else {
							// If positioning throws, only the stack trace is printed; the task is
							// still linked to the sentence below but is not put into the sequence.
							try {
								int index = super.getWfePosition(s, list, t, seq);

								seq.putElementAt(t, index);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						s.addRelWfElement(t);
						senList.set(i, s);

					}
				}
			}
		}
		wf.setTopSequence(seq);
		c.setWf(wf);
		return c;
	}

	@Override
	public HashMap<Integer, Case> analyze(HashMap<Integer, Case> c) {
		return null;
	}

	@Override
	public void analyze() {

	}

}
