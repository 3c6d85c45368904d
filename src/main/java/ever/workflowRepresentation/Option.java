/*
 * Pairs a branch sequence with the condition text under which an Xor takes it; Xor passes that
 * text to the sequence when exporting. Equality and hashing use both fields and accept null in
 * either.
 */
package ever.workflowRepresentation;

import java.io.Serializable;

/**
 * One choice of an Xor: a sequence and the condition under which it is taken.
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 6L;
	private Sequence seq;
	/**
	 * Free text such as "If desired", which ends up as the exported sequence's condition
	 * attribute; null counts as equal only to null.
	 */
	private String condition;

	public Option(Sequence seq, String condition) {
		this.seq = seq;
		this.condition = condition;
	}

	public Sequence getSeq() {
		return seq;
	}

	public void setSeq(Sequence seq) {
		this.seq = seq;
	}

	public String getCondition() {
		return condition;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, the hash is 31 * (31 + condition hash) + sequence hash, with 0 for a null
		// field.
		result = prime * result + ((condition == null) ? 0 : condition.hashCode());
		result = prime * result + ((seq == null) ? 0 : seq.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Option other = (Option) obj;
		if (condition == null) {
			if (other.condition != null) return false;
		} else if (!condition.equals(other.condition)) return false;
		if (seq == null) {
			if (other.seq != null) return false;
		} else if (!seq.equals(other.seq)) return false;
		return true;
	}

}
