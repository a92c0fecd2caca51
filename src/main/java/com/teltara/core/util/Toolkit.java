package com.teltara.core.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for files, text, XML and collections. Files are read and written as UTF-8
 * unless a charset is given.
 */
public class Toolkit {
	private static final Logger logger = Logger.getLogger(Toolkit.class);

	/**
	 * Characters not allowed in XML 1.0 documents.
	 */
	private static final String INVALID_XML = "[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]";

	public interface ITransformer<A, B> {
		B transform(A a);
	}

	public enum Format {
		ISODT("yyyy-MM-dd'T'HH:mm:ss");

		private final String pattern;

		Format(String pattern) {
			this.pattern = pattern;
		}
	}

	private Toolkit() {
	}

	public static String read(File f) throws IOException {
		return read(f, "UTF-8");
	}

	public static String read(File f, String charset) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), charset);
	}

	public static void writefile(File f, String content) throws IOException {
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Copies the stream into the file, replacing it, and closes the stream.
	 */
	public static void writefile(File f, InputStream in) throws IOException {
		try (in) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * SAX parse without namespaces, so handlers see qualified names. A handler may throw
	 * SaxDoneException to stop early; that ends the parse normally.
	 */
	public static void parse(File f, DefaultHandler h) throws IOException, SAXException, ParserConfigurationException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(f, h);
		} catch (SaxDoneException e) {
			// Normal end.
		}
	}

	/**
	 * Text safe as XML element content: invalid characters dropped, & < > escaped.
	 */
	public static String xmlClean(String s) {
		return removeInvalidXMLCharacters(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String removeInvalidXMLCharacters(String s) {
		return s.replaceAll(INVALID_XML, "");
	}

	public static void debug(Object msg) {
		logger.debug(msg);
	}

	public static boolean containsAny(String s, String chars) {
		for (int i = 0; i < chars.length(); i++) {
			if (s.indexOf(chars.charAt(i)) != -1) {
				return true;
			}
		}
		return false;
	}

	public static boolean contains(String s, String[] arr) {
		return Arrays.asList(arr).contains(s);
	}

	/**
	 * First element in iteration order, or null when empty.
	 */
	public static <T> T head(Collection<T> c) {
		return c.isEmpty() ? null : c.iterator().next();
	}

	/**
	 * The n-th element in iteration order, counting from 1, or null when there are fewer.
	 */
	public static <T> T nthElement(Collection<T> c, int n) {
		int i = 1;
		for (T t : c) {
			if (i++ == n) {
				return t;
			}
		}
		return null;
	}

	@SafeVarargs
	public static <T> List<T> createList(T... items) {
		return Arrays.asList(items);
	}

	/**
	 * Transforms every element, keeping the iteration order.
	 */
	public static <A, B> List<B> map(Collection<? extends A> c, ITransformer<? super A, ? extends B> t) {
		List<B> result = new ArrayList<B>(c.size());
		for (A a : c) {
			result.add(t.transform(a));
		}
		return result;
	}

	/**
	 * Keeps only the elements the filter selects.
	 */
	public static <T> void filterInPlace(List<T> l, Filter<? super T> f) {
		l.removeIf(e -> !f.select(e));
	}

	public static FileFilter filenameSuffixFilter(String suffix) {
		return f -> f.getName().endsWith(suffix);
	}

	/**
	 * Fixed decimals with '.' as separator and no grouping, e.g. 0.025f gives "0.025". The flag is
	 * not used: every caller passes true.
	 */
	public static String formatNumber(float v, int decimals, boolean b) {
		return String.format(Locale.ROOT, "%." + decimals + "f", v);
	}

	/**
	 * "ELIGIBLE" gives "Eligible".
	 */
	public static String toTitlecase(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	/**
	 * Text extracted from a Word document: line breaks become '\n', other control characters are
	 * dropped.
	 */
	public static String clean(String s) {
		return s.replaceAll("\r\n?|\u000b", "\n").replaceAll("[\\p{Cntrl}&&[^\t\n]]", "");
	}

	/**
	 * Removes the first of the extensions the name ends with: "a.xsl" gives "a".
	 */
	public static String stripExtension(String name, String[] exts) {
		for (String ext : exts) {
			if (name.endsWith(ext)) {
				return name.substring(0, name.length() - ext.length());
			}
		}
		return name;
	}

	/**
	 * Replaces white space and the characters dictionary names may not hold with '_'.
	 */
	public static String cleanDictionaryName(String s) {
		return s.replaceAll("[\\s\"&/\\\\:;*?<>|!@#$%^]", "_");
	}

	/**
	 * Replaces every character but ASCII letters, digits, space and '_' with '_'.
	 */
	public static String cleanProjectName(String s) {
		return s.replaceAll("[^A-Za-z0-9 _]", "_");
	}

	public static String join(Collection<String> c, String sep) {
		return String.join(sep, c);
	}

	/**
	 * Fraction of the maximum heap still available, 0..1.
	 */
	public static double freememperc() {
		Runtime r = Runtime.getRuntime();
		return (double) (r.maxMemory() - r.totalMemory() + r.freeMemory()) / r.maxMemory();
	}

	public static String removeAllWhiteSpace(String s) {
		return s.replaceAll("\\s", "");
	}

	/**
	 * Keeps only ASCII letters, digits, '_', '.' and '-', which are legal in XML names.
	 */
	public static String removeBadChars(String s) {
		return s.replaceAll("[^\\w.-]", "");
	}

	/**
	 * Parses ISODT text; null if it does not parse.
	 */
	public static Date readDate(String s) {
		try {
			return new SimpleDateFormat(Format.ISODT.pattern).parse(s);
		} catch (ParseException e) {
			logger.error(e);
			return null;
		}
	}

	public static String writeDate(Date d, Format f) {
		return new SimpleDateFormat(f.pattern).format(d);
	}
}
