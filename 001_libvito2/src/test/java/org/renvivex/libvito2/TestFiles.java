package org.renvivex.libvito2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.generic.file.SearchPath;
import org.renvivex.libvito2.align.AlignIO;
import org.renvivex.libvito2.align.AlignPIR;

/**
 * Test data: zinc fingers 1zaa1 (chain A, residues 3-33) and 1zaa2 (chain B, residues 34-61), and
 * 1zaaAB, both chains in one file.
 */
public class TestFiles
{
    public static final String ZF1 = "RPYACPVESCDRRFSRSDELTRHIRIHTGQK";
    public static final String ZF2 = "-PFQC--RICMRNFSRSDHLTTHIRTHTGEK";

    public static Path resource(String name) throws Exception
    {
        return Paths.get(TestFiles.class.getResource("/" + name).toURI());
    }

    public static void copyPdbFiles(File dir) throws Exception
    {
        String ab = "";
        for (String name : new String[] { "1zaa1.pdb", "1zaa2.pdb" }) {
            Files.copy(resource(name), dir.toPath().resolve(name), StandardCopyOption.REPLACE_EXISTING);
            ab += Files.readString(resource(name));
        }
        Files.writeString(dir.toPath().resolve("1zaaAB.pdb"), ab);
    }

    /** A PIR entry; with a description, a template entry naming the PDB file 'pdb'. */
    public static String entry(String code, String pdb, String selection, String sequence)
    {
        String info = pdb == null ? "sequence:" + code + "::::::::" : "structureX:" + pdb + ":" + selection;
        return ">P1;" + code + "\n" + info + "\n" + sequence + "*\n";
    }

    /** Writes the PIR text beside the test PDB files and reads it as the console does. */
    public static AlignPIR readPir(File dir, String pirText) throws Exception
    {
        copyPdbFiles(dir);
        File pir = new File(dir, "test.pir");
        Files.writeString(pir.toPath(), pirText);
        SearchPath sp = new SearchPath();
        sp.appendPath(dir.getPath());
        return new AlignIO(pir.getPath(), sp).readPIRFromFile();
    }
}
