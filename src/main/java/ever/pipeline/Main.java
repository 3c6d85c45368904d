/*
 * Command-line entry point: reads the --input and --output folders and loads each file in the
 * input folder as a Case, including files that do not end in .xml. It runs the cases through a
 * CookingPipeline, then exports each resulting workflow into the output folder under its case's
 * file name. Cases left without a workflow are reported and skipped. Extraction.log is opened into
 * the public static logger before any input is read.
 */
package ever.pipeline;

import ever.simpleCooking.CookingPipeline;
import ever.workflowRepresentation.Workflow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class Main {
	private static String inputPath = "";
	private static String outputPath = "";
	public static FileWriter logger;

	public static void main(String[] args) {
		parseArguments(args);
		
		
		try {
			logger = new FileWriter(new File("Extraction.log"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		File folder = new File(inputPath);
		File[] fileList = null;
		try{
			 fileList = folder.listFiles();
		}catch (NullPointerException e){
			System.out.println("Please create input folder");
			System.exit(0);
		}
		// listFiles returns null if the folder does not exist
		if (fileList == null){
			System.out.println("Please create input folder");
			System.exit(0);
		}
		
		
		if (fileList.length==0){
			System.out.println("No input file was found!");
			System.exit(0);
		}
		for(int k = 0; k < fileList.length; k++){
			File in = fileList[k];
			if (in.getName().endsWith(".xml")){
				// XML files with an ampersand or apostrophe in their path are copied to a name
				// without it. fileList was read before this loop, so the ampersand copies are not in
				// it; an apostrophe copy takes its original's place, and the original is deleted.
				if(in.getAbsolutePath().contains("&")){
					
					
					String newName = in.getAbsolutePath().replace("&", "");
					try {
						FileUtils.copyFile(in, new File(newName));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(in.getAbsolutePath().contains("'")){
					
					
					String newName = in.getAbsolutePath().replace("'", "");
					try {
						FileUtils.copyFile(in, new File(newName));
						in.delete();
						fileList[k] = new File(newName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
			}
		}
		HashMap<Integer, Case> cases = new HashMap<Integer, Case>();
		for(File f: fileList){		
				Case c = new Case();
				c.setName(f.getName());
				String xml = ""; 		
				try {
					
					// Lines are joined with no separator, so the stored text loses its line
					// breaks. A file that cannot be opened or read is skipped and gets no map
					// entry, but its Case has already used up an id.
					BufferedReader buffer = new BufferedReader(new FileReader(f));				
					String line = buffer.readLine();					
					while(line!=null){
						xml+=line;
						line = buffer.readLine();
					}
					buffer.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				c.addXmlString(xml);
				cases.put(c.getId(),c);
		}
		CookingPipeline cook = new CookingPipeline();
		cook.buildPipeline();
		cook.putCases(cases);
		cook.run();
		
		// getCaseMap returns the map last stored in the pipeline, so this cast holds when that map
		// is a HashMap, such as the one given to putCases.
		cases = (HashMap<Integer, Case>) cook.getCaseMap();
		
		for (int i : cases.keySet()){
			String name = "";
			Workflow w = cases.get(i).getWf();
			try{
				name = cases.get(i).getName(); 
			}catch (Exception ex){
				System.out.println("error");
			}			
			if (w == null){
				System.out.println("No workflow for " + name);
				continue;
			}
			// E.g. an output folder of out and a case named r1.xml give the path out/r1.xml.
			w.exportWfToTree(outputPath + "/" + name);
				
		}
	
		System.out.println("Done");
	}
	
	/**
	 * Takes the value after each --input or --output flag. A later flag of the same kind overrides
	 * an earlier one, and a flag in last position is ignored. If either is missing, it prints the
	 * usage line and exits; e.g. "--input in --output out" sets both paths.
	 */
	private static void parseArguments(String[] args) {
		boolean in = false;
		boolean out = false;
		for (int i =0; i<args.length;i++) {
			if (args[i].equals("--input") & i + 1 < args.length){
				inputPath = args[i+1];
				in = true;
				
			}
			if (args[i].equals("--output") & i + 1 < args.length){
				outputPath = args[i+1];
				out = true;
			}	
		}
		if ( !in | !out){
				System.out.println("Usage: --input <PATH_TO_INPUT_FOLDER> --output <PATH_TO_OUTPUT_FOLDER>");
				System.exit(0);
		}
	}
}
