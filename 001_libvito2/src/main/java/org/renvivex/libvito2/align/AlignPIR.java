package org.renvivex.libvito2.align;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivex.libvito2.cursor.AlignmentCursor;
import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.cursor.PDBFileCursor;
import org.renvivex.libvito2.cursor.PDBStructureCursor;
import org.renvivex.libvito2.misc.StructAffineTransform;
import org.renvivex.libvito2.misc.Vector3d;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.score.PKBScore;
import org.renvivex.libvito2.score.Threading;
import org.generic.bean.definedvalue.DefinedUInt;

/**
 * Data structure representing a PIR-file even those containing modelisation
 * data
 */

public class AlignPIR extends AlignBase<AlignEntryPIR> {

    private List<AlignEntry> threadingList;
    private List<PKBScore> threadingScores = new ArrayList<>();

    AlignPIR() {
        super();
        threadingList = new ArrayList<>();
    }

    @Override
    public AlignEntryPIR getEntryFromId(int id) {
        // Searches from the last entry backwards and also checks each entry's modelised entry, so
        // with duplicate ids the later entry wins. Returns null when nothing matches.
        for (int i = entries.size() - 1; i >= 0; i--) {
            AlignEntryPIR res = entries.get(i);
            if (res.getId() == id)
                return res;
            AlignEntryPIR m = res.getModelisedEntry();
            if (m != null) {
                if (m.getId() == id)
                    return m;
            }
        }
        return null;
    }

    @Override
    public AlignEntryPIR getEntry(int index) throws VitoException {
        return (AlignEntryPIR) super.getEntry(index);
    }

    public AlignEntryPIR getEntry(String name) throws VitoException {
        // The last entry with this protein code wins. No match throws instead of returning null.
        for (int i = getEntryCount() - 1; i >= 0; i--) {
            AlignEntryPIR ent = getEntry(i);
            if (ent.getProteinCode().equals(name))
                return ent;
        }
        throw new VitoException(String.format("no alignment entry with name '%s'", name));
    }

    /**
     * PDB model ids and alignment entry ids are the same numbers.
     */
    static DefinedUInt pdbModelIdToAlignEntryId(int pdbModelId) {
        return new DefinedUInt(pdbModelId);
    }

    /**
     * Returns null when no entry has this id or the entry has no structure.
     */
    AlignEntryPIR entryWithStructure(int alignEntryId) {
        // return the entry with the given id if it has a structure
        AlignEntryPIR entry = getEntryFromId(alignEntryId);
        if (entry != null && entry.hasStructure())
            return entry;
        return null;
    }

    public AlignmentCursor pdbFileCursorToAlignmentCursor(PDBFileCursor fc) throws VitoException {
        DefinedUInt entryId = pdbModelIdToAlignEntryId(fc.getModelId().getValue());
        if (entryId.isDefined()) {
            AlignEntryPIR entry = this.getEntryFromId(entryId.getValue());
            Cursor2d ac = entry.pdbStructureCursorToAlignCursor(fc.getPDBStructureCursor());
            return new AlignmentCursor(entryId.getValue(), ac);
        } else
            return new AlignmentCursor();
    }

    /**
     * An undefined cursor is returned when the input cursor is undefined or its entry has no
     * structure.
     */
    public PDBFileCursor alignmentCursorToPdbFileCursor(AlignmentCursor ac) throws VitoException {
        if (ac.isDefined()) {
            int entryId = ac.getEntryId().getValue();
            AlignEntryPIR entry = this.entryWithStructure(entryId);
            if (entry != null) {
                PDBStructureCursor c = entry.alignEntryCursorToPdbStructureCursor(ac.getAlignEntryCursor());
                return new PDBFileCursor(entryId, c);
            }
        }
        return new PDBFileCursor();
    }

    /**
     * An existing query is kept. Otherwise the first entry that names no PDB file becomes the
     * query. If every entry names one, none is set and checkPir fails.
     */
    void initialiseQuery() {
        boolean hasQuery = false;

        // Do we have a query ?
        for (AlignEntry e : entries) {
            if (e.getEntryType() == AlignEntry.EntryType.Query) {
                hasQuery = true;
                break;
            }
        }

        // if not, use the first entry without PDB file as query
        if (!hasQuery) {
            for (AlignEntryPIR e : entries) {
                if (e.hasPDBFilename() == false) {
                    setEntryType(e, AlignEntry.EntryType.Query, true);
                    break;
                }
            }
        }
    }

    /**
     * Requires at least two entries, exactly one query and at least one Model, SeqStruct or PkbRef
     * entry. Entries of other types are not counted.
     */
    void checkPir() throws Exception {
        int n = this.getEntryCount();
        if (n < 2) {
            throw new Exception("less than 2 entries found");
        }

        int nquery = 0;
        int nstruct = 0;

        for (int i = 0; i < n; i++) {

            AlignEntryPIR e = getEntry(i);

            switch (e.getEntryType()) {
                case Query:
                    nquery++;
                    break;
                case Model:
                case SeqStruct:
                case PkbRef:
                    nstruct++;
                    break;
            }
        }

        if (nquery != 1) {
            throw new Exception(String.format("invalid query count (%d found)", nquery));
        }

        if (nstruct < 1) {
            throw new Exception(String.format("invalid template count (%d found)", nstruct));
        }
    }

    /**
     * compute all rigid transforms to superimpose all structures on the first
     * one.
     *
     * @return the entries that could not be superimposed
     * @throws Exception
     */
    public List<AlignEntryPIR> superimposeStructures() throws Exception {
        List<AlignEntryPIR> res = new ArrayList<>();
        // Centering is deferred. superImpose leaves each structure fitted onto the reference, and a
        // second pass moves every structure, the reference included, by the one shift that brings
        // the reference's centroid to the origin.
        boolean centerToOrigin = true;

        AlignEntryPIR ref = null;

        // first step: compute rotation/translation
        for (StructureEntryIterator it = getStructureEntryIterator(); it.hasNext(); ) {
            AlignEntryPIR ent = it.next();
            // The first entry with a structure is the reference. It is never superimposed and
            // never appears in the result.
            if (it.isFirst()) {
                ref = ent;
                continue;
            }

            if (!ent.superImpose(ref, true)) {
                res.add(ent);
            }
        }

        // second step: move structures to origin
        if (centerToOrigin && ref != null) {
            Vector3d shift = StructAffineTransform.average(ref.getStructure().getAtomsPosition()).minus();
            for (StructureEntryIterator it = getStructureEntryIterator(); it.hasNext(); ) {
                StructAffineTransform.translatePoints(it.next().getStructure().getAtomsPosition(), shift);
            }
        }

        // final step: invalidate cached coordinates
        for (StructureEntryIterator it = getStructureEntryIterator(); it.hasNext(); ) {
            AlignEntryPIR ent = it.next();
            ent.getStructure().invalidatePDBCoordinates();
        }

        return res;
    }

    /**
     * The model is stored on the template, so each template keeps its own modelised entry.
     */
    private static void updateModel(AlignEntryPIR query, AlignEntryPIR template) throws VitoException {
        AlignEntryPIR modelisedEntry = query.computeModel(template);
        template.setModelisedEntry(modelisedEntry);
    }

    private AlignEntryPIR getQuery() {
        for (AlignEntryPIR e : entries) {
            if (e.getEntryType() == AlignEntry.EntryType.Query)
                return e;
        }
        return null;
    }

    /**
     * calculate modeling statistics and geometric features
     * for one single alignment or all existing ones
     *
     * @param template null to process all entries with structure
     * @throws VitoException
     */
    public void computeModel(AlignEntryPIR template) throws VitoException {
        AlignEntryPIR query = getQuery();
        // With null, every entry with a structure is modelled, Model entries included. An explicit
        // template is modelled only if it is SeqStruct or PkbRef.
        if (template == null) {
            for (StructureEntryIterator it = getStructureEntryIterator(); it.hasNext(); ) {
                AlignEntryPIR ae = it.next();
                updateModel(query, ae);
            }
        } else {
            switch (template.getEntryType()) {
                case SeqStruct:
                case PkbRef:
                    updateModel(query, template);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Insert entry into the threading list
     */
    public void addEntryToThreadingList(AlignEntry e) {
        threadingList.add(e);
    }

    /**
     * Delete entry from the threading list
     */
    public void removeEntryFromThreadingList(AlignEntry e) {
        // Removes only the first occurrence, since the list accepts duplicates.
        threadingList.remove(e);
    }

    /**
     * Compute threading scores for structures of PKBRef type
     * reading structures from the threading list
     *
     * @throws VitoException
     */
    public void computeThreadingScores() throws VitoException {
        // Earlier scores are discarded first, so with an empty threading list the result is empty.
        threadingScores.clear();

        if (threadingList.size() > 0) {
            for (StructureEntryIterator it = getStructureEntryIterator(); it.hasNext(); ) {
                AlignEntryPIR entry = it.next();
                // Only PkbRef entries contribute, and their scores are appended in entry order.
                switch (entry.getEntryType()) {
                    case PkbRef:
                        AlignEntryPIR modelisedEntry = entry.getModelisedEntry();
                        List<PKBScore> scores = Threading.computeThreadingScores(entry, modelisedEntry, threadingList);
                        for (int i = 0; i < scores.size(); i++) {
                            threadingScores.add(scores.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Retrieve the threading score iterator
     */
    public Iterator<PKBScore> getThreadingScoreIterator() {
        // The iterator reads the live list, so recomputing the scores while it is in use
        // invalidates it.
        return threadingScores.iterator();
    }

    private StructureEntryIterator getStructureEntryIterator() {
        return new StructureEntryIterator(entries);
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            res.append('\n');
            res.append(entries.get(i).toString());
            res.append('\n');
        }
        return res.toString();
    }

}
