/*
 * Merges neighbouring tasks in the top sequence that have the same name and the same related
 * sentence text, using Task.merge. Each merged task is flagged wasMerged, and the sentence's
 * related elements are rewired from the two originals to the merged task. A run of equal
 * neighbours collapses into one task.
 */
package ever.generic;

import ever.pipeline.AbstractLocalWorkflowAnalyzer;
import ever.pipeline.Case;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.WorkflowElement;

import java.util.HashMap;
import java.util.LinkedList;

public class LocalSequenceTaskDuplicateRemover extends
		AbstractLocalWorkflowAnalyzer {

	@Override
	public Case analyze(Case c) {

		Sequence seq = c.getWf().getTopSequence();
		LinkedList<WorkflowElement> list = seq.getAllElements();
		// An empty list returns early; getLast below would otherwise throw.
		if (list.size() == 0) {
			return c;
		}
		LinkedList<WorkflowElement> out = new LinkedList<WorkflowElement>();

		// Compares pairs (i, i+1) only, so the last element is appended after the loop.
		for (int i = 0; i < list.size() - 1; i++) {
			try {
				Task t = (Task) list.get(i);
				Task p = (Task) list.get(i + 1);

				if (p.getName().equals(t.getName())
						& p.relatedSentence.getRaw().equals(
								t.relatedSentence.getRaw())) {
					Task mergedTask = Task.merge(p, t);
					mergedTask.wasMerged = true;
					list.set(i, mergedTask);
					list.remove(i + 1);
					int indexOfSen = c.getSentences().indexOf(
							t.relatedSentence);
					t.relatedSentence.removeRelWfElement(t);
					t.relatedSentence.removeRelWfElement(p);
					t.relatedSentence.addRelWfElement(mergedTask);
					c.getSentences().set(indexOfSen, t.relatedSentence);
					// If the merged task is now last, the loop stops, and getLast below appends
					// it.
					if (i + 1 == list.size()) {
						break;
					}
					// Stepping back re-compares the merged task with its new neighbour. For
					// example, A A A merges into A A, then into A.
					i--;
				} else {
					out.add(t);
				}
			} catch (ClassCastException ex) {
				// If either element of the pair is not a Task, element i is kept as it is.
				out.add(list.get(i));
			} catch (Exception ex){
				ex.printStackTrace();
			}

		}
		try{
		out.add(list.getLast());
		}catch(Exception e){
			e.printStackTrace();
		}
		seq.putAllElements(out);

		c.getWf().setTopSequence(seq);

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
