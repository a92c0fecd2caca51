package com.teltara.ui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Helper class for managing images.
 */
public class Images {

	public final static String ICONS = "graphics/icons/";

	public final static String PROJECT = ICONS + "project.png";

	public final static String PROJECT_PROBLEM = ICONS + "projectProblem.png";

	public final static String FOLDER = ICONS + "folder.png";

	public final static String FOLDER_PROBLEM = "graphics/icons/folderProblem.png";

	public final static String FILE = ICONS + "file.png";

	public final static String FILE_DOC = ICONS + "file_doc.png";

	public final static String FILE_TXT = ICONS + "file_txt.png";

	public final static String FILE_PDF = ICONS + "file_pdf.png";

	public final static String FILE_PROBLEM = ICONS + "fileProblem.png";

	public final static String ELEPHANT = ICONS + "elephant16.png";

	public final static String SETTINGS = ICONS + "settings16.png";

	public final static String DICT = ICONS + "dict16.png";

	public final static String DICTGREY = ICONS + "dictgrey.png";

	public final static String DICTFOLDER = ICONS + "dictfolder.png";

	public final static String OUTPUTFOLDER = ICONS + "outputfolder.png";

	public final static String REPORT = ICONS + "report.png";

	public final static String OUTPUTFILE = ICONS + "outputfile.png";

	public final static String ACTIONS = "graphics/actions/";

	public final static String ADDFILES = ACTIONS + "addfiles.png";

	public final static String ADDFOLDERS = ACTIONS + "addfolders.png";

	public final static String PROPERTIES = ACTIONS + "projectproperties.png";

	public final static String OPENPROJECT = ACTIONS + "openproject48.png";

	public final static String NEWPROJECT = ACTIONS + "newproject48.png";

	public final static String SAMPLEPROJECT = ACTIONS + "sampleproject.png";

	public final static String ANALYZE = ACTIONS + "analyze.png";

	public final static String RESET = ACTIONS + "reset.png";

	public final static String HELP = ACTIONS + "help.png";

	public final static String HELP48 = ACTIONS + "help48.png";

	/**
	 * Known images.
	 */
	private Map<String, Image> images;

	/**
	 * Known images.
	 */
	private Map<ImageDescriptor, Image> descriptorImages;

	/**
	 * Circles of different colors.
	 */
	private Map<Color, Image> circles;

	/**
	 * Shared instance.
	 */
	private static Images singleton;

	/**
	 * Constructor for initializing the image cache.
	 */
	public Images() {
		images = new HashMap<String, Image>();
		descriptorImages = new HashMap<ImageDescriptor, Image>();
		circles = new HashMap<Color, Image>();
	}

	/**
	 * Return the icon path associated with the specified filename.
	 * 
	 * @param fn
	 *            the filename
	 * @return the icon path associated with the specified filename
	 */
	public static String getFileForName(String fn) {
		// Lower-casing makes the suffix tests case-insensitive. A null name throws here.
		fn = fn.toLowerCase();
		if (fn.endsWith(".pdf.dfxml")) {
			return FILE_PDF;
		}
		if (fn.endsWith(".doc.dfxml")) {
			return FILE_DOC;
		}
		if (fn.endsWith(".rtf.dfxml")) {
			return FILE_DOC;
		}
		// Plain-text, ".ide" and ".id" sources all share the text icon. Any other suffix falls
		// through to the generic file icon.
		if (fn.endsWith(".txt.dfxml") || fn.endsWith(".ide.dfxml")
				|| fn.endsWith(".id.dfxml")) {
			return FILE_TXT;
		}
		return FILE;
	}

	/**
	 * Get the image specified by the string.
	 * 
	 * @param s
	 *            the image specified by the string
	 * @return the image specified by the string
	 */
	public static Image getImage(String s) {
		Images i = getInstance();
		return i.get(s);
	}

	/**
	 * Return an image.
	 * 
	 * @param s
	 *            the image description
	 * @return an image
	 */
	public Image get(ImageDescriptor s) {
		// A null descriptor gives null and is not cached.
		if (s == null)
			return null;
		if (descriptorImages.containsKey(s)) {
			return descriptorImages.get(s);
		}
		// Each descriptor creates its image once. Later calls share that instance, so callers must
		// not dispose it.
		Image i = s.createImage();
		descriptorImages.put(s, i);
		return i;
	}

	/**
	 * Return an image.
	 * 
	 * @param s
	 *            the string specifying the image
	 * @return an image
	 */
	public Image get(String s) {
		// Only found images are cached. A missing path is looked up again on every call and keeps
		// returning null.
		if (images.containsKey(s)) {
			return images.get(s);
		}
		ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.teltara.ui", s);
		Image i = get(id);
		if (i != null) {
			images.put(s, i);
		}
		return i;
	}

	/**
	 * Dispose of all issued images.
	 */
	public void dispose() {
		// Every image in the path cache also sits in the descriptor cache, so disposing these two
		// maps covers all issued images.
		for (Image i : descriptorImages.values())
			i.dispose();
		for (Image i : circles.values())
			i.dispose();
	}

	/**
	 * Return the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class
	 */
	public static Images getInstance() {
		// Created lazily on first use, without synchronisation.
		if (singleton == null) {
			singleton = new Images();
		}
		return singleton;
	}

	/** Radius of the circle in pixels. */
	private static final int R = 8;

	/** Width and height of the image. */
	private static final int D = 2 * R;

	/** Minimum distance from center. */
	private static final double MIN = 0.0;

	/** Maximum distance region. */
	private static final double MAX = 1.2;

	/** Span from minimum to maximum distance. */
	private static final double MAXMINMIN = MIN + MAX;

	/**
	 * Return a circle filled with the color c.
	 * 
	 * @param c
	 *            the color
	 * @return a circle filled with the color c
	 */
	public Image getCircle(Color c) {
		Image i = circles.get(c);
		if (i == null) {
			Display d = Display.getDefault();
			PaletteData p = new PaletteData(new RGB[]{c.getRGB()});
			// This is a 1-bit image whose palette holds only c. Every pixel index is 0, so each
			// pixel has colour c, and the alpha values alone draw the shape.
			ImageData id = new ImageData(D, D, 1, p);
			byte[] bytes = new byte[D * D * 1];
			// The array is reused below as the alpha mask. Every entry not written by the loop
			// keeps alpha 0.
			id.setPixels(0, 0, bytes.length, bytes, 0); // clear it
			// just do a quadrant!
			for (int x = 0; x < R; x++) {
				for (int y = 0; y < R; y++) {
					// Distance of the pixel from the centre, in radii. At x=0, y=0 it is sqrt(2)/8
					// ≈ 0.18, giving alpha 255*0.18/1.2 ≈ 37. At x=7, y=7 it is sqrt(128)/8 ≈
					// 1.41, which is above MAX, so alpha is 255.
					double dist = Math.sqrt((x + 1) * (x + 1) + (y + 1)
							* (y + 1))
							/ R;
					// Values from 128 to 254 wrap to negative bytes, but their bit pattern still
					// reads as the intended alpha.
					byte b = (dist < MIN ? (byte) 0 : (dist > MAX ? (byte) 255
							: (byte) (255 * (dist - MIN) / MAXMINMIN)));
					// The four writes mirror one quadrant around the centre (R, R). Since R - x
					// never reaches 0, row 0 and column 0 stay fully transparent.
					bytes[D * (R + y) + R + x] = b;
					bytes[D * (R + y) + R - x] = b;
					bytes[D * (R - y) + R + x] = b;
					bytes[D * (R - y) + R - x] = b;
				}
			}
			id.setAlphas(0, 0, bytes.length, bytes, 0);
			i = new Image(d, id);
			circles.put(c, i);
			return i;
		}
		return i;
	}

	/** The bold font. */
	private Font boldFont;

	/**
	 * Return a bold font based on the specified font.
	 * 
	 * @param font
	 *            the font
	 * @return a bold font based on the specified font
	 */
	public Font getBoldFont(Font font) {
		// Only the first font passed in decides the result. Later arguments are ignored once the
		// bold font exists.
		if (boldFont == null) {
			FontData fd = font.getFontData()[0];
			fd.setStyle(SWT.BOLD);
			boldFont = new Font(font.getDevice(), fd);
		}
		return boldFont;
	}

}
