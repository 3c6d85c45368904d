/*
 * Builds one sentence from two text blocks. The case-frame listing is split on a dashed divider,
 * the part before the first divider is dropped, and each later part becomes a CaseFrame. The
 * segment listing's first line becomes the lowercased raw text, and each part between blank lines
 * becomes a Clause. The sentence also keeps the workflow elements linked to it, which Case and the
 * local input analyzers read to place elements in the workflow's sequence. Equality and hashing
 * use only the raw text.
 */
package ever.pipeline;

import ever.workflowRepresentation.WorkflowElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class Sentence implements Serializable{
		
	private static final long serialVersionUID = 7L;
	
	
	
	private String raw;
	private ArrayList<CaseFrame> caseFrameList;
	private ArrayList<Clause> clauseList;
	/**
	 * Starts empty, and getRelatedElem returns this list itself, so changes made by callers show
	 * up here.
	 */
	private ArrayList<WorkflowElement> relWfElements = new ArrayList<WorkflowElement>();
	
	
	
	public Sentence(String in, String seg){
		this.clauseList = new ArrayList<Clause>();
		this.caseFrameList = new ArrayList<CaseFrame>();
		addCaseFrame(in);
		addSegementInfo(seg);
	}
	


	public void addCaseFrame(String in){
		Scanner sc = new Scanner(in);
		sc.useDelimiter("-----------------------------------------------");
	
		sc.next();
		while(sc.hasNext()){
			
			CaseFrame c = new CaseFrame(sc.next());
			
			caseFrameList.add(c);
		}
	
	}
	
	public void addSegementInfo(String in){
	
		//Save raw sentence
		raw = in.substring(0, in.indexOf("\n"));
		raw = raw.toLowerCase().trim();
		//Read clause list
		Scanner sc = new Scanner(in);

		// With MULTILINE, ^$ matches at empty lines, so each token is the text between blank
		// lines.
		sc.useDelimiter(Pattern.compile("^$",Pattern.MULTILINE));
		String cl;
		while(sc.hasNext()){
			cl = sc.next();
			cl.trim();
			if (cl.equals("\n"))
				continue;
			
			// Removes everything up to and including the last ". " on the first line that contains
			// one; e.g. "2. NP SEGMENT" becomes "NP SEGMENT".
			cl = cl.replaceFirst(".+(\\. )", "");
			// Removes a PreProc entry from its label through "<EOS" when both appear on one line.
			cl = cl.replaceAll("(PreProc  : ).+(<EOS)", "");
			cl = cl.replace("CLAUSE:\n", "");
			clauseList.add(new Clause(cl));
		}


	}
	
	public void addRelWfElement(WorkflowElement elem){
		relWfElements.add(elem);
	}
	
	public void removeRelWfElement(WorkflowElement elem){
		relWfElements.remove(elem);
	}
	
	public ArrayList<CaseFrame> getCaseFrames(){
		return caseFrameList;
		
	}
	
	public String getRaw(){
		return raw;
	}
	
	public ArrayList<WorkflowElement> getRelatedElem(){
		return relWfElements;
	}
	
	/**
	 * Returns -1 when elem is not among this sentence's related elements.
	 */
	public int getPosOfRelated(WorkflowElement elem){
		return relWfElements.indexOf(elem);
	}



	public ArrayList<Clause> getClauseList() {
		return clauseList;
	}

	public void setClauseList(ArrayList<Clause> clauseList) {
		this.clauseList = clauseList;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((raw == null) ? 0 : raw.hashCode());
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
		Sentence other = (Sentence) obj;
		if (!raw.equals(other.raw))
			return false;
		return true;
	}
	
}
