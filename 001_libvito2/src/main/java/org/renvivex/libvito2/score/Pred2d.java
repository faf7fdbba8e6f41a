package org.renvivex.libvito2.score;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.Pair;
import org.generic.file.PathString;
import org.generic.file.SearchPath;

/** reading 2D prediction files. */
public class Pred2d {

	/**
	 * reads a 2D structure prediction file.
	 * @param sspSearchPaths search path
	 * @param filename prediction file name
	 * @param sequenceName sequence identifier
	 * @return 2D string
	 * @throws VitoException
	 */
	public static String readPred2DFile(
		final SearchPath sspSearchPaths,
		final String filename,
		final String sequenceName) throws VitoException {

		BufferedReader in=null;
		try {
			PathString ssp=sspSearchPaths.findPath(filename);
			in=new BufferedReader(new FileReader(ssp.toFile()));
			String line;
			line=in.readLine();
			if (line.charAt(0)!='>') {
				throw new VitoException(String.format("SSPred file '%s' : invalid format", filename));
			}
			if (!line.substring(1,line.length()).equals(sequenceName)) {
				throw new VitoException(String.format("SSPred file '%s' : non matching id  %s", filename, line));
			}
			// Sequence lines are skipped up to the next header; reaching end of file without one
			// fails as a null line.
			do {
				line=in.readLine();
			} while (line.charAt(0)!='>');
			// The header must begin with ">SSPred"; one shorter than 7 characters also fails.
			if (!line.substring(0, 7).equals(">SSPred")) {
				throw new VitoException(String.format("SSPred file '%s' : invalid format", filename));
			}
			// Everything after the header is returned, without its line breaks.
			StringBuilder res=new StringBuilder();
			int c;
			do {
				c=in.read();
				if (c!=-1 && c!='\n' && c!='\r') {
					res.append((char) c);
				}
			} while (c!=-1);
			return res.toString();
		} catch (Exception e) {
			throw new VitoException(
				String.format("cannot read 2D prediction file '%s' : %s", filename, e.getMessage())
			);
		} finally {
			if (in!=null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * measures the matching of two 2D structure prediction
	 * (number of matching residue pairs, positions with '-' excluded).
	 * @param pred1 first 2D
	 * @param pred2 second 2D
	 * @return matching count and number of positions defined in both
	 * @throws VitoException
	 */
	public static Pair<Double, Integer> partialSecondaryPredScore(final String pred1, final String pred2)
		throws VitoException {

		// This initial value is never returned, because unequal lengths throw.
		double res=-1.0;
		int len1=pred1.length();
		int match=0;
		int defLen=0;
		if (len1==pred2.length()) {
			for (int i=len1-1; i>=0; i--) {
				char c1=pred1.charAt(i);
				char c2=pred2.charAt(i);
				// A position with '-' in either string counts in neither total. "HE-C" against
				// "HCCC" gives match 2 and defLen 3.
				if ((c1!='-') && (c2!='-')) {
					defLen++;
					if (c1==c2) {
						match++;
					}
				}
			}
			res=match;
		} else {
			throw new VitoException(
				String.format(
					"2D structure prediction data lengths do not match (%d <->%d)\n",
					len1, pred2.length()
				)
			);
		}
		return new Pair<Double, Integer>(res, defLen);
	}
}
