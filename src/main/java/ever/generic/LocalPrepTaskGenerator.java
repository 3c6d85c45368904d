/*
 * Adds a Task for each non-negated prepositional case frame ("ActVp_Prep_<NP>") to the existing
 * top sequence, or to a new one if the Case has no workflow. Each sentence's tasks are placed
 * together, starting at the position returned by the inherited getNextRelated. The task's name is
 * the frame trigger, and two facets are attached: the raw sentence and Test=Prep. The frame's noun
 * phrase becomes an input product only for WITH or IN phrases.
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

import java.util.ArrayList;
import java.util.HashMap;

public class LocalPrepTaskGenerator extends AbstractLocalInputAnalyzer{

	@Override
	public Case analyze(Case c) {
		Workflow wf = c.getWf();
		Sequence seq = null;
		ArrayList<Task> taskList = new ArrayList<Task>(); 
		if(wf==null){
			wf=new Workflow();
			seq= new Sequence(null,null);
		}else{
			seq=wf.getTopSequence();
		}
		ArrayList<Sentence> senList = c.getSentences();
		for (int i=0;i<senList.size();i++){
			Sentence s = senList.get(i);
			ArrayList<CaseFrame> cfList =s.getCaseFrames();
			taskList = new ArrayList<Task>(); 
			// Sentences without case frames are skipped, including the position lookup.
			if (cfList.size()!=0){
				
				int pos=0;
				try {
					// If getNextRelated throws, pos stays 0 and this sentence's tasks are inserted
					// at the start of the sequence.
					pos = this.getNextRelated(senList, s, seq);
				} catch (Exception e1) {
					
					e1.printStackTrace();
				}
			for (CaseFrame cf: cfList){
				Task t = null;
				
				if (cf.getType().equals("ActVp_Prep_<NP>") & ! cf.isNeg()) {
					t= new Task(seq, s);
					t.setName(cf.getTrigger());
					t.addRelSentence(s);
					// For example, a frame with preposition WITH and noun phrase "flour" gives an
					// input product "flour". Other prepositions give a task with no inputs. The
					// single | evaluates both comparisons.
					if(cf.getPpType().equals("WITH")| cf.getPpType().equals("IN")){
						try {
							t.addInProduct(new SimpleProduct(cf.getEx(), t.getId()));
						} catch (EmptyProductException e) {
						
							
						} catch (NotAProductException e) {
					
							
						}
					}
					
					t.addFacet(new SimpleFacet("Sentence", s.getRaw()));
					t.addFacet(new SimpleFacet("Test", "Prep"));
				
					taskList.add(t);
				}
			}
			
				// For example, with pos 4 and two tasks, they land at 4 and 5, keeping frame
				// order.
				if(taskList.size()!=0){
					for(Task t: taskList ){//TODO: check if t is not aleady in seq!
						// The tasks of this sentence go in order from pos, which is computed once
						// before the frame loop.
						seq.putElementAt(t,pos++);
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
