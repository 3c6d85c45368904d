package ever.workflowRepresentation;

import ever.pipeline.Sentence;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamWriter;

/*
 * Kind of composite pattern element, one WF element
 * can be like a node, which has child elements,
 * or can be a leaf, like a claimset for a sentence,
 * or can be a connection from one sentence to another,
 * or from one workflow part to another.
 *
 * Elements can be exported to an XML tree structure,
 * which is needed to be able to export a workflow which
 * the Data Operation Layer (GUI) then can display in a process tree.
 */
public abstract class WorkflowElement implements Serializable {
    /**
     * Serial Version uid.
     */
    private static final long serialVersionUID = 5L;

    /**
     * Reference to next workflow element in the workflow.
     */
    private WorkflowElement next;

    /**
     * Name of the resource of the workflow element.
     */
    private String resName;
    /**
     * One static list for all instances. Every constructed element is appended and kept reachable
     * until reset() replaces the list.
     */
    private static ArrayList<WorkflowElement> wfElements = new ArrayList<WorkflowElement>();

    public Sentence relatedSentence;

    // eltern element, nur bei den wf elementen nötig, die nicht top-level sind
    private WorkflowElement parentElement;

    /**
     * Constructor with parent element and related sentence.
     */
    public WorkflowElement(WorkflowElement parent, Sentence s) {
        super();
        parentElement = parent;
        wfElements.add(this);
        relatedSentence = s;
    }

    /**
     * Constructor without parent element and related sentence.
     */
    public WorkflowElement() {
        super();
        // Parent and related sentence stay null, but the element is still registered.
        wfElements.add(this);
    }

    public int getId() {
        return 1;
    }


    /**
     * Abstract method to export a workflow element to xml, so the Data Operation Layer
     * can process it and create a process tree of it, containing parent-child relationships
     * and links which reference a workflow element.
     */
    public abstract void exportWf2Xml(XMLStreamWriter writer);

    /**
     * Adds a related sentence of a workflow element.
     *
     * @param sen Related sentence.
     */
    public void addRelSentence(Sentence sen) {
        relatedSentence = sen;
    }


    /**
     * Returns the name of the resource of this workflow element.
     *
     * @return Name of resource.
     */
    @Deprecated
    public String getResName() {
        return resName;
    }

    /**
     * Method to set the name of the resource of this workflow element.
     *
     * @param resName Name of resource.
     */
    @Deprecated
    public void setResName(String resName) {
        this.resName = resName;
    }

    /**
     * Elements created before this call are no longer in the registry, and new ones go into a
     * fresh list.
     */
    public static void reset() {
        wfElements = new ArrayList<WorkflowElement>();
    }

    @Override
    public int hashCode() {
        // parentElement is left out, so a child's hash never walks back up to its parent. The next
        // field is followed down the whole chain.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((next == null) ? 0 : next.hashCode());
        result = prime * result + ((relatedSentence == null) ? 0 : relatedSentence.hashCode());
        result = prime * result + ((resName == null) ? 0 : resName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so instances of different subclasses are never equal even with the
        // same fields.
        if (getClass() != obj.getClass())
            return false;
        WorkflowElement other = (WorkflowElement) obj;
        if (next == null) {
            if (other.next != null)
                return false;
        } else if (!next.equals(other.next))
            return false;
        if (relatedSentence == null) {
            if (other.relatedSentence != null)
                return false;
        } else if (!relatedSentence.equals(other.relatedSentence))
            return false;
        if (resName == null) {
            if (other.resName != null)
                return false;
        } else if (!resName.equals(other.resName))
            return false;
        return true;
    }

    public WorkflowElement getParentElement() {
        return parentElement;
    }

    /**
     * Any WorkflowElement is accepted as parent, not only a Sequence.
     */
    public void setParentElement(WorkflowElement parentSequence) {
        parentElement = parentSequence;
    }

}
