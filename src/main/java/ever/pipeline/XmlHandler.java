/*
 * Parses how-to XML documents (steps under /howto/steps/step, products under
 * /howto/products/product) with Saxon and runs XQuery or XPath over them. setInputFile parses a
 * file into the static fields input and in. The no-argument copyPrepTextToSundanceInput,
 * isMeanwhileStep, isPreMeanwhileStep and isIngOptional all query that shared document, so
 * setInputFile must be called before them. Both copyPrepTextToSundanceInput methods write step
 * text to singlePrep.txt, resolved against the process's current directory. The String overload
 * and getProductList instead parse their own document from the given XML text and leave the shared
 * state untouched.
 */
package ever.pipeline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathExecutable;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

public class XmlHandler {

	/**
	 * Document read by the query methods. It keeps its previous value, or null, when a later
	 * setInputFile call fails to parse.
	 */
	private static XdmNode input;
	/**
	 * A single processor built with false, so no licensed Saxon features, and shared by every
	 * builder and compiler in this class.
	 */
	private static Processor proc = new Processor(false);
	private static File in;

	/** Source whose parser neither resolves external entities nor loads external DTDs. */
	private static Source secureSource(InputStream stream) throws SaxonApiException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Each call creates a new parser and reader, so no parser state is shared between
			// documents.
			return new SAXSource(factory.newSAXParser().getXMLReader(), new InputSource(stream));
		} catch (ParserConfigurationException | SAXException e) {
			throw new SaxonApiException(e);
		}
	}

	public static void setInputFile(File file) {
		in = file;
		DocumentBuilder newDocumentBuilder = proc.newDocumentBuilder();
		try {
			// If the file is missing or cannot be parsed, the error is printed and input keeps
			// whatever document it held before.
			input = newDocumentBuilder.build(secureSource(new FileInputStream(in)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SaxonApiException e) {
			e.printStackTrace();
		}
	}

	public static void copyPrepTextToSundanceInput() {

		// Each step is split on double quotes. Tokens at even positions lie inside quotes and get
		// their spaces turned into underscores. For example, Add "olive oil" now gives the tokens
		// "Add ", "olive oil" and " now", and the second becomes olive_oil, so a quoted phrase
		// stays one word.
		String query = "let $steps:=/howto/steps/step \n"
				+ "for $i in $steps\n"
				+ "for $token at $index in tokenize($i,'\"') \n"
				+ "return \n"
				+ "   if( $index mod 2=0) \n"
				+ "   then replace($token,' ','_')\n"
				+ "   else $token";
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		XQueryExecutable compile = null;
		try {
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();
			load.setContextItem(input);
			Serializer serial = new Serializer();
			// Relative path, so any previous singlePrep.txt in the current directory is
			// overwritten.
			FileOutputStream outs = new FileOutputStream("singlePrep.txt");
			serial.setOutputStream(outs);
			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");
			load.run(serial);
			outs.close();
		} catch (SaxonApiException e) {
			System.err.println("Current file: "+in.getAbsolutePath());
			e.printStackTrace();
			// Renames the file on disk, replacing each & in its path with " and ". The fields in
			// and input still refer to the old name.
			in.renameTo(new File(in.getAbsolutePath().replace("&", " and ")));
		} catch (FileNotFoundException e){
			System.err.println("Current file: "+in.getAbsolutePath());
			e.printStackTrace();
		}
		catch(Exception ex){
			System.err.println("Current file: "+in.getAbsolutePath());
			ex.printStackTrace();
		}
	}

	public static void copyPrepTextToSundanceInput(String xmlSource) {

		String query = "let $steps:=/howto/steps/step \n"
				+ "for $i in $steps\n"
				+ "for $token at $index in tokenize($i,'\"') \n"
				+ "return \n"
				+ "   if( $index mod 2=0) \n"
				+ "   then replace($token,' ','_')\n"
				+ "   else $token";
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		DocumentBuilder newDocumentBuilder = proc.newDocumentBuilder();
		XdmNode doc = null;
		XQueryExecutable compile = null;
		try {
			try {
				// A parse failure is printed here and the query is still compiled and run
				// afterwards.
				doc = newDocumentBuilder.build(secureSource(new ByteArrayInputStream(xmlSource.getBytes())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();
			load.setContextItem(doc);
			Serializer serial = new Serializer();
			FileOutputStream outs = new FileOutputStream("singlePrep.txt");
			serial.setOutputStream(outs);
			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");
			load.run(serial);
			outs.close();
		} catch (SaxonApiException ex) {
			ex.printStackTrace();
		} catch (IOException fne) {
			fne.printStackTrace();
		}
	}

	public static boolean isMeanwhileStep(String raw) {
		// Returns "true" for each step that starts with "Meanwhile " and contains the sentence,
		// and "" for each other step. With three steps where only the second matches, the trimmed
		// text output is "true".
		String query = "declare variable $sentence as xs:string external; \n"
				+ "let $steps := /howto/steps/step \n"
				+ "for $i at $index in $steps \n"
				+ "return if(starts-with($i,\"Meanwhile \") and contains($i,$sentence)) \n"
				+ "then \"true\" \n" + "else \"\"";
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		XQueryExecutable compile = null;
		try {
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();
			load.setContextItem(input);
			load.setExternalVariable(new QName("sentence"), new XdmAtomicValue(raw));
			Serializer serial = new Serializer();
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			serial.setOutputStream(outs);
			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");
			load.run(serial);
			boolean ret = false;
			try {
				// Boolean.parseBoolean is true only for the string true, ignoring case, so no
				// match (empty output) gives false.
				ret = Boolean.parseBoolean(outs.toString().trim());
			} catch (NumberFormatException e) {
			}
			return ret;
		} catch (SaxonApiException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static int isPreMeanwhileStep(String raw) {
		// Looks for a step whose next step in document order starts with "Meanwhile " and which
		// contains the sentence, and returns its 1-based position. For example, if step 3 begins
		// "Meanwhile " and the sentence is in step 2, the output trims to 2.
		String query = "declare variable $sentence as xs:string external; \n"
				+ "let $steps := /howto/steps/step \n"
				+ "for $i at $index in $steps \n"
				+ "return if(starts-with($i/following::step[position()=1]/text(),\"Meanwhile \") and contains($i,$sentence)) \n"
				+ "then $index \n" + "else \"\"";
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		XQueryExecutable compile = null;
		try {
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();
			load.setContextItem(input);
			load.setExternalVariable(new QName("sentence"), new XdmAtomicValue(raw));
			Serializer serial = new Serializer();
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			serial.setOutputStream(outs);
			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");
			load.run(serial);
			int ret = -1;
			try {
				// With no match the output trims to empty, parseInt throws, and the method returns
				// -1.
				ret = Integer.parseInt(outs.toString().trim());
			} catch (NumberFormatException e) {
			}
			return ret;
		} catch (SaxonApiException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static boolean isIngOptional(String ing) {
		// Selects every product whose text contains the ingredient, and returns "true" for each of
		// those that also contains "(optional)". Empty output, for no such product, yields false.
		String query = "declare variable $ing as xs:string external; \n"
				+ "let $prod := /howto/products/product[contains(text(),$ing)] \n"
				+ "for $i at $index in $prod \n"
				+ "return if(contains($i,\"(optional)\")) \n"
				+ "then \"true\" \n" 
				+ "else \"\"";
		XQueryCompiler newXQueryCompiler = proc.newXQueryCompiler();
		XQueryExecutable compile = null;
		try {
			compile = newXQueryCompiler.compile(query);
			XQueryEvaluator load = compile.load();
			load.setContextItem(input);
			load.setExternalVariable(new QName("ing"), new XdmAtomicValue(ing));
			Serializer serial = new Serializer();
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			serial.setOutputStream(outs);
			serial.setOutputProperty(Serializer.Property.METHOD, "text");
			serial.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			serial.setOutputProperty(Serializer.Property.ENCODING, "utf-8");
			load.run(serial);
			boolean ret = false;
			try {
				ret = Boolean.parseBoolean(outs.toString().trim());
			} catch (NumberFormatException e) {
			}
			return ret;
		} catch (SaxonApiException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static HashSet<String> getProductList(String xmlSource) {
		HashSet<String> ret = new HashSet<>();
		// Selects the product elements. getStringValue gives the concatenated text of each one,
		// and the HashSet drops repeated product texts.
		String query = "/howto/products/product";
		DocumentBuilder newDocumentBuilder = proc.newDocumentBuilder();
		XdmNode doc = null;
		try {
			doc = newDocumentBuilder.build(secureSource(new ByteArrayInputStream(xmlSource.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		XPathExecutable exec = null;
		XPathCompiler xpath = proc.newXPathCompiler();
		try {
			exec = xpath.compile(query);
			XPathSelector eval = exec.load();
			eval.setContextItem(doc);
			eval.evaluate();
			// The loop adds the first item, then reads the next one until it.next throws
			// NoSuchElementException. The catch then ends the loop, so an empty result adds
			// nothing.
			Iterator<XdmItem> it = eval.iterator();
			XdmItem current = null;
			if(it.hasNext()){
				current = it.next();
			}
			while(current!=null){
				ret.add(current.getStringValue());
				try {
					current = it.next();
				} catch (NoSuchElementException ex) {
					break;
				}
			}
		} catch (SaxonApiException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
