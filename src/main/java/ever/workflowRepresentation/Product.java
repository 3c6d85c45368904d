/*
 * Abstract product with a settable name and facets read through getNextFacet. It has two XML
 * exports: one writes the product as a reference for a given id, the other writes it as an entry
 * in the product list.
 */
package ever.workflowRepresentation;

import javax.xml.stream.XMLStreamWriter;

/**
 * A product is a representation of something that a task consumes or produces.
 *
 */
public abstract class Product {
    
    public abstract String getName();
    
    public abstract void setName(String name) throws EmptyProductException;
    
    public abstract void addFacet(Facet f);
    
    public abstract Facet getNextFacet();
    
    public abstract void exportWf2Xml(XMLStreamWriter writer, int id);
    
    public abstract void exportProd2List(XMLStreamWriter writer) throws EmptyProductException;
    
    @Override
    public abstract int hashCode();
    
    @Override
    public abstract boolean equals(Object obj);
    
}
