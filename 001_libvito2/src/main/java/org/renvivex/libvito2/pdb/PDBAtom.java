/*
 * Holds the fields of one ATOM or HETATM record and renders them as a fixed-column PDB text line.
 * The line is either built once by toPDB on the first getPdbLine or getPdbLineSB call, or supplied
 * through setPdbLine. After that, calls only rewrite the three coordinate columns, and only while
 * the invalid flag is set and the position is defined, so changes to other fields after the line
 * exists do not appear. Building the line reads residue name, chain id and sequence number from
 * the parent group, so setParentGroup and setRecordType must come before the first line request.
 */
package org.renvivex.libvito2.pdb;

import org.renvivex.libvito2.misc.Vector3d;
import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.definedvalue.DefinedChar;
import org.generic.bean.definedvalue.DefinedDouble;
import org.generic.bean.definedvalue.DefinedUInt;
import org.generic.string.StringUtils;

/**
 * <PDBAtom>
 * <pre>
 * ATOM   1031  N   PHE A 138      -2.000  15.245   9.568  1.00 31.13           N  
 * ATOM   1032  CA  PHE A 138      -1.199  14.708  10.702  1.00 32.08           C  
 * ATOM   1033  C   PHE A 138      -0.074  15.663  11.098  1.00 29.16           C  
 * ATOM   1034  O   PHE A 138      -0.321  16.731  11.680  1.00 29.43           O  
 * ATOM   1035  CB  PHE A 138      -2.099  14.458  11.913  1.00 27.29           C
 * HETATM  789 CU    CU A 900      -8.555  51.758  -3.072  0.70 23.24CU 
 * </pre>
 */
public class PDBAtom
{

	PDBAtom()
	{
	}

	/**
	 * Copies values but not the parent group, cached line or invalid flag, so the copy has no
	 * parent and no line and must get setParentGroup before its first line request. Position and
	 * wrapper objects are new; strings are shared.
	 */
	public PDBAtom(final PDBAtom src)
	{
		pos = new Vector3d(src.pos);
		serialNumber = new DefinedUInt(src.serialNumber);
		atomName = src.atomName;
		altLocIndicator = new DefinedChar(src.altLocIndicator);
		occupancy = new DefinedDouble(src.occupancy);
		temperatureFactor = new DefinedDouble(src.temperatureFactor);
		elementSymbol = src.elementSymbol;
		atomCharge = src.atomCharge;
		recordType = src.recordType;
	}

	public void setParentGroup(PDBAtomGroup p)
	{
		parentGroup = p;
	}

	public void setRecordType(PDBIo.RecordType recordType)
	{
		this.recordType = recordType;
	}

	// fields

	private DefinedUInt serialNumber = new DefinedUInt();
	private String atomName;
	private DefinedChar altLocIndicator = new DefinedChar();
	private DefinedDouble occupancy = new DefinedDouble();
	private DefinedDouble temperatureFactor = new DefinedDouble();
	private String elementSymbol; // symbole atomique
	private String atomCharge; // charge
	private Vector3d pos = new Vector3d();

	/**
	 * True means the cached line's coordinate columns may not match pos. It starts true, so a line
	 * given by setPdbLine has its coordinates rewritten on the first request.
	 */
	private boolean invalidPdbPosition = true;
	private StringBuilder pdbLine;

	private PDBIo.RecordType recordType;
	private PDBAtomGroup parentGroup;

	// methods

	DefinedUInt getSerialNumber()
	{
		return serialNumber;
	}

	void setSerialNumber(int i)
	{
		serialNumber.setValue(i);
	}

	String getAtomName()
	{
		return atomName;
	}

	void setAtomName(String atomName)
	{
		this.atomName = atomName;
	}

	boolean isBackboneAtom()
	{
		return atomName.equals("N") || atomName.equals("C") || atomName.equals("CA") || atomName.equals("O");
	}

	DefinedChar getAltLocIndicator()
	{
		return altLocIndicator;
	}

	void setAltLocIndicator(char altLocIndicator)
	{
		this.altLocIndicator.setValue(altLocIndicator);
	}

	void setCoordinates(double x, double y, double z)
	{
		pos.set(x, y, z);
	}

	DefinedDouble getOccupancy()
	{
		return occupancy;
	}

	void setOccupancy(double occupancy)
	{
		this.occupancy.setValue(occupancy);
	}

	DefinedDouble getTemperatureFactor()
	{
		return temperatureFactor;
	}

	void setTemperatureFactor(double temperatureFactor)
	{
		this.temperatureFactor.setValue(temperatureFactor);
	}

	String getElementSymbol()
	{
		return elementSymbol;
	}

	void setElementSymbol(String elementSymbol)
	{
		this.elementSymbol = elementSymbol;
	}

	String getAtomCharge()
	{
		return atomCharge;
	}

	void setAtomCharge(String atomCharge)
	{
		this.atomCharge = atomCharge;
	}

	/**
	 * Squared distance, which avoids a square root; buildCentroid takes the root itself when it
	 * needs one.
	 */
	public double squareDist(final PDBAtom at)
	{
		return pos.subNew(at.pos).squareNorm();
	}

	public Vector3d getPosition()
	{
		return pos;
	}

	private void updatePdbLine() throws VitoException
	{
		if(pdbLine == null)
		{
			toPDB(true);
		}
		else
		{
			updatePDBCoordinates();
		}
	}

	/**
	 * Returns the cached builder itself, so edits made by the caller change what later calls
	 * return.
	 */
	public StringBuilder getPdbLineSB() throws VitoException
	{
		updatePdbLine();
		return pdbLine;
	}

	public String getPdbLine() throws VitoException
	{
		return getPdbLineSB().toString();
	}

	public void setPdbLine(String line)
	{
		pdbLine = new StringBuilder(line);
	}

	/**
	 * Passing true declares the cached coordinates current; false makes the next line request
	 * rewrite them from pos.
	 */
	public void validatePDBCoordinates(boolean status)
	{
		invalidPdbPosition = !status;
	}

	/**
	 * Columns 30–37, 38–45 and 46–53 hold x, y and z as %8.3f, e.g. -2.0 becomes "  -2.000",
	 * matching toPDB's widths so later columns keep their place. If pos is not fully defined, both
	 * the line and the flag stay unchanged.
	 */
	private void updatePDBCoordinates()
	{
		if(invalidPdbPosition && pos.isDefined())
		{
			pdbLine.replace(30, 38, String.format("%8.3f", pos.x.getValue()));

			pdbLine.replace(38, 46, String.format("%8.3f", pos.y.getValue()));

			pdbLine.replace(46, 54, String.format("%8.3f", pos.z.getValue()));

			invalidPdbPosition = false;
		}
	}

	// writes all atom data to pdbLine
	private void toPDB(final boolean removeUndefined) throws VitoException
	{
		// Layout when the residue name has three characters: record 0–5, serial 6–10, name 12–15,
		// altLoc 16, residue 17–19, chain 21, sequence 22–25, x/y/z from 30, occupancy 54–59,
		// temperature factor 60–65, then element and charge after ten blanks.
		pdbLine = new StringBuilder();

		pdbLine.append(recordType == PDBIo.RecordType.ATOM ? "ATOM  " : "HETATM");

		pdbLine.append(String.format("%5d", serialNumber.getValue()));
		pdbLine.append(' ');

		// atomName[0] => space ; atomName[1]?[atomName[2]?[atomName[3]? ]]
		// padding
		int anl = getAtomName().length();
		// Names of one to three characters start one column in and are right-padded to four, e.g.
		// "CA" becomes " CA "; four-character names fill all four columns, and any other length
		// throws.
		switch(anl)
		{
			case 1:
				pdbLine.append(' ');
				pdbLine.append(getAtomName());
				pdbLine.append("  ");
				break;
			case 2:
				pdbLine.append(' ');
				pdbLine.append(getAtomName());
				pdbLine.append(' ');
				break;
			case 3:
				pdbLine.append(' ');
				pdbLine.append(getAtomName());
				break;
			case 4:
				pdbLine.append(getAtomName());
				break;
			default:
				throw (new VitoException("invalid atom name " + getAtomName()));
		}

		if(getAltLocIndicator().isDefined())
			pdbLine.append(getAltLocIndicator().getValue());
		else
			pdbLine.append(' ');

		pdbLine.append(parentGroup.getResidueName());
		pdbLine.append(' ');

		pdbLine.append(parentGroup.getChainId());

		pdbLine.append(String.format("%4d", parentGroup.getResidueSeq()));
		pdbLine.append("    ");

		// Only x's defined flag decides between coordinates and 24 blanks.
		if(pos.x.isDefined())
		{
			boolean notBackbone = !isBackboneAtom();
			String tmp;
			// If reading a coordinate throws, backbone atoms get NaN instead. With removeUndefined
			// false every atom gets NaN; otherwise non-backbone atoms rethrow.
			try
			{
				tmp = String.format("%8.3f", pos.x.getValue());
			}
			catch(Exception e)
			{
				if(removeUndefined && notBackbone)
					throw e;
				tmp = String.format("%8.3f", Double.NaN);
			}
			pdbLine.append(tmp);

			try
			{
				tmp = String.format("%8.3f", pos.y.getValue());
			}
			catch(Exception e)
			{
				if(removeUndefined && notBackbone)
					throw e;
				tmp = String.format("%8.3f", Double.NaN);
			}
			pdbLine.append(tmp);

			try
			{
				tmp = String.format("%8.3f", pos.z.getValue());
			}
			catch(Exception e)
			{
				if(removeUndefined && notBackbone)
					throw e;
				tmp = String.format("%8.3f", Double.NaN);
			}
			pdbLine.append(tmp);
		}
		else
			pdbLine.append("                        ");

		// Undefined occupancy and temperature factor keep their six columns blank so that the
		// later fields stay aligned.
		if(getOccupancy().isDefined())
		{
			pdbLine.append(String.format("%6.2f", getOccupancy().getValue()));
		}
		else
		{
			pdbLine.append("      ");
		}

		if(getTemperatureFactor().isDefined())
		{
			pdbLine.append(String.format("%6.2f", getTemperatureFactor().getValue()));
		}
		else
		{
			pdbLine.append("      ");
		}

		pdbLine.append("          ");

		if(getElementSymbol() != null)
		{
			pdbLine.append(StringUtils.leftPadString(getElementSymbol(), ' ', 2));
		}
		else
		{
			pdbLine.append("  ");
		}

		if(getAtomCharge() != null)
		{
			pdbLine.append(StringUtils.leftPadString(getAtomCharge(), ' ', 2));
		}
		else
		{
			pdbLine.append("  ");
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(getAtomName());
		sb.append(" ");
		sb.append(pos.toString());
		return sb.toString();
	}
}
