/*
 * Represents one sequence of an alignment as a list of chain sequences, with metadata strings, a
 * unique id and a role type. Editing operations go through a SequenceMapping, which is built from
 * the chain sequences the first time it is needed and reused afterwards. Fragment moves then
 * rewrite each chain's text from that mapping. Subclasses supply the default type, the metadata
 * refresh and the file text. Cursor moves step across chain boundaries using chain lengths.
 */
package org.renvivex.libvito2.align;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.misc.VitoError;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.sequence.ChainSequence;
import org.renvivex.libvito2.sequence.Sequence;
import org.renvivex.libvito2.sequence.SequenceMapping;

public abstract class AlignEntry {

    public static enum EntryType {
        Undefined,
        Sequence,
        SeqStruct,
        Query,
        PkbRef,
        Model
    }
    /**
     * A shared counter gives each constructed entry the next id, starting from 0, so ids do not
     * depend on list position.
     */
    private static int idGenerator = 0;
    /**
     * Metadata strings are kept in insertion order; subclasses read and rewrite them by index when
     * writing the entry.
     */
    private List<String> metadata;
    protected Sequence chainSequences;
    protected SequenceMapping sequenceMapping;
    protected int id;
    protected EntryType entryType;



    AlignEntry() {
        id = idGenerator++;
        sequenceMapping = null;
        entryType = EntryType.Undefined;
        metadata = new ArrayList<>();
        chainSequences = new Sequence();
    }

    /**
     * Indices at or past the metadata count raise VitoError, which is unchecked, so the metadata
     * accessors declare no throws clause.
     */
    private void checkIndex(int index) {
        if (index >= metadata.size()) {
            throw new VitoError(String.format("invalid align entry metadata index %d", index));
        }
    }

    public int getId() {
        return id;
    }

    public abstract EntryType getEntryType();

    public void setEntryType(EntryType type)
    {
        this.entryType = type;
    }

    void addMetadata(String m) {
        metadata.add(m);
    }

    protected int getMetadataCount() {
        return metadata.size();
    }

    protected String getMetadata(int index) {
        checkIndex(index);
        return metadata.get(index);
    }

    protected void setMetadata(int index, String s) {
        checkIndex(index);
        metadata.set(index, s);
    }

    public abstract void updateMetadata();

    void parseSequence(String seq) {
        chainSequences.parseStringSequence(seq);
    }

    public int getChainSequenceCount() {
        return chainSequences.getChainSequenceCount();
    }

    public ChainSequence getChainSequence(int i) {
        return chainSequences.get(i);
    }

    protected void addChainSequence(ChainSequence s) {
        chainSequences.add(s);
    }

    public Sequence getChainSequences()
    {
        return chainSequences;
    }

    /**
     * Get residue at given chain sequence and residue index.
     *
     * @param seqIndex chain sequence index
     * @param resIndex residue index in the chain sequence
     * @return residue code
     */
    private char getResidueCode(int seqIndex, int resIndex) {
        ChainSequence seq = getChainSequence(seqIndex);
        return seq.get(resIndex);
    }

    public char getResidueCode(Cursor2d c) {
        return getResidueCode(
                c.getChainSequenceIndex().getValue(),
                c.getResidueIndex().getValue());
    }

    /**
     * Get total defined residue count.
     */
    public int getTotalDefinedResidueCount() {
        int res = 0;
        for (int s = chainSequences.getChainSequenceCount() - 1; s >= 0; s--) {
            ChainSequence seq = chainSequences.get(s);
            res += seq.getDefinedResidueCount();
        }
        return res;
    }

    /**
     * Get total residue count.
     */
    public int getTotalResidueCount() {
        int res = 0;
        for (int s = chainSequences.getChainSequenceCount() - 1; s >= 0; s--) {
            ChainSequence seq = chainSequences.get(s);
            res += seq.getLength();
        }
        return res;
    }

    /**
     * The mapping is built lazily from the current chain sequences and then cached; chains added
     * or parsed after the first call are not reflected in it.
     */
    public SequenceMapping getSequenceMapping() {
        if (sequenceMapping == null) {
            sequenceMapping = new SequenceMapping();
            sequenceMapping.parse(chainSequences);
        }
        return sequenceMapping;
    }

    /**
     * Only the mapping changes here; chain texts are not rewritten, unlike in the fragment moves
     * below.
     */
    public void insertIndel(Cursor2d pos, int count, boolean shiftAllAfter) throws VitoException {
        getSequenceMapping().insertIndel(pos, count, shiftAllAfter);
    }

    public void deleteIndel(Cursor2d pos, int count, boolean shiftAllAfter) throws VitoException {
        getSequenceMapping().deleteIndel(pos, count, shiftAllAfter);
    }

    public int getFragmentCount() {
        return getSequenceMapping().getFragmentCount();
    }

    public boolean splitFragmentAt(Cursor2d pos) throws VitoException {
        return getSequenceMapping().splitFragmentAt(pos);
    }

    public boolean splitFragmentAfter(Cursor2d pos) throws VitoException {
        return getSequenceMapping().splitFragmentAfter(pos);
    }


    /**
     * After the mapping moves the fragment, updateText rewrites every chain text so that text and
     * mapping agree.
     */
    public int moveFragmentToNext(Cursor2d pos) throws VitoException {
        int res = getSequenceMapping().moveFragmentToNext(pos);
        updateText();
        return res;
    }


    public int moveFragmentToPrevious(Cursor2d pos) throws VitoException {
        int res = getSequenceMapping().moveFragmentToPrevious(pos);
        updateText();
        return res;
    }

    /**
     * Steps back across chain boundaries by adding the length of each earlier chain. Example: with
     * chain lengths 5 and 4, cursor (1,1) and count 3, ri becomes -2, then chain 0 gives -2+5 = 3,
     * so the result is (0,3). Moving before the start clamps to (0,0).
     */
    Cursor2d moveCursorToLeft(Cursor2d pos, int count) {
        int ci = pos.getChainSequenceIndex().getValue();
        int ri = pos.getResidueIndex().getValue() - count;
        while ((ri < 0) && (ci > 0)) {
            ci--;
            ri += getChainSequence(ci).getLength();
        }
        if (ri < 0) {
            ci = 0;
            ri = 0;
        }
        return new Cursor2d(ci, ri);
    }

    /**
     * Move cursor to right by *count* residues.
     * The cursor is clamped to the last residue of the last chain sequence.
     */
    Cursor2d moveCursorToRight(Cursor2d pos, int count) {
        int ci = pos.getChainSequenceIndex().getValue();
        int ri = pos.getResidueIndex().getValue() + count;
        int n = this.getChainSequenceCount();
        // Example: with chain lengths 5 and 4, cursor (0,3) and count 4, ri 7 is past chain 0, so
        // it becomes 2 in chain 1 and the result is (1,2).
        while ((ci < n) && (ri >= getChainSequence(ci).getLength())) {
            ri -= getChainSequence(ci).getLength();
            ci++;
        }
        if (ci >= n) {
            ci = n - 1;
            ri = getChainSequence(ci).getLength() - 1;
        }
        return new Cursor2d(ci, ri);
    }

    private void updateText()
            throws VitoException {
        // Each chain's own mapping supplies its new text, from the last chain down to the first.
        for (int s = this.getChainSequenceCount() - 1; s >= 0; s--) {
            getChainSequence(s).updateText(getSequenceMapping().getChainMapping(s));
        }
    }

    public abstract String toFileLines()
            throws VitoException;

    /**
     * Chain sequences are written one per line, with no trailing newline.
     */
    @Override
    public String toString()
    {
        StringBuilder res = new StringBuilder();
        for (int i = 0 ; i < chainSequences.getChainSequenceCount(); i++)
        {
            if (i > 0)
                res.append('\n');
            res.append(chainSequences.get(i).toString());
        }
        return res.toString();
    }
}
