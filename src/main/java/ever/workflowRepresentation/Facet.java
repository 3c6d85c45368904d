package ever.workflowRepresentation;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A facet is a property of a product.
 *
 */
public abstract class Facet {

    /**
     * Exports the facet to a XML stream, in workflow format.
     * 
     * @param writer
     * @throws XMLStreamException
     */
    public abstract void exportWf2Xml(XMLStreamWriter writer) throws XMLStreamException;
    
    /**
     * Subclasses must compare by value, since tasks and products compare their facet lists with
     * equals.
     */
    @Override
    public abstract int hashCode();
    
    @Override
    public abstract boolean equals(Object obj);
}
