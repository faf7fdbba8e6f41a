/*
 * Loads protein sequence alignments in PIR or FASTA text format, from a local file or, for PIR,
 * from an HTTP URL. Each stream reader runs a line-driven state machine: a first switch moves the
 * AutomatonState on from flags computed for the current line, and a second switch acts on the
 * state just entered by creating an entry, adding metadata, collecting sequence text or handing
 * the collected sequence to the entry. After a PIR alignment is parsed, a query is chosen and the
 * entry counts are checked. Every entry that names a PDB file then gets that structure read,
 * attached and trimmed with the entry's residue cursors.
 */
package org.renvivex.libvito2.align;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBIo;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.generic.file.PathString;
import org.generic.file.SearchPath;

public class AlignIO {
    /**
     * Used as a file path by the file readers and as a URL by readPIRFromHttp.
     */
    private String dataUrl;
    /**
     * Stays null when the one-argument constructor is used; it is only passed to PDBIo in
     * readPIRFromFile.
     */
    private SearchPath pdbSearchPaths;

    private enum AutomatonState {
        Init, NewEntry, ReadSequence, SequenceEnd, Infos
    }

    public AlignIO(String filePath) {
        dataUrl = filePath;
    }

    public AlignIO(String url, SearchPath sp) {
        dataUrl = url;
        pdbSearchPaths = sp;
    }

    /**
     * Read a PIR alignment from a stream
     *
     * @throws VitoException
     * @throws IOException
     */
    private static AlignPIR readPIRFromStream(BufferedReader br) throws VitoException, IOException {
        AlignPIR res = new AlignPIR();

        AutomatonState state = AutomatonState.Init;
        int lineNumber = 1;
        AlignEntryPIR _ae = null;
        boolean stop = false;
        StringBuilder seq = new StringBuilder();

        while (!stop) {
            String lineBuffer = br.readLine();
            boolean isEof = lineBuffer == null;
            // True when no sequence text is waiting to be handed to the current entry.
            boolean seqFlushed = seq.length() == 0;

            boolean newEntry = false;
            boolean blank = false;
            boolean comment = false;
            boolean hasEndStar = false;
            String trimmedLine = null;

            if (isEof) {
                stop = true;
            } else {
                trimmedLine = lineBuffer.trim();
                // Only the ">P1;" prefix starts an entry; in Init state any other first line
                // throws.
                newEntry = trimmedLine.length() >= 4 && trimmedLine.substring(0, 4).equals(">P1;");
                blank = trimmedLine.length() == 0;
                comment = (!blank && trimmedLine.charAt(0) == ';');
                hasEndStar = trimmedLine.length() > 0
                        && trimmedLine.charAt(trimmedLine.length() - 1) == '*';
            }

            // End of input is processed only while sequence text is pending, so an entry whose
            // last line lacks '*' still reaches SequenceEnd and is parsed.
            boolean ignore = blank || comment || (isEof && seqFlushed);

            if (!ignore) {

                // Picks the next state from the current line; the second switch below then handles
                // this same line under that new state.
                switch (state) {
                    case Init:
                        if (newEntry) {
                            state = AutomatonState.NewEntry;
                        } else
                            throw new VitoException(String.format(
                                    "invalid PIR file format at line %d : '%s'", lineNumber,
                                    lineBuffer));
                        break;
                    case NewEntry:
                        if (!blank && !comment)
                            state = AutomatonState.Infos;
                        break;
                    case Infos:
                        // Reached on the first line after the info line: a one-line sequence
                        // ending in '*' completes the entry at once, otherwise sequence reading
                        // starts with it.
                        if (hasEndStar)
                            state = AutomatonState.SequenceEnd;
                        else
                            state = AutomatonState.ReadSequence;
                        break;
                    case ReadSequence:
                        if (hasEndStar || isEof)
                            state = AutomatonState.SequenceEnd;
                        break;
                    case SequenceEnd:
                        if (newEntry)
                            state = AutomatonState.NewEntry;
                        break;
                }
            }

            if (!ignore) {
                String[] toks;
                switch (state) {
                    case Init:
                        throw new VitoException(
                                "invalid automaton state Init while reading PIR file");
                    case NewEntry:
                        _ae = new AlignEntryPIR();
                        res.addEntry(_ae);
                        // The header text after ">P1;" becomes the first metadata item, so
                        // ">P1;1abc" adds "1abc" before the info fields.
                        _ae.addMetadata(trimmedLine.substring(4, trimmedLine.length()));
                        break;
                    case Infos:
                        // Empty fields are kept, trailing ones included, so "a::b:" gives "a",
                        // "", "b", "".
                        toks = trimmedLine.split(":", -1);
                        for (String t : toks) {
                            _ae.addMetadata(t.trim());
                        }
                        break;
                    case ReadSequence:
                        // Sequence lines are appended trimmed.
                        seq.append(trimmedLine);
                        break;
                    case SequenceEnd:
                        if (trimmedLine != null)
                            seq.append(trimmedLine);
                        _ae.parseSequence(seq.toString());
                        // Clearing the buffer also makes seqFlushed true again, so a later end of
                        // input is ignored.
                        seq.setLength(0);
                        break;
                }
            }

            lineNumber++;
        }

        return res;
    }

    /**
     * initialiseQuery must run before checkPir, which requires at least two entries, exactly one
     * query and at least one structure entry.
     */
    private static AlignPIR loadPIR(BufferedReader br) throws Exception {
        AlignPIR res = readPIRFromStream(br);
        res.initialiseQuery();
        res.checkPir();
        return res;
    }

    private static void logDebug(String m) {
        Logger.logDebug(m);
    }

    public AlignPIR readPIRFromFile() throws Exception {
        BufferedReader br = null;
        try {
            File f = new File(this.dataUrl);
            br = new BufferedReader(new FileReader(f));
            Logger.logMessage(String.format("reading PIR alignment file %s", f.getAbsolutePath()));
            AlignPIR res = loadPIR(br);
            logDebug(String.format("PIR alignment %s : %d entries", dataUrl, res.getEntryCount()));
            logDebug(res.toString());

            // The structure is attached before the residue selections are parsed and corrected,
            // and removeEnds reads its cursors from the entry after those calls.
            for (int i = 0; i < res.getEntryCount(); i++) {
                AlignEntryPIR ent = res.getEntry(i);
                if (ent.hasPDBFilename()) {
                    PDBStructure ps = new PDBIo(ent.getPDBFilename(), pdbSearchPaths)
                            .readPDBFromFile();
                    ps.removeEmptyChains(ent.getProteinCode());
                    logDebug(String.format("read PDB : %s", ps.toString(false)));
                    ent.setStructure(ps);
                    ent.parseResidueSelections();
                    ent.correctResidueSelections();
                    ps.removeEnds(ent.getModelFirstResidueCursor(),
                            ent.getModelLastResidueCursor());
                }
            }
            return res;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * read PIR from HTTP URL
     *
     * @throws Exception
     */
    public AlignPIR readPIRFromHttp() throws Exception {
        Logger.logMessage(String.format("reading PIR alignment from url %s", dataUrl));
        URL url = new URL(dataUrl);
        try (InputStream is = url.openStream()) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                AlignPIR res = loadPIR(br);
                logDebug(String.
                        format("PIR alignment %s : %d entries", dataUrl, res.getEntryCount()));
                logDebug(res.toString());

                int slash = dataUrl.lastIndexOf('/');
                String urlBase = dataUrl.substring(0, slash);

                for (int i = 0; i < res.getEntryCount(); i++) {
                    AlignEntryPIR ent = res.getEntry(i);
                    if (ent.hasPDBFilename()) {
                        String pdbUrl;
                        if (ent.getPDBFilename().indexOf("http://") != -1) {
                            pdbUrl = ent.getPDBFilename();
                        } else {
                            // Path of PDB file relative to the ali file
                            String fName = PathString.setFileExtension(ent.getPDBFilename(), ".pdb");
                            pdbUrl = urlBase + "/" + fName;
                        }
                        // Unlike the file reader, no search paths are used here.
                        PDBStructure ps = new PDBIo(pdbUrl).readPDBFromHttp();
                        ps.removeEmptyChains(ent.getProteinCode());
                        ent.setStructure(ps);
                        ent.parseResidueSelections();
                        ent.correctResidueSelections();
                        ps.removeEnds(ent.getModelFirstResidueCursor(),
                                ent.getModelLastResidueCursor());
                    }
                }
                return res;
            }
        }
    }

    /**
     * Read a FASTA alignment from a stream
     *
     * @throws VitoException
     * @throws IOException
     */
    static AlignFASTA readFASTAFromStream(BufferedReader br) throws VitoException, IOException {
        AlignFASTA res = new AlignFASTA();

        // Holds the line being handled across iterations; a header that ends a sequence is left
        // here so the next pass handles it again without reading a new line.
        StringBuilder lineBuffer = new StringBuilder();
        AutomatonState state = AutomatonState.Init;
        int lineNumber = 1;
        AlignEntryFASTA _ae = null;
        boolean stop = false;
        StringBuilder seq = new StringBuilder();

        while (!stop) {
            // True when the buffer is empty, meaning the previous line was consumed and a new one
            // must be read.
            boolean hasInput = lineBuffer.length() == 0;
            String line = null;

            if (hasInput) {
                line = br.readLine();
                if (line != null)
                    lineBuffer.append(line);
                logDebug("reading input");
            } else {
                logDebug("NOT reading input");
            }
            // End of input only when a read was tried and gave nothing.
            boolean isEof = hasInput && line == null;

            boolean newEntry = false;
            boolean blank = false;
            boolean comment = false;
            String trimmedLine = null;

            logDebug(String.format("input '%s' EOF %s", lineBuffer, isEof ? "true" : "false"));

            if (isEof) {
                stop = true;
            } else {
                // Trace with state ReadSequence and input ">b": newEntry moves the state to
                // SequenceEnd, the sequence is parsed and ">b" stays buffered; the next pass reads
                // nothing, moves SequenceEnd to NewEntry and creates entry "b".
                trimmedLine = lineBuffer.toString().trim();
                newEntry = trimmedLine.length() > 0 && trimmedLine.charAt(0) == '>';
                blank = trimmedLine.length() == 0;
                comment = (trimmedLine.length() > 0 && trimmedLine.charAt(0) == ';');
            }

            // End of input is not ignored here, so a pending sequence in ReadSequence moves to
            // SequenceEnd and is parsed; an empty or comment-only input reaches Init at end of
            // input and throws.
            boolean ignore = blank || comment;

            if (!ignore) {

                switch (state) {
                    case Init:
                        if (newEntry) {
                            state = AutomatonState.NewEntry;
                        } else
                            throw new VitoException(String.format(
                                    "invalid FASTA file format at line %d : '%s'", lineNumber,
                                    lineBuffer));
                        break;
                    case NewEntry:
                        if (!blank && !comment)
                            state = AutomatonState.ReadSequence;
                        break;
                    case ReadSequence:
                        if (newEntry || isEof)
                            state = AutomatonState.SequenceEnd;
                        break;
                    case SequenceEnd:
                        if (newEntry)
                            state = AutomatonState.NewEntry;
                        break;
                    default:
                        throw new VitoException(String.format(
                                "FASTA file read : invalid automaton state %s while processing line %d",
                                state, lineNumber));
                }

            }

            if (ignore) {
                logDebug("ignore input, no state change (" + state + ")");
                // Dropping the blank or comment line empties the buffer, so the next pass reads
                // fresh input.
                lineBuffer.setLength(0);
            }

            if (!ignore) {
                String[] toks;
                switch (state) {
                    case Init:
                        throw new VitoException(
                                "invalid automaton state Init while reading FASTA file");
                    case NewEntry:
                        logDebug("create/add entry : " + trimmedLine);
                        _ae = new AlignEntryFASTA();
                        res.addEntry(_ae);
                        // The header after '>' is split on '|', so ">sp|P1|X" adds "sp", "P1" and
                        // "X"; String.split without a limit drops trailing empty fields, so ">a||"
                        // adds only "a".
                        toks = trimmedLine.substring(1, trimmedLine.length()).split("\\|");
                        for (String t : toks) {
                            _ae.addMetadata(t.trim());
                        }
                        // Clears any sequence left from the previous entry, which SequenceEnd does
                        // not reset.
                        seq.setLength(0);
                        lineBuffer.setLength(0);
                        break;
                    case ReadSequence:
                        logDebug("reading sequence " + lineBuffer);
                        String oldseq = seq.toString();
                        // The raw buffer is appended, not the trimmed line, so whitespace around
                        // sequence lines is kept, unlike in the PIR reader.
                        seq.append(lineBuffer);
                        logDebug("sequence '" + oldseq + "' . '" + seq + "'");
                        lineBuffer.setLength(0);
                        break;
                    case SequenceEnd:
                        logDebug("adding seq " + seq + " to entry");
                        // The buffer is not cleared here, so the header that triggered this state
                        // is handled again on the next pass.
                        _ae.parseSequence(seq.toString());
                        break;
                    default:
                        throw new VitoException(String.format(
                                "FASTA file read : invalid automaton state %s while processing line %d",
                                state, lineNumber));
                }

            }


            lineNumber++;
        }
        return res;
    }

    /**
     * The reader is closed by try-with-resources even when parsing throws; no query selection or
     * structure loading is done for FASTA.
     */
    public AlignFASTA readFASTAFromFile() throws VitoException, IOException {
        AlignFASTA res = null;
        File f = new File(this.dataUrl);
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            Logger.logMessage(String.format("reading FASTA alignment file %s", f.getAbsolutePath()));
            res = readFASTAFromStream(br);
            logDebug(String.format("FASTA alignment %s : %d entries\n", dataUrl,
                    res.getEntryCount()));
            logDebug(res.toString());
        }
        return res;
    }

}
