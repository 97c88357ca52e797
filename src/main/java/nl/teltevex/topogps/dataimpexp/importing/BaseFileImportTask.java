/*
 * Imports one file by its extension, or else as a zip or KMZ archive extracted into a private
 * temporary directory, and hands parsed data to a ParserListener while collecting
 * FileImportErrors. The public importFile tries a direct import first, falls back to the archive
 * path, and always ends with didFinishImporting. Parsers call back through the archive and folder
 * listener interfaces: they push and pop folder names and report links to other archive files,
 * which are extracted and imported after the parse that found them. Folder path, current archive,
 * progress counters and the error list are shared instance fields, so imports on one instance must
 * not overlap.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserArchiveManagerListener;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserErrorReportingCondition;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserFolderManagerListener;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.CSVParserException;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.WaypointCSVParser;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.WaypointCSVParserException;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.ozi.OziTrackFileParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.InvalidXMLRootElementException;
import nl.teltevex.topogps.dataimpexp.importing.zip.ZipFileImporter;
import nl.teltevex.topogps.dataimpexp.importing.zip.ZipFileInfo;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

import org.xmlpull.v1.XmlPullParserException;

public class BaseFileImportTask implements ParserArchiveManagerListener, ParserFolderManagerListener {

	private       ParserListener parserListener                      = null;
	/**
	 * Progress counters, set per file and read through the getters; the total defaults to 1 so a
	 * lone file reads as file 0 of 1.
	 */
	private       int            totalNumberOfFiles                  = 1;
	private       int            currentFileNumber                   = 0;
	private       SuggestedImportProperties suggestedImportProperties   = null;
	/**
	 * Folder names for the file being parsed: seeded from the zip entry path, then pushed and
	 * popped by the parser.
	 */
	private FList<String> folderTree = new FList<String>();
	private boolean didSuccessfullyImportFileFromZip = false;
	/**
	 * Non-null only while importZipFile runs; link following is skipped when it is null.
	 */
	private File currentZipArchiveFile = null;
	/**
	 * Archive paths already imported through links, so a path linked twice, or in a cycle, is
	 * imported once.
	 */
	private FList<String> processedFilesInArchive = new FList<String>();

	/**
	 * Filled by parser callbacks during a single parseFile and cleared at the start of each
	 * parseFile.
	 */
	private FList<FileInArchiveReference> referencesToOtherFilesInArchive = new FList<FileInArchiveReference>();

	private final FList<FileImportError>  importErrors                = new FList<FileImportError>();
	private final File                    zipExtractionDirectory;


	protected int getTotalNumberOfFiles() {
		return totalNumberOfFiles;
	}

	/**
	 * Each task gets its own random subdirectory of the given temp directory; an IOException is
	 * thrown if it cannot be created.
	 */
	public BaseFileImportTask(File tempDirectory) throws IOException {
		this.zipExtractionDirectory = FilesTools.generateRandomEmptyDirectory(tempDirectory);
		if (!FilesTools.checkIfExistsOrCreateDirectory(this.zipExtractionDirectory)) {
			throw new IOException("Could not create directory: "+this.zipExtractionDirectory);
		}
	}

	public void cleanTemporaryDirectory() {
		// Only this task's own extraction directory goes; the shared parent stays.
		try {
			FilesTools.deleteRecursively(this.zipExtractionDirectory);
		} catch (IOException ignored) {
		}
	}

	/**
	 * The error list is cleared here and handed to didFinishImporting, so a subclass that keeps
	 * the reference sees it change on the next import.
	 */
	public void importFile(File inputFile, SuggestedImportProperties suggestedImportProperties) {
		// Reset:
		importErrors.clear();
		this.suggestedImportProperties    = suggestedImportProperties;

		// Import:
		if (! performImport(inputFile)) {
			String proposedName = (this.suggestedImportProperties!=null) ? this.suggestedImportProperties.title : null;
			importErrors.add(FileImportError.createReadingError(proposedName));
		}

		didFinishImporting(importErrors);
	}

	private boolean performImport(File inputFile) {
		// Import file or maybe zip file:
		String proposedName = (this.suggestedImportProperties!=null) ? this.suggestedImportProperties.title : null;
		// A file without an extension goes straight to archive handling; one whose direct import
		// fails falls back to it too, e.g. "trip.zip" returns false from the extension switch.
		String fileExtension = FilesTools.getExtension(inputFile);
		if ((fileExtension!=null)&&(importFile(
				inputFile,
				inputFile.getName(),
				fileExtension,
				proposedName,
				0,
				1))) {
			return true;
		}
		return importZipFile(inputFile, proposedName);
	}


	public void setParserListener(ParserListener parserListener) {
		this.parserListener = parserListener;
	}

	/**
	 * Returns false only for a missing file, an unknown archive type or an exception; an archive
	 * with nothing importable still returns true but adds an empty-archive error.
	 */
	private boolean importZipFile(File inputFile, String proposedName) {
		didSuccessfullyImportFileFromZip = false;
		currentZipArchiveFile = inputFile;
		processedFilesInArchive.clear();
		folderTree.clear();

		try {
			if (!inputFile.exists()) {
				return false;
			}
			ZipFileImporter zipFileImporter = new ZipFileImporter(this.zipExtractionDirectory); // Directory to where the extracted files are written.
			zipFileImporter.setDataFileExtensions   (new String[]{"gpx", "kml", "plt", "csv"}); // Which are 'geodata' files
			zipFileImporter.setImageFileExtensions  (new String[]{"jpg", "jpeg"} );

			// Get some info about the zip-file, the number of acceptable geodata files it contains and it's archive type:
			ZipFileInfo zipFileInfo = zipFileImporter.readInfo(inputFile);
			// NORMAL archives call processZipDataFile for each geodata entry; a KMZ parses only
			// doc.kml, and the other KML files it links to are extracted on demand.
			switch (zipFileInfo.archiveType) {
				case NORMAL: {
					zipFileImporter.setListener(       (file, entry, fileNumber, numberOfFiles) -> processZipDataFile(file, entry, fileNumber, numberOfFiles));
					zipFileImporter.extractAllImagesAndGeodata(inputFile);
					break; 
				}
				case KMZ: {
					File kmlFile = zipFileImporter.extractSpecificFile(inputFile, "doc.kml");
					if (kmlFile!=null) {
						zipFileImporter.extractAllImages(inputFile);
						didSuccessfullyImportFileFromZip = true;
						// Counters are set directly and the four-argument importFile is used so
						// they are not overwritten with 0 and 1.
						currentFileNumber = 0;
						totalNumberOfFiles = zipFileInfo.numberOfAcceptableGeodataFiles;
						importFile(kmlFile, "doc.kml", "kml", null);
					}
					break;
				}
				default:
					return false;
			}
			if (!didSuccessfullyImportFileFromZip) {
				importErrors.add(FileImportError.createEmptyArchiveError(proposedName));
			}
		} catch (Exception x) {
			return false;
		} finally {
			// The extraction directory is deleted after every archive, including on failure, and
			// clearing the archive reference stops later link following.
			try {
				FilesTools.deleteRecursively(this.zipExtractionDirectory);
			} catch (Exception ignored) {
			}
			currentZipArchiveFile = null;
		}
		return true;
	}

	/**
	 * Keeps every component but the last, e.g. "a/b/c.gpx" gives [a, b] and "c.gpx" gives an empty
	 * tree.
	 */
	private void setFolderTree(String fileName) {
		String[] pathComponents = fileName.split("/");
		folderTree.clear();
		for (int i = 0; i < pathComponents.length-1; i++) {
			folderTree.add(pathComponents[i]);
		}
	}

	/**
	 * Entries without a name or extension are skipped; "tracks/day1.GPX" gives extension "gpx",
	 * name "day1" and folder tree [tracks].
	 */
	private void processZipDataFile(File file, ZipEntry zipEntry, int fileNumber, int totalNumberOfFiles) {
		String fileName = zipEntry.getName();
		if (fileName==null) {
			return;
		}
		String fileExtension = StringTools.getLowercasedExtension(fileName);
		if (fileExtension==null) {
			return;
		}
		String proposedName = StringTools.stripExtension(StringTools.lastPathComponent(fileName));

		setFolderTree(fileName);

		if (importFile(
				file,
				fileName,
				fileExtension,
				proposedName,
				fileNumber,
				totalNumberOfFiles)) {
			didSuccessfullyImportFileFromZip = true;
		}
	}

	/**
	 * Joins all components but the last with "/" and trims the separator, e.g. "a/b/c.kml" builds
	 * "a/b/" before trimming.
	 */
	private String getFolderPath(String path) {
		String[] pathComponents = StringTools.splitPathIntoComponents(path);
		String result = "";
		for (int i = 0; i < pathComponents.length-1; i++) {
			String pathComponent = pathComponents[i];
			result = result + pathComponent + "/";
		}
		return StringTools.trimStringByString(result, "/");
	}

	private boolean importFile(
			final File inputFile,
			String filename,
			String fileExtension,
			String proposedName,
			int fileNumber,
			int totalNumberOfFiles) {
		// Records progress before delegating to the overload that leaves the counters alone.
		this.currentFileNumber = fileNumber;
		this.totalNumberOfFiles = totalNumberOfFiles;
		return importFile(
				inputFile,
				filename,
				fileExtension,
				proposedName);
	}


	private boolean importFile(
				File dataPath,
				String filename,
				String fileExtension,
				String proposedName) {
		FileImportParameters fileImportParameters = new FileImportParameters(dataPath, dataPath.length(), filename, fileExtension);
		fileImportParameters.suggestedImportProperties = mergeSuggestedImportProperties(proposedName);
		return importWithFormatDeterminedFromFileExtension(fileImportParameters);
	}

	/**
	 * zip and kmz return false so performImport falls back to importZipFile; known formats report
	 * errors always, unknown extensions probe GPX and then KML.
	 */
	private boolean importWithFormatDeterminedFromFileExtension(FileImportParameters p) {
		if (!p.dataPath.exists()) {
			return false;
		}
		switch (p.fileExtension.toLowerCase()) {
			case "zip":              return false; // already done in importZipFile(...)
			case "kmz":              return false; // already done in importZipFile(...)
			case "plt":              return importPLT(p, ParserErrorReportingCondition.ALWAYS);
			case "kml":              return importKML(p, ParserErrorReportingCondition.ALWAYS);
			case "gpx":              return importGPX(p, ParserErrorReportingCondition.ALWAYS);
			case "csv":              return importCSV(p, true);
			default:                 return importWithTryingAllFormats(p);
		}
	}

	/**
	 * With ONLY_IF_CORRECT_FILE_TYPE a wrong root element is not reported, so probing KML after
	 * GPX adds no spurious error.
	 */
	private boolean importWithTryingAllFormats(FileImportParameters p) {
		if (importGPX(p, ParserErrorReportingCondition.ONLY_IF_CORRECT_FILE_TYPE)) {
			return true;
		}
		if (importKML(p, ParserErrorReportingCondition.ONLY_IF_CORRECT_FILE_TYPE)) {
			return true;
		}
		return false;
	}

	/**
	 * A proposed name yields a copy with that title, leaving the task-level properties unchanged;
	 * with no name the shared object, possibly null, is returned.
	 */
	private SuggestedImportProperties mergeSuggestedImportProperties(String proposedName) {
		if (proposedName==null) {
			return this.suggestedImportProperties;
		}
		if (this.suggestedImportProperties==null) {
			SuggestedImportProperties suggestedImportProperties = new SuggestedImportProperties();
			suggestedImportProperties.title = proposedName;
			return suggestedImportProperties;
		}
		SuggestedImportProperties suggestedImportProperties = new SuggestedImportProperties(this.suggestedImportProperties);
		suggestedImportProperties.title = proposedName;
		return suggestedImportProperties;
	}

//
// File import
//

	private boolean importPLT(FileImportParameters p, ParserErrorReportingCondition reportCondidition) {
		// Every exception from the Ozi parser, parse errors included, gives false without
		// recording an import error.
		try {
			return parseFile(p, new OziTrackFileParser(), reportCondidition);
		} catch (Exception ignored) {
			return false;
		}
	}

	private boolean importKML(FileImportParameters p, ParserErrorReportingCondition reportCondidition) {
		return parseFile(p, new KMLParser(), reportCondidition);
	}

	private boolean importGPX(FileImportParameters p, ParserErrorReportingCondition reportCondidition) {
		return parseFile(p, new GPXParser(), reportCondidition);
	}

	private boolean importCSV(FileImportParameters p, boolean reportError) {
		WaypointCSVParser parser = new WaypointCSVParser();
		parser.setSuggestedImportProperties(p.suggestedImportProperties);
		if (p.filename!=null) {
			// Images are looked up in "<name>_images" in the extraction directory; the regex is
			// case-insensitive, so "points.CSV" gives "points_images".
			String nameWithoutExtension = p.filename.replaceAll("(?i)\\.csv$", "");
			File imageFilePath = new File(this.zipExtractionDirectory, nameWithoutExtension+"_images");
			parser.setBaseImageFilePath(imageFilePath);
		} else {
			parser.setBaseImageFilePath(this.zipExtractionDirectory);
		}
		parser.setListener(parserListener);
		try {
			parser.parse(p.dataPath);
			// A file that parses but holds no data still counts as imported, with a no-contents
			// error added.
			if (!parser.didFoundData()) {
				reportNoData(p);
			}
			return true;
		} catch (CSVParserException x) {
			if (reportError) {
				// CSV parse errors carry the line number and column 0.
				importErrors.add(FileImportError.createParseError(p.filename, x.getLineNumber(), 0));
			}
		} catch (WaypointCSVParserException x) {
			if (reportError) {
				importErrors.add(FileImportError.createReadingError(p.filename));
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	private boolean parseFile(FileImportParameters p, BaseParser parser, ParserErrorReportingCondition reportCondidition) {
		parser.setSuggestedImportProperties(p.suggestedImportProperties);
		parser.setListener(parserListener);
		parser.setBaseImageFilePath(this.zipExtractionDirectory);
		parser.setArchiveManagerListener(this);
		parser.setFolderManagerListener(this);
		parser.setSourceFilePath(p.dataPath);
		// Cleared per parse so links belong only to the file being parsed.
		referencesToOtherFilesInArchive.clear();
		try {
			parser.parse(p.dataPath);
			if (!parser.didFoundData()) {
				reportNoData(p);
			}
			// A copy is passed because importing a linked file runs parseFile again, which clears
			// and refills the shared list.
			processFoundReferencesToOtherFilesInArchive(referencesToOtherFilesInArchive.shallowCopy());
			return true;
		} catch (XmlPullParserException x) {
			switch (reportCondidition) {
				case ALWAYS:
				case ONLY_IF_CORRECT_FILE_TYPE: {
					// Syntax errors are reported under both conditions, but only when the parser
					// saw the input as XML.
					if ((parser instanceof BaseXMLParser)&&(((BaseXMLParser) parser).isXML())) {
						reportParsingError(p, x.getLineNumber(), x.getColumnNumber());
					}
					break;
				}
			}
		} catch (InvalidXMLRootElementException x) {
			switch (reportCondidition) {
				case ALWAYS: {
					reportParsingError(p, 2, 0);
					break;
				}
			}
		} catch (Exception x) {
			// Other exceptions are logged only; the false result may lead importFile to record a
			// reading error.
			x.printStackTrace();
			TL.v(this, "Exception: "+x);
		}
		return false;
	}

	private void processFoundReferencesToOtherFilesInArchive(FList<FileInArchiveReference> referencesToOtherFilesInArchive) throws Exception {
		if (currentZipArchiveFile==null) {
			return;
		}
		FList<String> savedFolderTree = this.folderTree.shallowCopy();
		// Each link restores the folder tree captured when it was found, so the linked file lands
		// in the right folder; the saved tree is restored afterwards.
		for (FileInArchiveReference ref: referencesToOtherFilesInArchive) {
			String path = ref.path;
			folderTree = ref.folderTree;
			if (processedFilesInArchive.contains(path)) {
				continue;
			}
			processedFilesInArchive.add(path);

			// Counts only newly processed paths, so progress can exceed the archive's geodata
			// total.
			this.currentFileNumber += 1;

			ZipFileImporter zipFileImporter = new ZipFileImporter(this.zipExtractionDirectory); // Directory to where the extracted files are written.
			// An exception here propagates into parseFile's generic catch, making the file that
			// held the link return false.
			File file = zipFileImporter.extractSpecificFile(currentZipArchiveFile, path);
			if (file!=null) {
				// Linked files are always parsed as KML, whatever their extension.
				importFile(file, path, "kml", ref.name);
			}
		}
		this.folderTree = savedFolderTree;
	}

	private void reportNoData(FileImportParameters p) {
		importErrors.add(FileImportError.createNoContentsError(p.filename));
	}

	private void reportParsingError(FileImportParameters p, int xmlLineNumber, int xmlColumnNumber) {
		importErrors.add(FileImportError.createParseError(p.filename, xmlLineNumber, xmlColumnNumber));
	}

	/**
	 * Called exactly once per public importFile, after all nested and linked imports.
	 */
	protected void didFinishImporting(FList<FileImportError>  importErrors) {
		// Subclasses override
	}

	public int getCurrentFileNumber() {
		return this.currentFileNumber;
	}

	@Override
	public void parserDidFoundLinkToOtherFilesInArchive(String path, String proposedName) {
		FileInArchiveReference ref = new FileInArchiveReference(path, proposedName);
		// The folder path is copied because the parser keeps pushing and popping after this call.
		ref.folderTree = folderTree.shallowCopy();
		referencesToOtherFilesInArchive.add(ref);
	}

	@Override
	public void parserDidPopFolder() {
		// A pop with no folders left is ignored.
		if (folderTree.size() > 0) {
			folderTree.removeLast();
		}
	}

	@Override
	public void parserDidPushFolder(String folderName, String folderAttributeTitle) {
		folderTree.add(folderName);
	}

	public String getCurrentFolderPath() {
		if (folderTree.size()==0) {
			return null;
		}
		// [a, b] gives "a/b/"; an empty tree gives null instead of "/".
		return folderTree.collapse("/") + "/";
	}
}
