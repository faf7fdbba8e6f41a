/*
 * Checks threading of a template's contacts over given sequences: the template's own gap-free
 * sequence and a mutant of it, scored on the model built from 1zaa2.
 */
package org.renvivex.libvito2.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.renvivex.libvito2.TestFiles.ZF1;
import static org.renvivex.libvito2.TestFiles.ZF2;
import static org.renvivex.libvito2.TestFiles.entry;
import static org.renvivex.libvito2.TestFiles.readPir;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivex.libvito2.align.AlignEntryPIR;
import org.renvivex.libvito2.align.AlignPIR;
import org.renvivex.libvito2.contactmap.ContactMaps;

public class ThreadingTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void templateContactsAreThreadedOverTheGivenSequences() throws Exception
    {
        // mut is ZF1 with every R turned into E: same length, no gaps, only residue letters
        // change.
        AlignPIR pir = readPir(tmp.getRoot(), entry("1zaa1", "1zaa1", "FIRST:A:LAST:A", ZF1)
                + entry("1zaa2", null, null, ZF2) + entry("mut", null, null, ZF1.replace('R', 'E')));
        AlignEntryPIR templ = pir.getEntry("1zaa1");
        AlignEntryPIR model = pir.getEntry("1zaa2").computeModel(templ);
        ContactMaps maps = new ContactMaps(templ.getStructure());
        // The template's own contact map gives the reference count for the scores below.
        maps.computeContactMaps("1zaa1");

        // Each call threads the template contacts over the listed entries and returns one score
        // per entry; get(0) takes the only one.
        PKBScore own = Threading.computeThreadingScores(templ, model, Arrays.asList(templ)).get(0);
        PKBScore mut = Threading.computeThreadingScores(templ, model, Arrays.asList(pir.getEntry("mut"))).get(0);
        // the template's own sequence has no gap, so every contact of its map is scored
        assertEquals(maps.getContactMap(0).getContactCount(), (int) own.getContactCount().getValue());
        assertEquals(own.getContactCount().getValue(), mut.getContactCount().getValue());
        // The energies must differ: in ThreadingMatrix, R has charge +1 and E -1, so each charged
        // pair R took part in changes sign in MATB, and MATH changes with hydropathy -4.5 against
        // -3.5.
        assertNotEquals(own.getEnergy().getValue(), mut.getEnergy().getValue());
        // 28 matches the residue count of ZF2, from which the model was built, and not ZF1's 31.
        assertEquals(28, (int) own.getResidueCount().getValue());
    }
}
