/*
 * Tests importing outside files into input folders: conversion of text, HTML, XML, RTF, dfxml,
 * DOCX, ODT, PDF and old DOC files, the summary after Import Files, the mirrored tree of Import
 * Folder and its stop on cancel, numbering of clashing names, text header lines, refusal of
 * unknown types and the folder choice dialog. Sample files are built in a per-test temporary
 * directory, using POI, PDFBox and java.util.zip where needed. They are fed through
 * ImportFilesAction, a private ImportFolderAction method reached by reflection, or
 * ConversionManager directly. One project is made for the whole class and deleted after all tests.
 */
package com.teltara.ui.projects;

import static com.teltara.ui.projects.Jobs.click;
import static com.teltara.ui.projects.Jobs.find;
import static com.teltara.ui.projects.Jobs.onOpen;
import static com.teltara.ui.projects.Jobs.read;
import static com.teltara.ui.projects.Jobs.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.ImportFilesAction;
import com.teltara.ui.actions.ImportFolderAction;
import com.teltara.ui.conversion.ConversionManager;
import com.teltara.ui.conversion.TextConverter;
import com.teltara.ui.dialogs.DirectorySelectionDialog;
import com.teltara.ui.dialogs.OperationSummaryDialog;
import com.teltara.ui.util.ImportFeedback;
import com.teltara.ui.util.ProjectUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import Files and Import Folder behind the trial check: every registered format becomes an
 * input file; the rules of naming, headers and refusal.
 */
class ImportFilesTest {

	/**
	 * Made once for the class; tests that import give themselves their own folder under Input.
	 */
	private static IProject project;

	/**
	 * JUnit injects a new empty directory for each test, so file names can repeat across tests.
	 */
	@TempDir
	Path tmp;

	@BeforeAll
	static void start() throws Exception {
		OsgiTestSupport.startWorkbench();
		project = Jobs.project("7 Import");
	}

	@AfterAll
	static void end() throws Exception {
		Jobs.delete(project);
	}

	/** One file of each kind the converters take, each holding the words "NAME words". */
	private List<String> makeFiles() throws Exception {
		// Each text file holds its own name followed by words, so each result can be matched by
		// name.
		for (String n : new String[] { "plain.txt", "case.in", "case2.ine" }) {
			Files.writeString(tmp.resolve(n), n + " words\n");
		}
		Files.writeString(tmp.resolve("page.html"), "<html><head><title>t</title></head><body><p>page.html words</p></body></html>");
		Files.writeString(tmp.resolve("page2.htm"), "<html><body><p>page2.htm words</p></body></html>");
		Files.writeString(tmp.resolve("data.xml"), "<doc><p>data.xml <b>words</b></p></doc>");
		Files.writeString(tmp.resolve("rich.rtf"), "{\\rtf1\\ansi{\\fonttbl\\f0 Arial;}\\f0 rich.rtf words\\par}");
		Files.writeString(tmp.resolve("ready.dfxml"), "<?xml version=\"1.0\"?><inputfile><header><id>1</id></header>"
				+ "<content><include>ready.dfxml words</include></content></inputfile>");
		// A DOCX with one run of text, written by POI.
		try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(tmp.resolve("word.docx").toFile())) {
			doc.createParagraph().createRun().setText("word.docx words");
			doc.write(out);
		}
		// A minimal ODT: a zip with the mimetype entry first and a content.xml holding one
		// paragraph.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp.resolve("open.odt").toFile()))) {
			out.putNextEntry(new ZipEntry("mimetype"));
			out.write("application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII));
			out.putNextEntry(new ZipEntry("content.xml"));
			out.write(("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" "
					+ "xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"><office:body><office:text>"
					+ "<text:p>open.odt words</text:p></office:text></office:body></office:document-content>")
					.getBytes(StandardCharsets.UTF_8));
		}
		// A one-page PDF with the text drawn in a standard font, so it can be extracted again.
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				cs.newLineAtOffset(50, 700);
				cs.showText("paper.pdf words");
				cs.endText();
			}
			doc.save(tmp.resolve("paper.pdf").toFile());
		}
		// A Word 6 document: the file information block, then the text at fcMin.
		byte[] text = "old.doc words\r".getBytes(StandardCharsets.US_ASCII);
		// The 14 text bytes go at offset 0x400; the ints written at 0x18 and 0x1C bracket them,
		// 0x400 to 0x40E, and the int at 0x34 holds their length.
		ByteBuffer b = ByteBuffer.allocate(0x600).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(0, (short) 0xA5EC).putShort(2, (short) 101).putInt(0x18, 0x400).putInt(0x1C, 0x400 + text.length);
		b.putInt(0x34, text.length).position(0x400);
		b.put(text);
		// The buffer becomes the WordDocument stream of an OLE2 container written by POI.
		try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(tmp.resolve("old.doc").toFile())) {
			fs.createDocument(new ByteArrayInputStream(b.array()), "WordDocument");
			fs.writeFilesystem(out);
		}
		// Returned as a mutable list so a test can append a file no converter takes.
		return new ArrayList<String>(List.of("plain.txt", "case.in", "case2.ine", "page.html", "page2.htm", "data.xml",
				"rich.rtf", "ready.dfxml", "word.docx", "open.odt", "paper.pdf", "old.doc"));
	}

	@Test
	void importFilesConvertsEveryFormatAndSumsUp() throws Exception {
		IFolder target = ProjectUtil.createFolder(project.getFolder("Input"), "Files", "input.folder");
		List<String> names = makeFiles();
		// The name alone makes this a file no converter takes.
		Files.writeString(tmp.resolve("image.png"), "not a text");
		names.add("image.png");
		String[] summary = new String[1];
		ui(() -> {
			ImportFilesAction action = new ImportFilesAction(new StructuredSelection(target));
			ImportFeedback feed = new ImportFeedback();
			// Imports each named file from the temporary directory into target, counting successes
			// and problems in feed.
			action.addFiles(tmp.toString(), names, target, new NullProgressMonitor(), feed);
			// The summary dialog's text is kept, then the dialog is closed with OK.
			onOpen(OperationSummaryDialog.class, d -> {
				summary[0] = find(d.getShell(), Text.class).get(0).getText();
				click(d, "OK");
			});
			ImportFilesAction.showFeedback(feed);
			return null;
		});
		// Twelve files converted, and the PNG is the one problem, listed with its full path.
		assertTrue(summary[0].startsWith("12 files were successfully imported.\n\n1 problem files were skipped.\n\n"
				+ tmp.resolve("image.png") + " : "), summary[0]);
		for (String n : names.subList(0, 12)) {
			// A converted file gets .dfxml added to its whole name, so plain.txt becomes
			// plain.txt.dfxml, while a .dfxml file keeps its name.
			Path out = Jobs.file(target, n.endsWith(".dfxml") ? n : n + ".dfxml");
			assertTrue(read(out).contains(n + " words"), n + ": " + read(out));
		}
		assertFalse(Files.exists(Jobs.file(target, "image.png.dfxml")));
	}

	@Test
	void importFolderMirrorsTheTreeOfKnownFiles() throws Exception {
		Path src = Files.createDirectories(tmp.resolve("Tree7/Sub"));
		Files.writeString(src.resolve("inner.txt"), "inner words\n");
		Files.writeString(tmp.resolve("Tree7/top.html"), "<p>top words</p>");
		Files.writeString(tmp.resolve("Tree7/skip.png"), "no");
		IFolder input = project.getFolder("Input");
		ui(() -> {
			// What run() does once the directory dialog returns Tree7.
			IFolder tree = ProjectUtil.createFolder(input, "Tree7", "input.folder");
			// Reflection reaches the private processDirectory, which takes the source directory,
			// the target folder, a monitor and the feedback.
			Method m = ImportFolderAction.class.getDeclaredMethod("processDirectory", File.class, IFolder.class,
					IProgressMonitor.class, ImportFeedback.class);
			m.setAccessible(true);
			ImportFeedback feed = new ImportFeedback();
			m.invoke(new ImportFolderAction(Jobs.explorer()), tmp.resolve("Tree7").toFile(), tree,
					new NullProgressMonitor(), feed);
			// nok counts the two files imported, inner.txt and top.html; the PNG is not among
			// them.
			assertEquals(2, feed.nok);
			// Depth 2 refreshes the whole tree, so the files the import wrote are visible before
			// the checks.
			input.refreshLocal(2, null);
			return null;
		});
		// The subfolder Sub is made again as an input folder.
		assertEquals("input.folder", ProjectUtil.getFolderProperty(input.getFolder("Tree7/Sub")));
		assertTrue(read(Jobs.file(input, "Tree7/Sub/inner.txt.dfxml")).contains("inner words"));
		assertTrue(read(Jobs.file(input, "Tree7/top.html.dfxml")).contains("top words"));
		assertFalse(input.getFile("Tree7/skip.png.dfxml").exists());
	}

	@Test
	void clashingNamesAreNumbered() throws Exception {
		IFolder target = ProjectUtil.createFolder(project.getFolder("Input"), "Clash", "input.folder");
		// Each round imports the same two sources again, so every name after the first round
		// clashes.
		Path txt = Files.writeString(tmp.resolve("a.txt"), "a words\n");
		Path dfxml = Files.writeString(tmp.resolve("b.dfxml"), "<inputfile/>");
		ImportFilesAction action = new ImportFilesAction(new StructuredSelection(target));
		ImportFeedback feed = new ImportFeedback();
		for (int i = 0; i < 3; i++) {
			action.addFile(txt.toFile(), target, feed);
			action.addFile(dfxml.toFile(), target, feed);
		}
		target.refreshLocal(1, null);
		List<String> made = new ArrayList<String>();
		for (var r : target.members()) {
			made.add(r.getName());
		}
		made.sort(null);
		// Later copies get 2 and 3 after the base name, before all extensions: a.txt.dfxml,
		// a2.txt.dfxml, and b.dfxml, b2.dfxml.
		assertEquals(List.of("a.txt.dfxml", "a2.txt.dfxml", "a3.txt.dfxml", "b.dfxml", "b2.dfxml", "b3.dfxml"), made);
	}

	@Test
	void textHeaderLinesGiveTitleFieldsAndId() throws Exception {
		Path out = tmp.resolve("out.dfxml");
		// Leading blank lines are passed over and marks are found after trimming. A line wrapped
		// in stars gives the title, and a line wrapped in hashes gives space-separated posfields.
		// The header ends at the first other line, so the later starred line stays in the content.
		Path in = Files.writeString(tmp.resolve("h.txt"), "\n\n  *Title One*  \n#f1 f2#\n  Body line\n*not a title*\n");
		// The last argument becomes the id element.
		new TextConverter().convert(in.toFile(), out.toFile(), 7);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<inputfile>\n  <header>\n  <originalfile>" + in
				+ "</originalfile>\n    <id>7</id>\n    <title>Title One</title>\n    <posfield>f1</posfield>\n"
				+ "    <posfield>f2</posfield>\n  </header>\n  <content>\n   <include>\n  Body line\n*not a title*\n"
				+ "   </include>\n  </content>\n</inputfile>\n", read(out));
		// Without closing marks, a first title and first fields are still taken.
		in = Files.writeString(tmp.resolve("h2.txt"), "*Open title\n#only\n#again\n");
		// Only one line of fields is taken, so the second one, #again, begins the content.
		new TextConverter().convert(in.toFile(), out.toFile(), 8);
		assertTrue(read(out).contains("<title>Open title</title>\n    <posfield>only</posfield>\n  </header>\n"
				+ "  <content>\n   <include>\n#again\n"), read(out));
	}

	@Test
	void fileNoConverterTakesIsRefused() {
		// None of these files is ever created; the manager refuses each by its name with an
		// IllegalArgumentException.
		for (String name : new String[] { "x.png", "y.zip", "z.bin" }) {
			File source = tmp.resolve(name).toFile();
			Exception e = assertThrows(IllegalArgumentException.class,
					() -> ConversionManager.getInstance().convert(source, tmp.resolve(name + ".dfxml").toFile(), 1));
			assertEquals("File " + source + " not recognized", e.getMessage());
		}
	}

	@Test
	void indentedHeaderLinesOfADocumentAreTakenAndTheSourceIsReleased() throws Exception {
		// The title line starts with an RTF tab and the fields line with spaces, and both are
		// still taken as header lines.
		Path in = Files.writeString(tmp.resolve("indent.rtf"), "{\\rtf1\\ansi \\tab *Rich title*\\par  #g1 g2#\\par body\\par}");
		Path out = tmp.resolve("indent.dfxml");
		ConversionManager.getInstance().convert(in.toFile(), out.toFile(), 9);
		assertTrue(read(out).contains("<title>Rich title</title>\n    <posfield>g1</posfield>\n    <posfield>g2</posfield>\n"
				+ "  </header>\n  <content>\n   <include>\nbody\n"), read(out));
		// No descriptor of this process still points at the source file.
		try (var fds = Files.list(Path.of("/proc/self/fd"))) {
			// Each entry under /proc/self/fd is a link to what that descriptor has open; an entry
			// that cannot be read counts as no match.
			assertFalse(fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(in.toRealPath());
				} catch (Exception e) {
					return false;
				}
			}));
		}
	}

	@Test
	void importFolderStopsAtCancel() throws Exception {
		for (String d : new String[] { "A", "B" }) {
			// Two subfolders, A and B, with one text file each.
			Files.writeString(Files.createDirectories(tmp.resolve("Tree47/" + d)).resolve(d + ".txt"), "words\n");
		}
		IFolder input = project.getFolder("Input");
		int imported = ui(() -> {
			IFolder tree = ProjectUtil.createFolder(input, "Tree47", "input.folder");
			Method m = ImportFolderAction.class.getDeclaredMethod("processDirectory", File.class, IFolder.class,
					IProgressMonitor.class, ImportFeedback.class);
			m.setAccessible(true);
			ImportFeedback feed = new ImportFeedback();
			// The user presses Cancel while the first file is imported.
			NullProgressMonitor monitor = new NullProgressMonitor() {
				@Override
				public void worked(int work) {
					// The first progress step sets the cancel flag, so the walk stops before the
					// second file.
					setCanceled(true);
				}
			};
			m.invoke(new ImportFolderAction(Jobs.explorer()), tmp.resolve("Tree47").toFile(), tree, monitor, feed);
			return feed.nok;
		});
		// One file got in before the cancel was seen.
		assertEquals(1, imported);
	}

	/** A click on a node's check box in the Import Folders tree. */
	private static void check(CheckboxTreeViewer viewer, File node, boolean state) {
		// Setting the check alone fires no event; the Selection event with CHECK detail runs the
		// viewer's check listeners as a mouse click would.
		TreeItem item = (TreeItem) viewer.testFindItem(node);
		item.setChecked(state);
		Event e = new Event();
		e.item = item;
		e.detail = SWT.CHECK;
		viewer.getTree().notifyListeners(SWT.Selection, e);
	}

	@Test
	void importFoldersTreeGivesWhatIsChecked() throws Exception {
		Path root = tmp.resolve("Folders7");
		Path a = Files.createDirectories(root.resolve("a"));
		Files.createDirectories(a.resolve("b"));
		Files.createDirectories(a.resolve("c"));
		Path loop = Files.createDirectories(root.resolve("l"));
		// A link to its own folder makes a path with no end.
		Files.createSymbolicLink(loop.resolve("self"), loop);
		List<List<File>> chosen = new ArrayList<List<File>>();
		ui(() -> {
			// The dialog is opened twice, first expanded at a, then at root.
			for (File open : new File[] { a.toFile(), root.toFile() }) {
				onOpen(DirectorySelectionDialog.class, d -> {
					try {
						// The viewer is a private field of the dialog, read through Jobs.field.
						CheckboxTreeViewer viewer = (CheckboxTreeViewer) Jobs.field(d, "treeViewer");
						viewer.expandToLevel(open, 1);
						if (open.equals(a.toFile())) {
							check(viewer, open, true);
							// Checking a and then unchecking b leaves only c chosen.
							check(viewer, a.resolve("b").toFile(), false);
						}
						else {
							check(viewer, loop.toFile(), true);
						}
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
					click(d, "OK");
				});
				// open returns once the queued handler clicks OK; getSelectedFiles then gives the
				// checked folders.
				DirectorySelectionDialog dialog = new DirectorySelectionDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
				dialog.open();
				chosen.add(dialog.getSelectedFiles());
			}
			return null;
		});
		// Unchecking one subfolder leaves its parent unchecked.
		assertEquals(List.of(a.resolve("c").toFile()), chosen.get(0));
		// A folder holding a link to itself is walked no deeper than the tree shows.
		assertEquals(List.of(loop.toFile(), loop.resolve("self").toFile()), chosen.get(1));
	}
}
