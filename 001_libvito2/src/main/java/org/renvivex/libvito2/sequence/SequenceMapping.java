/*
 * Keeps one ChainMapping per chain of a Sequence and routes cursor-based queries and edits to the
 * right one by the cursor's chain index. parse must run before any other method, since it creates
 * the list they all read. The two map methods convert between a PDB structure position and an
 * alignment position, returning an undefined cursor when there is no counterpart. The indel, split
 * and move methods pass the cursor's residue index through to the chain mapping.
 */
package org.renvivex.libvito2.sequence;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.cursor.PDBStructureCursor;
import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.definedvalue.DefinedUInt;

public class SequenceMapping
{
    private List<ChainMapping> chainMappings ;

    public SequenceMapping ()
    {

    }

    public void parse ( Sequence seqs )
    {
        // Rebuilding the list discards any earlier mappings and the edits made to them.
        chainMappings = new ArrayList<ChainMapping>() ;
        for ( int i = 0 ; i < seqs.getChainSequenceCount () ; ++i )
        {
            chainMappings.add ( new ChainMapping ( seqs.get ( i ) ) ) ;
        }
    }

    /**
     * Rejects indices at or past the chain count with a checked VitoException.
     */
    private void checkIndex ( int index )
    throws VitoException
    {
        if ( index >= chainMappings.size () )
            throw new VitoException ( String.format ( "invalid chain mapping index %d", index ) ) ;
    }

    public ChainMapping getChainMapping ( int index )
    throws VitoException
    {
        checkIndex ( index ) ;
        return chainMappings.get ( index ) ;
    }

    public Cursor2d mapPdbToEntry ( PDBStructureCursor structureCursor )
    throws VitoException
    {
        // An undefined input cursor, or a residue the chain mapping places in no column, yields an
        // undefined Cursor2d rather than an exception; an out-of-range chain index still throws.
        if ( structureCursor.isDefined () )
        {
            int chainIndex = structureCursor.getChainSequenceIndex ().getValue () ;
            ChainMapping map = getChainMapping ( chainIndex ) ;
            DefinedUInt resIndex = map.getIndexInAlignment ( structureCursor.getResidueIndex ().getValue () ) ;
            if ( resIndex.isDefined () )
                return new Cursor2d ( chainIndex, resIndex.getValue () ) ;
        }
        return new Cursor2d () ;
    }

    public PDBStructureCursor mapEntryToPdb ( Cursor2d alignmentCursor )
    throws VitoException
    {
        // Mirrors mapPdbToEntry: a column with no chain residue gives an undefined
        // PDBStructureCursor.
        if ( alignmentCursor.isDefined () )
        {
            int chainIndex = alignmentCursor.getChainSequenceIndex ().getValue () ;
            ChainMapping map = getChainMapping ( chainIndex ) ;
            DefinedUInt resIndex = map.getIndexInChain ( alignmentCursor.getResidueIndex ().getValue () ) ;
            if ( resIndex.isDefined () )
                return new PDBStructureCursor ( chainIndex, resIndex.getValue () ) ;
        }
        return new PDBStructureCursor () ;
    }

    /**
     * pos must be defined, since its indices are read directly; the count and the shift flag are
     * passed unchanged to the chain mapping.
     */
    public void insertIndel ( Cursor2d pos, int count, boolean shiftAllAfter )
    throws VitoException
    {
        getChainMapping ( pos.getChainSequenceIndex ().getValue () ).insertIndel (
                pos.getResidueIndex ().getValue (), count, shiftAllAfter ) ;
    }

    public void deleteIndel ( Cursor2d pos, int count, boolean shiftAllAfter )
    throws VitoException
    {
        getChainMapping ( pos.getChainSequenceIndex ().getValue () ).deleteIndel (
                pos.getResidueIndex ().getValue (), count, shiftAllAfter ) ;
    }

    /**
     * Total fragment count over all chains.
     */
    public int getFragmentCount ()
    {
        int res = 0 ;
        for ( int i = chainMappings.size () - 1 ; i >= 0 ; --i )
            res += chainMappings.get ( i ).getFragmentMappingCount () ;
        return res ;
    }

    /**
     * Returns whatever the chain mapping's split reports; this class adds only the chain lookup
     * and its index check.
     */
    public boolean splitFragmentAt ( Cursor2d pos )
    throws VitoException
    {
        return getChainMapping ( pos.getChainSequenceIndex ().getValue () ).splitFragmentAt ( pos.getResidueIndex ().getValue () ) ;
    }

    public boolean splitFragmentAfter ( Cursor2d pos )
    throws VitoException
    {
        return getChainMapping ( pos.getChainSequenceIndex ().getValue () ).splitFragmentAfter ( pos.getResidueIndex ().getValue () ) ;
    }

    public int moveFragmentToNext ( Cursor2d pos )
    throws VitoException
    {
        return getChainMapping ( pos.getChainSequenceIndex ().getValue () ).moveFragmentToNext ( pos.getResidueIndex ().getValue () ) ;
    }

    public int moveFragmentToPrevious ( Cursor2d pos )
    throws VitoException
    {
        return getChainMapping ( pos.getChainSequenceIndex ().getValue () ).moveFragmentToPrevious ( pos.getResidueIndex ().getValue () ) ;
    }

    @Override
    public String toString ()
    {
        return chainMappings.toString () ;
    }
}
