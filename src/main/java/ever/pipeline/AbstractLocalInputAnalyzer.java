package ever.pipeline;

import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.WorkflowElement;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Local analyzers run per case inside LocalGroupHandler, together with neighbouring local
 * analyzers.
 */
public abstract class AbstractLocalInputAnalyzer extends Analyzer{

	@Override
	public boolean isLocal() {
		return true;
	}
	
	/**
	 * Returns the sequence index at which toAdd should go, judged by where its name and the
	 * nearest related task's name occur in the raw sentence. A related task with the same name
	 * returns that task's own index, and no related tasks gives -1. Every element of related must
	 * be a Task.
	 */
	public int getWfePosition(Sentence s, ArrayList<WorkflowElement> related, Task toAdd, Sequence seq){
		int indexT = s.getRaw().indexOf(toAdd.getName());
				
		int minDist = s.getRaw().length();
		Task nearest = null;
		for (WorkflowElement wfe : related){
			Task et = (Task)wfe;
			if (et.getName().equals(toAdd.getName()))
				return seq.indexOf(et);
			int  indexEt = s.getRaw().indexOf(et.getName());
			int currentDist = Math.abs(indexEt-indexT);
			if (currentDist < minDist){
				minDist = currentDist;
				nearest = et;
			}
		}
		
		if (nearest == null)
			return -1;
		
		
		int indexEt = s.getRaw().indexOf(nearest.getName());

		try{
			
			Task rightN = (Task)seq.getElementAt(seq.indexOf(nearest)+1);
			while (nearest.getName().equals(rightN.getName())){
				rightN = (Task)seq.getElementAt(seq.indexOf(rightN)+1);
			}
			
		}catch (IndexOutOfBoundsException | ClassCastException e){
		}
		
		// If toAdd appears before the nearest task in the text, it goes at that task's index;
		// otherwise it goes right after it.
		if (indexT < indexEt)
			return seq.indexOf(nearest);
		else
			return seq.indexOf(nearest)+1;
		

		
	}
	
	/**
	 * Returns the sequence index right after the highest index among the related elements of the
	 * closest earlier sentence that has any in the sequence. For the first sentence it returns the
	 * index of its first related element, and negative results become 0.
	 */
	public int getNextRelated(ArrayList<Sentence> senList, Sentence s, Sequence seq){
		int ret = 0;
		if (senList.indexOf(s) > 0 ){
			//get previous sentence
			ArrayList<WorkflowElement> prevWfe = senList.get(senList.indexOf(s)-1).getRelatedElem();
			//check if none of the related elements is in the sequence. If yes, go back in senList until one is
			int skipIndex = 0;
			while (Collections.disjoint(prevWfe, seq.getAllElements())){
				skipIndex++;
				if (senList.indexOf(s)-skipIndex<0)
					break;
				prevWfe = senList.get(senList.indexOf(s)-skipIndex).getRelatedElem();
			}
			int max = -1;
			//get the index of the last element in the sequence, respectively the last position in the workflow
			for (WorkflowElement wfe : prevWfe){
				if (seq.indexOf(wfe)>max)
					max = seq.indexOf(wfe);
			}
			
			ret = max + 1;
		}
		
		if(senList.indexOf(s)==0 & s.getRelatedElem().size()>0){
			ret = seq.indexOf(s.getRelatedElem().get(0));
		}
		if (ret > -1)
			return ret;
		else {
			return 0;
		}
		
	}
}
