/*
 * Checks how a PIR template entry turns its structureX selection into a PDB structure, and which
 * atoms a model built from a template keeps. Each test writes a template and a query entry beside
 * copies of the zinc finger PDB files in a fresh temporary folder and reads them back through
 * TestFiles.readPir. The results checked are residue counts, first and last residue numbers, kept
 * atoms and log messages.
 */
package org.renvivex.libvito2.align;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.renvivex.libvito2.TestFiles.ZF1;
import static org.renvivex.libvito2.TestFiles.ZF2;
import static org.renvivex.libvito2.TestFiles.entry;
import static org.renvivex.libvito2.TestFiles.readPir;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivex.libvito2.LibVito2;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBAtomGroup;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBStructure;

public class AlignEntryPIRTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a two-entry alignment, template 't' first and sequence-only 'q' second, so only 't'
     * carries a structure; a query sequence is passed even when only the template is inspected.
     */
    private PDBStructure readTemplate(String pdb, String selection, String templSeq, String targetSeq) throws Exception
    {
        AlignPIR pir = readPir(tmp.getRoot(), entry("t", pdb, selection, templSeq) + entry("q", null, null, targetSeq));
        return pir.getEntry("t").getStructure();
    }

    /**
     * Checks the residue count over all chains, then the number of group 0 of chain 0 and of the
     * last group of the last chain, so a selection over two chains is measured from the start of
     * the first to the end of the last.
     */
    private static void assertResidues(PDBStructure s, int count, int first, int last)
    {
        assertEquals(count, s.getResidueCount());
        assertEquals(first, s.getChain(0).getGroup(0).getResidueSeq());
        PDBChain lastChain = s.getChain(s.getChainCount() - 1);
        assertEquals(last, lastChain.getGroup(lastChain.getGroupCount() - 1).getResidueSeq());
    }

    @Test
    public void lastResidueGivenAsCount() throws Exception
    {
        // '+10' after first residue 5 is read as a count, giving residues 5..14. With '+40' the
        // end would be 44, past residue 33 where chain A ends, so the read must throw a message
        // containing '(does not exist)'.
        assertResidues(readTemplate("1zaa1", "5:A:+10:A", "YACPVESCDR", "YACPVESCDR"), 10, 5, 14);
        try {
            readTemplate("1zaa1", "5:A:+40:A", "YACPVESCDR", "YACPVESCDR");
            fail();
        } catch (VitoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("(does not exist)"));
        }
    }

    @Test
    public void oneResidueSelection() throws Exception
    {
        // Start and end are both 10, giving one residue; template letter E and query letter D
        // differ, and the read still succeeds.
        assertResidues(readTemplate("1zaa1", "10:A:10:A", "E", "D"), 1, 10, 10);
    }

    @Test
    public void selectionOverTwoChainsTruncatedToSequence() throws Exception
    {
        // The selection spans chains A and B, but the template row holds only 20 letters of chain
        // A and 5 of chain B, so the structure must hold 25 residues; the expected last number 27
        // equals 3 + 25 - 1.
        assertResidues(readTemplate("1zaaAB", "FIRST:A:LAST:B", ZF1.substring(0, 20) + "/PFQCR",
                "RPYACPVESCDRRFSRSDEL/PFQCR"), 25, 3, 27);
    }

    @Test
    public void mutatedResidueKeepsOnlySharedAtoms() throws Exception
    {
        // computeModel builds the gapped target 1zaa2 on the coordinates of template 1zaa1.
        AlignPIR pir = readPir(tmp.getRoot(), entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1) + entry("1zaa2", null, null, ZF2));
        AlignEntryPIR model = pir.getEntry("1zaa2").computeModel(pir.getEntry("1zaa1"));
        PDBChain chain = model.getStructure().getChain(0);
        // column 10: template ASP, target MET
        PDBAtomGroup met = chain.getGroup(7);
        // Group 7 is the eighth target residue: P, F, Q, C, R, I, C, M, with M at column 10 of
        // ZF2. Only five atoms remain, ASP's OD1 is dropped, and the fifth atom must be CB, read
        // from the atom-name columns of its PDB line.
        assertEquals(11, met.getResidueSeq());
        assertEquals(5, met.getAtomCount());
        assertNull(met.findAtom("OD1"));
        assertEquals("CB", met.getAtom(4).getPdbLine().substring(13, 15));
        // column 4: CYS in both keeps its side chain
        assertEquals(6, chain.getGroup(3).getAtomCount());
    }

    @Test
    public void messagesReachTheCallersModel() throws Exception
    {
        List<String> messages = new ArrayList<>();
        // The log model is global state, so it is reset to null in finally; otherwise it would
        // keep collecting messages after this test.
        LibVito2.setLogMessageModel((source, message) -> messages.add(message));
        try {
            readTemplate("1zaa1", "FIRST:A:LAST:A", ZF1, ZF2);
        } finally {
            LibVito2.setLogMessageModel(null);
        }
        // The first message names the selection and the entry, and the second reports the resolved
        // first and last residues, 3 and 33 of chain A.
        assertEquals("analysing FIRST:A:LAST:A on structure t", messages.get(0));
        assertTrue(messages.get(1).startsWith("first/last res/chain specification 'FIRST:A:LAST:A' resolved to 3/A 33/A"));
    }
}
