/*
 * Reads the product list out of the case's XML and adds each named product to the workflow, marked
 * with a facet saying it came from that list.
 */
package ever.simpleCooking;

import ever.pipeline.AbstractLocalInputAnalyzer;
import ever.pipeline.Case;
import ever.pipeline.XmlHandler;
import ever.workflowRepresentation.EmptyProductException;
import ever.workflowRepresentation.NotAProductException;
import ever.workflowRepresentation.Product;
import ever.workflowRepresentation.SimpleFacet;
import ever.workflowRepresentation.SimpleProduct;
import ever.workflowRepresentation.Workflow;

import java.util.HashMap;
import java.util.HashSet;

public class ProductListExtractor extends AbstractLocalInputAnalyzer {

	@Override
	public Case analyze(Case c) {
		Workflow wf = c.getWf();
		HashSet<String> pl = new HashSet<String>();
		try {
			// A bare & between spaces is not valid XML, so it becomes ' and ' before parsing; if
			// parsing fails, the trace is printed and pl stays empty.
			pl = XmlHandler.getProductList(c.getXmlString().replaceAll(" & ", " and "));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for (String s : pl) {
			s = s.trim();
			if (s.isEmpty()) {
				continue;
			}
			Product pro = null;
			try {
				// Every product gets id 0; a name whose construction throws is skipped.
				pro = new SimpleProduct(s, 0);
			} catch (EmptyProductException | NotAProductException e) {
				e.printStackTrace();
			}
			if (pro == null) {
				continue;
			}
			pro.addFacet(new SimpleFacet("Linked", "ProductList"));
			// The case must already hold a workflow whenever the list is non-empty, since none is
			// created here.
			wf.addProduct(pro);
		}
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

}
