/*
 * Checks that Pred2d.readPred2DFile finds the file on the search path and joins the prediction
 * lines after '>SSPred': 'CCE' and 'EHC' give 'CCEEHC'.
 */
package org.renvivex.libvito2.score;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.generic.file.SearchPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Pred2dTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void predictionOverSeveralLines() throws Exception
    {
        Files.writeString(tmp.newFile("q.ssp").toPath(), ">q\nPFQCRI\n>SSPred\nCCE\nEHC\n");
        SearchPath sp = new SearchPath();
        sp.appendPath(tmp.getRoot().getPath());
        assertEquals("CCEEHC", Pred2d.readPred2DFile(sp, "q.ssp", "q"));
    }
}
