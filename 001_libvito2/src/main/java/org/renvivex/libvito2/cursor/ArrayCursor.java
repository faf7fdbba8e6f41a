package org.renvivex.libvito2.cursor;

import org.generic.bean.definedvalue.DefinedBoolean;
import org.generic.bean.definedvalue.DefinedUInt;

/**
 * Cursor whose per-dimension sizes come from ArrayInfo and may depend on the current position.
 */
public class ArrayCursor extends Cursor {

	private ArrayInfo arrayInfo;

	// create a cursor with the dimension count of the array
	public ArrayCursor(ArrayInfo info) {
		super(info.getDimensionCount());
		arrayInfo = info;
	}

	// create a new cursor for a 2 dimensions array
	public ArrayCursor(ArrayInfo info, int index1, int index2) {
		super(2);
		arrayInfo = info;
		// Throws Error when info is not two-dimensional.
		if (dimCount() != 2)
			throw new Error("invalid ArrayInfo dimension count != 2");
		setIndex(0, index1);
		setIndex(1, index2);
	}

	// copy constructor
	public ArrayCursor(ArrayCursor src) {
		// The implicit Cursor() leaves positions null until set copies them.
		arrayInfo = src.arrayInfo;
		set(src);
	}

	DefinedUInt dimSize(int dim) {
		return arrayInfo.getDimensionSize(this, dim);
	}

	DefinedUInt prevDimSize(int dim) {
		// Size of dim measured with index dim-1 one step back; decIndex throws Error when that
		// index is 0 or undefined.
		ArrayCursor c = new ArrayCursor(this);
		c.decIndex(dim - 1);
		return arrayInfo.getDimensionSize(c, dim);
	}

	// decrement the dim index; if it is 0, wrap to the last index of the dimension size at the previous position of dim-1
	public void decIndexWithCarry(int dim) {
		// get index
		int v = getIndex(dim).getValue();
		// On wrap, v becomes the previous size, so the index becomes size - 1: a previous size of
		// 4 gives index 3. Index dim-1 moves back one step.
		if (v == 0) {
			// set prev index with last one
			try {
				v = prevDimSize(dim).getValue();
			}
			catch (Throwable e) {
				// Any failure, including dim 0, is rethrown as Error.
				throw new Error("cannot decrement index in array cursor : " + e.getMessage());
			}
			decIndex(dim - 1);
		}
		// decrement index
		setIndex(dim, v - 1);
	}

	int dimCount() {
		if (arrayInfo == null)
			return 0;
		return arrayInfo.getDimensionCount();
	}

	void setIndex(int dim, int val) {
		DefinedUInt ds = dimSize(dim);
		// Rejects values at or past the size, or an undefined size, with Error. incIndex and
		// decIndex go through this check too.
		if (ds.isDefined() && (val < ds.getValue()))
			super.setIndex(dim, val);
		else
			throw new Error("invalid index " + val + " for dimension " + dim + " (size=" + ds + ")");
	}

	// note that it returns a clone of the current cursor
	public ArrayCursor createFirst() {
		ArrayCursor res = new ArrayCursor(this);
		res.setToFirst();
		return res;
	}

	public boolean isLast() {
		// Last means every index equals its size minus one.
		for (int d = dimCount() - 1; d >= 0; --d) {
			if (getIndex(d).getValue() != dimSize(d).getValue() - 1)
				return false;
		}
		return true;
	}

	public boolean isAfterLast() {
		int n = dimCount();
		for (int d = 0; d < n; ++d)
			if (getIndex(d).getValue() >= dimSize(d).getValue())
				return true;
		return false;
	}

	public void next() {
		int n = dimCount();
		// From the last position the cursor steps past the end, where isAfterLast holds.
		if (isLast() || isAfterLast())
			super.setIndex(n - 1, getIndex(n - 1).getValue() + 1);
		else {
			boolean incPrev = true;
			// Odometer step: the last dimension moves fastest and carries into lower ones. With
			// sizes 2x3, [0,2] becomes [1,0].
			for (int d = n - 1; (d >= 0) && incPrev; --d) {
				int i = getIndex(d).getValue();
				++i;
				incPrev = (i == dimSize(d).getValue());
				if (incPrev)
					setIndex(d, 0);
				else
					setIndex(d, i);
			}
		}
	}

	// compute distances from two cursors
	// this function assumes that the directions of the cursors are the same.
	public DefinedUInt distance(Cursor c) {
		// Counts next() steps from this cursor until c is reached. Returns undefined if the end
		// comes first, e.g. when c is before this cursor.
		ArrayCursor curr = new ArrayCursor(this);
		int d = 0;
		while ((!curr.equals(c)) && (!curr.isAfterLast())) {
			curr.next();
			++d;
		}
		if (!curr.equals(c))
			return new DefinedUInt();
		return new DefinedUInt(d);
	}

	ArrayCursor set(ArrayCursor rhs) {
		arrayInfo = rhs.arrayInfo;
		super.set(rhs);
		return this;
	}

	public boolean equals(ArrayCursor rhs) {
		int n = dimCount();
		if (n != rhs.dimCount())
			return false;
		return super.equals(rhs);
	}

	public DefinedBoolean greaterThan(ArrayCursor rhs) {
		if (this == rhs)
			return new DefinedBoolean(false);
		int n = dimCount();
		if (n != rhs.dimCount())
			return new DefinedBoolean();
		// Compared index by index from the first: [2,0] vs [1,5] gives true, equal cursors false.
		for (int i = 0; i < n; ++i) {
			int v = getIndex(i).getValue();
			int rv = rhs.getIndex(i).getValue();
			if (v != rv)
				return new DefinedBoolean(v > rv);
		}
		return new DefinedBoolean(false);
	}
}
