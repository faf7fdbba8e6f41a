/*
 * Reads PDB-format text from a file or URL into a PDBStructure of chains, residue groups and
 * atoms. A file name is resolved through the search path by trying several prefixes and
 * extensions, and paths ending in .Z or .gz are decompressed as they are read. Each line goes
 * through splitLine, which cuts ATOM and HETATM records into fixed columns in one reused buffer.
 * readPDBFromStream turns those columns into atoms, starting a new group when the residue number
 * or chain ID changes. It starts a new chain after TER, on a chain ID change, or on a
 * non-consecutive change of chain type.
 */
package org.renvivex.libvito2.pdb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.definedvalue.DefinedValue;
import org.generic.file.PathString;
import org.generic.file.SearchPath;
import org.generic.file.UncompressInputStream;

public class PDBIo {

	/**
	 * Fixed-width pieces of one line. ATOM and HETATM fill column indices 0 to 12, and other
	 * record types leave the array as the previous line left it.
	 */
	private class LineSplit {
		public RecordType type;
		public String column[];

		LineSplit() {
			column = new String[MAX_COLUMN_COUNT];
		}
	}

	private static final int MAX_COLUMN_COUNT = 15;
	/**
	 * One instance per PDBIo object: each splitLine call overwrites and returns it, so values must
	 * be used before the next line is split.
	 */
	private LineSplit tmpSplit = null;

	/**
	 * Keys such as "TER   " carry trailing spaces because lookups use exactly the first six
	 * characters of a line.
	 */
	private Map<String, RecordType> recordTypes;

	public enum RecordType {
		UNKNOWN,
		ATOM, HETATM, TER, END, HEADER,
		TITLE, COMPND, SOURCE, EXPDTA, AUTHOR,
		DBREF, SEQADV, SEQRES, HET, HETNAM,
		FORMUL, CRYST1, ORIGX1, ORIGX2, ORIGX3,
		SCALE1, SCALE2, SCALE3
	}

	private String dataUrl;
	private SearchPath searchPaths;

	/**
	 * Leaves searchPaths null, so readPDBFromFile then needs filePath to name an existing file as
	 * given.
	 */
	public PDBIo(String filePath) {
		dataUrl = filePath;
	}

	public PDBIo(String url, SearchPath sp) {
		dataUrl = url;
		this.searchPaths = sp;
	}

	/**
	 * Columns are 1-based and inclusive, so (line, 7, 11) gives substring(6, 11), the five
	 * characters of columns 7 to 11. Returns null when the line ends before offset2, so trimming
	 * the result of a short line throws.
	 */
	private static String copyColumn(String src, int offset1, int offset2) {
		if (offset2 <= src.length())
			return src.substring(offset1 - 1, offset2);
		return null;

	}

	/**
	 * The record-type map is built on the first call. Names missing from it become UNKNOWN rather
	 * than null, so the caller's switch never sees null.
	 */
	private LineSplit splitLine(String line) {
		if (tmpSplit == null) {
			tmpSplit = new LineSplit();
			recordTypes = new HashMap<>();
			recordTypes.put("ATOM  ", RecordType.ATOM);
			recordTypes.put("HETATM", RecordType.HETATM);
			recordTypes.put("TER   ", RecordType.TER);
			recordTypes.put("END", RecordType.END);
			recordTypes.put("HEADER", RecordType.HEADER);
			recordTypes.put("TITLE ", RecordType.TITLE);
			recordTypes.put("COMPND", RecordType.COMPND);
			recordTypes.put("SOURCE", RecordType.SOURCE);
			recordTypes.put("EXPDTA", RecordType.EXPDTA);
			recordTypes.put("AUTHOR", RecordType.AUTHOR);
			recordTypes.put("DBREF ", RecordType.DBREF);
			recordTypes.put("SEQADV", RecordType.SEQADV);
			recordTypes.put("SEQRES", RecordType.SEQRES);
			recordTypes.put("HET   ", RecordType.HET);
			recordTypes.put("HETNAM", RecordType.HETNAM);
			recordTypes.put("FORMUL", RecordType.FORMUL);
			recordTypes.put("CRYST1", RecordType.CRYST1);
			recordTypes.put("ORIGX1", RecordType.ORIGX1);
			recordTypes.put("ORIGX2", RecordType.ORIGX2);
			recordTypes.put("ORIGX3", RecordType.ORIGX3);
			recordTypes.put("SCALE1", RecordType.SCALE1);
			recordTypes.put("SCALE2", RecordType.SCALE2);
			recordTypes.put("SCALE3", RecordType.SCALE3);
		}

		String recName = null;

		if (line.length() >= 6)
			recName = line.substring(0, 6);
		else
			recName = line;

		tmpSplit.type = recordTypes.get(recName);

		if (tmpSplit.type == null) {
			tmpSplit.type = RecordType.UNKNOWN;
		}

		switch (tmpSplit.type) {
			case ATOM:
			case HETATM:
				// serial number
				tmpSplit.column[0] = copyColumn(line, 7, 11);

				// name, altloc indicator, residue name, chain ID, residue number
				tmpSplit.column[1] = copyColumn(line, 13, 16);
				tmpSplit.column[2] = copyColumn(line, 17, 17);
				tmpSplit.column[3] = copyColumn(line, 18, 20);
				tmpSplit.column[4] = copyColumn(line, 22, 22);
				tmpSplit.column[5] = copyColumn(line, 23, 26);

				// coordinates : x, y, z coordinate, 
				tmpSplit.column[6] = copyColumn(line, 31, 38);
				tmpSplit.column[7] = copyColumn(line, 39, 46);
				tmpSplit.column[8] = copyColumn(line, 47, 54);

				// occupancy, temp factor
				tmpSplit.column[9] = copyColumn(line, 55, 60);
				tmpSplit.column[10] = copyColumn(line, 61, 66);

				// element symbol, charge
				tmpSplit.column[11] = copyColumn(line, 77, 78);
				tmpSplit.column[12] = copyColumn(line, 79, 80);
				break;

			default:
				// silently ignore other lines
				break;
		}

		return tmpSplit;

	}

	/**
	 * Returns filename itself when it exists. Otherwise it asks the search path for each prefix
	 * and extension pair in order, e.g. 1abc, 1abc.pdb, 1abc.ent.gz, 1abc.ent.Z, then pdb1abc and
	 * so on, and returns the first hit. Failed lookups are swallowed so the next candidate is
	 * tried, and a VitoException follows only when all twelve fail.
	 */
	private static PathString findPDB(String filename, SearchPath pdbSearchPaths) throws VitoException {
		PathString res = new PathString(filename);
		if (res.exists())
			return res;

		String pdbPrefixes[] = { "", "pdb", "PDB" };
		String pdbExtensions[] = { "", ".pdb", ".ent.gz", ".ent.Z" };

		for (String p : pdbPrefixes) {
			String file = p + filename;
			for (String e : pdbExtensions) {
				try {
					return pdbSearchPaths.findPath(file + e);
				}
				catch (Exception e1) {
				}
			}
		}

		// raise appropriate exception
		throw new VitoException("cannot find PDB file " + filename + " in search path " + pdbSearchPaths.toString());

	}

	/**
	 * The decoder follows the suffix of the resolved path, not the requested name. Anything other
	 * than .Z or .gz is read as plain text in the platform default charset.
	 */
	private static BufferedReader openPDB(String filename, SearchPath pdbSearchPaths) throws VitoException, IOException {
		PathString p = findPDB(filename, pdbSearchPaths);
		String path = p.toString();

		Logger.logDebug("reading PDB from file " + path);

		if (path.endsWith(".Z") || path.endsWith(".gz")) {

			// the stream is closed by the caller through the returned reader, or here when the
			// header cannot be read
			FileInputStream in = new FileInputStream(new File(path));
			try {
				InputStream fis = path.endsWith(".Z") ? new UncompressInputStream(in) : new GZIPInputStream(in);
				return new BufferedReader(new InputStreamReader(fis));
			} catch (IOException e) {
				in.close();
				throw e;
			}

		} else {
			return new BufferedReader(new FileReader(path));

		}

	}

	/**
	 * curGroup and curChain carry across lines, so consecutive atoms with one residue number and
	 * chain ID collect in one group. A TER line only sets startNewChain, which takes effect at the
	 * next new group.
	 */
	private PDBStructure readPDBFromStream(BufferedReader ifs) throws VitoException {
		int lineNum = 0;
		PDBAtomGroup prevGroup = null;
		PDBAtomGroup curGroup = null;
		PDBChain curChain = null;
		PDBStructure pdbStruct = new PDBStructure();
		boolean startNewChain = false;
		RecordType recordType = RecordType.ATOM;
		LineSplit split;

		// Changes the JVM-wide default locale on every call, and the change outlives this method.
		Locale.setDefault(new Locale("en", "US"));

		try {
			String lineBuffer;
			while ((lineBuffer = ifs.readLine()) != null) {

				split = splitLine(lineBuffer);

				switch (split.type) {
					case ATOM:
					case HETATM:
						PDBAtom atom = new PDBAtom();

						atom.setPdbLine(lineBuffer);

						// serial number
						try {
							// Optional fields sit in catch-all blocks, so a blank or malformed
							// value just leaves the atom's default. The atom name, coordinates,
							// residue number and chain ID are not guarded, and a failure in any of
							// them ends the whole read through the outer catch.
							atom.setSerialNumber(Integer.valueOf(split.column[0].trim()));
						}
						catch (Throwable e) {
						}

						// atom and residue details

						atom.setAtomName(split.column[1].trim());

						try {
							atom.setAltLocIndicator(split.column[2].charAt(0));
						}
						catch (Throwable e) {
						}

						double x = Double.valueOf(split.column[6].trim());
						double y = Double.valueOf(split.column[7].trim());
						double z = Double.valueOf(split.column[8].trim());
						atom.setCoordinates(x, y, z);
						atom.validatePDBCoordinates(true);

						try {
							double occupancy = Double.valueOf(split.column[9].trim());
							atom.setOccupancy(occupancy);
						}
						catch (Throwable e) {
						}

						try {
							double tempFactor = Double.valueOf(split.column[10].trim());
							atom.setTemperatureFactor(tempFactor);
						}
						catch (Throwable e) {
						}

						try {
							atom.setElementSymbol(split.column[11].trim());
						}
						catch (Throwable e) {
						}

						try {
							atom.setAtomCharge(split.column[12].trim());
						}
						catch (Throwable e) {
						}

						int resSeq = Integer.valueOf(split.column[5].trim());
						char chainId = split.column[4].charAt(0);

						// curChain is never null once curGroup is set, because the first group
						// always opens a chain, so the short-circuit keeps getChainId from running
						// on null.
						boolean isNewGroup = (curGroup == null);
						isNewGroup = isNewGroup || (resSeq != curGroup.getResidueSeq());
						isNewGroup = isNewGroup || (curChain.getChainId() != chainId);

						if (isNewGroup) {

							// create new group
							DefinedValue<PDBChain.ChainType> chainType = new DefinedValue<>();

							// A HETATM group counts as Protein only when it directly follows the
							// previous group in the same chain and is one of the six listed
							// residues. After residue 41 of chain A, a HETATM MET 42 in A is
							// Protein, while MET 45 is Hetero.
							switch (split.type) {
								case ATOM:
									chainType.setValue(PDBChain.ChainType.Protein);
									recordType = RecordType.ATOM;
									break;

								case HETATM:
									// some residues following the previous one in the same chain belong to the protein

									if ((curGroup != null) && (curChain != null)
											&& (resSeq == curGroup.getResidueSeq() + 1)
											&& (curChain.getChainId() == chainId)) {

										String n = split.column[3];

										if (n.equals("MET") || n.equals("CYS") || n.equals("SER") || n.equals("THR")
												|| n.equals("TYR") || n.equals("LYS")) {
											chainType.setValue(PDBChain.ChainType.Protein);
										}

									}

									if (!chainType.isDefined())
										chainType.setValue(PDBChain.ChainType.Hetero);

									if (chainType.getValue() == PDBChain.ChainType.Hetero)
										recordType = RecordType.HETATM;
									else
										recordType = RecordType.ATOM;
									break;

								default:
									throw new VitoException("unhandled PDB line type " + split.type);

							}

							prevGroup = curGroup;
							curGroup = new PDBAtomGroup(resSeq);
							curGroup.setResidueName(split.column[3]);
							atom.setParentGroup(curGroup);

							// Groups that fail this test still receive their atoms and become
							// prevGroup, but are never added to a chain, so their atoms do not
							// appear in the structure.
							boolean isValidGroup = (chainType.getValue() == PDBChain.ChainType.Protein)
									|| ((chainType.getValue() == PDBChain.ChainType.Hetero) && curGroup.isHeteroResidue());

							// determine if we are starting a new chain
							boolean isNewChain = startNewChain;
							isNewChain = isNewChain || (curChain == null);
							isNewChain = isNewChain || (curChain.getChainId() != chainId);
							// A type change opens a chain only for a kept group that does not
							// follow the previous residue number. Protein chain A ending at 120,
							// then a kept Hetero group 201 in A, opens a second chain also named
							// A, while a Hetero group 121 would join the protein chain.
							isNewChain = isNewChain
									|| (isValidGroup && (curChain.getType() != chainType.getValue()) && (prevGroup != null)
											&& (curGroup.getResidueSeq() != (prevGroup.getResidueSeq() + 1)));

							// Otherwise, a Protein group landing in a Hetero chain relabels that
							// chain Protein.
							if (isNewChain) {
								// create a new chain with this ID
								curChain = new PDBChain(chainId);
								curChain.setType(chainType.getValue());

								pdbStruct.addChain(curChain);
								startNewChain = false;

							} else {
								// we found our chain, see if it's got the right type
								if ((chainType.getValue() == PDBChain.ChainType.Protein)
										&& (curChain.getType() == PDBChain.ChainType.Hetero)) {
									// lower the mix type chain to ATOM
									curChain.setType(PDBChain.ChainType.Protein);
								}
							}

							if (isValidGroup)
								curChain.addGroup(curGroup);

						}

						// recordType is reassigned only when a group starts, so every atom of a
						// group takes the type chosen for its first atom.
						atom.setRecordType(recordType);

						curGroup.addAtom(atom);

						break;

					case TER:
						startNewChain = true;
						break;

				}

				// Counts every line, recognised or not, so lineNum + 1 in the error is the 1-based
				// number of the failing line.
				lineNum++;

			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println(e.toString());

			// Any Exception, including the unhandled-type VitoException, is printed to standard
			// output and rethrown naming dataUrl and the line.
			throw new VitoException(String.format("error reading '%s' PDB at line %d : %s", dataUrl, lineNum + 1, e.getMessage()));

		}

		return pdbStruct;

	}

	public PDBStructure readPDBFromFile() throws VitoException, IOException {

		try (BufferedReader br = openPDB(dataUrl, searchPaths)) {
			return readPDBFromStream(br);
		}

	}

	/**
	 * Reads with the platform default charset, and closes both stream and reader on return or
	 * failure.
	 */
	public PDBStructure readPDBFromHttp() throws IOException, VitoException {
		Logger.logDebug("reading PDB from url " + dataUrl);
		URL url = new URL(dataUrl);
		// reading content
		try (InputStream is = url.openStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			return readPDBFromStream(br);
		}
	}

}
