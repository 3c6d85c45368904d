/*
 * Builds Case objects from Sundance parser output. loadCase reads an XML file into a Case and
 * hands the file to XmlHandler, which writes the Sundance input. It then runs SundanceConnector
 * and pairs each case frame record with a clause record, making one Sentence per pair. The map
 * form of analyze repeats the Sundance step for each Case that already holds its XML, then
 * serializes the whole map to cases.ser. Both paths read the same two fixed file names, relative
 * to the working directory, right after the Sundance run has written them.
 */
package ever.generic;

import ever.pipeline.AbstractGlobalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.Sentence;
import ever.pipeline.SundanceConnector;
import ever.pipeline.XmlHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

public class CaseLoader extends AbstractGlobalInputAnalyzer {
	/**
	 * Case frame output of the Sundance run. Records are split at each run of exactly 46
	 * asterisks, and the first record is a header.
	 */
	private final String inputFileCF = "singlePrep.cases";
	private String domain = "";
	/**
	 * Clause output of the Sundance run, split at each "Original : " marker. The n-th piece is
	 * paired with the n-th case frame record after the header.
	 */
	private final String inputFileSeg = "singlePrep.sundance";

	public static void main(String[] args) {
	}

	/**
	 * The XML string is read before any renaming, so it comes from the path as given. A path with
	 * '&' only gets a copy without it, and in still points at the original. A path with an
	 * apostrophe is moved, so a'b.xml becomes ab.xml, and that new file is what XmlHandler
	 * receives.
	 */
	public Case loadCase(String pathToFile) {
		Case ret = new Case();
		File in = new File(pathToFile);
		ret.addXmlString(loadStringFromFile(in));
		if (in.getAbsolutePath().contains("&")) {
			String newName = in.getAbsolutePath().replace("&", "");

			try {
				FileUtils.copyFile(in, new File(newName));
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		if (in.getAbsolutePath().contains("'")) {
			String newName = in.getAbsolutePath().replace("'", "");

			try {
				FileUtils.copyFile(in, new File(newName));
				in.delete();
				in = new File(newName);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		XmlHandler.setInputFile(in);
		XmlHandler.copyPrepTextToSundanceInput();
		SundanceConnector.run();
		Scanner sc = null;
		Scanner clauseScanner = null;
		try {
			sc = new Scanner(new File(inputFileCF));
			sc.useDelimiter("[*]{46}");
			// skip the header of the case frame file
			sc.next();
			clauseScanner = new Scanner(new File(inputFileSeg));
			clauseScanner.useDelimiter("Original : ");
		} catch (IOException ex) {
			ex.printStackTrace();
			// If either output file cannot be opened, the Case comes back with its XML and no
			// sentences.
			return ret;
		}

		// Pairing stops as soon as either file runs out.
		while (sc.hasNext() & clauseScanner.hasNext()) {
			String caseFrame = sc.next();
			String clause = clauseScanner.next();
			ret.addSentence(new Sentence(caseFrame, clause));
		}
		sc.close();
		clauseScanner.close();

		return ret;
	}

	/**
	 * Expects the caller to have written the Sundance input for c already, and appends the parsed
	 * sentences to c.
	 */
	private Case runSundance(Case c, String d) {

		SundanceConnector.run();
		Scanner sc = null;
		Scanner clauseScanner = null;
		try {
			sc = new Scanner(new File(inputFileCF));
			sc.useDelimiter("[*]{46}");
			// skip the header of the case frame file
			sc.next();
			clauseScanner = new Scanner(new File(inputFileSeg));
			clauseScanner.useDelimiter("Original : ");
		} catch (IOException ex) {
			ex.printStackTrace();
			return c;
		}

		while (sc.hasNext() & clauseScanner.hasNext()) {
			String caseFrame = sc.next();
			String clause = clauseScanner.next();
			c.addSentence(new Sentence(caseFrame, clause));
		}
		// After the loop, one scanner still has records when the two files held different counts,
		// and the case name is printed to flag it.
		if (sc.hasNext() != clauseScanner.hasNext())
			System.out.println(c.getName());
		clauseScanner.close();
		sc.close();
		return c;

	}

	/**
	 * Lines are joined with no separator, so "a" and "b" on two lines become "ab". On a read error
	 * the method returns null.
	 */
	private String loadStringFromFile(File input) {
		String out = "";
		try {

			BufferedReader reader = new BufferedReader(new FileReader(input));
			String line = reader.readLine();
			while (line != null) {
				out += line;

				line = reader.readLine();
			}
			reader.close();

			return out;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;

	}

	@Override
	public Case analyze(Case c) {
		
		return null;
	}

	@Override
	public HashMap<Integer, Case> analyze(HashMap<Integer, Case> c) {
		// Replacing the value of an existing key is not a structural change, so iterating keySet
		// while calling put does not throw ConcurrentModificationException.
		for (Integer key : c.keySet()) {
			Case local = c.get(key);
			XmlHandler.copyPrepTextToSundanceInput(local.getXmlString());

			local = runSundance(local, domain); 

			c.put(key, local);
		}
		// Writes the whole map in one object. If a Case cannot be serialized, the resulting
		// IOException is caught and only printed.
		try (FileOutputStream fileOut = new FileOutputStream("cases.ser");
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.writeObject(c);
		} catch (IOException i) {

			i.printStackTrace();
		}

		return c;
	}

	@Override
	public void analyze() {
		

	}

	@Override
	public boolean isLocal() {
		
		return false;
	}
	public void setDomain(String s){
		domain=s;
	}

}
