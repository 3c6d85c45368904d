/*
 * Builds a cooking-recipe analysis pipeline: it sets up the Sundance connector for "cooking", then
 * adds a case loader, pre-processing analyzers and two cleanup analyzers, in that order.
 */
package ever.simpleCooking;

import ever.generic.CaseLoader;
import ever.generic.LocalDirectObjectStartAnalyzer;
import ever.generic.LocalPrepTaskGenerator;
import ever.generic.LocalProductSplitter;
import ever.generic.LocalSequenceTaskDuplicateRemover;
import ever.generic.VerbAtBeginning;
import ever.pipeline.Pipeline;
import ever.pipeline.SundanceConnector;

/**
 * A pipeline to perform a simple analysis of cooking recipes.
 */
public class CookingPipeline extends Pipeline {

	/**
	 * Assembles the pipeline.
	 */
	@Override
	public void buildPipeline() {
		SundanceConnector.setUpConnector("cooking");	

		super.addAnalyzer(new CaseLoader());
			
		// pre-processing:
		super.addAnalyzer(new LocalDirectObjectStartAnalyzer());
		super.addAnalyzer(new LocalPrepTaskGenerator());
		super.addAnalyzer(new LocalPrepAndAtTheBeginning());
		super.addAnalyzer(new VerbAtBeginning());
		super.addAnalyzer(new LocalSequenceTaskDuplicateRemover());
		
		//cleaning during processing:
		super.addAnalyzer(new LocalProductSplitter());
		// Removes input products whose names contain a cookware.txt entry, are words such as "it"
		// or "them", or start with "a"/"an" without matching a workflow product name.
		super.addAnalyzer(new IndirectArticleCleaner());
	}

}
