/*
 * Represents a parallel block of a workflow. Sequence branches are added in order through
 * addOption. exportWf2Xml then writes an rwfl:And element carrying the element's id as refID and
 * status READY, with each branch's own XML inside it in the order added. Equality and hashing
 * extend the parent's with the branch list.
 */
package ever.workflowRepresentation;

import ever.pipeline.Sentence;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An And holds sequences that run in parallel; each option is one of them.
 */
public class And extends WorkflowElement {
	/**
	 * Branches in the order added; that order is the export order and also counts for equals and
	 * hashCode.
	 */
	private ArrayList<Sequence> options;

	public And(WorkflowElement parent, Sentence s) {
		super(parent, s);
		options = new ArrayList<Sequence>();
	}

	public void addOption(Sequence seq) {
		this.options.add(seq);
	}

	@Override
	public void exportWf2Xml(XMLStreamWriter writer) {
		try {
			writer.writeStartElement("rwfl:And");
			writer.writeAttribute("refID", "" + this.getId());
			writer.writeAttribute("status", "READY");
			for (Sequence seq : options) {
				seq.exportWf2Xml(writer);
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
		result = prime * result + ((options == null) ? 0 : options.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		And other = (And) obj;
		if (options == null) {
			if (other.options != null) return false;
		} else if (!options.equals(other.options)) return false;
		return true;
	}

}
