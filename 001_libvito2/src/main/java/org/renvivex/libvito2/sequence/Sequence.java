/*
 * Holds the chain sequences of a multi-chain entry in order and applies operations to them chain
 * by chain. Text input is split into chains on '/', and each part becomes a ChainSequence.
 * Alignment, secondary-structure scoring and hydrophobicity matching all pair chain s of this
 * object with chain s of the other, so both must list their chains in the same order. The
 * hydrophobicity method also reads chain s of a PDB structure.
 */
package org.renvivex.libvito2.sequence;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.VitoError;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.renvivex.libvito2.score.HydroMatch;
import org.renvivex.libvito2.score.HydroMatchScore;
import org.renvivex.libvito2.score.Pred2d;
import org.generic.bean.Pair;

public class Sequence
{
    /**
     * One entry per chain, in input order; parseStringSequence replaces the whole list.
     */
    private List<ChainSequence> sequences ;

    public Sequence (  )
    {
        sequences = new ArrayList<ChainSequence>() ;
    }

    public Sequence ( String seq )
    {
        parseStringSequence ( seq ) ;
    }

    public void parseStringSequence ( String seq )
    {
        sequences = new ArrayList<ChainSequence>() ;
        // Each '/'-separated part is one chain and a single trailing '*' is dropped, so "AB-C/DE*"
        // yields the chains "AB-C" and "DE".
        String[] seqs = seq.split ( "/" ) ;
        for ( int i = 0 ; i < seqs.length ; ++i )
        {
            StringBuilder builder = new StringBuilder ( seqs[ i ] ) ;
            int len = builder.length () ;
            if ( builder.charAt ( len - 1 ) == '*' )
                builder.setLength ( len - 1 ) ;
            ChainSequence chainSequence = new ChainSequence ( builder.toString () ) ;
            add ( chainSequence ) ;
        }
    }

    public int getChainSequenceCount ()
    {
        return sequences.size () ;
    }

    public void add ( ChainSequence cs )
    {
        sequences.add ( cs ) ;
    }

    public ChainSequence get ( int index )
    {
        if ( index >= sequences.size () )
            throw new VitoError ( String.format ( "invalid alignment chain sequence index %d", index ) ) ;
        return sequences.get ( index ) ;
    }

    /**
     * Sum of the non-gap counts of all chains.
     */
    public int getDefinedResidueCount ()
    {
        int res = 0 ;
        for ( int i = sequences.size () - 1 ; i >= 0 ; --i )
        {
            res += sequences.get ( i ).getDefinedResidueCount () ;
        }
        return res ;
    }

    public void alignSequence ( Sequence refSeq )
    {
        // Chains are paired by index, so the counts must agree; otherwise VitoError is thrown.
        if ( getChainSequenceCount () != refSeq.getChainSequenceCount () )
            throw new VitoError ( "align sequence : incompatible chain sequence count" ) ;
        for ( int s = getChainSequenceCount () - 1 ; s >= 0 ; --s )
        {
            ChainSequence refChain = refSeq.get ( s ) ;
            ChainSequence chain = sequences.get ( s ) ;
            chain.alignSequence ( refChain ) ;
        }
    }

    public double secondaryPredictionScore ( Sequence seq )
    throws VitoException
    {
        // Weights chains by length: each partial result adds its score to the numerator and its
        // count to the denominator. The result is therefore one ratio over all chains rather than
        // an average of per-chain ratios.
        int totalDefLen = 0 ;
        double res = 0 ;
        for ( int s = getChainSequenceCount () - 1 ; s >= 0 ; --s )
        {
            Pair<Double, Integer> score = Pred2d.partialSecondaryPredScore ( sequences.get ( s ).getText (), seq.sequences.get ( s ).getText () ) ;
            res += score.getLeft () ;
            totalDefLen += score.getRight () ;
        }
        return res / totalDefLen ;
    }

    public List<HydroMatchScore> computeHydrophobicityMatching ( Sequence seq, PDBStructure structure )
            throws VitoException
    {
        if ( getChainSequenceCount () != seq.getChainSequenceCount () )
            throw new VitoException ( "hydrophobicity matching : incompatible chain sequence count" ) ;

        List<HydroMatchScore> res = new ArrayList<HydroMatchScore>() ;
        int totalHM = 0 ;
        int totalLen = 0 ;
        for ( int s = 0 ; s < getChainSequenceCount () ; ++s )
        {
            ChainSequence thisChain = sequences.get ( s ) ;
            ChainSequence otherChain = seq.sequences.get ( s ) ;
            Logger.logDebug ( "\nhydrophobicity matching" ) ;
            Logger.logDebug ( "\nseq 0\n" + thisChain.toString () ) ;
            Logger.logDebug ( "\nseq 1\n" + otherChain.toString () ) ;
            PDBChain chain = structure.getChain ( s ) ;
            // Only protein chains are scored and counted; other chain types add nothing to the
            // per-chain list or to the totals.
            if ( chain.getType () == PDBChain.ChainType.Protein )
            {
                final int matching = new HydroMatch ( thisChain.getText (), otherChain.getText () ).matchingHydrophobicity () ;
                totalHM += matching ;
                totalLen += thisChain.getLength () ;
                HydroMatchScore matchScore = new HydroMatchScore () ;
                // Per-chain score is the matching count over the chain length, halved: 30 matches
                // on a 50-column chain give 30 / 50 / 2 = 0.3.
                matchScore.setValue ( ( double ) matching / thisChain.getLength () / 2.0f ) ;
                matchScore.setComment ( "Monomeric hydrophicity matching model chain " + chain.getChainId () ) ;
                res.add ( matchScore ) ;
            }
        }
        // The all-chain score is added whenever there is more than one chain sequence and uses
        // totals from protein chains only. res therefore holds one entry per protein chain,
        // possibly followed by this one.
        if ( getChainSequenceCount () > 1 )
        {
            final double matching = ( double ) totalHM / totalLen / 2.0f ;
            HydroMatchScore matchScore = new HydroMatchScore () ;
            matchScore.setValue ( matching ) ;
            matchScore.setComment ( "Multimeric hydrophicity matching - model (all chains)" ) ;
            res.add ( matchScore ) ;
        }
        return res ;
    }

    public String toString ()
    {
        return sequences.toString () ;
    }
}
