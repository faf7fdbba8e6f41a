/*
 * Iterates a PDB structure's atom groups chain by chain, using a two-level [chain, group] cursor
 * built from PDBStructureInfo, and returns each group through structure.getResidue. The index,
 * chain, group and toString accessors read the last returned cursor, so they work only after
 * next() has run at least once; until then getLastRet() returns null.
 */
package org.renvivex.libvito2.iterator;

import org.renvivex.libvito2.cursor.ArrayCursor;
import org.renvivex.libvito2.cursor.Cursor;
import org.renvivex.libvito2.pdb.PDBAtomGroup;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.generic.bean.definedvalue.DefinedUInt;

public class PDBStructureIterator extends ArrayIterator<PDBAtomGroup>
{
  private PDBStructure structure; 
  
  PDBStructureIterator(final PDBStructure st)
  {
    super(new ArrayCursor(new PDBStructureInfo(st)));
    structure=st;
  }
  
  /**
   * Starts iteration at the given chain and group indices rather than at the cursor's default
   * position.
   */
  public PDBStructureIterator(final PDBStructure st,final int chainIndex,final int groupIndex)
  {
    super(new ArrayCursor(new PDBStructureInfo(st),chainIndex,groupIndex));
    structure=st;
  }  
  
  @Override
  protected PDBAtomGroup get(final Cursor c)
  {
    return(structure.getResidue(c));
  }
  
  PDBStructure getStructure()
  {
    return(structure);
  }
  
  PDBChain getChain()
  {
    return( structure.getChain(getChainIndex().getValue()) );
  }
  
  PDBAtomGroup getGroup()
  {
    return( getChain().getGroup(getGroupIndex().getValue()) );
  }
  
  public DefinedUInt getChainIndex()
  {
    return(getLastRet().getIndex(0));
  }
  
  public DefinedUInt getGroupIndex()
  {
    return(getLastRet().getIndex(1));
  }
  
  char getChainId()
  {
    return(getChain().getChainId());
  }
  
  int getResidueSequenceNumber()
  {
    return(getGroup().getResidueSeq());
  }
  
  @Override
  public String toString()
  {
    return(getLastRet().toString());
  }
}
