/*
 * Fixes isLocal to true, so Pipeline runs subclasses per case through LocalGroupHandler.
 */
package ever.pipeline;

public abstract class AbstractLocalWorkflowAnalyzer extends Analyzer {

	@Override
	public boolean isLocal() {
		return true;
	}

}
