/*
 * Runs the console application in a separate JVM on a two-entry PIR file and a 2D prediction file,
 * then checks the exit code, the printed lines and the model and .scw files written beside the
 * input.
 */
package org.renvivex.vito2.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Vito2ConsoleMainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void modelsTargetOnTemplateAndPrintsScores() throws Exception
	{
		File dir = tmp.getRoot();
		// The path is relative to the working directory, so the test must run from the console
		// module's folder.
		Files.copy(Paths.get("../001_libvito2/src/test/resources/1zaa1.pdb"), dir.toPath().resolve("1zaa1.pdb"));
		// template listed first, target with gaps
		Files.writeString(dir.toPath().resolve("zf.pir"), ">P1;1zaa1\nstructureX:1zaa1:FIRST:A:LAST:A::::\n"
				+ "RPYACPVESCDRRFSRSDELTRHIRIHTGQK*\n>P1;1zaa2\nsequence:1zaa2::::::::\n-PFQC--RICMRNFSRSDHLTTHIRTHTGEK*\n");
		// The prediction file holds ZF2's 28 residues without gaps and a 28-letter prediction.
		Files.writeString(dir.toPath().resolve("zf.ssp"), ">1zaa2\nPFQCRICMRNFSRSDHLTTHIRTHTGEK\n>SSPred\n"
				+ "CCCCEEEECCCCCCHHHHHHHHHHHHCC\n");
		// Uses the test's own java binary and class path. The arguments are the PIR file, -w and
		// --p2d zf.ssp, and stderr is merged into stdout.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ApplicationLauncher.class.getName(),
				new File(dir, "zf.pir").getPath(), "-w", "--p2d", "zf.ssp").redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		// With no -s or -t given, template and target must be picked from the file and echoed as
		// the equivalent options.
		assertTrue(out, out.contains("using autodetected template 1zaa1"));
		assertTrue(out, out.contains("using autodetected target 1zaa2"));
		assertTrue(out, out.contains(" -s 1zaa1 -t 1zaa2 -w  --p2d zf.ssp\n"));
		assertTrue(out, out.contains("Monomeric PKB - chain A - contact count / total energy / energy per contact / energy per residue : "));
		assertTrue(out, out.contains("Monomeric hydrophicity matching model chain A : 0.85"));
		assertTrue(out, out.contains("target 2D structure prediction score :"));
		assertTrue(out, out.endsWith("Execution completed normally, good bye !\n"));
		// Output names join the PIR base name, the target and the template: zf-1zaa2-1zaa1.
		assertTrue(new File(dir, "zf-1zaa2-1zaa1.pdb").length() > 0);
		assertTrue(new File(dir, "zf-1zaa2-1zaa1.scw").length() > 0);
	}
}
