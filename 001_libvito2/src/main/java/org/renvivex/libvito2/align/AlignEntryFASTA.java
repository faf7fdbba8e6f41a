/*
 * An alignment entry written in FASTA form, as a '>' header of metadata fields followed by a line
 * of chain texts.
 */
package org.renvivex.libvito2.align;

import org.generic.string.StringUtils;

public class AlignEntryFASTA extends AlignEntry {

    AlignEntryFASTA() {
    }

    @Override
    public EntryType getEntryType()
    {
        // An entry without an explicit type reports Sequence and keeps it from then on.
        if (entryType == EntryType.Undefined)
            entryType = EntryType.Sequence;
        return this.entryType;
    }

    @Override
    public void updateMetadata() {
    }

    @Override
    public String toFileLines() {
        // Example: metadata a and b with chains AC and GT give '>a|b', a line break, then 'AC/GT'.
        StringBuilder res = new StringBuilder(">");
        // Header fields are joined by '|', chain sequences by '/' on the next line.
        for (int i = 0; i < getMetadataCount(); i++) {
            if (i > 0)
                res.append('|');
            res.append(getMetadata(i));
        }
        for (int i = 0; i < getChainSequenceCount(); i++) {
            res.append(i == 0 ? StringUtils.getLineSeparator() : "/");
            res.append(getChainSequence(i).getText());
        }
        return res.toString();
    }
}
