package org.renvivex.libvito2.align;

public class AlignEntryFASTA extends AlignEntry {

    AlignEntryFASTA() {
    }

    @Override
    public EntryType getEntryType()
    {
        // Undefined is replaced by Sequence on first read, so it is never returned.
        if (entryType == EntryType.Undefined)
            entryType = EntryType.Sequence;
        return this.entryType;
    }

    @Override
    public void updateMetadata() {
    }

    @Override
    public String toFileLines() {
        return null;
    }
}
