/*
 * Holds one threading energy result: the summed energy, the counts of contacts used and of
 * residues, and the comment of the contact map it came from. The setters write into holders
 * created with the object.
 */
package org.renvivex.libvito2.score;

import org.generic.bean.definedvalue.DefinedDouble;
import org.generic.bean.definedvalue.DefinedUInt;

/** Knowledge-based energy score.  */
public class PKBScore {

	private DefinedDouble energy= new DefinedDouble();
	private DefinedUInt contactCount= new DefinedUInt();
	private DefinedUInt residueCount= new DefinedUInt();
	private String comment;

	/**
	 * The constructor and setters are package-private, so only code in the score package, such as
	 * Threading, creates and fills these scores.
	 */
	PKBScore() {
	}

	public DefinedDouble getEnergy() {
		return energy;
	}

	void setEnergy(final double v) {
		this.energy.setValue(v);
	}

	public DefinedUInt getContactCount() {
		return contactCount;
	}

	void setContactCount(final int n) {
		this.contactCount.setValue(n);
	}

	public DefinedUInt getResidueCount() {
		return residueCount;
	}

	void setResidueCount(final int n) {
		this.residueCount.setValue(n);
	}

	public String getComment() {
		return comment;
	}

	void setComment(final String cmt) {
		this.comment=cmt;
	}

}
