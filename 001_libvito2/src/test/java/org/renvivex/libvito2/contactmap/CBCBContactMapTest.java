/*
 * Checks that a CB-CB contact map between chains A and B of 1zaaAB finds contacts, and the same
 * number whichever chain is given first.
 */
package org.renvivex.libvito2.contactmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivex.libvito2.TestFiles;
import org.renvivex.libvito2.pdb.PDBIo;
import org.renvivex.libvito2.pdb.PDBStructure;

public class CBCBContactMapTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void crossChainMapVisitsEveryPair() throws Exception
    {
        TestFiles.copyPdbFiles(tmp.getRoot());
        PDBStructure s = new PDBIo(new File(tmp.getRoot(), "1zaaAB.pdb").getPath()).readPDBFromFile();
        CBCBContactMap ab = new CBCBContactMap(s.getChain(0), s.getChain(1));
        // compute(null) is called on both orders; the counts must be equal and nonzero.
        ab.compute(null);
        CBCBContactMap ba = new CBCBContactMap(s.getChain(1), s.getChain(0));
        ba.compute(null);
        assertTrue(ab.getContactCount() > 0);
        assertEquals(ab.getContactCount(), ba.getContactCount());
    }
}
