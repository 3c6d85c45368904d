/*
 * Ordered container of workflow elements, written as an rwfl:Sequence element with its id and a
 * READY status, and optionally a condition attribute. Elements are appended, inserted, removed or
 * popped through thin wrappers over a LinkedList. On export, each element writes its own XML in
 * list order, but an element equal to the one just before it is skipped. Equality and hashing add
 * the element list to WorkflowElement's own.
 */
package ever.workflowRepresentation;

import ever.pipeline.Sentence;

import java.util.LinkedList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The Sequence represents an ordered list of workflow elements.
 * 
 * 
 */
public class Sequence extends WorkflowElement {
	private LinkedList<WorkflowElement> elements;

	public Sequence(WorkflowElement parent, Sentence s) {
		super(parent, s);
		elements = new LinkedList<WorkflowElement>();
	}

	public void addWfElement(WorkflowElement wfe) {
		this.elements.addLast(wfe);
	}

	public WorkflowElement getElementAt(int pos) {
		return this.elements.get(pos);
	}

	/**
	 * Returns the live list, so any change a caller makes through it alters this sequence and its
	 * equality.
	 */
	public LinkedList<WorkflowElement> getAllElements() {
		return this.elements;
	}

	public void putAllElements(LinkedList<WorkflowElement> elem) {
		this.elements = elem;
	}

	/**
	 * A position below zero or above the size makes LinkedList throw; the element is then not
	 * inserted, and only its sentence's raw text is printed to standard error.
	 */
	public void putElementAt(WorkflowElement elem, int pos) {
		try {
			this.elements.add(pos, elem);
		} catch (Exception e) {
			System.err.println(elem.relatedSentence.getRaw());
		}
	}

	public int indexOf(WorkflowElement elem) {
		return this.elements.indexOf(elem);
	}

	/**
	 * popLast returns null on an empty sequence, whereas getLast throws NoSuchElementException.
	 */
	public WorkflowElement popLast() {
		return this.elements.pollLast();
	}

	public WorkflowElement getLast() {
		return this.elements.getLast();
	}

	public void removeWfe(WorkflowElement wfe) {
		this.elements.remove(wfe);
	}

	@Override
	public void exportWf2Xml(XMLStreamWriter writer) {
		try {
			WorkflowElement last = null;
			writer.writeStartElement("rwfl:Sequence");
			writer.writeAttribute("refID", "" + this.getId());
			writer.writeAttribute("status", "READY");
			// Only consecutive duplicates are skipped: for elements A, A, B, A the output holds A,
			// B, A.
			for (WorkflowElement elem : elements) {
				if (last == null) {
					try {
						elem.exportWf2Xml(writer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!last.equals(elem)) {
					elem.exportWf2Xml(writer);
				}
				last = elem;
			}
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces the same output as the other overload plus a condition attribute; here an exception
	 * from the first element is not caught separately.
	 */
	public void exportWf2Xml(XMLStreamWriter writer, String cond) {
		try {
			WorkflowElement last = null;
			writer.writeStartElement("rwfl:Sequence");
			writer.writeAttribute("refID", "" + this.getId());
			writer.writeAttribute("status", "READY");
			writer.writeAttribute("condition", cond);
			for (WorkflowElement elem : elements) {
				if (last == null) {
					elem.exportWf2Xml(writer);
				} else if (!last.equals(elem)) {
					elem.exportWf2Xml(writer);
				}
				last = elem;
			}
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((elements == null) ? 0 : elements.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		Sequence other = (Sequence) obj;
		if (elements == null) {
			if (other.elements != null) return false;
		} else if (!elements.equals(other.elements)) return false;
		return true;
	}



}
