/*
 * Adds nothing to Analyzer, so subclasses still implement every abstract method, isLocal included.
 */
package ever.pipeline;

public abstract class AbstractGlobalInputAnalyzer extends Analyzer {

}
