/*
 * Holds one chain's residue string, in which '-' marks a gap, and counts the non-gap characters
 * once in init at construction. The text can be rewritten in two ways. alignSequence lays the
 * gap-free residues over the gap pattern of a reference chain. The updateText overloads rebuild
 * the text column by column from a ChainMapping, taking residues from the gap-free form. toString
 * renders a three-row position ruler above the lengths and the text for log output.
 */
package org.renvivex.libvito2.sequence;

import org.renvivex.libvito2.misc.VitoError;
import org.generic.bean.definedvalue.DefinedUInt;
import org.generic.string.StringUtils;

public class ChainSequence
{
    /**
     * Residue characters, with '-' for gaps; the alignment and update methods replace the whole
     * string rather than editing it.
     */
    String           sequence ;
    /**
     * Number of characters in sequence other than '-', set by init.
     */
    int              definedResidueCount ;

    public ChainSequence ( String seq )
    {
        sequence = seq ;
        init () ;
    }

    ChainSequence ( ChainSequence src )
    {
        sequence = src.sequence ;
        init () ;
    }

    /**
     * Scans the text once and counts every character except '-'; for example "AB-C" gives 3 and an
     * empty string gives 0.
     */
    void init ()
    {
        definedResidueCount = 0 ;
        for ( int i = sequence.length () - 1 ; i >= 0 ; --i )
        {
            if ( sequence.charAt ( i ) == '-' ) continue ;
            ++ definedResidueCount ;
        }
    }

    public char get ( int index )
    {
        // Indices at or past the end raise VitoError, whereas charAt below raises a plain Error
        // for the same case.
        if ( index >= getLength () )
            throw new VitoError ( String.format ( "invalid residue index %d in sequence", index ) ) ;
        return sequence.charAt ( index ) ;
    }

    public String getText ()
    {
        return sequence ;
    }

    char charAt ( int index )
    {
        if ( index >= getLength () )
            throw new Error ( "invalid residue index "+index+" in sequence" ) ;
        return sequence.charAt ( index ) ;
    }

    public int getLength ()
    {
        return sequence.length () ;
    }

    public int getDefinedResidueCount ()
    {
        return definedResidueCount ;
    }

    /**
     * Returns a new ChainSequence with every '-' removed, so its indices count residues only; the
     * mapping-based rebuilds look residues up in this form.
     */
    ChainSequence getDefinedResidues ()
    {
        StringBuilder res = new StringBuilder () ;
        for ( int i = 0 ; i < sequence.length () ; ++i )
        {
            if ( sequence.charAt ( i ) != '-' )
                res.append ( sequence.charAt ( i ) ) ;
        }
        return new ChainSequence ( res.toString () ) ;
    }

    /**
     * Walks the reference column by column: gap columns stay gaps, and every other column takes
     * the next residue of toAlign, or '-' once toAlign runs out. With reference "A-BC" and toAlign
     * "XY" the result is "X-Y-". Residues beyond the reference's non-gap count are dropped, and
     * the result always has the reference's length.
     */
    private static String doAlignSequence ( String referenceSeq, String toAlign )
    {
        StringBuilder res = new StringBuilder () ;
        int referenceLength = referenceSeq.length () ;
        int toAlignIndex = 0 ;
        for ( int refIndex = 0 ; refIndex < referenceLength ; ++refIndex )
        {
            if ( referenceSeq.charAt ( refIndex ) == '-' )
                res.append ( '-' ) ;
            else
            {
                if ( toAlignIndex < toAlign.length () )
                    res.append ( toAlign.charAt ( toAlignIndex ++ ) ) ;
                else
                    res.append ( '-' ) ;
            }
        }
        return res.toString () ;
    }

    void alignSequence ( ChainSequence ref )
    {
        // Gaps are stripped first so the old gap layout does not shift residues against the
        // reference.
        ChainSequence defined = getDefinedResidues () ;
        sequence = doAlignSequence ( ref.getText (), defined.getText () ) ;
    }

    private void logDebug(String message)
    {
        // debug tracing is disabled
    }

    /**
     * Builds a string of exactly alignmentLength columns. Each column takes the gap-free residue
     * at the chain index the mapping gives for it, or '-' when that index is undefined. Returns
     * true only when the text changed.
     */
    public boolean updateText ( ChainMapping mapping, int alignmentLength )
    {
        ChainSequence defSeq = getDefinedResidues () ;
        StringBuilder res = new StringBuilder () ;
        logDebug ( "updateText old\n" +toString() ) ;
        for ( int i = 0 ; i < alignmentLength ; ++i )
        {
            DefinedUInt indexInChain = mapping.getIndexInChain ( i ) ;
            if ( indexInChain.isDefined () )
                res.append ( defSeq.get ( indexInChain.getValue () ) ) ;
            else
                res.append ( '-' ) ;
        }
        String newSequence = res.toString () ;
        boolean modified = ! sequence.contentEquals ( newSequence ) ;
        if ( modified )
            sequence = newSequence ;
        logDebug ( "updateText new\n" + toString () ) ;
        return modified ;
    }

    public void updateText ( ChainMapping mapping )
    {
        ChainSequence defSeq = getDefinedResidues () ;
        StringBuilder res = new StringBuilder () ;
        logDebug ( "ChainSequence::updateText old\n" +toString() ) ;
        logDebug ( "\nChainSequence::updateText\n" + mapping.toString () ) ;
        // Unlike the overload above, the output keeps the current text length and is assigned
        // unconditionally; residue lookups use charAt and so fail with Error rather than
        // VitoError.
        int len = getLength () ;
        for ( int i = 0 ; i < len ; ++i )
        {
            DefinedUInt indexInChain = mapping.getIndexInChain ( i ) ;
            if ( indexInChain.isDefined () )
                res.append ( defSeq.charAt ( indexInChain.getValue () ) ) ;
            else
                res.append ( '-' ) ;
        }
        sequence = res.toString () ;
        logDebug ( "ChainSequence::updateText new\n" + toString () ) ;
    }

    /**
     * Writes one ruler row of len characters: every step-th position gets (i / step) % modulo and
     * the others get a space. Step 1 uses modulo 10, so it prints 01234567890123...; with step 10
     * and len 25 the row has '0' at 0, '1' at 10 and '2' at 20.
     */
    static private void scale(final int len, final int step, StringBuilder sb)
    {
        final int modulo = step == 1 ? 10 : step ;
        for ( int i = 0 ; i < len ; ++i )
            if ( i % step == 0 )
                sb.append( (i / step) % modulo ) ;
            else
                sb.append( ' ' ) ;
    }

    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder () ;
        // The 18-space indent lines ruler columns up with the text that follows the "len NNNN res
        // NNNN " prefix, which is also 18 characters while both counts fit in four digits.
        sb.append ( "                  ") ;
        scale ( getText ().length (), 100, sb ) ;
        sb.append ('\n') ;
        sb.append ( "                  ") ;
        scale ( getText ().length (), 10, sb ) ;
        sb.append ('\n') ;
        sb.append ( "                  ") ;
        scale ( getText ().length (), 1, sb ) ;
        sb.append ('\n') ;
        sb.append ( "len " ) ;
        sb.append ( StringUtils.leftPadString ( String.valueOf (getLength () ), '0', 4 ) ) ;
        sb.append ( " res " ) ;
        sb.append ( StringUtils.leftPadString ( String.valueOf (getDefinedResidueCount () ), '0', 4 ) ) ;
        sb.append ( ' ' ) ;
        sb.append ( getText () ) ;
        return sb.toString () ;
    }
}
