/*
 * Holds one pair of residues found in contact, with their distance and a coarse distance class
 * that setDistance derives from it.
 */
package org.renvivex.libvito2.contactmap;

import org.renvivex.libvito2.pdb.PDBAtomGroup;
import org.generic.bean.definedvalue.DefinedUInt;

public class Contact {

	private PDBAtomGroup group1, group2; // contact residues
	private double distance;
	private DefinedUInt idistance;

	Contact(PDBAtomGroup grp1, PDBAtomGroup grp2) {
		group1 = grp1;
		group2 = grp2;
		distance = 0.0;
		idistance = new DefinedUInt();
	}

	public PDBAtomGroup getGroup1() {
		return group1;
	}

	public PDBAtomGroup getGroup2() {
		return group2;
	}

	// map a distance to a discrete class from 0 (<= 5) to 5 (> 9)
	int dfunc(double dist) {
		if (dist <= 5.0)
			return 0;
		if (dist <= 6.0)
			return 1;
		if (dist <= 7.0)
			return 2;
		if (dist <= 8.0)
			return 3;
		if (dist <= 9.0)
			return 4;
		return 5;
	}

	/**
	 * Sets the distance and its class together; until this is called, distance stays 0.0 and the
	 * class keeps its initial value.
	 */
	void setDistance(double d) {
		distance = d;
		idistance.setValue(dfunc(d));
	}

	public DefinedUInt getIDistance() {
		return idistance;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("contact d=");
		sb.append(distance);
		sb.append('\n');
		sb.append("  group1 ");
		sb.append(group1.toString());
		sb.append('\n');
		sb.append("  group2 ");
		sb.append(group2.toString());
		sb.append('\n');
		return sb.toString();
	}

}
