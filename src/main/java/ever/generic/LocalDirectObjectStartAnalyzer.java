/*
 * Builds a fresh top sequence of tasks from direct-object case frames ("ActVp_<dobj>"), in
 * sentence order and then frame order. Each non-negated frame becomes a Task named after its
 * lowercased, trimmed trigger. Its object becomes the task's input product, and a Sentence facet
 * holds the raw sentence. Each task is also registered with its sentence, and the Case gets the
 * workflow carrying this sequence.
 */
package ever.generic;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.CaseFrame;
import ever.pipeline.Sentence;
import ever.workflowRepresentation.EmptyProductException;
import ever.workflowRepresentation.NotAProductException;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.SimpleFacet;
import ever.workflowRepresentation.SimpleProduct;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;
import ever.workflowRepresentation.WorkflowElement;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalDirectObjectStartAnalyzer extends
		AbstractLocalInputAnalyzer {

	@Override
	public Case analyze(Case c) {
		
		Workflow wf = c.getWf();
		if(wf==null){
			wf=new Workflow();
			
		}
		// A new sequence on every call, so setTopSequence below replaces any top sequence the
		// workflow already had.
		Sequence seq = new Sequence(null,null);
		
		ArrayList<Sentence> senList = c.getSentences();
		for (int i=0;i<senList.size();i++){
			Sentence s = senList.get(i);
			
			ArrayList<Task> taskList= new ArrayList<Task>();
			ArrayList<CaseFrame> cfList =s.getCaseFrames();
			for (CaseFrame cf: cfList){
				Task t = null;
				// Negated frames produce no task. The single & evaluates both sides.
				if (cf.getType().equals("ActVp_<dobj>")	& ! cf.isNeg()) {
					t= new Task(seq, s);
					String name =cf.getTrigger().toLowerCase().trim();
					String product = cf.getEx().toLowerCase().trim();
					boolean youProduct=false;
					// An object of exactly "you" still yields a task, but one with no input
					// product.
					if (product.equals("you")){
						youProduct=true;
					}
					
					t.setName(name);
					t.addFacet(new SimpleFacet("Sentence", s.getRaw()));
					if(!youProduct){
						// If SimpleProduct rejects the name with either exception, the task is
						// kept without an input product.
						try {
							t.addInProduct(new SimpleProduct(product, t.getId()));
						} catch (EmptyProductException e) {
						
							
						}catch (NotAProductException e){
							
						}
					
					}
				
					taskList.add(t);
				}
			}
			for(Task t: taskList ){
				seq.addWfElement(t);
				s.addRelWfElement(t);
			}
			senList.set(i, s);
			// Set on every sentence; the call after the loop also covers an empty sentence list,
			// which leaves the workflow with an empty sequence.
			wf.setTopSequence(seq);
			c.setWf(wf);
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
	/**
	 * Appends wfe to the list kept for s, creating the list on first use, and returns the same map
	 * it was given.
	 */
	private  HashMap<Sentence, ArrayList<WorkflowElement>> addUpdate(Sentence s, WorkflowElement wfe, HashMap<Sentence, ArrayList<WorkflowElement>> updates){
		if (updates.containsKey(s)){
			ArrayList<WorkflowElement> tmp = updates.get(s);
			tmp.add(wfe);
			updates.put(s, tmp);
		}else{
			ArrayList<WorkflowElement> tmp = new ArrayList<WorkflowElement>();
			tmp.add(wfe);
			updates.put(s, tmp);
		}
		
		return updates;
		
	}

	

}
