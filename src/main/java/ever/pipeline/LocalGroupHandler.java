/*
 * Runs a group of local analyzers on one case as a Callable, giving each analyzer the Case
 * returned by the previous one. Before and after the loop it moves the workflow's products and
 * last id to and from thread-local storage. A case with no workflow yet makes getWf() return null,
 * and the resulting NullPointerException is ignored.
 */
package ever.pipeline;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LocalGroupHandler implements Callable<Case>{
	private ArrayList<Analyzer> aList;
	Case c;
	@Override
	public Case call() throws Exception {
		
		try{
			c.getWf().moveToThreadLocalAllProducts();
			c.getWf().moveToThreadLocalLastId();
		}catch (NullPointerException e){
		}
		for (Analyzer a : aList){
			c = a.analyze(c);
		}
		try{
			c.getWf().moveFromThreadLocalAllProducts();
			c.getWf().moveFromThreadLocalLastId();
		}catch (NullPointerException e){
		}
		return c;
		
	}
	public LocalGroupHandler(ArrayList<Analyzer> al, Case c){
		this.aList = al;
		this.c = c;
	}

	
}
