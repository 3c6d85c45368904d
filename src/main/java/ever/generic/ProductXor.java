/*
 * Replaces a task whose input product name contains " or " with an Xor of two options. Each option
 * holds a sequence with one copy of the task. A copy gets one alternative as input plus every
 * input of the original that has no " or ". The loop walks every element but keeps only the last
 * match found, so at most one task is replaced per call. The replacement happens after the loop,
 * at the task's index.
 */
package ever.generic;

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

public class ProductXor extends AbstractLocalInputAnalyzer {

	private String raw;
	private ArrayList<CaseFrame> caseFrameList;
	private ArrayList<Clause> clauseList;
	private Sentence s;
	private Case cas;

	@Override
	public Case analyze(Case cas) {
		this.cas=cas;
		Workflow wf = cas.getWf();
		Sequence seq = null;
		if (wf == null) {
			wf = new Workflow();
			seq = new Sequence(null, null);
		} else {
			seq = wf.getTopSequence();
		}
		
		Task t1 = null;
		Task t2 = null;
		Xor xor = null;
		int pos=-1;
		
		for (WorkflowElement wfe : wf.getTopSequence().getAllElements()) {
			Task t=null;
			try {
				// Reset per element, so a task without " or " does not reuse an earlier task's
				// copies.
				t1 = null;
				t2 = null;
				t = (Task) wfe;
				HashSet<Product> pSeen= new HashSet<Product>();
				// Only the first two alternatives are used: "milk or cream or water" gives "milk"
				// and "cream". If several inputs contain " or ", the later one overwrites the
				// copies.
				for (Product p : t.getAllInProducts()) {
					if(p.getName().contains(" or ")){
						String[] split = p.getName().split(" or ");
						t1 = t.copy();
						t2 = t.copy();
						t1.getAllInProducts().clear();
						t1.addInProduct(new SimpleProduct(split[0], t.getId()));
						t2.getAllInProducts().clear();
						t2.addInProduct(new SimpleProduct(split[1], t.getId()));
						continue;
					}else{
						pSeen.add(p);
					}
				}
				// The single & evaluates both null checks.
				if(t1!=null&t2!=null){
					for (Product p :pSeen){
						t1.addInProduct(p);
						t2.addInProduct(p);	
					}
					xor = new Xor(seq,t.relatedSentence);
					Option op1 = new Option(seq,"");
					Sequence seq1 = new Sequence(xor,t.relatedSentence);
					seq1.addWfElement(t1);
					op1.setSeq(seq1);
					xor.addOption(op1);
					

					Option op2 = new Option(seq,"");
					Sequence seq2 = new Sequence(xor,t.relatedSentence);
					seq2.addWfElement(t2);
					op2.setSeq(seq2);
					xor.addOption(op2);
					// Overwritten on each match, so only the last matching task's Xor and index
					// reach the replacement below.
					pos=seq.getAllElements().indexOf(t);
					
					
				}

			} catch (ClassCastException ex) {

			} catch (EmptyProductException e) {
				e.printStackTrace();
			} catch (NotAProductException e) {
				e.printStackTrace();
			}
		}
		if(xor!=null){
			// Removing the task and then putting the Xor at the same index swaps one for the
			// other.
			seq.getAllElements().remove(pos);
			seq.putElementAt(xor, pos);
		}
		wf.setTopSequence(seq);
		cas.setWf(wf);
		return cas;
	}

	@Override
	public HashMap<Integer, Case> analyze(HashMap<Integer, Case> c) {
		return null;
	}

	@Override
	public void analyze() {
		
	}

}
