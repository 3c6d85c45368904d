package ever.workflowRepresentation;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class builds a workflow structure up from instances of
 * the WorkflowElement class. Thereby a composite pattern is realized.
 * After and during the pipeline is built up, a workflow xml can
 * be exported.
 */
public class Workflow implements Serializable {
    private static final long serialVersionUID = 4L;
    public ArrayList<Product> all;     // TODO: sind public hier wirklich sinnvoll?
    //Das was ich in dieser einen Liste sammle, sind zu erzeugende Objekte für das Datenobjektpool, deshalb
    //müssen als Elements nur Product-Objekte hinzugefügt werden können (keine Links)
    private int lastId;

    public static final String base = "http://workflow.example/rdf/base";
    /**
     * Root container with no parent and no sentence. setTopLevel nests under it, setTopSequence
     * replaces it, and equals and hashCode look only at it.
     */
    Sequence topLevel = new Sequence(null, null);

    /**
     * Constructor of workflow.
     */
    public Workflow() {
        all = new ArrayList<Product>();
        // -1 is the same value moveFromThreadLocalLastId leaves in the thread-local slot.
        lastId = -1;
    }

    /**
     * Adds the given sequence to the top level sequence of the workflow.
     * All other sequences can be found recursively
     * in this one.
     *
     * @param seq Sequence element.
     */
    public void setTopLevel(Sequence seq) {
        // Appends as a child rather than replacing, so each call adds one more sequence under the
        // root.
        topLevel.addWfElement(seq);
    }

    /**
     * Exports all WorkflowElements as child of this workflow element to
     * the xml file at the given location.
     * The data objects section is written without the products.
     */
    public void exportWfToTree(String location) {

        XMLOutputFactory factory = XMLOutputFactory.newInstance();

        XMLStreamWriter writer = null;
        // Closing the writer leaves its stream open, so the stream is closed by the try.
        try (FileOutputStream stream = new FileOutputStream(location)) {
            writer = factory.createXMLStreamWriter(stream);
            writer.writeStartDocument();
            // Namespace declarations and attributes are only accepted directly after a start
            // element, before any child content, so this order must stay.
            writer.writeStartElement("cdop:ObjectPool");
            writer.writeNamespace("rwfl",
                    "http://workflow.example/xml/rwfl");
            writer.writeNamespace("nest",
                    "http://workflow.example/xml/nest");
            writer.writeNamespace("cdol",
                    "http://workflow.example/xml/cdol");
            writer.writeNamespace("cdop",
                    "http://workflow.example/xml/cdop");
            writer.writeNamespace("xsi",
                    "http://www.w3.org/2001/XMLSchema-instance");
            // Pairs of namespace URI and schema file, separated by spaces.
            writer.writeAttribute("xsi:schemaLocation",
                    "http://workflow.example/xml/nest nest.xsd "
                            + "http://workflow.example/xml/cdop cdop.xsd "
                            + "http://workflow.example/xml/rwfl rwfl.xsd "
                            + "http://workflow.example/xml/cdol cdol.xsd");
            writer.writeStartElement("rwfl:Workflow");
            writer.writeAttribute("status", "READY");
            writer.writeStartElement("rwfl:DataObjects");
            writer.writeCharacters("\n");

            // DataObjects is closed before the tree is written, so workflow elements become its
            // siblings inside rwfl:Workflow.
            writer.writeEndElement();

            // rwfl:Workflow and cdop:ObjectPool stay open here; writeEndDocument closes all
            // elements still open.
            topLevel.exportWf2Xml(writer);

            writer.writeEndDocument();
            writer.writeEndDocument();
            writer.close();
        } catch (XMLStreamException e) {
            // Failures are only printed, so the method returns normally and the file may hold
            // partial XML.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same layout as the file export, but the products are also written into DataObjects. Returns
     * null on any failure.
     */
    public String exportWfToTree() {

        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writer = factory.createXMLStreamWriter(out);
            writer.writeStartDocument();
            writer.writeStartElement("cdop:ObjectPool");
            writer.writeNamespace("rwfl",
                    "http://workflow.example/xml/rwfl");
            writer.writeNamespace("nest",
                    "http://workflow.example/xml/nest");
            writer.writeNamespace("cdol",
                    "http://workflow.example/xml/cdol");
            writer.writeNamespace("cdop",
                    "http://workflow.example/xml/cdop");
            writer.writeNamespace("xsi",
                    "http://www.w3.org/2001/XMLSchema-instance");
            writer.writeAttribute("xsi:schemaLocation",
                    "http://workflow.example/xml/nest nest.xsd "
                            + "http://workflow.example/xml/cdop cdop.xsd "
                            + "http://workflow.example/xml/rwfl rwfl.xsd "
                            + "http://workflow.example/xml/cdol cdol.xsd");
            writer.writeStartElement("rwfl:Workflow");
            writer.writeAttribute("status", "READY");
            writer.writeStartElement("rwfl:DataObjects");
            writer.writeCharacters("\n");

            // products
            for (Product prod : all) {
                try {
                    // A product that throws EmptyProductException is reported and skipped, and the
                    // remaining products are still exported.
                    prod.exportProd2List(writer);
                } catch (EmptyProductException e) {
                    System.err.println("Empty Product was in Datastructure.");
                }
            }
            writer.writeEndElement();

            topLevel.exportWf2Xml(writer);

            writer.writeEndDocument();
            writer.writeEndDocument();
            writer.close();
            // Read the buffer only after close, so everything the writer buffered has reached it.
            return out.toString();
        } catch (XMLStreamException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: products and lastId are ignored. The hash changes whenever the
        // tree under topLevel changes.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((topLevel == null) ? 0 : topLevel.hashCode());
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
        Workflow other = (Workflow) obj;
        if (topLevel == null) {
            if (other.topLevel != null)
                return false;
        } else if (!topLevel.equals(other.topLevel))
            return false;
        return true;
    }

    public Sequence getTopSequence() {
        return topLevel;
    }

    public void setTopSequence(Sequence seq) {
        topLevel = seq;
    }

    public void addProduct(Product p) {
        all.add(p);
    }

    // takes over the thread-local product list and resets it
    public void moveFromThreadLocalAllProducts() {

        // Takes the thread's list itself, not a copy. The thread gets a fresh list, so products
        // created later on this thread do not land in this workflow.
        this.all = SimpleProduct.getAllProductsThreadLocal();
        SimpleProduct.setAllProductsThreadLocal(new ArrayList());
    }

    public void moveToThreadLocalAllProducts() {

        // Shares this list with the thread, so products registered through SimpleProduct are added
        // to all.
        SimpleProduct.setAllProductsThreadLocal(this.all);
    }

    // takes over the thread-local last id and resets it
    public void moveFromThreadLocalLastId() {

        // Resetting to -1 matches the starting value set in the constructor.
        this.lastId = SimpleProduct.getLastIdThreadLocal();
        SimpleProduct.setLastIdThreadLocal(-1);
    }

    public void moveToThreadLocalLastId() {

        // Id numbering on this thread continues from this workflow's last id.
        SimpleProduct.setLastIdThreadLocal(this.lastId);
    }


}
