/*
 * Represents a choice block of a workflow. Options, each a sequence with its condition, are added
 * in order. exportWf2Xml writes an rwfl:Xor element with refID and status READY, inside which each
 * option's sequence is exported with its condition. Equality and hashing extend the parent's with
 * the option list.
 */
package ever.workflowRepresentation;

import ever.pipeline.Sentence;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An Xor holds alternative options, of which exactly one is carried out.
 */
public class Xor extends WorkflowElement {
	/**
	 * Options in the order added; this order is the branch order in the XML and counts for
	 * equality.
	 */
	private ArrayList<Option> options;

	public Xor(WorkflowElement parent, Sentence s) {
		super(parent, s);
		options = new ArrayList<Option>();
	}

	public void addOption(Option op) {
		this.options.add(op);
	}

	/**
	 * Each option's sequence is written with the option's condition.
	 */
	@Override
	public void exportWf2Xml(XMLStreamWriter writer) {
		try {
			writer.writeStartElement("rwfl:Xor");
			writer.writeAttribute("refID", "" + this.getId());
			writer.writeAttribute("status", "READY");
			for (Option op : options) {
				op.getSeq().exportWf2Xml(writer, op.getCondition());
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
		Xor other = (Xor) obj;
		if (options == null) {
			if (other.options != null) return false;
		} else if (!options.equals(other.options)) return false;
		return true;
	}

}
