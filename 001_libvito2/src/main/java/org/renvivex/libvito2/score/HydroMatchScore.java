/*
 * Holds one hydrophobicity matching result as a DefinedDouble plus a free-text comment; setValue
 * writes into the existing holder that getValue returns.
 */
package org.renvivex.libvito2.score;

import org.generic.bean.definedvalue.DefinedDouble;

/** results of hydrophobicity matching. */
public class HydroMatchScore {

	private DefinedDouble value= new DefinedDouble();
	private String comment;

	public DefinedDouble getValue() {
		return value;
	}

	public void setValue(final double v) {
		this.value.setValue(v);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(final String cmt) {
		this.comment=cmt;
	}

}
