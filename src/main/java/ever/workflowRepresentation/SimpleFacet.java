/*
 * Facet holding a definition string and a value string, written as one empty cdol:AA element whose
 * n and v attributes carry them. Equality and hashing use both strings and treat null as an
 * ordinary value. As a result, the hash sets of facets built in SimpleProduct and Task.merge keep
 * only one facet for each pair.
 */
package ever.workflowRepresentation;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A simple not nested facet.
 *
 */
public class SimpleFacet extends Facet{
    private String facetDefinition;
    private String facetValue;
    
    public SimpleFacet(String facetDef, String facetVal) {
        super();
        this.facetDefinition = facetDef;
        this.facetValue = facetVal;
    }

    public String getFacetDefinition() {
        return facetDefinition;
    }

    public void setFacetDefinition(String facetDefinition) {
        this.facetDefinition = facetDefinition;
    }

    public String getFacetValue() {
        return facetValue;
    }

    /**
     * Both fields feed hashCode, so changing either one while the facet sits in a hash set leaves
     * that set unable to find it.
     */
    public void setFacetValue(String facetValue) {
        this.facetValue = facetValue;
    }
    
    /**
     * Written as an empty element in the cdol namespace, followed by a newline so that each facet
     * lands on its own line.
     */
    @Override
    public void exportWf2Xml(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeEmptyElement("cdol", "AA", "http://cake.wi2.uni-trier.de/xml/cdol");
        writer.writeAttribute("n", this.getFacetDefinition());
        writer.writeAttribute("v", this.getFacetValue());
        writer.writeCharacters("\n");
    }

    @Override
    public int hashCode() {
        // Example: with both fields null, the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((facetDefinition == null) ? 0 : facetDefinition.hashCode());
        result = prime * result
                + ((facetValue == null) ? 0 : facetValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SimpleFacet other = (SimpleFacet) obj;
        if (facetDefinition == null) {
            if (other.facetDefinition != null)
                return false;
        } else if (!facetDefinition.equals(other.facetDefinition))
            return false;
        if (facetValue == null) {
            if (other.facetValue != null)
                return false;
        } else if (!facetValue.equals(other.facetValue))
            return false;
        return true;
    }
}
