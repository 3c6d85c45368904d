/*
 * Runs a list of analyzers over a shared map of cases. run splits the list into consecutive groups
 * that share the same isLocal value, removes each group from the list and processes it. Local
 * groups run each case through a LocalGroupHandler on a single-thread executor; global groups pass
 * the whole map to each analyzer in turn. Subclasses fill the list in buildPipeline, and putCases
 * supplies the cases before run, which empties the list as it goes.
 */
package ever.pipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class Pipeline {
	
	/**
	 * Not changed anywhere in this class, so getNextGroup always starts at the front; this works
	 * because run removes each group before it asks for the next.
	 */
	private int currentAnalyzerIndex = 0;

	private ArrayList<Analyzer> aList = new ArrayList<Analyzer>();
	/**
	 * putCases and the global branch replace this wrapper with the maps they are given, and each
	 * synchronized block locks whichever object caseMap refers to at that moment.
	 */
	private Map<Integer, Case> caseMap = Collections.synchronizedMap(new HashMap<Integer, Case>());
	
	public abstract void buildPipeline();
	
	public void addAnalyzer(Analyzer ana){
		aList.add(ana);
	}
	
	public void putCases(HashMap<Integer, Case> input){
		synchronized (caseMap) {
			caseMap = input;
		}
	}
	
	public void run(){
		//iterate until there are no more analyzers
		while(aList.size()>0){
			
			ArrayList<Analyzer> currentGroup = null;
			try{
				currentGroup = getNextGroup();
			}catch (EmptyGroupException e){
				return;
			}		
			aList.removeAll(currentGroup);
			iterateOverGroup(currentGroup);

		}		

	}
	
	/**
	 * E.g. with analyzers [L1, L2, G1, L3], where L is local and G global, successive calls return
	 * [L1, L2], then [G1], then [L3].
	 */
	private ArrayList<Analyzer> getNextGroup() throws EmptyGroupException {
		int pointer = currentAnalyzerIndex;
		ArrayList<Analyzer> caList = new ArrayList<Analyzer>();
		for (int i = pointer;i<aList.size();i++){
			Analyzer a = aList.get(i);
			if(caList.size()>0){
				
				 if(caList.get(0).isLocal()==a.isLocal())
					 caList.add(a);
				 else
					 break;
			}else			
				caList.add(a);
		
		}
		if (caList.size()==0)
			throw new EmptyGroupException() ;
		else 
			return caList;
		
	}
	
	public void iterateOverGroup(ArrayList<Analyzer> group){
		boolean isLocal = group.get(0).isLocal();
		// With one worker thread, the cases of a local group are processed one after another, even
		// though they are submitted as separate Futures.
		ScheduledThreadPoolExecutor executer = new ScheduledThreadPoolExecutor(1 );
		// LocalGroupHandler does not override equals, so each case keeps its own handler in the
		// set; submission follows the set's iteration order, not the map's.
		HashSet<LocalGroupHandler> callableSet = new HashSet<LocalGroupHandler>();
		ArrayList<Future<Case>> results = new ArrayList<Future<Case>>();
		if (isLocal){
			
			
			for(int i : caseMap.keySet()){
				Case c = null;
				synchronized (caseMap){
					c = caseMap.get(i);
					callableSet.add(new LocalGroupHandler(group, c));					

				}		
			}
			
			for (LocalGroupHandler lgh : callableSet){
				results.add(executer.submit(lgh));
			}
			
			// get blocks until that case is done, and the returned Case is stored under its own
			// id, replacing the entry if the analyzers returned a different object.
			for (Future<Case> fc : results){
				Case c = null;
				try {
					c = fc.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				} catch (ExecutionException e) {
					// The case keeps what the group's analyzers did before the one that threw.
					e.printStackTrace();
					continue;
				}
				synchronized (caseMap) {
					caseMap.put(c.getId(), c);
				}
			}
			executer.shutdown();
			
			
		//not local
		}else{
			for (Analyzer a : group){
				HashMap<Integer, Case> tmp = new HashMap<Integer, Case>();
				File f = new File("cases.ser");
				// A CaseLoader step is replaced by reading cases.ser when that file exists. On
				// success the loop moves on to the next analyzer; a read failure ends the rest of
				// the group through break.
				if (a.getClass().toString().equals("class ever.pipeline.CaseLoader") & f.exists()){
					try (FileInputStream fileIn = new FileInputStream("cases.ser");
							ObjectInputStream in = new ObjectInputStream(fileIn)) {
						tmp = (HashMap<Integer, Case>) in.readObject();
						synchronized (caseMap) {
							caseMap = tmp;
						}
						
						continue;
					} catch (IOException i) {
						i.printStackTrace();
						break;
					} catch (ClassNotFoundException c) {
						c.printStackTrace();
						break;
					}					
				} 
				synchronized (caseMap) {
					// This cast needs caseMap to hold a HashMap, as it does after putCases or
					// after an earlier global step.
					tmp = (HashMap<Integer, Case>) caseMap;
				}
				tmp = a.analyze(tmp);
				synchronized (caseMap) {
					caseMap = tmp;
				}
			}
		}
		
	}
	public Map<Integer,Case> getCaseMap() {
		return caseMap;
	}
}
