/*
 * Checks secondary structure derived from 3D coordinates, alone and after a leading non-protein
 * chain, and that files read on several threads at once give the same PDB text as single reads.
 */
package org.renvivex.libvito2.pdb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivex.libvito2.TestFiles;

public class PDBStructureTest
{
    /** 2drp1 (CA atoms only): a three-residue strand beside the hairpin, then the helix. */
    private static final String SS_2DRP1 = "CCCCCCCEEECCCCCCCCCCHHHHHHHHHCCCCC";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void secondaryStructureFrom3D() throws Exception
    {
        // The CA-only file is copied into the temporary folder; the prediction has one letter per
        // residue, 34 here.
        String ca = Files.readString(TestFiles.resource("2drp1ca.pdb"));
        File f = tmp.newFile("2drp1.pdb");
        Files.writeString(f.toPath(), ca);
        assertEquals(SS_2DRP1, new PDBIo(f.getPath()).readPDBFromFile().getSecondaryPredFrom3D());
        // a leading non-protein chain writes nothing, not even a separator
        Files.writeString(f.toPath(), "HETATM  999 ZN    ZN Z 200      10.000  10.000  10.000  1.00 20.00\n" + ca);
        // A HETATM zinc in chain Z before the protein makes a second chain; the prediction must
        // still be the same 34 letters.
        PDBStructure withZinc = new PDBIo(f.getPath()).readPDBFromFile();
        assertEquals(2, withZinc.getChainCount());
        assertEquals(SS_2DRP1, withZinc.getSecondaryPredFrom3D());
    }

    @Test
    public void filesReadOnSeveralThreadsAtOnce() throws Exception
    {
        TestFiles.copyPdbFiles(tmp.getRoot());
        // Expected texts come from one read per file on this thread first.
        List<String> paths = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (String name : new String[] { "1zaa1.pdb", "1zaa2.pdb", "1zaaAB.pdb" }) {
            paths.add(new File(tmp.getRoot(), name).getPath());
            expected.add(new PDBIo(paths.get(paths.size() - 1)).readPDBFromFile().toPDB('\n', false));
        }
        ExecutorService pool = Executors.newFixedThreadPool(3);
        try {
            List<Future<String>> read = new ArrayList<>();
            // 60 reads, 20 per file, run on three threads; any interference between concurrent
            // reads shows up as a text that differs from its file's single read.
            for (int i = 0; i < 60; i++) {
                String p = paths.get(i % 3);
                read.add(pool.submit(() -> new PDBIo(p).readPDBFromFile().toPDB('\n', false)));
            }
            for (int i = 0; i < 60; i++)
                assertEquals(expected.get(i % 3), read.get(i).get());
        } finally {
            // shutdown in finally stops the pool's threads even when an assertion fails.
            pool.shutdown();
        }
    }
}
