/*
 * Holds a position in any number of dimensions as one DefinedUInt index per dimension. Subclasses
 * such as ArrayCursor override setIndex to add bounds checks, and because decIndex and incIndex go
 * through setIndex, those checks apply to them too.
 */
package org.renvivex.libvito2.cursor;

import java.util.Arrays;

import org.generic.bean.definedvalue.DefinedUInt;

public class Cursor {

	private DefinedUInt[] positions;
	private int dimensionCount;

	// create an empty cursor
	public Cursor() {
		positions = null;
		dimensionCount = 0;
	}

	Cursor(int dims) {
		dimensionCount = dims;
		init();
	}

	void init() {
		positions = new DefinedUInt[dimensionCount];
		for (int i = 0; i < dimensionCount; ++i)
			positions[i] = new DefinedUInt();
	}

	Cursor(Cursor src) {
		positions = null;
		set(src);
	}

	/**
	 * Returns the live index object, not a copy, so setting its value moves the cursor.
	 */
	public DefinedUInt getIndex(int dim) {
		if (dim >= dimensionCount)
			throw new Error("invalid dimension " + dim);
		return positions[dim];
	}

	int getDimensionCount() {
		return dimensionCount;
	}

	void setToFirst() {
		for (int d = dimensionCount - 1; d >= 0; --d)
			positions[d].setValue(0);
	}

	public boolean isDefined() {
		for (int d = dimensionCount - 1; d >= 0; --d)
			if (!positions[d].isDefined())
				return false;
		return true;
	}

	public void undefine() {
		for (int i = dimensionCount - 1; i >= 0; --i)
			positions[i].undefine();
	}

	boolean isFirst() {
		for (int d = dimensionCount - 1; d >= 0; --d)
			if (positions[d].getValue() != 0)
				return false;
		return true;
	}

	// set dimension d to previous index
	public void decIndex(int dim) {
		// For example [2,3] with dim 1 becomes [2,2]; an undefined or zero index throws instead of
		// going below zero.
		DefinedUInt v = getIndex(dim);
		// check if predecessor is available
		if ((!v.isDefined()) || (v.getValue() == 0))
			throw new Error("cannot get previous dimension size");
		// decrement index
		setIndex(dim, v.getValue() - 1);
	}

	void incIndex(int dim) {
		DefinedUInt v = getIndex(dim);
		setIndex(dim, v.getValue() + 1);
	}

	void setIndex(int dim, int val) {
		getIndex(dim).setValue(val);
	}

	public void setIndices(int val) {
		for (int d = dimensionCount - 1; d >= 0; --d)
			positions[d].setValue(val);
	}

	/**
	 * Copies each index into a new object, so the two cursors share no index state; a source with
	 * no dimensions leaves the positions array as it was.
	 */
	Cursor set(Cursor rhs) {
		dimensionCount = rhs.dimensionCount;
		if (dimensionCount > 0) {
			positions = new DefinedUInt[dimensionCount];
			for (int i = dimensionCount - 1; i >= 0; --i)
				positions[i] = new DefinedUInt(rhs.positions[i]);
		}
		return this;
	}

	boolean equals(Cursor rhs) {
		if (dimensionCount != rhs.dimensionCount)
			return false;
		// note : this won't compare undefined arrays
		if (isDefined() && rhs.isDefined()) {
			for (int i = dimensionCount - 1; i >= 0; --i)
				if (!positions[i].equals(rhs.positions[i]))
					return false;
			return true;
		}
		return false;
	}

	public String toString() {
		return Arrays.toString(positions);
	}
}
