/*
 * Writes a sequence file named filenameBase plus .scw from a template/model alignment. For each
 * protein chain of the template structure, the chain sequences at the same index in both entries
 * are walked position by position, and positions with '-' in either are dropped. The model residue
 * is written lowercase where it equals the template residue and uppercase where it differs, and
 * chain strings are written back to back with no separator.
 */
package org.renvivex.libvito2.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.renvivex.libvito2.align.AlignEntryPIR;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.renvivex.libvito2.sequence.ChainSequence;

public class Scwrl
{
  public static void writeScwrl(final AlignEntryPIR template,final AlignEntryPIR model,final String filenameBase) throws IOException
  {
    final String filename=filenameBase+".scw";
    final File out=new File(filename);
    int tot=0;
    try(final FileOutputStream fos=new FileOutputStream(out))
    {
      try(final OutputStreamWriter osw=new OutputStreamWriter(fos))
      {
        final PDBStructure templStruct=template.getStructure();
        for(int c=0;c<templStruct.getChainCount();c++) {
          final PDBChain chain=templStruct.getChain(c);
          if(chain.getType()==PDBChain.ChainType.Protein) {
            final ChainSequence templSeq=template.getChainSequence(c);
            final ChainSequence modelSeq=model.getChainSequence(c);
            assert templSeq.getLength()==modelSeq.getLength();
            final StringBuilder scw=new StringBuilder();
            for(int pos=0;pos<templSeq.getLength();pos++) {
              final char templRes=templSeq.get(pos);
              final char modelRes=modelSeq.get(pos);
              // Example: template AC-D and model AGKD give aGd, with position 2 dropped because of
              // the template gap.
              if((templRes!='-') && (modelRes!='-')) {
                if(modelRes==templRes) {
                  scw.append(Character.toLowerCase(modelRes));
                } else {
                  scw.append(Character.toUpperCase(modelRes));
                }
              }
            }
            osw.write(scw.toString());
            tot+=scw.length();
          }
        }
        // Flushed so that the byte count read through out.length() includes what was just written.
        osw.flush();
        Logger.logDebug(String.format("wrote SCWRL file (%d residues) to %s (%d bytes)",tot,filename,out.length()));
      }//OutputStreamWriter is closed before that point
    }
  }
}
