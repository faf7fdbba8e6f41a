package org.renvivex.libvito2.iterator;

import org.renvivex.libvito2.cursor.ArrayCursor;
import org.renvivex.libvito2.cursor.ArrayInfo;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.generic.bean.definedvalue.DefinedUInt;

/**
 *PDBStructureInfo gives info to cursors (dimensions, what to pass to next,...)
 */
public class PDBStructureInfo implements ArrayInfo
{
  private PDBStructure structure;
  
  public PDBStructureInfo(final PDBStructure st)
  {
    this.structure=st;
  }
  
  @Override
  public int getDimensionCount()
  {
    return(2); //two levels : [chains,groups]
  }
  
  /**
   * The size of dimension 1 depends on the cursor: it is the group count of the chain at index 0,
   * so index 0 must be set first. Any other dim returns the DefinedUInt as constructed, with no
   * value set.
   */
  @Override
  public DefinedUInt getDimensionSize(final ArrayCursor c,final int dim)
  {
    DefinedUInt res=new DefinedUInt();
    switch(dim)
    {
      case 0: //the number of chains
        res.setValue(structure.getChainCount());
        break;
      case 1: //number of groups (residue/hetatm/na) in a chain
        final DefinedUInt index0=c.getIndex(0);
        res.setValue(structure.getChain(index0.getValue()).getGroupCount());
        break;
    }
    return(res);
  }
}
