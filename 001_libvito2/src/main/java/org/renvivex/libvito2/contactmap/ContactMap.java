/*
 * Collects contacts between two chains, possibly the same chain, in the order a subclass adds them
 * through addContact; the comment stays null until setComment is called.
 */
package org.renvivex.libvito2.contactmap;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBChain;

public class ContactMap {

	protected PDBChain chain1;
	protected PDBChain chain2;
	protected String comment;
	protected List<Contact> contacts;

	ContactMap(PDBChain ch1, PDBChain ch2) {
		chain1 = ch1;
		chain2 = ch2;
		contacts = new ArrayList<Contact>();
	}

	public int getContactCount() {
		return contacts.size();
	}

	/**
	 * The index must be below getContactCount; a larger index raises VitoException rather than a
	 * list error.
	 */
	public Contact getContact(int i) throws VitoException {
		if (i >= contacts.size())
			throw new VitoException(String.format("invalid contact index %d", i));
		return contacts.get(i);
	}

	void addContact(Contact c) {
		contacts.add(c);
	}

	public String getComment() {
		return comment;
	}

	void setComment(String cmt) {
		comment = cmt;
	}

	/**
	 * Prints the count line first, then each contact's own multi-line text in list order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int n = getContactCount();
		sb.append("contact count ");
		sb.append(n);
		sb.append('\n');
		for (int i = 0; i < getContactCount(); ++i) {
			try {
				sb.append(getContact(i).toString());
			}
			catch (VitoException e) {
			}
		}
		return sb.toString();
	}
}
