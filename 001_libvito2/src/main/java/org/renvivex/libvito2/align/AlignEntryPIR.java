package org.renvivex.libvito2.align;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.LibVito2;
import org.renvivex.libvito2.cursor.ArrayCursor;
import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.cursor.PDBStructureCursor;
import org.renvivex.libvito2.iterator.PDBStructureInfo;
import org.renvivex.libvito2.iterator.PDBStructureIterator;
import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.StructAffineTransform;
import org.renvivex.libvito2.misc.VitoError;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBAtom;
import org.renvivex.libvito2.pdb.PDBAtomGroup;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBIo;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.renvivex.libvito2.score.HydroMatchScore;
import org.renvivex.libvito2.sequence.ChainMapping;
import org.renvivex.libvito2.sequence.ChainSequence;
import org.generic.bean.definedvalue.DefinedInteger;
import org.generic.bean.definedvalue.DefinedUInt;
import org.generic.mvc.model.logmessage.LogMessageModel;
import org.generic.string.StringUtils;

/**
 * Describe PIR alignment entry or model
 */
public class AlignEntryPIR extends AlignEntry {
	/** structure model associated with entry, if any */
	private PDBStructure structure;
	/** protein PDB code of entry */
	private String proteinCode;
	/** index of first residue to keep for model, specified in entry */
	private ArrayCursor modelFirstResidue;
	/** index of last residue to keep for model, specified in entry */
	private ArrayCursor modelLastResidue;
	/** this attribute is filled by {@code correctResidueSelections} method,
	 *  it stores the number of residue with a correct associated structure atom */
	private int maxModelResidueCount = -1;
	/** modelised entry for this */ 
	private AlignEntryPIR modelisedEntry;
	/** a message writer to display messages */
	private LogMessageModel logMessageModel;
	/** atoms a mutated model residue keeps from its template residue, in PDB order */
	private static final String[] SHARED_ATOM_NAMES = {"N", "CA", "C", "O", "CB"};

	/**
	 * create empty PIR alignment entry 
	 */
	AlignEntryPIR() {
		super();
		structure = null;
		proteinCode = null;
		modelFirstResidue = null;
		modelLastResidue = null;
		// May be null; logMessage then falls back to Logger.
		logMessageModel = LibVito2.getLogMessageModel();
	}

	/**
	 * returns type of AlignEntryPIR {@code Sequence} or {@code SeqStruct}
	 * actually compute and set internal type from text on demand */
	@Override
	public EntryType getEntryType() {
		// Computed once from metadata field 1 and cached in entryType: a value starting with
		// "structure" gives SeqStruct, anything else Sequence.
		if (entryType == EntryType.Undefined) {
			String s=getMetadata(1);
			if (s.length()>=9 && s.substring(0,9).equals("structure")) 
				entryType = EntryType.SeqStruct;
			else 
				entryType = EntryType.Sequence;
		}
		return entryType;
	}
	
    /**
     * @return first chain specified for entry
     */
    String getFirstChainSpec(){
    	return getMetadata(4);
    }
    
    /**
     * @return first residue specified for entry
     */
    String getFirstResidueSpec(){
    	return getMetadata(3);
    }
    
    /**
     * @return last chain specified for entry
     */
    String getLastChainSpec(){
    	return getMetadata(6);
    }
    
    /**
     * @return last residue specified for entry
     */
    String getLastResidueSpec(){
    	return getMetadata(5);
    }
    
    /**
     * @return first/last residue/chain specified for entry
     */
    String getResidueSelectionSpec() {
    	return getFirstResidueSpec()+':'+getFirstChainSpec()+':'+getLastResidueSpec()+':'+getLastChainSpec();
    }

    /**
     * @return {@code true} if the entry has a PDB file
     */
	public boolean hasPDBFilename(){
		try {
			// Unlike getEntryType, "structure" may appear anywhere in field 1; a missing field
			// counts as no file.
			boolean isStruct = getMetadata(1).indexOf("structure")!=-1;
			return isStruct && !getMetadata(2).equals("");
		} catch (VitoError e) {
			return false;
		}
	}

	/**
	 * @return the PDB filename (stored in metadata[2])
	 */
	public String getPDBFilename() throws VitoException {
		if (!hasPDBFilename()) throw new VitoException("no PDB file associated to alignment entry"); 
		return getMetadata(2);
	}

	/**
	 * @return the proteinID (stored in metadata[0])
	 */
	public String getProteinCode() {
		// Read once from metadata field 0 and cached; setProteinCode replaces the cached value,
		// and a missing field yields placeholder text.
		if (proteinCode==null) {
			try {                     	
				proteinCode = getMetadata(0);
			} catch (VitoError e) {
				proteinCode = "<no protein ID>";
			}
		}
		return proteinCode;
	}

	/**
	 * @param s protein code of entry
	 */
	void setProteinCode(String s) {
		proteinCode = s;
	}

	/**
	 * @return if the entry and model has a structure
	 */
	public boolean hasStructure() {
		return structure!=null;
	}

	/**
	 * @return model associated structure (may be {@code null})
	 */
	public PDBStructure getStructure() {
		return structure;
	}

	/**
	 * @param s new structure of model
	 */
	void setStructure(PDBStructure s) {
		structure = s;
	}

	/**
	 * @return entry modelised for this, if present
	 */
	public AlignEntryPIR getModelisedEntry() {
		return modelisedEntry;
	}

	/**
	 * @param e entry modelised for this
	 */
	void setModelisedEntry( AlignEntryPIR e) {
		modelisedEntry = e;
	}

	/**
	 * @return entry id modelised for this, or -1 if none
	 */
	public int getModelisedEntryId() {
		return (modelisedEntry!=null)?modelisedEntry.getId():-1;
	}
	
	/**
	 * a message displayer
	 * @param s message to display
	 */
	private static void logDebug(String s) {
		Logger.logDebug(s);
	}

	/**
	 * a message displayer
	 * @param s message to display
	 */
	private static void logWarning(String s) {
		Logger.logWarning(s);
	}

	/**
	 * a message displayer
	 * @param s message to display
	 */
	private void logMessage(String s) {
		if (logMessageModel!=null) logMessageModel.infoMessage(this, s);
		else Logger.logMessage(s);
	}

	/**
	 * analyse residue and chain specification, update {@code modelFirstResidue} and {@code modelLastResidue}
	 * @throws VitoException
	 */
    void parseResidueSelections() throws VitoException {
    	// The spec comes from metadata fields 3 to 6: first residue, first chain, last residue,
    	// last chain (shown as "fres:fch:lres:lch"). Only the first character of a chain field is
    	// used; "" and "@" leave the chain to be found from the residue.
    	int fci,lci;
    	try {
    		if (structure==null)
    			throw new VitoException("no associated structure available");
    		DefinedUInt firstResIndex = new DefinedUInt();
    		DefinedUInt firstChainIndex = new DefinedUInt();
    		DefinedUInt lastResIndex = new DefinedUInt();
    		DefinedUInt lastChainIndex = new DefinedUInt();
    		DefinedInteger firstResSeq = new DefinedInteger();
    		DefinedInteger lastResSeq = new DefinedInteger();
    		int chainCount = structure.getChainCount();
    		logMessage("analysing "+getResidueSelectionSpec()+" on structure "+getProteinCode());
    		
    		String fch = getFirstChainSpec(); 
    		if (fch.length()>0) firstChainIndex=structure.getChainIndex(fch.charAt(0));
    		if (!fch.equals("")&&!fch.equals("@")&&!firstChainIndex.isDefined())
    			throw new VitoException("invalid first chain '"+fch+"' in '"+getResidueSelectionSpec()+"' (chain does not exist)");

    		String fres = getFirstResidueSpec(); 
    		// "" or FIRST means group index 0; an integer is a residue sequence number, looked up
    		// in the given chain or, without one, in the chain found by getChainIndexFromSeqNum.
    		if (fres.equals("")||(fres.equals("FIRST"))) {
    			firstResIndex.setValue(0);
    		} else if (StringUtils.isInteger(fres)) {
    			firstResSeq.setValue(Integer.valueOf(fres));
    			if (!firstChainIndex.isDefined()) {
    				firstChainIndex = structure.getChainIndexFromSeqNum(firstResSeq.getValue());
    				if (!firstChainIndex.isDefined())
    					throw new VitoException("invalid first residue '"+fres+"' in '"+getResidueSelectionSpec()+"' (could not find a matching chain)");
    			}
    			firstResIndex = structure.getChain(firstChainIndex.getValue()).getGroupIndexFromSeqNum(firstResSeq.getValue());
    		} else {
    			throw new VitoException ("invalid first residue '"+fres+"' in '"+getResidueSelectionSpec()+"' (should void, a number or FIRST)");
    		}
    		// Reached only for "" or FIRST without a given chain: the chain field must then be
    		// "@", and the first chain with at least firstResIndex+1 groups is chosen, i.e. the
    		// first non-empty chain.
    		if (!firstResSeq.isDefined() && !firstChainIndex.isDefined()) {
    			if (!fch.equals("@")) 
    				throw new VitoException ("invalid first chain '"+fch+"' in '"+getResidueSelectionSpec()+"' (should be @)");
    			for (fci=0; fci< chainCount; fci++) {
    				PDBChain fc=structure.getChain(fci);
    				if ((firstResIndex.isDefined() && firstResIndex.getValue()<fc.getGroupCount()) ||
    						(firstResSeq.isDefined() && fc.getGroupIndexFromSeqNum(firstResSeq.getValue()).isDefined()))
    					break;
    			}
    			if (fci==chainCount) 
    				throw new VitoException("invalid first residue '"+fres+"' in '"+getResidueSelectionSpec()+"' (could not find a matching chain)");
    			firstChainIndex.setValue(fci);
    		} 

    		// A residue number absent from the chain falls back to that chain's first residue;
    		// e.g. "5" on a chain numbered from 10 starts at 10. Only if that lookup also fails is
    		// the error raised, listing each chain as "first-last" residue numbers.
    		if (!firstResIndex.isDefined() && firstChainIndex.isDefined()) {
    			PDBChain firstChain = structure.getChain(firstChainIndex.getValue());
    			PDBAtomGroup pdbFirstResidue = firstChain.getGroup(0);
    			firstResSeq.setValue(pdbFirstResidue.getResidueSeq());
    			firstResIndex = structure.getChain(firstChainIndex.getValue()).getGroupIndexFromSeqNum(firstResSeq.getValue());
    			if (!firstResIndex.isDefined()) {
    				//check for residu number outside pdb bounds
    				StringBuilder sb = new StringBuilder();
    				for (PDBChain c : structure) {
    					if (sb.length()>0) sb.append(", ");
    					sb.append(c.getGroup(0).getResidueSeq());
    					sb.append('-');
    					int lastGroupIndex = c.getGroupCount();
    					sb.append(c.getGroup(lastGroupIndex-1).getResidueSeq());
    				}
    				throw new VitoException(String.format("entry %s : first residue number (%s) found in PIR template specification is outside template PDB residue numbers (%s)", 
    						getProteinCode(), fres , sb.toString()));
    			}
    			
    		}
    		// Past these checks both first indices are defined.
    		if (!firstResIndex.isDefined()) {
    			if (firstChainIndex.isDefined())
    				throw new VitoException(String.format("invalid first residue in '%s', '%s' not present in chain.\nPDB : %s", 
    					getResidueSelectionSpec(),fres, structure.toString(false)));
    			else 
    				throw new VitoException(String.format("invalid first residue '%s' in '%s'.\nPDB : %s", 
    						fres,getResidueSelectionSpec(), structure.toString(false)));
    		}
    		if (!firstChainIndex.isDefined()) 
    			throw new VitoException(String.format("invalid first chain '%s' in '%s'.\nPDB : %s", 
    					fch,getResidueSelectionSpec(), structure.toString(false)));
    		logDebug(String.format("first residue %d %d",firstChainIndex.getValue(),firstResIndex.getValue()));

    		String lch = getLastChainSpec();
    		if (lch.length()>0) lastChainIndex=structure.getChainIndex(lch.charAt(0));
    		if (!lch.equals("")&&!lch.equals("@")&&!lastChainIndex.isDefined())
    			throw new VitoException("invalid last chain '"+lch+"' in '"+getResidueSelectionSpec()+"' (chain does not exist)");
    		
    		String lres = getLastResidueSpec();
    		
    		// An empty last residue needs a non-empty first residue and selects group 0 of the
    		// last chain; with "" or "@" as last chain it is rejected further down, where only a
    		// number or LAST is accepted.
    		if (lres.equals(""))
    			if (fres.equals("")) 
    				throw new VitoException(
    						"invalid first/last residues in '"+getResidueSelectionSpec()+"' (cannot be both void)");
    			else
    				lastResIndex.setValue(0);
    		else if (StringUtils.isInteger(lres)) {
    			lastResSeq.setValue(Integer.valueOf(lres));
    			if (!lastChainIndex.isDefined()) 
    				lastChainIndex = structure.getChainIndexFromSeqNum(lastResSeq.getValue());
    			if (!lastChainIndex.isDefined())
    				throw new VitoException("invalid last residue '"+lres+"' in '"+getResidueSelectionSpec()+"' (not present in chain)");
    			
    			PDBChain lastChain = structure.getChain(lastChainIndex.getValue());
    			PDBAtomGroup pdbLastResidue = lastChain.getGroup(lastChain.getGroupCount()-1);
    			// A number past the chain's last residue is clamped with a warning; e.g. 300 on a
    			// chain ending at 250 becomes 250. A number below or between residues is not
    			// clamped and fails below when the chain has no such residue.
    			if (lastResSeq.getValue() > pdbLastResidue.getResidueSeq()) {
    				logMessage(String.format("WARNING : entry %s : last residue number (%d) found in PIR template specification after last residue in template PDB (%d).",
    					getProteinCode(), lastResSeq.getValue() , pdbLastResidue.getResidueSeq()));
    				lastResSeq.setValue(pdbLastResidue.getResidueSeq());
    			}
    			lastResIndex = structure.getChain(lastChainIndex.getValue()).getGroupIndexFromSeqNum(lastResSeq.getValue());
    		} else if (lres.charAt(0)=='+') {
    			lres = lres.substring(1, lres.length());
    			if (!StringUtils.isInteger(lres)) 
    				throw new VitoException(
    						"invalid last residue '+"+lres+"' in '"+getResidueSelectionSpec()+"' (should be a number)");
    			if (!lch.equals("")) logWarning(String.format("last chain '%s' ignored",lch));
    			int n=Integer.valueOf(lres);
    			if (n<1) 
    				throw new VitoException(
    						"invalid last residue '+"+lres+"' in '"+getResidueSelectionSpec()+"' (should not be < 1)");
    			PDBStructureIterator it = 
    				new PDBStructureIterator(structure,firstChainIndex.getValue(),firstResIndex.getValue());
    			int i=0; while (i<n && it.hasNext()) {i++;it.next();}
    			if (i!=n || !it.hasNext())
    				throw new VitoException("invalid last residue '+"+lres+"' in '"+getResidueSelectionSpec()+"' (does not exist)");
    			lastResIndex = it.getGroupIndex();
    			lastChainIndex = it.getChainIndex();
    		} else if (lres.equals("LAST")) {
    			// LAST with a known chain is that chain's last group; without one the first chain
    			// is used further down.
    			if (lastChainIndex.isDefined())
    				lastResIndex.setValue(structure.getChain(lastChainIndex.getValue()).getGroupCount()-1);
    		} else if (lres.equals("END")) {
    			// END always means the last group of the last chain in the structure.
    			if (!lch.equals("")) logWarning(String.format("last chain '%s' ignored",lch));
    			lastChainIndex.setValue(chainCount-1);
    			lastResIndex.setValue(structure.getChain(lastChainIndex.getValue()).getGroupCount()-1);
    		} else throw new VitoException(
    				"invalid last residue '"+lres+"' in '"+getResidueSelectionSpec()+"' (syntax error)");
    			
    			
    		// Reached only for "" or LAST with "" or "@" as last chain; LAST then takes the first
    		// chain, "" is rejected.
    		if (!lastResSeq.isDefined() && !lastChainIndex.isDefined()) {
    			if (!lch.equals("") && !lch.equals("@")) 
    				throw new VitoException("unsupported '"+getResidueSelectionSpec()+"' specification");
    			if (StringUtils.isInteger(lres)) {
    				lastResSeq.setValue(Integer.valueOf(lres));
    				for (lci=0; lci< chainCount; lci++) {
    					if (structure.getChain(lci).getGroupIndexFromSeqNum(lastResSeq.getValue()).isDefined()) 
    						break;
    				}
    				if (lci==chainCount)
    					throw new VitoException(
    							"invalid last residue '"+lres+"' in '"+getResidueSelectionSpec()+"' (could not find a matching chain)");
    				lastChainIndex.setValue(lci);
    			} else if (lres.equals("LAST")) {
    				lastChainIndex.set(firstChainIndex);
    				lastResIndex.setValue(structure.getChain(lastChainIndex.getValue()).getGroupCount()-1);
    			} else 
    				throw new VitoException(
    						"invalid last residue '"+lres+"' in '"+getResidueSelectionSpec()+"' (should be a number or LAST)");
    		}
    		if (!lastResIndex.isDefined()) {
    			if (lastChainIndex.isDefined())
    				throw new VitoException(String.format("invalid last residue in '%s', '%s' not present in chain.\nPDB : %s", 
    						getResidueSelectionSpec(),lres, structure.toString(false)));
    			else 
    				throw new VitoException(String.format("invalid last residue '%s' in '%s'.\nPDB : %s", 
    						lres,getResidueSelectionSpec(), structure.toString(false)));
    		}
    		if (!lastChainIndex.isDefined()) 
    			throw new VitoException(String.format("invalid last chain '%s' in '%s'.\nPDB : %s", 
    					lch,getResidueSelectionSpec(), structure.toString(false)));
    		logDebug(String.format("last residue %d %d",lastChainIndex.getValue(),lastResIndex.getValue()));
    		// Chain order is checked first, then full cursor order; equal cursors are accepted,
    		// giving a one-residue selection.
    		if (lastChainIndex.getValue()<firstChainIndex.getValue())
    			throw new VitoException("last chain before first");

    		// Both cursors are assigned before the order check, so a failing check leaves them
    		// set.
    		modelFirstResidue = new ArrayCursor(new PDBStructureInfo(structure),firstChainIndex.getValue(),firstResIndex.getValue());
    		modelLastResidue = new ArrayCursor(new PDBStructureInfo(structure),lastChainIndex.getValue(),lastResIndex.getValue());

    		if (modelFirstResidue.greaterThan(modelLastResidue).getValue())
    			throw new VitoException("last residue before first");
    		// Sequence numbers are filled in only for the message below; the count shown is
    		// distance + 1 because both ends are included.
    		if (!firstResSeq.isDefined())
    			firstResSeq.setValue(structure.getResidue(modelFirstResidue).getResidueSeq());
    		if (!lastResSeq.isDefined())
    			lastResSeq.setValue(structure.getResidue(modelLastResidue).getResidueSeq());
    		logMessage(String.format("first/last res/chain specification '%s' resolved to %d/%c %d/%c (%d residues)",
    			getResidueSelectionSpec(),
    			firstResSeq.getValue(),structure.getChain(firstChainIndex.getValue()).getChainId(),
    			lastResSeq.getValue(),structure.getChain(lastChainIndex.getValue()).getChainId(),
    			((modelFirstResidue.distance(modelLastResidue)).getValue())+1));
    	} catch (VitoException e) {
    		// Every failure, a missing structure included, is rethrown with the protein code
    		// prepended; only the message is kept.
    		throw new VitoException(String.format("error parsing alignment first/last residue indices for structure %s :\n%s", getProteinCode(), e.getMessage()));
    	}
    }

    /**
     * sanity check : make sure there is a correct and consistent number of residue for selection, sequence and structure
     * if not, truncate selection cursor to res numbers
     */
	void correctResidueSelections() throws VitoException {
		// Entries without structure return here and keep maxModelResidueCount at -1.
		if (!hasStructure()) {//not for query
			return;
		}
		int pdbGroupCount = getStructure().getResidueCount();
		int seqSize = chainSequences.getDefinedResidueCount();
		int specLen = modelFirstResidue.distance(modelLastResidue).getValue() + 1;
		// Worked example: a selection of 120 residues, 100 defined residues in the sequence and
		// 110 in the PDB give 100; the loop below then moves the last cursor back until the
		// distance is 99, keeping 100 residues.
		maxModelResidueCount = Math.min(specLen,Math.min(seqSize, pdbGroupCount));
		if (maxModelResidueCount<=0)
			throw new VitoException(String.format("entry %s : inconsistent residue count (%d in %s selection, %d in sequence, %d in PDB)", 
					getProteinCode(),specLen, getResidueSelectionSpec(),seqSize,pdbGroupCount));
		if (specLen > seqSize || pdbGroupCount < seqSize  || pdbGroupCount < specLen) {
			logMessage(String.format("WARNING : entry %s : inconsistent residue count (%d in %s selection, %d in sequence, %d in PDB) -> modelised sequence length will be TRUNCATED to %d residues (removed from end).", 
					getProteinCode(),specLen, getResidueSelectionSpec(),seqSize,pdbGroupCount,maxModelResidueCount));
			// shorten the selection by eliminating end residues until its length fits maxModelResidueCount
			while (modelFirstResidue.distance(modelLastResidue).getValue() >= maxModelResidueCount) 
				modelLastResidue.decIndexWithCarry(1);
		}
	}
	
	/**
	 * @return index of first model residue, specified in entry
	 */
	ArrayCursor getModelFirstResidueCursor() {
		return modelFirstResidue;
	}
	
	/**
	 * @return index of last model residue, specified in entry
	 */
	ArrayCursor getModelLastResidueCursor() {
		return modelLastResidue;
	}
	

	/**
	 * compute hydrophobicity matching between the sequences of this entry and the ones of {@code entry},
	 * using the structure of this entry
	 * @param entry entry to compare with
	 * @return list of matching scores
	 * @throws VitoException if this entry has no structure
	 */
	public List<HydroMatchScore> computeHydrophobicityMatching(AlignEntryPIR entry) throws VitoException {
 		if (structure==null) throw new VitoException("hydrophobicity matching : no PDB structure found");
 		return chainSequences.computeHydrophobicityMatching(entry.chainSequences,structure);
	}

	/**
	 * build the modelised sequence of this query entry using a template entry
	 * @param template the entry used as template for modelising this query sequence
	 * @return entry holding the modelised sequences
	 * @throws VitoException if an error occurs
	 */
	AlignEntryPIR modeliseSequence(AlignEntryPIR template) throws VitoException {
		AlignEntryPIR res;

		// Template and query must hold the same number of sequences, at least one.
		if (template.getChainSequenceCount()<1)
			throw new VitoException(
					String.format("cannot modelise sequence : invalid template '%s' : no sequence found", 
							template.getProteinCode()));
		if (template.getChainSequenceCount()!=getChainSequenceCount())
			throw new VitoException(
					String.format("cannot modelise sequence : invalid template/query '%s/%s' : sequence count mismatch", 
							template.getProteinCode(),getProteinCode()));
		// computeModel later sets the type of this result to Model.
		res = new AlignEntryPIR();
		res.setProteinCode("<model for "+getProteinCode()+" using template "+template.getProteinCode()+">");

		logDebug("\nmodeliseSequence template "+template.toString());
		logDebug("\nmodeliseSequence    query "+toString());
		logDebug("\nmodeliseSequence      PDB "+template.getStructure().toString(false));
		for (int s = 0; s< template.getChainSequenceCount(); s++) {
			// for each couple entry sequence and template sequence
			char sr,mr;
			int r;
			StringBuilder msq = new StringBuilder();
			ChainSequence tsq = template.getChainSequence(s);
			ChainSequence qsq = getChainSequence(s);
			// Sequences are compared column by column, so each query sequence must be exactly as
			// long as its template sequence; the result has that same length.
			if (tsq.getLength()!=qsq.getLength())
				throw new VitoException(
						String.format("invalid template/query '%s/%s' : sequence length mismatch", 
								template.getProteinCode(),getProteinCode()));
			// get the model mapper for this chain
			ChainMapping templMapping = new ChainMapping(tsq);
			for (r = 0; r < qsq.getLength(); r++) {
				// for a sequence, get the residue from template and from this entry
				sr = tsq.get(r);
				mr = qsq.get(r);
				if (sr != '-' && mr != '-') {
					// get the index in the chain data structure for the PDB residue of the template
					int pdbIndex = templMapping.getIndexInChain(r).getValue();
					// A column keeps the query residue only when both sequences have a residue and
					// the template's index in chain is below template.maxModelResidueCount; at the
					// initial -1 every column becomes '-'.
					if (pdbIndex < template.maxModelResidueCount) {
						msq.append(mr);
					} else {//residue outside pdb selection -> copy the empty residu in modelised sequence
						msq.append('-');
					}
				} else {// one residue or the other is EMPTY, thus empty residu in modelised sequence 
					msq.append('-');
				}
			}
			ChainSequence mseq = new ChainSequence(msq.toString());
			res.addChainSequence(mseq);
		}
		return res;
	}

	/**
	 * create a model structure from a template 
	 * @param template 
	 * @return model structure, with atom from {@code template} and sequence from this
	 * @throws VitoException
	 */
	PDBStructure generateModelStructure(AlignEntryPIR template) throws VitoException {
		if (template.structure==null)
			throw new VitoException("model structure generation : no PDB template structure provided");
		if (getChainSequenceCount()!=template.getChainSequenceCount())
			throw new VitoException(
					String.format("model structure generation : model has not the same number of sequence (%d) as template (%d)",
							getChainSequenceCount(),template.getChainSequenceCount()));

		int r;
		int modelResCount = 0;
		int modelResSeq = 0;
		logDebug("\ngenerating structure for model "+toString());
		PDBStructure res = new PDBStructure();
		try {
			// Sequence s of this entry pairs with sequence s and chain s of the template.
			// template.maxModelResidueCount must have been set by correctResidueSelections; at its
			// initial -1 the loop does not run and the structure stays empty.
			for (int s=0; s< getChainSequenceCount()&& modelResCount < template.maxModelResidueCount; s++) {
				// for each couple entry sequence and template sequence and associated structure 
				PDBChain templChain = template.structure.getChain(s);
				ChainSequence templSeq = template.getChainSequence(s);
				// Non-protein chains add no chain to the model, yet s still advances, so template
				// chain s always pairs with sequence s.
				if (templChain.getType() == PDBChain.ChainType.Protein) {
					// get the chain sequences for the i-th chain
					ChainSequence modelAlignedSeq = getChainSequence(s);
					// get the chain mapper for this chain
					ChainMapping templMapping = new ChainMapping(templSeq);
					char sr, mr;
					// create a new chain, and copy all fields
					PDBChain modelChain = new PDBChain(templChain.getChainId());
					res.addChain(modelChain);
					modelChain.setType(templChain.getType());
					for (r = 0; r < templSeq.getLength()&& modelResCount < template.maxModelResidueCount; r++) {
						// modelResSeq grows for every alignment column, gaps included, and is
						// never reset between chains, so model residue numbers follow column
						// positions: if column 3 is a gap in either sequence, residues are
						// numbered 1, 2, 4.
						modelResSeq++;
						// for a sequence, get the residue from template and from this entry
						sr = templSeq.get(r);
						mr = modelAlignedSeq.get(r);
						if (sr != '-' && mr != '-') {
							// Counts only columns where both template and model have a residue,
							// summed over all chains; both loops stop once it reaches
							// template.maxModelResidueCount, so later residues and chains are left
							// out.
							modelResCount++;
							// get the index in the chain data structure for the PDB residue of the template
							int templChainIndex = templMapping.getIndexInChain(r).getValue();
							// A position whose chain index lies past the template chain's groups
							// gives no group, though modelResSeq and modelResCount have already
							// advanced.
							if (templChainIndex < templChain.getGroupCount()) {
								PDBAtomGroup grpTemplate = templChain.getGroup(templChainIndex);
								PDBAtomGroup grpModel =new PDBAtomGroup(modelResSeq);
								modelChain.addGroup(grpModel);
								grpModel.setResidueName(modelAlignedSeq.get(r));
								// heteroTempl is read from the model group after setResidueName,
								// so the record type of the copied atoms follows the query residue
								// name, not the template residue.
								boolean heteroTempl = grpModel.isHeteroResidue();
								//copy atoms, given residue type
								// An unchanged residue keeps the first min(template atom count,
								// atom count expected for type mr) atoms, by stored index; a
								// mutated one keeps only the atoms both types share, N, CA, C, O
								// and, unless one is a glycine, CB.
								int maxTransferedAtomCount= (sr == mr) ? Math.min(
										grpTemplate.getAtomCount(),
										PDBAtomGroup.getResidueAtomCount(mr))
										: (sr == 'G' || mr == 'G') ? SHARED_ATOM_NAMES.length - 1 : SHARED_ATOM_NAMES.length;
                        				for (int a = 0; a< maxTransferedAtomCount;a++) {
                            				PDBAtom templAtom = (sr == mr) ? grpTemplate.getAtom(a)
                            						: grpTemplate.findAtom(SHARED_ATOM_NAMES[a]);
                            				if (templAtom == null)
                            					continue;
                            				PDBAtom modelAtom = new PDBAtom(templAtom);
                            				modelAtom.setRecordType(heteroTempl?PDBIo.RecordType.HETATM:PDBIo.RecordType.ATOM);
                            				grpModel.addAtom(modelAtom);
                            			}
                            			//end copy atoms
							}
						}
					}
				}
			}
		} catch (VitoException e) {
			throw new VitoException(String.format("error generating model : %s",e.getMessage()));
		}
		return res;
	}

	/**
	 * compute the 3D model of the alignline
	 * applies the modelisation to all sequence of the entry/model but computes one single 3D structure for all sequences
	 * @param template the structure of this alignment is used as template (should have a structure)
	 */
	public AlignEntryPIR computeModel(AlignEntryPIR template) throws VitoException {
		logDebug("\ntemplate center " + StructAffineTransform.average(template.getStructure().getAtomsPosition()));
		// The sequence model is built first, then its structure from the template, so the template
		// needs a structure and a residue count set by correctResidueSelections.
		AlignEntryPIR model = modeliseSequence(template);
		model.setEntryType(EntryType.Model);
		
		PDBStructure model3d = model.generateModelStructure(template);
		model.setStructure(model3d);
		logDebug("model center    " + StructAffineTransform.average(model3d.getAtomsPosition()));
		return model;
	}

	/**
	 * transform a cursor on alignment to cursor on the alignEntry structure
	 * @param cursor cursor on alignment entry
	 * @return cursor on the entry structure
	 * @throws VitoException
	 */
	public PDBStructureCursor alignEntryCursorToPdbStructureCursor(Cursor2d cursor) throws VitoException {
		PDBStructureCursor res = getSequenceMapping().mapEntryToPdb(cursor);
		res.update(getStructure());
		return res;
	}

	/**
	 * transform a cursor on the alignEntry structure to cursor on alignment
	 * @param pdbStructureCursor cursor on the entry structure
	 * @return cursor on alignment entry
	 * @throws VitoException
	 */
	public Cursor2d pdbStructureCursorToAlignCursor(PDBStructureCursor pdbStructureCursor) throws VitoException {
		// The cursor is bound to the structure only when one exists.
		if (hasStructure()) pdbStructureCursor.update(getStructure());
		return getSequenceMapping().mapPdbToEntry(pdbStructureCursor);
	}
	
	
	/**
	 * transform a selection on alignment to a selection of residue numbers
	 * @param alignIndices list per chain of indices in alignEntry
	 * @return list per chain of real PDB residue numbers
	 * @throws VitoException
	 */
	public List<List<Integer>> getResidueNumbers(List<List<Integer>> alignIndices) throws VitoException {
		List<List<Integer>> res = new ArrayList<List<Integer>>();
		// Index c selects both the chain mapping and chain c of the structure, which must be
		// present. Indices with no chain position, or past the chain's groups, are dropped, so an
		// output list may be shorter than its input.
		for (int c = 0; c < alignIndices.size(); c++) {		
			ChainMapping cm = getSequenceMapping().getChainMapping(c);
			PDBChain chain = structure.getChain(c);
			List<Integer> chainResNums = new ArrayList<Integer>();
			res.add(chainResNums);
			List<Integer> chainIndices=alignIndices.get(c);
			for (int ai = 0; ai < chainIndices.size(); ai++) {
				DefinedUInt ci = cm.getIndexInChain(chainIndices.get(ai));
				if (ci.isDefined() && ci.getValue()<chain.getGroupCount()) {
					chainResNums.add(chain.getGroup(ci.getValue()).getResidueSeq());
				}
			}
		}
		return res;
	}

	/**
	 * Update the first metadata line of entry with data from object.<br>
	 */
	@Override
	public void updateMetadata() {
		// only update protein code
		setMetadata(0,getProteinCode());
	}

	/**
	 * superimpose the current structure to an halready superimposed one
	 * @param ref the reference entry is used as reference for superimposition
	 * @param translateBack if {@code true} the result is translated back
	 * @return {@code true} if superimposition has been performed
	 * @throws VitoException
	 */
	public boolean superImpose(AlignEntryPIR ref,boolean translateBack) throws VitoException {
		if (!hasStructure()) 
			throw new VitoException("entry to superimpose has no structure");
		if (!ref.hasStructure()) 
			throw new VitoException("entry used as reference to superimpose has no structure");
		StructAffineTransform sp = new StructAffineTransform(this);
		return sp.superImpose(ref, translateBack);
	}

	/**
	 * Recenter to origin the current structure
	 * @throws VitoException
	 */
	public void toOrigin() throws VitoException {
		if (!hasStructure()) 
			throw new VitoException("entry to transform has no structure");
		StructAffineTransform sp = new StructAffineTransform(this);
		sp.toOrigin();
	}

	/**
	 * prints the sequences and metadata for this alignment entry following PIR format.<br>
	 * NOTE : as there is no check made on data, the output PIR may not be always be valid.
	 * @return string ready for writing to file
	 */
	@Override
	public String toFileLines() throws VitoException {
		String res;
		res = ">P1;"+getProteinCode();
		// Always ten metadata fields after the header, the first on a new line, the rest joined by
		// ':'; fields past getMetadataCount()-1 are written empty. E.g. with 7 metadata entries,
		// fields 1 to 6 are written, then four empty ones.
		for (int i=0;i<10;i++) {
			if (i==0) res += StringUtils.getLineSeparator();
			else res += ":";
			if (i<getMetadataCount()-1) res += getMetadata(i+1);//else ignore
		}
		// Chain sequences are joined by '/' and the record ends with '*'.
		for (int i=0;i< getChainSequenceCount();i++){
			if (i==0){
				res += StringUtils.getLineSeparator();
			} else{
				res += "/";
			}
			res += getChainSequence(i).getText();
		}
		res += '*';
		return res;
	}

	/**
	 * prints protein code followed by the entry content
	 * @return string ready for printing
	 */
	@Override 
	public String toString() {
		String res="";
		res += getProteinCode();
		res += "\n";
		res += super.toString();
		return res;
	}

	
}
