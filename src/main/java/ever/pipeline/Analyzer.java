package ever.pipeline;

import java.util.HashMap;

/**
 * Pipeline groups consecutive analyzers with equal isLocal values and calls analyze(Case) for
 * local groups and analyze(HashMap) for the others.
 */
public abstract class Analyzer {
	/**
	 * analyze without input
	 */
	public abstract void analyze();
	/**
	 * analyze a single case
	 * @param c
	 * @return updated case/wf
	 */
	public abstract Case analyze(Case c);
	
	/**
	 * analyze a map of cases
	 * @param value
	 * @return updated value-map
	 */
	public abstract HashMap<Integer,Case> analyze(HashMap<Integer,Case> value);

	/**
	 * returns if the analyzer works with one case at a time,
	 * or needs access to all cases simultaneously
	 */
	public abstract boolean isLocal();

}
