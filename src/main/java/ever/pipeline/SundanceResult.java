package ever.pipeline;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.xml.stream.XMLStreamException;

public class SundanceResult {
	
	private File input;
	private File original;
	private String output;
	private File seg=null;
	private ArrayList<Sentence> sentences = new ArrayList<Sentence>();
	

	public SundanceResult(File exRes, File seg, File original, String out){
		input=exRes;
		this.original=original;
		this.seg=seg;
		this.output=out;
		
	}
	
	/**
	 * Each chunk of the input after the first separator (a run of 46 asterisks) is paired, in
	 * order, with the next "Original : " chunk of seg, until either runs out. Each pair becomes a
	 * Sentence of getSentences().
	 */
	public void parseCF() throws FileNotFoundException, XMLStreamException{
		Scanner sc = new Scanner(input);
		sc.useDelimiter("[*]{46}");
		// skip the part before the first separator
		sc.next();
		Scanner clauseScanner = new Scanner(seg);
		clauseScanner.useDelimiter("Original : ");
		while (sc.hasNext() & clauseScanner.hasNext()) {
			String tmp = sc.next();
			String clause = clauseScanner.next();
			sentences.add(new Sentence(tmp, clause ));
			
		}
		sc.close();
		clauseScanner.close();
	}
	
	public ArrayList<Sentence> getSentences(){
		return sentences;
	}
	
}
