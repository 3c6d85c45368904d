package ever.simpleCooking;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.workflowRepresentation.Product;
import ever.workflowRepresentation.Sequence;
import ever.workflowRepresentation.Task;
import ever.workflowRepresentation.Workflow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Removes input products that are cooking tools, that are referred to by words
 * such as "it" or "them", or that start with "a"/"an" without matching a known
 * product name.
 *
 */
public class IndirectArticleCleaner extends AbstractLocalInputAnalyzer {

	private Workflow wf;
	/**
	 * Contains lower case names of cooking tools.
	 */
	private HashSet<String> cookware = null;

	@Override
	public Case analyze(Case c) {
		// Reloaded from cookware.txt in the working directory on each call; without the file the
		// set is empty and no name counts as a tool.
		this.loadHashSet();
		this.wf = c.getWf();
		Sequence seq = this.wf.getTopSequence();
		int size = seq.getAllElements().size();
		for(int i=0; i<size; i++) {
			Task currentTask = (Task) seq.getAllElements().get(i);
			ArrayList<Product> stack = currentTask.getAllInProducts();
			// A set, so a product hit by several rules is removed only once.
			HashSet<Product> toRemove = new HashSet<Product>();
			for(Product p : stack) {
				String name = p.getName().trim().toLowerCase();
				/*
				 * Remove products which represent cooking tools.
				 */
				if(this.isCookingTool(name)) {
					toRemove.add(p);
				}
				
				/*
				 * Other rules.
				 */	
				if(name.matches("(^an|^a)( )(.)+")) {
					// Reached for names like "an egg" or "a pan", but not "apple"; these are kept
					// only if they resemble a known product.
					if(!this.isInProductList(name)) {
						toRemove.add(p);
					}
				}			
				// "for " and "oven" match anywhere, so "dutch oven" and "bake for 5 minutes" are
				// removed.
				if(name.equals("them") | name.contains("for ") | name.equals("well") | name.equalsIgnoreCase("it") | name.equalsIgnoreCase("degf")| name.contains("oven")) {
					toRemove.add(p);
				}
			}
			for(Product p : toRemove) {
				currentTask.removeInProduct(p);
			}
		}
		this.wf.setTopSequence(seq);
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
		
	/**
	 * Returns true if the name names a common quantity or shares words with a
	 * product name of the workflow.
	 * @param name - Name.
	 * @return True or False.
	 */
	private boolean isInProductList(String name) {
		if(name.contains("water") | name.contains("slice") | name.contains("tablespoon") | name.contains("layer") | name.contains("piece")) {
			return true;
		}
		String ns[] = name.split(" ");		
		for(Product p : this.wf.all) {
			boolean firstMatch = false;
			String split[] = p.getName().split(" ");
			for(String s1 : ns) {
				if(s1.equals("a") | s1.equals("an")) {
				} else {
					for(String s2 : split) {
						if(s2.equals(s1)) {
							if(firstMatch) {
								return true;
							} else {
								firstMatch = true;
							}
						}
					}	
				}
			}
			// A product matches on two shared words, or on one if either name is a single word: "a
			// large egg" matches "egg" but not "brown egg".
			if((ns.length == 1 | split.length == 1) & firstMatch) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Initializes hash set containing cooking tools.
	 */
	private void loadHashSet() {
		this.cookware = new HashSet<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File("cookware.txt")));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(reader == null) {
			return;
		}
		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		while(line != null) {
			// Blank lines are skipped, since an empty entry is contained in every name and would
			// mark every product a tool.
			if(line.trim().length()>0) {
				cookware.add(line.toLowerCase().trim());
			}
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true if this product represents a cooking tool.
	 * @param name - Cooking tool name.
	 * @return True or False.
	 */
	private boolean isCookingTool(String name) {
		for(String s : cookware) {
			// Substring test, so an entry "pan" also matches "pancake".
			if(name.contains(s)) {
				return true;
			}
		}
		return false;
	}
}
