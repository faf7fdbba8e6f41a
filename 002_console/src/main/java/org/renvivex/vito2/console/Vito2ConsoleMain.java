/*
 * Runs one modelling job from the command line. parseArgs fills the fields from the options and
 * the single alignment path, and run reads the PIR alignment from a local file or an http(s) URL.
 * If -s or -t is missing, run picks the template and target from the entries, then builds the
 * target's model from the template. It logs threading (PKB) scores and hydrophobicity matching,
 * and optionally a 2D-prediction score and SCWRL output files. printFullSyntax reads the same
 * fields after each step that may complete them, so parseArgs must run first.
 */
package org.renvivex.vito2.console;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.renvivex.libvito2.align.AlignEntry;
import org.renvivex.libvito2.align.AlignEntryPIR;
import org.renvivex.libvito2.align.AlignIO;
import org.renvivex.libvito2.align.AlignPIR;
import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.Scwrl;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.renvivex.libvito2.score.HydroMatchScore;
import org.renvivex.libvito2.score.PKBScore;
import org.renvivex.libvito2.score.Pred2d;
import org.renvivex.libvito2.score.Threading;
import org.renvivex.libvito2.sequence.Sequence;
import org.generic.PropertyFileUtils;
import org.generic.file.PathString;
import org.generic.file.SearchPath;

public class Vito2ConsoleMain
{
	private String alignmentFilename;
	private String templateName;
	private String targetName;
	/**
	 * True only when -w was given with an argument. -w without one still sets generateSCWRL, and
	 * run then derives a default base name.
	 */
	private boolean hasScwrlBase;
	private String scwrlBase;
	private String pred2dfrom1dFilename;
	private boolean logDebug;
	private boolean logWarning;

	private final String APPVER = "3.0";
	private boolean generateSCWRL = false;
	/**
	 * Guards printFullSyntax so the reconstructed command line is logged at most once.
	 */
	private boolean fullSyntaxDone = false;
	
	private static void printHelp()
	{
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(new PrintWriter(System.err,true), 1000, "vito2-console <alignment file>",
				"\n3D structure modelisation by sequence alignment\n\n", getOptions(), 0, 0, null, true);
	}
	
	private static Options getOptions()
	{
		Options res = new Options();
		Option opt;
		
		opt = new Option("s", "support", true, "template structure name");
		opt.setRequired(false);
		res.addOption(opt);
		opt = new Option("t", "target", true, "name of sequence to model");
		opt.setRequired(false);
		res.addOption(opt);
		
		opt = Option.builder("w").longOpt("scwrl")
						.desc("generate SCWRL files (.pdb & .scw) with given base file name. If no argument is given, base will be <alignment name>-<target name>-<query name>")
						.hasArg().optionalArg(true).build();
		res.addOption(opt);
		
		opt = new Option("d", "debug", false, "debug log messages");
		opt.setRequired(false);
		res.addOption(opt);
		opt = new Option(null, "p2d", true, "read '2D structure prediction from 1D' file and output matching score with prediction from 3D structure");
		opt.setRequired(false);
		res.addOption(opt);
		opt = new Option(null, "warn", false, "enable warning messages");
		opt.setRequired(false);
		res.addOption(opt);
		
		return res;
	}
	
	/**
	 * Throws VitoException unless exactly one non-empty positional argument (the alignment) is
	 * present. run reports this exception as a usage error.
	 */
	private void parseArgs(String[] args) throws Exception
	{
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(getOptions(), args, false);
		
		logDebug = cmd.hasOption('d');
		logWarning = cmd.hasOption("warn");
		if(cmd.hasOption("p2d"))
			pred2dfrom1dFilename = cmd.getOptionValue("p2d");
		
		if(cmd.hasOption('s'))
			templateName = cmd.getOptionValue('s');
		
		hasScwrlBase = false;
		if(cmd.hasOption('w')) {
			generateSCWRL = true;
			scwrlBase = cmd.getOptionValue('w');
			// The -w argument is optional, so getOptionValue returns null when -w stands alone.
			hasScwrlBase = scwrlBase != null;
		}
		
		if(cmd.hasOption('t'))
			targetName = cmd.getOptionValue('t');
		
		if(cmd.getArgList().size() > 1)
			throw new VitoException("invalid extra arguments " + cmd.getArgList());
		else if(cmd.getArgList().size()==0)
			throw new VitoException("missing arguments");
		
		alignmentFilename = cmd.getArgList().get(0);
		if(alignmentFilename.length() == 0)
			throw new VitoException("missing arguments");
	}
	
	/**
	 * Logs one line per PKB score computed by threading the model against the template. Only
	 * entries typed Sequence, Query or PkbRef are threaded, so run must retype the template and
	 * target before calling this.
	 */
	private static void doComputePKB(AlignPIR ali, AlignEntryPIR template,
			AlignEntryPIR model) throws VitoException
	{
		List<AlignEntry> threadingList = new ArrayList<AlignEntry>();
		for(int i=0; i<ali.getEntryCount(); i++) {
			AlignEntry ent = ali.getEntry(i);
			if(ent.getEntryType() == AlignEntry.EntryType.Sequence
					|| ent.getEntryType() == AlignEntry.EntryType.Query
					|| ent.getEntryType() == AlignEntry.EntryType.PkbRef) {
				threadingList.add(ent);
			}
		}
		
		List<PKBScore> scores;
		scores = Threading.computeThreadingScores(template, model, threadingList);
		for(int i=0; i<scores.size(); i++) {
			PKBScore s = scores.get(i);
			int nc = s.getContactCount().getValue();
			int nr = s.getResidueCount().getValue();
			double e = s.getEnergy().getValue();
			StringBuilder sb = new StringBuilder();
			sb.append(s.getComment());
			sb.append(" - contact count / total energy / energy per contact / energy per residue : ");
			sb.append(nc);
			sb.append("  ");
			// For example, with 10 contacts, 50 residues and energy -123.4, the figures printed
			// are "10  -123  -12.34  -2.47". A zero contact or residue count prints NaN instead of
			// dividing by zero.
			sb.append(String.format("%.0f", e));
			sb.append("  ");
			if(nc > 0)
				sb.append(String.format("%.2f", e/nc));
			else
				sb.append("NaN");
			sb.append("  ");
			if(nr > 0)
				sb.append(String.format("%.2f", e/nr));
			else
				sb.append("NaN");
			sb.append('\n');
			Logger.logMessage(sb.toString());
		}
	}

	/**
	 * Exits with 1 only when run throws. run returns normally after printing help for bad
	 * arguments, so that path exits with 0.
	 */
	public static void main(String[] args)
	{
		try {
			new Vito2ConsoleMain().run(args);
			System.exit(0);
		} catch (Exception e) {
			System.err.println("\nerror during execution : " + e.getMessage());
			System.exit(1);
		}
	}
	
	private void printFullSyntax()
	{
		// Logs nothing until both template and target are known, which may happen only after
		// autodetection in run. A -w with no base is echoed as a bare -w.
		if(!fullSyntaxDone && templateName!=null && targetName!=null) {
			StringBuilder sb = new StringBuilder();
			sb.append("full syntax                  vito_console ");
			sb.append(alignmentFilename);
			sb.append(" -s ");
			sb.append(templateName);
			sb.append(" -t ");
			sb.append(targetName);
			if(generateSCWRL) {
				sb.append(" -w ");
				if(hasScwrlBase)
					sb.append(scwrlBase);
			}
			if(pred2dfrom1dFilename != null) {
				sb.append(" --p2d ");
				sb.append(pred2dfrom1dFilename);
			}
			sb.append('\n');
			Logger.logMessage(sb.toString());
			fullSyntaxDone = true;
		}
	}
	
	private void run(String[] args)	throws Exception
	{
		// A missing property file leaves the timestamp empty; the banner is still printed.
		String compileTime = "";
		try {
			Properties props = new Properties();
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			PropertyFileUtils.loadPropertyFile(
					"compiletime.properties",
					props,
					cl,
					false);
			compileTime = props.getProperty("compile.timestamp");
		} catch (IOException e) {
			// timestamp is optional, keep it empty
		}
		Logger.logMessage(String.format("ViTO console v%s - %s\n\n", APPVER,compileTime));

		AlignPIR pir = null;
		AlignEntryPIR model = null;
		
		try {
			parseArgs(args);
		} catch (VitoException e) {
			System.err.println(e.getMessage());
			System.err.println();
			printHelp();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println();
			printHelp();
			return;
		}
		printFullSyntax();

		// Enabled before the entry loop below, whose logDebug output depends on it.
		Logger.enableLogDebug(logDebug);
		Logger.enableLogWarning(logWarning);
		
		// An alignment is fetched over HTTP purely on the strength of this URL prefix.
		boolean alignFromHttp = 
			alignmentFilename.startsWith("http://")
			|| alignmentFilename.startsWith("https://");

		if(pred2dfrom1dFilename != null) {
			SearchPath sspredSearchPaths = new SearchPath();
			// For a local alignment, the p2d file is looked up in the alignment's directory and
			// checked before any alignment work, so a wrong name fails early. No such check is
			// made for HTTP alignments.
			if(!alignFromHttp) {
				PathString pirPath = new PathString(alignmentFilename);
				sspredSearchPaths.appendPath(pirPath.getLastDir());
				PathString p = sspredSearchPaths.findPath(pred2dfrom1dFilename);
				if(!p.toFile().isFile())
					throw new Exception(pred2dfrom1dFilename + " : file not found");
			}
		}
		
		if(alignFromHttp) {
			pir = new AlignIO(alignmentFilename).readPIRFromHttp();
		} else {
			SearchPath pdbSearchPaths = new SearchPath();
			PathString pirPath = new PathString(alignmentFilename);
			pdbSearchPaths.appendPath(pirPath.getLastDir());
			// The alignment's directory and /DATABASE/PDB are appended in that order as the places
			// to look for the PDB files the entries refer to.
			pdbSearchPaths.appendPath("/DATABASE/PDB");
			pir = new AlignIO(alignmentFilename, pdbSearchPaths).readPIRFromFile();
		}
		{
			for(int i=0; i<pir.getEntryCount(); i++) {
				AlignEntryPIR ent = pir.getEntry(i);
				Logger.logDebug(String.format("\nentry %d %s", i, ent.toString()));
				// Entries carrying a PDB file are template candidates and all others are target
				// candidates. Only the first of each kind is taken, and only when the option was
				// not given. The debug argument is built even with debug off, so getStructure runs
				// for every such entry.
				if(ent.hasPDBFilename()) {
					Logger.logDebug(String.format("\nentry %d has PDB %s", i, ent.getPDBFilename()));
					Logger.logDebug(ent.getPDBFilename() + " : " + ent.getStructure().toString(true));
					if(templateName == null) {
						templateName = ent.getProteinCode();
						Logger.logMessage("using autodetected template " + templateName);
					}
				} else {					
					if(targetName == null) {
						targetName = ent.getProteinCode();
						Logger.logMessage("using autodetected target " + targetName);
					}
				}
			}
		}
		printFullSyntax();
		
		Logger.logMessage("\nusing structure              " + templateName);
		Logger.logMessage("modeling target              " + targetName);
		if(pred2dfrom1dFilename != null)
			Logger.logMessage("using 2D structure from file " + pred2dfrom1dFilename);

		StringBuilder sb = new StringBuilder();
		// Default base is the alignment path without extension, then target, then template. For
		// example, "data/ali.pir" with target T1 and template 1abc gives "data/ali-T1-1abc". For
		// HTTP alignments no default is built, so without an explicit base no SCWRL files are
		// written.
		if(generateSCWRL && !hasScwrlBase && !alignFromHttp) {
			PathString af = new PathString(alignmentFilename);
			af.removeFileExtension();
			sb.append(af.toString());
			sb.append('-');
			sb.append(targetName);
			sb.append('-');
			sb.append(templateName);
			scwrlBase = sb.toString();
		}
		
		if(scwrlBase != null)
			Logger.logMessage("generating SCWRL files       " + scwrlBase + ".pdb " + scwrlBase + ".scw");
		printFullSyntax();
		
		AlignEntryPIR templ = pir.getEntry(templateName);
		// Retyping template to PkbRef and target to Query keeps both in the threading list that
		// doComputePKB builds.
		pir.setEntryType(templ, AlignEntry.EntryType.PkbRef, true);
		AlignEntryPIR target = pir.getEntry(targetName);
		pir.setEntryType(target, AlignEntry.EntryType.Query, true);
		
		Logger.logDebug("\n\ntemplate                     " + templ.toString());
		Logger.logDebug("\ntarget                       " + target.toString());

		// The model comes from the target aligned on the template. Its structure feeds the
		// 2D-prediction comparison and the SCWRL output below.
		model = target.computeModel(templ);
		PDBStructure model3d = model.getStructure();
	
		Logger.logDebug("model                        " + model.toString());
		Logger.logDebug("\nmodel structure " + model3d.toString(true));
		Logger.logDebug("\nmodel entry " + model.toString());
		
		Logger.logMessage("\n\n");
		
		doComputePKB(pir, templ, model);
		Logger.logMessage("");
		
		{
			// Compares the template against the target entry itself, not the computed model.
			List<HydroMatchScore> hydroScores = templ.computeHydrophobicityMatching(target);
			for(int i=0; i<hydroScores.size(); i++) {
				HydroMatchScore hms = hydroScores.get(i);
				Logger.logMessage(hms.getComment() + " : " + String.format("%.2f", hms.getValue().getValue()));
			}
		}
		
		if(pred2dfrom1dFilename != null) {
			SearchPath sspSearchPaths = new SearchPath();
			PathString pirPath = new PathString(alignmentFilename);
			sspSearchPaths.appendPath(pirPath.getLastDir());
			
			// The 1D-based prediction is aligned on the target's chain sequences. The prediction
			// derived from the model's 3D structure is aligned on the model's chains, so both can
			// be compared position by position.
			Sequence alignedPred1d = new Sequence(Pred2d.readPred2DFile(sspSearchPaths, pred2dfrom1dFilename, targetName));
			alignedPred1d.alignSequence(target.getChainSequences());
			String pred3d2d = model3d.getSecondaryPredFrom3D();
			Sequence alignedPred3d = new Sequence(pred3d2d);
			alignedPred3d.alignSequence(model.getChainSequences());
			double pred2dscore = alignedPred1d.secondaryPredictionScore(alignedPred3d); 
			// A score of -1 is not logged.
			if(pred2dscore != -1)
				Logger.logMessage(String.format("target 2D structure prediction score : %8.2f\n",pred2dscore));
		}
		
		if(scwrlBase != null) {
			// The model PDB and the SCWRL files share the same base name.
			model.getStructure().writeToPDBFile(scwrlBase + ".pdb", true);
			Scwrl.writeScwrl(templ, model, scwrlBase);
		}
		
		Logger.logMessage("\nExecution completed normally, good bye !");
	}

}
