/*
 * Checks how AlignIO reads PIR and FASTA files: which entry becomes the query, how short selection
 * fields and padded sequence lines are handled, that every FASTA entry is read, and that a written
 * FASTA file reads back the same.
 */
package org.renvivex.libvito2.align;

import static org.junit.Assert.assertEquals;
import static org.renvivex.libvito2.TestFiles.ZF1;
import static org.renvivex.libvito2.TestFiles.ZF2;
import static org.renvivex.libvito2.TestFiles.entry;
import static org.renvivex.libvito2.TestFiles.readPir;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlignIOTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void templateListedFirstLeavesTargetAsQuery() throws Exception
    {
        // The template comes first and has empty trailing fields; the sequence-only entry after it
        // must still be Query and the template SeqStruct.
        AlignPIR pir = readPir(tmp.getRoot(),
                entry("1zaa1", "1zaa1", "FIRST:A:LAST:A::::", ZF1) + entry("1zaa2", null, null, ZF2));
        assertEquals(AlignEntry.EntryType.Query, pir.getEntry("1zaa2").getEntryType());
        assertEquals(AlignEntry.EntryType.SeqStruct, pir.getEntry("1zaa1").getEntryType());
    }

    @Test
    public void emptyTrailingFieldsMeanChainNotGiven() throws Exception
    {
        // In 'FIRST:@:END:' the last chain field is empty; all 31 residues of 1zaa1 (3..33) must
        // still be read.
        AlignPIR pir = readPir(tmp.getRoot(),
                entry("1zaa2", null, null, ZF2) + entry("1zaa1", "1zaa1", "FIRST:@:END:", ZF1));
        assertEquals(31, pir.getEntry("1zaa1").getStructure().getResidueCount());
    }

    @Test
    public void sequenceLinesAreTrimmed() throws Exception
    {
        // The 1zaa2 sequence is split over two lines with spaces on both sides and ends in '*';
        // trimmed and joined, it must equal ZF2 exactly.
        AlignPIR pir = readPir(tmp.getRoot(), ">P1;1zaa2\nsequence:1zaa2\n  -PFQC--RICMRNFS  \n RSDHLTTHIRTHTGEK*  \n"
                + entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1));
        assertEquals(ZF2, pir.getEntry("1zaa2").getChainSequence(0).getText());
    }

    /**
     * The timeout fails the test if reading does not finish within 5 seconds.
     */
    @Test(timeout = 5000)
    public void readsEveryFastaEntry() throws Exception
    {
        File f = tmp.newFile("zf.fasta");
        // The two lines of the first entry join to 18 letters; the ';comment' line and the blank
        // line in the second entry must add nothing to its sequence.
        Files.writeString(f.toPath(), ">sp|1zaa1\nRPYACPVESC\nDRRFSRSD\n>1zaa2\nPFQCRICMRN\n;comment\n\n>1zaa3\nPFACDICGRK\n");
        AlignFASTA fasta = new AlignIO(f.getPath()).readFASTAFromFile();
        assertEquals(3, fasta.getEntryCount());
        assertEquals("RPYACPVESCDRRFSRSD", fasta.getEntry(0).getChainSequence(0).getText());
        assertEquals("PFQCRICMRN", fasta.getEntry(1).getChainSequence(0).getText());
        assertEquals("PFACDICGRK", fasta.getEntry(2).getChainSequence(0).getText());
    }

    @Test(timeout = 5000)
    public void fastaWrittenReadsBackIdentical() throws Exception
    {
        File f = tmp.newFile("zf.fasta");
        // The first entry has a '|' header and a chain break '/', the second has gaps. After
        // writing and reading again, entry 0 is its header, a line separator, then 18 + 1 + 7
        // characters on one line, and the whole text must match the first read.
        Files.writeString(f.toPath(), ">sp|P1|FINGER1\nRPYACPVESC\nDRRFSRSD/ELTRHIR\n>sp|P2\n-PFQCRI--CMRN\n");
        AlignFASTA fasta = new AlignIO(f.getPath()).readFASTAFromFile();
        File out = new File(tmp.getRoot(), "out.fasta");
        fasta.writeToFile(out.getPath());
        AlignFASTA again = new AlignIO(out.getPath()).readFASTAFromFile();
        assertEquals(2, again.getEntryCount());
        assertEquals(">sp|P1|FINGER1" + System.lineSeparator() + "RPYACPVESCDRRFSRSD/ELTRHIR", again.getEntry(0).toFileLines());
        assertEquals(fasta.toFileLines(), again.toFileLines());
    }
}
