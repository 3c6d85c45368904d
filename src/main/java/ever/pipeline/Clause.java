/*
 * Parses one clause block, split on newlines, into a segment type, the whole segment header line,
 * an optional direct-object function, a root word, and the bracketed words with their trailing
 * info. A line naming an NP, VP or PP segment sets segmentTyp and wholeTyp, so the last such
 * header in the block wins. Any other line containing a bracket adds its first word to values and
 * the rest, if any, to infos. getValue and getPP join the values, each followed by a space.
 */
package ever.pipeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class Clause implements Serializable{
	
	private static final long serialVersionUID = 2L;
	
	private ArrayList<String> values;
	private ArrayList<String> infos;
	private String segmentTyp = "";
	private String function = "";
	private String wholeTyp = "";
	private String root = "";

	
	public Clause(String cl){
	values = new ArrayList<String>();
	infos = new ArrayList<String>();
		
		Scanner sc = new Scanner(cl);
		sc.useDelimiter(Pattern.quote("\n") );
		String tmp;
		while(sc.hasNext()){
			tmp = sc.next();
			// When one word precedes the marker, e.g. "VP (root: cook)", trimming and splitting on
			// spaces puts "cook)" third, and removing the parenthesis leaves root as cook.
			if( tmp.matches(".*( \\(root: )[a-z]*(\\)).*")){
				tmp = tmp.trim();
				String[] split = tmp.split(" ");
				root = split[2].replaceAll("(\\))", "");
				
			}
			if (tmp.contains("NP SEGMENT")){
				this.segmentTyp = "NP";
				wholeTyp = tmp.trim();
				if (tmp.contains("(DOBJ)"))
					function = "(DOBJ)";
	
			}else if(tmp.contains("VP SEGMENT")){
				this.segmentTyp = "VP";
				wholeTyp = tmp.trim();
				
			}
			else if(tmp.contains("PP SEGMENT (PREP):")){
				this.segmentTyp = "PP";
				wholeTyp = tmp.trim();
			}
			else if(tmp.contains("[")){
	
				tmp = tmp.replaceAll("\\[", "");
				tmp = tmp.replaceAll("\\]", "");
				tmp = tmp.trim();
				// E.g. "[flour NN]" adds flour to values and NN to infos, while a bare "[flour]"
				// adds no info, so infos can be shorter than values and their indexes need not
				// line up.
				String [] split = tmp.split(" ", 2);
				values.add(split[0]);
				if(split.length>1)
					infos.add(split[1]);
				
			}
			
		}		
	}



	
	public String getWholeTyp() {
		return wholeTyp;
	}
	
	public String getFunction() {
		return function;
	}

	public String getSegmentTyp(){
		return segmentTyp;
	}
	
	public String getTyp(){
		return function;
	}
	public String getRoot() {
		return root;
	}
	
	public String getPP(){
		
	return getValue();
	}

	public String getValue(){
		String out = "";
		for (String s : values)
			out += s + " ";
	
		return out;
	}
	
	public ArrayList<String> getValues(){
		return values;
	}


	public ArrayList<String> getInfos() {
		return infos;
	}
	
}
