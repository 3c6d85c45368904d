/*
 * Atomic workflow step holding a name, input and output products and facets, written as an
 * rwfl:Task element with a semantic description followed by input and output sections. Names given
 * through setName are lowercased and numbered per thread, so a repeated name gets a higher
 * position that keeps otherwise equal tasks distinct. getNextInProduct consumes inputs, and merge
 * uses it to collect both tasks' inputs; outputs and facets are only read. copy and merge build
 * new tasks that share the same product and facet objects.
 */
package ever.workflowRepresentation;

import ever.pipeline.Sentence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A Task represents an atomic task. It holds all information we have about this task.
 * 
 */
public class Task extends WorkflowElement {
    private String name;
    private ArrayList<Product> inProducts;
    private ArrayList<Product> outProducts;
    private ArrayList<Facet> facets;
    private boolean dataflowAgg = false;
    /**
     * For each thread, maps every lowercased name passed to setName to the highest position handed
     * out for it.
     */
    private static ThreadLocal<HashMap<String, Integer>> usedNames = new ThreadLocal<HashMap<String, Integer>>(){
    	@Override protected synchronized HashMap<String, Integer> initialValue() {
    		return new HashMap<String, Integer>();
        }
    };
    /**
     * 0 for the first task given a name through setName, 1 for the second, and so on; it takes
     * part in equality.
     */
    private int namePosition;
    public boolean wasMerged = false;

    /**
     * Creates the empty lists without a parent or sentence; the name stays null until setName is
     * called.
     */
    public Task() {
        this.outProducts = new ArrayList<Product>();
        this.inProducts = new ArrayList<Product>();
        this.facets = new ArrayList<Facet>();
    }

    /**
     * The name is trimmed but neither lowercased nor counted in usedNames, so namePosition stays
     * 0.
     */
    public Task(WorkflowElement parent, Sentence s, String name) {
        this(parent, s);
        this.name = name.trim();
    }

    public Task(WorkflowElement parent, Sentence s) {
        super(parent, s);
        this.outProducts = new ArrayList<Product>();
        this.inProducts = new ArrayList<Product>();
        this.facets = new ArrayList<Facet>();
    }

    public String getName() {
        return this.name;
    }
    
    /**
     * Exact, case-sensitive comparison of each input's name; every input is scanned even after a
     * match.
     */
    public boolean containsInProduct(String name) {
    	boolean ret = false;
    	for (Product p : this.inProducts) {
    		if (p.getName().equals(name)) ret = true;
    	}
        return ret;
    }
    
    public boolean containsOutProduct(String name) {
    	boolean ret = false;
    	for (Product p : this.outProducts) {
    		if (p.getName().equals(name)) ret = true;
    	}
        return ret;
    }

    /**
     * Example: setName("Stir") stores "stir" at position 0; a later setName(" STIR ") in the same
     * thread stores "stir" at position 1, and a third such call gets 2.
     */
    public void setName(String name) {
    	String tmpname = name.trim();
    	tmpname = tmpname.toLowerCase();
        // Numbers the name if the name occurs multiple times
        if (Task.usedNames.get().containsKey(tmpname)) {
        	HashMap<String, Integer> tmpMap = Task.usedNames.get();
            int tmpCount = tmpMap.get(tmpname);
            tmpCount++;
            tmpMap.put(tmpname, tmpCount);
            Task.usedNames.set(tmpMap);
            this.namePosition = tmpCount;
        } else {
            this.namePosition = 0;
            HashMap<String, Integer> tmpMap = Task.usedNames.get();
            tmpMap.put(tmpname, namePosition);
            Task.usedNames.set(tmpMap);
        }
        this.name = tmpname;
    }

    public void addInProduct(Product p) {
        this.inProducts.add(p);
    }

    /**
     * Returns and removes the first input, so repeated calls drain the list in insertion order and
     * then return null.
     */
    public Product getNextInProduct() {
        if (this.inProducts.size() > 0) {
            Product p = this.inProducts.get(0);
            this.inProducts.remove(p);
            return p;
        }
        return null;
    }
    
    public void removeInProduct(Product prod) {
        this.inProducts.remove(prod);
    }
    
    public void removeOutProduct(Product prod) {
        this.outProducts.remove(prod);
    }

    public void addOutProduct(Product p) {
        this.outProducts.add(p);
    }

    /**
     * Unlike getNextInProduct, this method and getNextFacet leave their lists untouched and keep
     * returning the same first element.
     */
    public Product getNextOutProduct() {
        if (this.outProducts.size() > 0) {
            return this.outProducts.get(0);
        }
        return null;
    }

    public void addFacet(Facet fac) {
        this.facets.add(fac);
    }

    public Facet getNextFacet() {
    	if (this.facets.size() != 0) return this.facets.get(0);
        return null;
    }

    /**
     * Writes the name (or unknownNameTask when it is null) and the facets, then the input and
     * output sections only when they are non-empty. Each product is given this task's id, so it
     * includes the facets registered for this task.
     */
    @Override
    public void exportWf2Xml(XMLStreamWriter writer) {
        try {
            writer.writeStartElement("rwfl:Task");
            writer.writeStartElement("rwfl:SemanticDescription");
            writer.writeStartElement("cdol:Agg");
            writer.writeAttribute("c", "TaskSemantic");
            writer.writeEmptyElement("cdol", "AA", "http://cake.wi2.uni-trier.de/xml/cdol");
            writer.writeAttribute("n", "name");
            if (this.name != null) writer.writeAttribute("v", this.name);
            else writer.writeAttribute("v", "unknownNameTask");
            writer.writeCharacters("\n");
            for (Facet fac : this.facets) {
                fac.exportWf2Xml(writer);
            }
            writer.writeEndElement(); // Facet Agg
            writer.writeCharacters("\n");
            writer.writeEndElement(); // SemanticDescription
            writer.writeCharacters("\n");
            if (this.inProducts.size() > 0) {
                writer.writeStartElement("rwfl:input");
                for (Product pro : this.inProducts)
                    pro.exportWf2Xml(writer, this.getId());
                writer.writeEndElement();
            }
            writer.writeCharacters("\n");
            if (this.outProducts.size() > 0) {
                writer.writeStartElement("rwfl:output");
                for (Product pro : this.outProducts)
                    pro.exportWf2Xml(writer, this.getId());
                writer.writeEndElement();
            }
            writer.writeEndElement(); // Task
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * dataflowAgg is only set and read through these two methods; it affects neither export nor
     * equality.
     */
    public void setDataflowAggTrue() {
    	this.dataflowAgg = true;
    }
    
    public boolean getDataflowAgg() {
    	return this.dataflowAgg;
    }
    
    /**
     * Covers the inherited state, facets, both product lists, the name and namePosition, so
     * draining inputs changes the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((facets == null) ? 0 : facets.hashCode());
        result = prime * result
                + ((inProducts == null) ? 0 : inProducts.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + namePosition;
        result = prime * result
                + ((outProducts == null) ? 0 : outProducts.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Task other = (Task) obj;
        if (facets == null) {
            if (other.facets != null)
                return false;
        } else if (!facets.equals(other.facets))
            return false;
        if (inProducts == null) {
            if (other.inProducts != null)
                return false;
        } else if (!inProducts.equals(other.inProducts))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (namePosition != other.namePosition)
            return false;
        if (outProducts == null) {
            if (other.outProducts != null)
                return false;
        } else if (!outProducts.equals(other.outProducts))
            return false;
        return true;
    }
    
    /**
     * Builds a task with t1's parent, sentence and name, tagged with a Test/Merge facet. Its
     * inputs, outputs and facets are the set unions of both tasks', so products equal by name and
     * facets collapse into one and come out in no fixed order. t1 and t2 lose all their inputs,
     * while their outputs and facets are left in place.
     */
    public static Task merge(Task t1, Task t2) {    	
    	Task mt = new Task(t1.getParentElement(), t1.relatedSentence, t1.getName());
    	mt.addFacet(new SimpleFacet("Test", "Merge"));
    	Product p = t1.getNextInProduct();
    	HashSet<Product> tSet = new HashSet<Product>();
    	// getNextInProduct removes the returned product, so these loops drain the input lists
    	while (p != null) {
    		tSet.add(p);
    		p = t1.getNextInProduct();
    	}
    	p = t2.getNextInProduct();
    	while (p != null) {
    		tSet.add(p);
    		p = t2.getNextInProduct();
    	}
    	for (Product tp : tSet) {
    		mt.addInProduct(tp);
    	}
    	tSet.clear();
    	
    	// getNextOutProduct does not remove, so the output lists are iterated directly
    	for (Product op : t1.getAllOutProducts()) {
    		tSet.add(op);
    	}
    	for (Product op : t2.getAllOutProducts()) {
    		tSet.add(op);
    	}
    	for (Product tp : tSet) {
    		mt.addOutProduct(tp);
    	}
    	
    	HashSet<Facet> tfSet = new HashSet<Facet>();
    	for (Facet f : t1.getAllFacets()) {
    		tfSet.add(f);
    		f = t1.getNextFacet();
    	}
    	for (Facet f : t2.getAllFacets()) {
    		tfSet.add(f);
    		f = t2.getNextFacet();
    	}
    	for (Facet ft : tfSet) {
    		mt.addFacet(ft);
    	}
    	
    	return mt;
    }
    
    /**
     * The getters return the live lists and the setters adopt the caller's list, so later changes
     * on either side are shared.
     */
    public ArrayList<Product> getAllInProducts () {
    	return this.inProducts;
    }
    
    public ArrayList<Facet> getAllFacets() {
    	return this.facets;
    }
    
    public void setAllInProducts (ArrayList<Product> ip) {
    	this.inProducts = ip;
    }
    
    public void setAllOutProducts (ArrayList<Product> ip) {
    	this.outProducts = ip;
    }
    
	public ArrayList<Product> getAllOutProducts () {
    	return this.outProducts;
    }
    
    /**
     * Shallow copy: the new lists hold the same Product and Facet objects. namePosition,
     * dataflowAgg and wasMerged are not carried over, so namePosition is 0.
     */
    public Task copy() {
    	Task t = new Task(this.getParentElement(), this.relatedSentence, this.getName());
    	for (Product p : this.inProducts) {
    		t.addInProduct(p);
    	}
    	for (Product p : this.outProducts) {
    		t.addOutProduct(p);
    	}
    	for (Facet f : this.facets) {
    		t.addFacet(f);
    	}
    	return t;
    }

}
