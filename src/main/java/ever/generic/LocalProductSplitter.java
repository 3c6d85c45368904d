/*
 * Splits compound product names on every Task of the top sequence into separate products and
 * writes the rebuilt element list back. Input names are cut at ">comma", ">COMMA", " and " and "
 * or ". Output names are cut at ">COMMA", " and " and " or " only. Elements that are not tasks
 * keep their place.
 */
package ever.generic;

import ever.pipeline.AbstractLocalWorkflowAnalyzer;
import ever.pipeline.Case;
import ever.workflowRepresentation.EmptyProductException;
import ever.workflowRepresentation.NotAProductException;
import ever.workflowRepresentation.Product;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.SimpleProduct;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;
import ever.workflowRepresentation.WorkflowElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class LocalProductSplitter extends AbstractLocalWorkflowAnalyzer {

	@Override
	public Case analyze(Case c) {
		Workflow wf = c.getWf();
		// Collects the elements in their original order, to be written back with putAllElements.
		LinkedList<WorkflowElement> taskList = new LinkedList<WorkflowElement>();
		Sequence seq = wf.getTopSequence();
		for (WorkflowElement wfe : seq.getAllElements()) {
			Task t;
			try {
				// A failed cast means the element is not a Task, so it is kept as it is.
				try {
					t = (Task) wfe;
				} catch (ClassCastException e1) {
					taskList.add(wfe);
					continue;
				}
				// Each product is removed before the next one is fetched, so the loop ends once
				// the task has no input products. The split pieces are held in toAdd and added
				// only afterwards, so they are not drained along with the originals.
				SimpleProduct p = (SimpleProduct) t.getNextInProduct();
				HashSet<Product> toAdd = new HashSet<Product>();
				while (p != null) {

					String rawProduct = p.getName();
					// For example, "salt and pepper" gives "salt" and "pepper". The spaces around
					// "and" and "or" are consumed by the pattern, but those around ">comma" are
					// not.
					String[] split = rawProduct
							.split("(>comma)|(>COMMA)|( and )|( or )");
					for (String s : split) {

						try {
							// Pieces the SimpleProduct constructor rejects as empty are dropped
							// without a trace.
							toAdd.add(new SimpleProduct(s, t.getId()));

						} catch (EmptyProductException e) {
							

						} catch (NotAProductException e) {
							e.printStackTrace();
						}
					}
				
					t.removeInProduct(p);
					p = (SimpleProduct) t.getNextInProduct();
				}
				for (Product pr : toAdd) {
					t.addInProduct(pr);
				}
				// Emptied so that the input pieces are not added again as output products.
				toAdd.clear();
				p = (SimpleProduct) t.getNextOutProduct();
				while (p != null) {
					String rawProduct = p.getName();
					String[] split = rawProduct
							.split("(>COMMA)|( and )|( or )");
					for (String s : split) {
						try {
							toAdd.add(new SimpleProduct(s, t.getId()));

						} catch (EmptyProductException e) {
							e.printStackTrace();
						} catch (NotAProductException e) {
							e.printStackTrace();
						}
					}
					t.removeOutProduct(p);
					p = (SimpleProduct) t.getNextOutProduct();
				}
				for (Product pr : toAdd) {
					t.addOutProduct(pr);
				}

				taskList.add(t);
			} catch (ClassCastException e) {

			}
		}
		seq.putAllElements(taskList);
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

	public static void main(String[] args) {
	}

}
