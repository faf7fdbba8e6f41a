package org.renvivex.libvito2.align;

import org.generic.list.AbstractSyncList;
import org.generic.list.SyncIterator;

/**
 * List iterator through all entries in a given alignment
 * excluding entries without structure
 */
public class StructureEntryIterator extends SyncIterator<AlignEntryPIR> {

    public StructureEntryIterator(AbstractSyncList<AlignEntryPIR> l) {
        super(l);
    }

    @Override
    protected boolean isElementIterable(int i) {
        return super.isElementIterable(i) && list.get(i).hasStructure();
    }

}
