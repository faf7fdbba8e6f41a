/*
 * Points at a position inside one alignment entry, as an entry id plus a two-dimensional cursor,
 * and counts as defined only when both parts are.
 */
package org.renvivex.libvito2.cursor;

import org.generic.bean.definedvalue.DefinedUInt;

public class AlignmentCursor {

	private DefinedUInt entryId;
	private Cursor2d alignEntryCursor;

	public AlignmentCursor() {
		entryId = new DefinedUInt();
		alignEntryCursor = new Cursor2d();
	}

	/**
	 * The given Cursor2d is stored as is, so the caller and this cursor share it; use the copy
	 * constructor to get separate state.
	 */
	public AlignmentCursor(int entId, Cursor2d entryCursor) {
		entryId = new DefinedUInt();
		entryId.setValue(entId);
		alignEntryCursor = entryCursor;
	}

	/**
	 * Both fields start null here, and set copies them from rhs because rhs can never be this new
	 * object.
	 */
	public AlignmentCursor(AlignmentCursor rhs) {
		set(rhs);
	}

	public boolean isDefined() {
		return entryId.isDefined() && alignEntryCursor.isDefined();
	}

	public void undefine() {
		entryId.undefine();
		alignEntryCursor.undefine();
	}

	public DefinedUInt getEntryId() {
		return entryId;
	}

	public Cursor2d getAlignEntryCursor() {
		return alignEntryCursor;
	}

	/**
	 * Copies rhs's entry id and cursor, so later changes through one object do not show in the
	 * other.
	 */
	public AlignmentCursor set(AlignmentCursor rhs) {
		if (rhs != this) {
			entryId = new DefinedUInt(rhs.entryId);
			alignEntryCursor = new Cursor2d(rhs.alignEntryCursor);
		}
		return this;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("entryid=");
		sb.append(entryId.toString());
		sb.append(" cursor=");
		sb.append(alignEntryCursor.toString());
		return sb.toString();
	}
}
