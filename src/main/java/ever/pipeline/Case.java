/*
 * Holds one input document as it moves through the pipeline: its raw XML text, the sentences
 * parsed from it and the workflow built from them. Each new Case takes the next value of a static
 * counter as its id, and Main uses that id as the key in the case map that Pipeline hands between
 * analyzers. Equality and hashing depend only on id, sentences and XML text, not on workflow, name
 * or pipeline fields. getFirstIndexForSentence links a sentence to a position in the workflow's
 * top sequence.
 */
package ever.pipeline;

import ever.workflowRepresentation.Workflow;

import java.io.Serializable;
import java.util.ArrayList;

public class Case implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	
	private int id;
	/**
	 * Static, so it is not serialized: deserialized cases keep their stored ids, while cases
	 * created afterwards continue from this process's count.
	 */
	private static int currentId = 0;
	
	private ArrayList<Sentence> sentenceList;
	private String xmlFile;
	private Workflow wf;
	private int pipeId;
	private int pipeStep;
	private String name;
	
	
	
	
	public Case(){
		sentenceList = new ArrayList<Sentence>();
		id = currentId;
		currentId++;
	}
	/**
	 * Giving two cases the same id makes them share one key in the case map, so one replaces the
	 * other there.
	 */
	public void setId(int id){
		this.id =id;
	}
	public int getId() {
		return id;
	}
	
	public int getPipeId() {
		return pipeId;
	}
	
	public void setPipeId(int pipeId) {
		this.pipeId = pipeId;
	}
	
	public int getPipeStep() {
		return pipeStep;
	}
	
	public void setPipeStep(int pipeStep) {
		this.pipeStep = pipeStep;
	}
	
	public void setName(String n){
		name=n;
	}
	
	public String getXmlString(){
		return xmlFile;
	}
	
	public void addSentence(Sentence sen){
		
		this.sentenceList.add(sen);
		
	}
	
	public void addXmlString(String in){
		xmlFile = in;
	}
	
	public ArrayList<Sentence> getSentences(){
		return sentenceList;
	}
	
	public Workflow getWf() {
		return wf;
	}
	public void setWf(Workflow wf) {
		this.wf = wf;
	}
	

	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result
				+ ((sentenceList == null) ? 0 : sentenceList.hashCode());
		result = prime * result + ((xmlFile == null) ? 0 : xmlFile.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Case other = (Case) obj;
		if (id != other.id)
			return false;
		if (sentenceList == null) {
			if (other.sentenceList != null)
				return false;
		} else if (!sentenceList.equals(other.sentenceList))
			return false;
		if (xmlFile == null) {
			if (other.xmlFile != null)
				return false;
		} else if (!xmlFile.equals(other.xmlFile))
			return false;
		return true;
	}
	

	public String getName(){
		return name;
	}
	
	/**
	 * return the first index of a Workflow element that appear in a sentence
	 * @param s
	 * @return
	 */
	public int getFirstIndexForSentence(Sentence s){
		boolean found = false;
		int pos = 0;
		
		// Requires wf to be set and s to have at least one related element, or get(0) throws.
		// Otherwise the closest earlier sentence with an element in the sequence gives the index of
		// its last such element. pos stays 0 when nothing matches.
		if (wf.getTopSequence().getAllElements().indexOf(s.getRelatedElem().get(0)) > -1){
			
			pos = wf.getTopSequence().getAllElements().indexOf(s.getRelatedElem().get(0));
		
		} else {
			int i = sentenceList.indexOf(s) - 1;
			
			// E.g. if the previous sentence relates [A, B] and only A is in the top sequence, at
			// index 4, j first tries B, then finds A, and pos becomes 4.
			while(!found && i >= 0){
				int j = sentenceList.get(i).getRelatedElem().size() - 1;
				
				while( !found && j >= 0) {
					
					if (wf.getTopSequence().getAllElements().indexOf(sentenceList.get(i).getRelatedElem().get(j)) > -1){
						pos = wf.getTopSequence().getAllElements().indexOf(sentenceList.get(i).getRelatedElem().get(j));
						found = true;
					}
						j--;
					}				
				i--;
			}
		}
	return pos;
	}
}
