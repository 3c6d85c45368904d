/*
 * Named product that keeps a stack of facets plus sets of facets grouped by task id. It writes
 * itself either as a data reference inside a task or as a dataflow entry in the product list. The
 * two-argument constructor checks the name, advances a per-thread counter and registers the
 * product in a per-thread list, both reachable through static accessors. Stack facets appear in
 * the dataflow entry and count for equality. Per-task facets appear only when the reference export
 * is given that task's id.
 */
package ever.workflowRepresentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A simple product which has a name and one or more facets.
 *
 */
public class SimpleProduct extends Product{
    public static int notFoundCounter = 0;
    public static int foundCounter = 0;
    private String name;
    private boolean isAna;
	private Stack<Facet> facets;
    private HashMap<Integer, HashSet<SimpleFacet>> taskRelatedFacets;
    private int taskId;
    /**
     * Per-thread list of every product built by the two-argument constructor; nothing here removes
     * entries.
     */
    private static ThreadLocal<ArrayList<Product>> allProducts = new ThreadLocal<ArrayList<Product>>(){
    	@Override protected synchronized ArrayList<Product> initialValue() {
            return new ArrayList<Product>();
        }
    };
    /**
     * Per-thread counter starting at -1, raised once by each two-argument construction, so the
     * first product in a thread moves it to 0.
     */
    private static ThreadLocal<Integer> lastId = new ThreadLocal<Integer>() {
    	@Override protected synchronized Integer initialValue() {
            return -1;
        }
    };

    /**
     * name must not be null, since setName trims it. The counter advances before setName runs, so
     * a name that trims to empty throws EmptyProductException after using up a number but before
     * the product is registered.
     */
    public SimpleProduct(String name, int taskId) throws EmptyProductException, NotAProductException {
        super();
        this.taskRelatedFacets = new HashMap<Integer, HashSet<SimpleFacet>>();
        int ld = lastId.get();
        ++ld;
        lastId.set(ld);
        this.facets = new Stack<Facet>();
        this.taskId = taskId;
        setName(name);
        if (name.length() == 0) throw new NotAProductException(name);
        // add to global product list
        ArrayList<Product> all = allProducts.get();
        all.add(this);
        allProducts.set(all);
    }
    
    /**
     * Leaves the name, the facets and taskRelatedFacets null, so the facet and export methods
     * throw NullPointerException on such an instance; equals and hashCode accept the nulls.
     */
    public SimpleProduct() {
    }

    /**
     * Pops from the stack, so facets come back newest first and are removed: after adding F1 then
     * F2, successive calls return F2, F1, then null.
     */
    @Override
    public Facet getNextFacet() {
    	if (this.facets.size() != 0) return this.facets.pop();
        return null;
    }
    
    public void setAnaTrue() {
    	isAna=true;
    }
    
    public boolean isAnaphora() {
    	return isAna;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The trimmed name is stored even when it is empty, so after the exception getName returns the
     * empty value.
     */
    @Override
    public void setName(String name) throws EmptyProductException {
    	name = name.trim();
        this.name = name;
        if (name.equals("")) throw new EmptyProductException();
    }

    @Override
    public void addFacet(Facet f) {
        this.facets.add(f);
    }
    
    /**
     * Groups facets by task id; a facet equal to one already stored for that id is kept only once.
     */
    public void addTaskRelatedFacet(SimpleFacet f, int id) {
    	if (this.taskRelatedFacets.containsKey(id)) {
            HashSet<SimpleFacet> tmp = this.taskRelatedFacets.get(id);
            tmp.add(f);
            this.taskRelatedFacets.put(id, tmp);
        } else {
            HashSet<SimpleFacet> tmp = new HashSet<SimpleFacet>();
            tmp.add(f);
            this.taskRelatedFacets.put(id, tmp);
        }
    }

    /**
     * Writes a DataRef holding the name as text, then a second DataRef with the refID. Only when
     * facets were registered for this task id does the second one nest them under a
     * DataRefSemantic aggregate. A stream error is printed, and the output stays partly written.
     */
    @Override
    public void exportWf2Xml(XMLStreamWriter writer, int id) {
        try {
            writer.writeStartElement("rwfl:DataRef");
            writer.writeCharacters(this.getName());
            writer.writeEndElement();
            if (this.taskRelatedFacets.containsKey(id)) {
                writer.writeStartElement("rwfl:DataRef");
                writer.writeAttribute("refID", "" + this.getId());
                writer.writeStartElement("rwfl:SemanticDescription");
                writer.writeStartElement("cdol:Agg");
                writer.writeAttribute("c", "DataRefSemantic");
                for (Facet f : this.taskRelatedFacets.get(id)) {
                    f.exportWf2Xml(writer);
                }
                writer.writeEndElement(); // cdol Agg
                writer.writeEndElement(); // SemanticDescription
                writer.writeEndElement(); // DataRef
            } else {
                writer.writeEmptyElement("rwfl:DataRef");
                writer.writeAttribute("refID", "" + this.getId());
            }
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exportProd2List(XMLStreamWriter writer) throws EmptyProductException {
        try {
            writer.writeStartElement("rwfl:DataflowWrapper");
            writer.writeAttribute("refID", "" + this.getId());
            writer.writeCharacters("\n");
            writer.writeStartElement("rwfl:DataflowElement");
            writer.writeStartElement("cdol:Agg");
            writer.writeAttribute("c", "DataflowElement");
            writer.writeEmptyElement("cdol", "AA", "http://cake.wi2.uni-trier.de/xml/cdol");
            writer.writeAttribute("n", "name");
            // This check runs after the wrapper, element and aggregate have been opened, so the
            // exception leaves them unclosed on the writer.
            if (this.getName().length() == 0) throw new EmptyProductException();
            else writer.writeAttribute("v", this.getName());
            if (this.facets.size() > 0) {
                // Iterating the Stack goes from oldest to newest and removes nothing, unlike
                // getNextFacet.
                for (Facet f : facets) {
                    f.exportWf2Xml(writer);
                }
            }
            writer.writeEndElement(); // Agg
            writer.writeCharacters("\n");
            writer.writeEndElement(); // DataflowElement
            writer.writeCharacters("\n");
            writer.writeEndElement(); // DataFlowWrapper
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        } 
    }
    
    public static Integer getLastIdThreadLocal() {
		return lastId.get();
	}

	public static void setLastIdThreadLocal(Integer lastId) {
		SimpleProduct.lastId.set(lastId);
	}

	public static void setAllProductsThreadLocal(
			ArrayList<Product> allProducts) {
		SimpleProduct.allProducts.set(allProducts);
	}

	public static ArrayList<Product> getAllProductsThreadLocal() {
		return SimpleProduct.allProducts.get();
	}
	
	/**
	 * Each facet must be a SimpleFacet with a non-null definition and value, because the cast and
	 * both comparisons always run.
	 */
	public boolean isIngredient() {
        for (Facet f : this.facets) {
            SimpleFacet sf = (SimpleFacet) f;
            if (sf.getFacetDefinition().equals("Linked") & sf.getFacetValue().equals("ProductList")) return true;
        }
        return false;
	}

	@Override
    public int hashCode() {
        final int prime = 31;
        // Like equals, the hash uses only the facets and the name.
        int result = 1;
        result = prime * result + ((facets == null) ? 0 : facets.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Facets are part of equality, so popping one through getNextFacet changes equals and
     * hashCode, and a product already in a hash set is then no longer found there.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SimpleProduct other = (SimpleProduct) obj;
        if (facets == null) {
            if (other.facets != null) return false;
        } else if (!facets.equals(other.facets)) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        return true;
    }

	/**
	 * Returns -1 for every product; both exports write this as the refID.
	 */
	public int getId() {
		return -1;
	}
}
