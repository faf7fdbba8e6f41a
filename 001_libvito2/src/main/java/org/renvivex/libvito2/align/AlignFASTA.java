/*
 * An alignment made only of FASTA entries; it narrows lookup return types to AlignEntryFASTA by
 * casting the base class results.
 */
package org.renvivex.libvito2.align;

import org.renvivex.libvito2.misc.VitoException;

public class AlignFASTA
        extends AlignBase<AlignEntryFASTA> {

    AlignFASTA() {
    }

    @Override
    protected AlignEntryFASTA getEntryFromId(int id) {
        return (AlignEntryFASTA) super.getEntryFromId(id);
    }

    @Override
    public AlignEntryFASTA getEntry(int index)
            throws VitoException {
        return (AlignEntryFASTA) super.getEntry(index);
    }

    @Override
    public String toString() {
        // Each entry's text is followed by a newline, including the last one.
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            res.append(entries.get(i).toString());
            res.append('\n');
        }
        return res.toString();
    }
}
