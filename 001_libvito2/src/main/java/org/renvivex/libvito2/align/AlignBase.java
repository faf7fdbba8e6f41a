/*
 * Keeps an ordered list of alignment entries and works across them. It looks entries up by index
 * or by entry id, moves an alignment cursor between and within entries, and pads entries to equal
 * chain counts and chain lengths. It also writes all entries as text and finds conserved residue
 * positions. Entries are found by id with linear scans, and list order defines which entry is next
 * or previous. getConservedSideChainsIndices reads every entry's chain text at positions taken
 * from the first entry, so other entries' texts must be at least that long for each chain.
 */
package org.renvivex.libvito2.align;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.cursor.AlignmentCursor;
import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.misc.VitoError;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.sequence.ChainSequence;
import org.generic.bean.definedvalue.DefinedChar;
import org.generic.file.FileUtils;
import org.generic.list.AbstractSyncList;
import org.generic.list.SyncList;
import org.generic.string.StringUtils;

public class AlignBase<T extends AlignEntry>
{
    /**
     * Entries are kept in insertion order; this order defines next and previous for cursor moves,
     * and makes index 0 the reference entry for the fitting and conservation methods.
     */
    protected AbstractSyncList<T> entries;

    AlignBase()
    {
        entries = new SyncList<>();
    }

    public int getEntryCount()
    {
        return entries.size();
    }

    public AlignEntry getEntry(int n)
            throws VitoException
    {
        if (n >= entries.size())
            throw new VitoException(String.format("invalid alignment entry index %d", n));

        return entries.get(n);
    }

    /**
     * Scans from the last entry back and returns the first match, or null when no entry has that
     * id.
     */
    protected AlignEntry getEntryFromId(int id)
    {
        for (int i = entries.size() - 1; i >= 0; i--) {
            AlignEntry res = entries.get(i);
            if (res.getId() == id) {
                return res;
            }
        }
        return null;
    }

    private AlignEntry getPreviousEntryFromId(int id)
            throws VitoException
    {
        // p trails i by one, so when the id matches at position i it points at i-1; a match at
        // position 0 leaves p at -1 and throws. For example, with the id at position 2, p is 1 and
        // entry 1 is returned.
        int p = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId() == id) {
                if (p != -1) {
                    return entries.get(p);
                } else {
                    throw new VitoException(String.format("no alignment entry before id %d",
                                                          id));
                }
            }
            p++;
        }
        throw new VitoException(String.format("invalid alignment entry id %d", id));
    }

    private AlignEntry getNextEntryFromId(int id)
            throws VitoException
    {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId() == id) {
                // The last entry has no successor, so a match there throws instead of wrapping
                // around.
                if (i < entries.size() - 1) {
                    return entries.get(i + 1);
                } else {
                    throw new VitoException(String.format("no alignment entry after id %d",
                                                          id));
                }
            }
        }
        throw new VitoException(String.format("invalid alignment entry id %d", id));
    }

    void addEntry(T entry)
    {
        entries.add(entry);
    }

    /**
     * With exclusive set, every other entry already of the requested type is demoted, Query to
     * Sequence and PkbRef to SeqStruct, and collected in the returned list. Other types are set
     * without touching other entries, and the list is then empty.
     */
    public List<AlignEntry> setEntryType(AlignEntry entry, AlignEntry.EntryType type, boolean exclusive)
    {
        List<AlignEntry> res = new ArrayList<>();

        if (exclusive) {
            for (AlignEntry ae : entries) {
                // Reading the type through getEntryType may itself assign a default to an
                // undefined entry, as AlignEntryFASTA does.
                AlignEntry.EntryType at = ae.getEntryType();
                if (ae != entry && at == type) {
                    switch (type) {
                    case Query:
                        res.add(ae);
                        ae.setEntryType(AlignEntry.EntryType.Sequence);
                        break;
                    case PkbRef:
                        res.add(ae);
                        ae.setEntryType(AlignEntry.EntryType.SeqStruct);
                        break;
                    }
                }
            }
        }

        entry.setEntryType(type);
        return res;
    }

    /**
     * Get residue at *ac* position in the whole alignment.
     * If the entry doesn't exist, an undefined value is returned.
     *
     * @param ac alignment cursor position
     * @return residue code
     */
    public DefinedChar getResidueCode(AlignmentCursor ac)
    {
        AlignEntry e = getEntryFromId(ac.getEntryId().getValue());
        if (e == null) {
            return new DefinedChar();
        }
        return new DefinedChar(e.getResidueCode(ac.getAlignEntryCursor()));
    }

    /**
     * Keeps the position within the entry and switches to the next entry in list order; at the
     * last entry, or for an unknown id, a copy of the unchanged cursor is returned.
     */
    public AlignmentCursor moveCursorToNext(AlignmentCursor ac)
    {
        try {
            AlignEntry entry = getNextEntryFromId(ac.getEntryId().getValue());
            return new AlignmentCursor(entry.getId(), ac.getAlignEntryCursor());
        } catch (VitoException e) {
            return new AlignmentCursor(ac);
        }
    }

    /**
     * Works like moveCursorToNext toward the previous entry; at the first entry the cursor stays
     * where it is.
     */
    public AlignmentCursor moveCursorToPrevious(AlignmentCursor ac)
    {
        try {
            AlignEntry entry = getPreviousEntryFromId(ac.getEntryId().getValue());
            return new AlignmentCursor(entry.getId(), ac.getAlignEntryCursor());
        } catch (VitoException e) {
            return new AlignmentCursor(ac);
        }
    }

    /**
     * Moves within the cursor's own entry only; the entry clamps the result at its first residue.
     */
    public AlignmentCursor moveCursorToLeft(AlignmentCursor ac, int count)
    {
        int id = ac.getEntryId().getValue();
        Cursor2d c = getEntryFromId(id).moveCursorToLeft(ac.getAlignEntryCursor(), count);
        return new AlignmentCursor(id, c);
    }

    /**
     * Moves within the cursor's own entry only; the entry clamps the result at its last residue.
     */
    public AlignmentCursor moveCursorToRight(AlignmentCursor ac, int count)
    {
        int id = ac.getEntryId().getValue();
        Cursor2d c = getEntryFromId(id).moveCursorToRight(ac.getAlignEntryCursor(), count);
        return new AlignmentCursor(id, c);
    }

    /**
     * Get maximal chain sequence count.
     * Add gap sequences in alignment entries having less.
     * So all entries have the same chain sequence count.
     */
    public void fitSequencesCount()
    {
        // With zero or one entry there is nothing to equalise.
        if ((entries.size() > 1)) {
            int max = 0;
            for (int e = 0; e < entries.size(); e++) {
                int l = entries.get(e).getChainSequenceCount();
                if (l > max) {
                    max = l;
                }
            }
            for (int e = 0; e < entries.size(); e++) {
                AlignEntry entry = entries.get(e);
                // Example: entries with 2 and 3 chains give max 3, so the first entry receives one
                // extra chain sequence holding a single gap '-'.
                for (int s = entry.getChainSequenceCount(); s < max; s++) {
                    ChainSequence seq = new ChainSequence("-");
                    entry.addChainSequence(seq);
                }
            }
        }
    }

    /**
     * Extend each chain sequence text up to the maximal last alignment index
     * of this chain among all entries.
     * So all entries have the same chain sequence size.
     *
     * @return list of updated entries
     * @throws VitoException
     */
    public List<AlignEntry> fitSequencesSize()
            throws VitoException
    {
        List<AlignEntry> res = new ArrayList<>();
        if ((entries.size() > 1)) {
            AlignEntry ref = entries.get(0);
            // The chain count comes from the first entry; any VitoException while reading an
            // entry's chain mapping is reported as a chain count mismatch.
            for (int s = ref.getChainSequenceCount() - 1; s >= 0; s--) {
                // max is the largest last alignment index of chain s over all entries; the length
                // max + 1 turns that zero-based index into a size. Example: last indices 10 and 12
                // give every chain s a target length of 13.
                int max = 0;
                try { // using last indices for sequence length
                    for (AlignEntry ent : entries) {
                        int l = ent.getSequenceMapping().getChainMapping(s).
                                getLastAlignmentIndex().
                                getValue();
                        if (l > max) {
                            max = l;
                        }
                    }
                } catch (VitoException e) {
                    throw new VitoException(
                            "error fitting sequences size"
                            + " : chain sequence count mismatch.\n"
                            + "Reason : " + e.getMessage());
                }
                try {
                    for (AlignEntry ent : entries) {
                        if (ent.getChainSequence(s).updateText(ent.getSequenceMapping().getChainMapping(s),
                                                               max + 1)) {
                            // An entry is added once for each chain whose text changed, so the
                            // list may hold the same entry several times.
                            res.add(ent);
                        }
                    }
                } catch (VitoException e) {
                    throw new VitoException(
                            "error fitting sequences size"
                            + " : cannot extend sequence size.\n"
                            + "Reason : " + e.getMessage());
                }
            }
        }

        return res;
    }

    public String toFileLines()
    {
        StringBuilder res = new StringBuilder();
        // A VitoException from an entry is rethrown as VitoError, so no truncated text is returned.
        // The separator goes between entries, never after the last.
        try {
            for (int i = 0; i < getEntryCount(); i++) {
                if (i > 0) {
                    res.append(StringUtils.getLineSeparator());
                }
                // Metadata is refreshed from the entry's current state right before the entry is
                // written.
                getEntry(i).updateMetadata();
                res.append(getEntry(i).toFileLines());
            }
        } catch (VitoException e) {
            throw new VitoError("cannot write alignment : " + e.getMessage());
        }

        return res.toString();
    }

    public void writeToFile(String filePath)
            throws Exception
    {
        // The whole text is built in memory first, so an entry error stops everything before the
        // file is touched.
        FileUtils.writeStringToFile(this.toFileLines(), filePath);
    }

    public List<List<Integer>> getConservedSideChainsIndices()
    {
        return getConservedSideChainsIndices(entries);
    }

    /**
     * For each chain of the first entry, returns the residue positions where its character is not
     * a gap and every other entry has the same character. Positions are collected from the end, so
     * each inner list is in descending order. Example: reference 'AC-' and another entry 'AD-'
     * give [0], because position 1 differs and position 2 is a gap. Fewer than two entries give an
     * empty list.
     */
    private List<List<Integer>> getConservedSideChainsIndices(AbstractSyncList<T> entryList)
    {
        List<List<Integer>> res = new ArrayList<>();

        if ((entryList.size() > 1)) {
            AlignEntry ref = entryList.get(0);
            int nchain = ref.getChainSequenceCount();
            for (int cs = 0; cs < nchain; cs++) {
                List<Integer> inds = new ArrayList<>();
                res.add(inds);
                ChainSequence refChainSeq = ref.getChainSequence(cs);
                int nr = refChainSeq.getLength();
                String refSeq = refChainSeq.getText();
                for (int r = nr - 1; r >= 0; r--) {
                    char refResidue = refSeq.charAt(r);
                    if (refResidue != '-') {
                        int e;
                        // Walks the other entries back to index 1 and stops at the first mismatch;
                        // e reaches 0 only when none of them differed.
                        for (e = entryList.size() - 1; e >= 1; e--) {
                            AlignEntry ent = entryList.get(e);
                            String seq = ent.getChainSequence(cs).getText();
                            // charAt needs each entry's chain text to be at least as long as the
                            // reference chain.
                            char residue = seq.charAt(r);
                            if (refResidue != residue) {
                                break;
                            }
                        }
                        if (e == 0) {
                            inds.add(r);
                        }
                    }
                }
            }
        }
        return res;
    }
}
