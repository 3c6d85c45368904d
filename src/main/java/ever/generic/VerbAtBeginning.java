/*
 * Handles sentences shaped like "<verb> and <verb> …", where the third word equals the name of an
 * existing task. For each such sentence, it puts a new task named after the first word at that
 * task's index, sharing the task's input products. For example, "peel and chop onions" with a task
 * "chop" that takes "onions" gets a task "peel" taking "onions" placed ahead of it. Name matching
 * is exact and case-sensitive.
 */
package ever.generic;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.Sentence;
import ever.workflowRepresentation.Product;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;

import java.util.ArrayList;
import java.util.HashMap;

public class VerbAtBeginning extends AbstractLocalInputAnalyzer {

	@Override
	public Case analyze(Case c) {
		Workflow wf = c.getWf();
		Sequence seq = null;
		if (wf == null) {
			wf = new Workflow();
			seq = new Sequence(null, null);
		} else {
			seq = wf.getTopSequence();
		}
		ArrayList<Sentence> senList = c.getSentences();
		for (int i = 0; i < senList.size(); i++) {
			Sentence s = senList.get(i);
			// At least three space-separated words are needed before index 2 is read.
			if (s.getRaw().split(" ").length >= 3) {
				if (s.getRaw().split(" ")[1].equals("and")) {

					Task t = null;
					Task first = null;
					for (int j = 0; j < seq.getAllElements().size(); j++) {
						// Only tasks are matched; an And or Xor in the sequence is passed over.
						if (!(seq.getAllElements().get(j) instanceof Task))
							continue;
						t = (Task) seq.getAllElements().get(j);
						if (t.getName() != null) {

							// Built for every named task visited, but it enters the sequence only
							// on a match.
							first = new Task(t.getParentElement(),
									s);
							if (t.getName()
									.equals(s.getRaw().split(" ")[2])) {
								first.setName(s.getRaw().split(" ")[0]);
								for (Product p : t.getAllInProducts()) {
									first.addInProduct(p);
								}
								first.addRelSentence(s);
								// Placed at the matched task's current index, ahead of it in the
								// sequence.
								seq.putElementAt(first, seq.indexOf(t));
								s.addRelWfElement(first);
								// Only the first matching task per sentence gets a preceding task.
								break;
							}

						}
					}
				}
			}
		}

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
