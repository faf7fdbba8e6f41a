/*
 * Exercises AlignPIR on whole alignments of zinc finger templates. It covers superposition, models
 * and threading scores, gap edits written back to file, mapping between alignment cursors and PDB
 * residue numbers, and conserved side chains. writeMovedCopy supplies a known rigid motion of
 * 1zaa1, and caRmsd measures CA distances over the columns that are filled in both rows.
 */
package org.renvivex.libvito2.align;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivex.libvito2.TestFiles.ZF1;
import static org.renvivex.libvito2.TestFiles.ZF2;
import static org.renvivex.libvito2.TestFiles.entry;
import static org.renvivex.libvito2.TestFiles.readPir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.generic.file.SearchPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivex.libvito2.TestFiles;
import org.renvivex.libvito2.cursor.AlignmentCursor;
import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.cursor.PDBFileCursor;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBIo;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.renvivex.libvito2.score.PKBScore;

public class AlignPIRTest
{
    /** 1zaa3 aligned on 1zaa1 */
    private static final String ZF3 = "-PFAC--DICGRKFARSDERKRHTKIHLR--";
    /**
     * Same 28 residues as ZF2 with all three gaps put in front: 30 columns where ZF2 has 31.
     */
    private static final String ZF2B = "--PFQCRICMRNFSRSDHLTTHIRTHTGEK";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** CA RMSD over the columns where both aligned sequences have a residue. */
    private static double caRmsd(PDBStructure s1, String seq1, PDBStructure s2, String seq2)
    {
        // Walks both rows column by column, so seq2 must be at least as long as seq1 and each
        // row's residues must be the groups of chain 0 in order. Only columns where both rows have
        // a residue add a squared CA distance; with no such column n is 0 and the result is NaN.
        PDBChain c1 = s1.getChain(0);
        PDBChain c2 = s2.getChain(0);
        double sum = 0;
        int n = 0;
        for (int r = 0, i1 = 0, i2 = 0; r < seq1.length(); r++) {
            if (seq1.charAt(r) != '-' && seq2.charAt(r) != '-') {
                sum += c1.getGroup(i1).findAtom("CA").squareDist(c2.getGroup(i2).findAtom("CA"));
                n++;
            }
            // The indices advance after the check, so a column uses the count of residues before
            // it: in ZF2, the 'R' at column 7 is group 4, after P, F, Q and C.
            i1 += seq1.charAt(r) != '-' ? 1 : 0;
            i2 += seq2.charAt(r) != '-' ? 1 : 0;
        }
        return Math.sqrt(sum / n);
    }

    /** Writes 1zaa1 rotated and translated as 1zaamoved.pdb. */
    private void writeMovedCopy() throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // Rotates by a = 0.7 rad about z, then by b = 0.4 rad about x, then shifts by (12, -7, 3).
        // A rigid motion, so a perfect superposition gives an RMSD of 0.
        double a = 0.7, b = 0.4;
        for (String l : Files.readAllLines(TestFiles.resource("1zaa1.pdb"))) {
            if (l.startsWith("ATOM")) {
                // The coordinates sit in fixed columns 31-38, 39-46 and 47-54 and are written back
                // with %8.3f, which keeps the line layout; rounding to three decimals leaves a
                // small error, so the check below allows 0.002.
                double x = Double.parseDouble(l.substring(30, 38));
                double y = Double.parseDouble(l.substring(38, 46));
                double z = Double.parseDouble(l.substring(46, 54));
                double x1 = Math.cos(a) * x - Math.sin(a) * y, y1 = Math.sin(a) * x + Math.cos(a) * y;
                double y2 = Math.cos(b) * y1 - Math.sin(b) * z, z2 = Math.sin(b) * y1 + Math.cos(b) * z;
                l = l.substring(0, 30) + String.format("%8.3f%8.3f%8.3f", x1 + 12, y2 - 7, z2 + 3) + l.substring(54);
            }
            sb.append(l).append('\n');
        }
        Files.writeString(tmp.getRoot().toPath().resolve("1zaamoved.pdb"), sb.toString());
    }

    @Test
    public void superimposedCopyLandsOnReference() throws Exception
    {
        writeMovedCopy();
        // Reference and moved copy share sequence ZF1. superimposeStructures must return an empty
        // collection, and the moved structure, written and read back, must lie on the reference.
        AlignPIR pir = readPir(tmp.getRoot(), entry("ref", "1zaa1", "FIRST:A:LAST:A", ZF1)
                + entry("moved", "1zaamoved", "FIRST:A:LAST:A", ZF1) + entry("q", null, null, ZF2));
        assertTrue(pir.superimposeStructures().isEmpty());
        PDBStructure ref = pir.getEntry("ref").getStructure();
        File out = tmp.newFile("moved-out.pdb");
        pir.getEntry("moved").getStructure().writeToPDBFile(out.getPath(), true);
        PDBStructure written = new PDBIo(out.getPath()).readPDBFromFile();
        assertEquals(0.0, caRmsd(ref, ZF1, written, ZF1), 0.002);
    }

    @Test
    public void homologousTemplatesEndAtTheirFit() throws Exception
    {
        // ZF1 has no gaps, so the columns filled in both rows are ZF2's 28 residues.
        AlignPIR pir = readPir(tmp.getRoot(), entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1)
                + entry("1zaa2", "1zaa2", "FIRST:B:LAST:B", ZF2) + entry("q", null, null, ZF3));
        pir.superimposeStructures();
        double rmsd = caRmsd(pir.getEntry("1zaa1").getStructure(), ZF1, pir.getEntry("1zaa2").getStructure(), ZF2);
        // 1.593 is the best rigid fit of the 28 aligned CA pairs
        assertEquals(1.593, rmsd, 0.001);
    }

    @Test
    public void modelsAllTemplatesAndThreads() throws Exception
    {
        // 1zaa1 is set as PkbRef. computeModel(null) must model the query on each template with 26
        // residues, the letters of ZF3 (31 columns minus 5 gaps).
        AlignPIR pir = readPir(tmp.getRoot(), entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1)
                + entry("1zaa2", "1zaa2", "FIRST:B:LAST:B", ZF2) + entry("q", null, null, ZF3));
        AlignEntryPIR t1 = pir.getEntry("1zaa1");
        pir.setEntryType(t1, AlignEntry.EntryType.PkbRef, true);
        pir.computeModel(null);
        assertEquals(26, t1.getModelisedEntry().getStructure().getResidueCount());
        assertEquals(26, pir.getEntry("1zaa2").getModelisedEntry().getStructure().getResidueCount());
        // With the reference and the query in the threading list, exactly one score must come
        // back: chain A, some contacts, 26 residues.
        pir.addEntryToThreadingList(t1);
        pir.addEntryToThreadingList(pir.getEntry("q"));
        pir.computeThreadingScores();
        Iterator<PKBScore> it = pir.getThreadingScoreIterator();
        PKBScore score = it.next();
        assertEquals("Monomeric PKB - chain A", score.getComment());
        assertTrue(score.getContactCount().getValue() > 0);
        assertEquals(26, (int) score.getResidueCount().getValue());
        assertTrue(!it.hasNext());
    }

    @Test
    public void editsAreWrittenBackAndReadAgain() throws Exception
    {
        AlignPIR pir = readPir(tmp.getRoot(), entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1) + entry("q", null, null, ZF3));
        AlignEntryPIR q = pir.getEntry("q");
        // After inserting two gaps at column 10 and removing one at column 12, the row has one new
        // gap before G and one fewer at the end, and its length stays 31.
        assertTrue(q.splitFragmentAt(new Cursor2d(0, 10)));
        q.insertIndel(new Cursor2d(0, 10), 2, false);
        q.deleteIndel(new Cursor2d(0, 12), 1, false);
        pir.fitSequencesCount();
        assertEquals(Arrays.asList(q), pir.fitSequencesSize());
        assertEquals("-PFAC--DIC-GRKFARSDERKRHTKIHLR-", q.getChainSequence(0).getText());
        // The fragment PFAC moves right 2 to close the gap before D; the fragment from G (now at
        // column 11) moves left 1 to close its gap. The returned values are the shifts, giving
        // "---PFACDIC...".
        assertEquals(2, q.moveFragmentToNext(new Cursor2d(0, 1)));
        assertEquals(1, q.moveFragmentToPrevious(new Cursor2d(0, 11)));
        assertEquals("---PFACDICGRKFARSDERKRHTKIHLR--", q.getChainSequence(0).getText());
        File out = new File(tmp.getRoot(), "edited.pir");
        pir.writeToFile(out.getPath());
        SearchPath sp = new SearchPath();
        sp.appendPath(tmp.getRoot().getPath());
        // The file is read again with the search path so 1zaa1.pdb is found; the edited row and
        // the template's 31 residues must survive.
        AlignPIR again = new AlignIO(out.getPath(), sp).readPIRFromFile();
        assertEquals("---PFACDICGRKFARSDERKRHTKIHLR--", again.getEntry("q").getChainSequence(0).getText());
        assertEquals(31, again.getEntry("1zaa1").getStructure().getResidueCount());
    }

    @Test
    public void mapsColumnsToResiduesAndMovesCursors() throws Exception
    {
        // Row 0 of 't' is chain A (ZF1) and row 1 is chain B (ZF2B). Column 2 of row 1 is P,
        // residue 34, so residue 40 of chain B lies six columns later, at (1, 8).
        AlignPIR pir = readPir(tmp.getRoot(), entry("t", "1zaaAB", "FIRST:A:LAST:B", ZF1 + "/" + ZF2B)
                + entry("q", null, null, ZF1 + "/" + ZF2B));
        int t = pir.getEntry("t").getId();
        PDBFileCursor fc = pir.alignmentCursorToPdbFileCursor(new AlignmentCursor(t, new Cursor2d(1, 2)));
        assertEquals(34, fc.getResidueSequenceNumber());
        AlignmentCursor ac = pir.pdbFileCursorToAlignmentCursor(new PDBFileCursor(t, 'B', 40));
        assertTrue(ac.getAlignEntryCursor().equals(1, 8));
        // Columns 0 and 30 of row 0 give 3 and 33. Of row 1, columns 0 and 1 are gaps and give
        // nothing, leaving only 34.
        assertEquals(Arrays.asList(Arrays.asList(3, 33), Arrays.asList(34)),
                pir.getEntry("t").getResidueNumbers(Arrays.asList(Arrays.asList(0, 30), Arrays.asList(0, 1, 2))));
        // Each step moves one column and crosses a chain break: from (1,1), three steps left pass
        // (1,0) and (0,30) to reach (0,29); four steps right from there reach (1,2).
        assertTrue(pir.moveCursorToLeft(new AlignmentCursor(t, new Cursor2d(1, 1)), 3).getAlignEntryCursor().equals(0, 29));
        assertTrue(pir.moveCursorToRight(new AlignmentCursor(t, new Cursor2d(0, 29)), 4).getAlignEntryCursor().equals(1, 2));
        AlignmentCursor next = pir.moveCursorToNext(new AlignmentCursor(t, new Cursor2d(0, 5)));
        assertEquals(pir.getEntry("q").getId(), (int) next.getEntryId().getValue());
        assertEquals(t, (int) pir.moveCursorToPrevious(next).getEntryId().getValue());
        // past the last entry a copy comes back; changing it leaves the given cursor alone
        pir.moveCursorToNext(next).undefine();
        assertTrue(next.isDefined());
    }

    @Test
    public void conservedSideChains() throws Exception
    {
        // The list holds the positions where ZF1 and ZF2 have the same letter, such as P at 1 and
        // C at 4, from the end down. ZF1 has no gaps, so column and template residue index
        // coincide.
        AlignPIR pir = readPir(tmp.getRoot(), entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1) + entry("q", null, null, ZF2));
        List<List<Integer>> conserved = pir.getConservedSideChainsIndices();
        assertEquals(Arrays.asList(Arrays.asList(30, 28, 27, 26, 24, 23, 22, 20, 19, 17, 16, 15, 14, 13, 11, 9, 4, 1)),
                conserved);
    }
}
