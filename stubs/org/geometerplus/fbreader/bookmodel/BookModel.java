/*
 * Stand-in for the outside reader library (FBReader-style, not served): an EPUB (archive, or
 * unpacked folder) read into paragraphs in spine order, with a file mark where each spine file
 * starts, a table of contents made from the headings and the <audio> elements' sources.
 */
package org.geometerplus.fbreader.bookmodel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filetypes.FileTypeCollection;
import org.geometerplus.zlibrary.text.model.ZLFileMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextVideoElement;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public final class BookModel {
	public final TOCTree TOCTree = new TOCTree();
	public final List<ZLFileMark> FileMarks = new ArrayList<ZLFileMark>();
	/** The <audio> elements by their paragraph: sources by MIME type (from the file's extension), paths inside the book. */
	public final HashMap<Integer, ZLTextVideoElement> Media = new HashMap<Integer, ZLTextVideoElement>();
	private ZLTextModel myTextModel;

	private BookModel() {
	}

	public ZLTextModel getTextModel() {
		return myTextModel;
	}

	public static BookModel load(Book book) throws IOException {
		final ZLFile file = ZLFile.createFileByPath(book.Path);
		final boolean folder = FileTypeCollection.Instance.typeForFile(file) != null;
		final ZipFile zip = folder ? null : new ZipFile(book.Path);
		try {
			final BookModel model = new BookModel();
			final Document container = xml(read(book.Path, zip, "META-INF/container.xml"));
			final String opfPath = container.select("rootfile").attr("full-path");
			final String dir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
			final Document opf = xml(read(book.Path, zip, opfPath));
			final HashMap<String, String> hrefs = new HashMap<String, String>();
			for (Element item : opf.select("manifest > item")) {
				hrefs.put(item.attr("id"), item.attr("href"));
			}
			final ArrayList<String> paragraphs = new ArrayList<String>();
			final ArrayList<TOCTree> open = new ArrayList<TOCTree>();
			final ArrayList<Integer> openLevels = new ArrayList<Integer>();
			for (Element itemref : opf.select("spine > itemref")) {
				final String href = hrefs.get(itemref.attr("idref"));
				if (href == null) {
					continue;
				}
				model.FileMarks.add(new ZLFileMark(paragraphs.size(), href));
				final Document html = Jsoup.parse(read(book.Path, zip, dir + href));
				// Only heading, paragraph and audio elements become paragraphs here, and the
				// contents tree is built from the headings; FBReader reads the whole XHTML and
				// takes its contents from the book's NCX table.
				for (Element element : html.select("h1, h2, h3, h4, h5, h6, p, audio")) {
					String text = element.text().trim();
					if (element.tagName().equals("audio")) {
						final HashMap<String, String> sources = new HashMap<String, String>();
						for (Element source : element.select("[src]")) {
							final String src = source.attr("src");
							text = text.length() > 0 ? text : src.substring(src.lastIndexOf('/') + 1);
							sources.put("audio/" + src.substring(src.lastIndexOf('.') + 1).toLowerCase(),
								Paths.get(dir + href).resolveSibling(src).normalize().toString());
						}
						if (text.length() > 0) {
							model.Media.put(paragraphs.size(), new ZLTextVideoElement(sources));
						}
					}
					if (text.length() == 0) {
						continue;
					}
					if (element.tagName().startsWith("h")) {
						final int level = element.tagName().charAt(1) - '0';
						while (!open.isEmpty() && openLevels.get(openLevels.size() - 1) >= level) {
							open.remove(open.size() - 1);
							openLevels.remove(openLevels.size() - 1);
						}
						open.add(new TOCTree(open.isEmpty() ? model.TOCTree : open.get(open.size() - 1), text, paragraphs.size()));
						openLevels.add(level);
					}
					paragraphs.add(text);
				}
			}
			final int shown = book.getRate() >= 1 ? paragraphs.size()
				: Math.max(1, (int) Math.ceil(paragraphs.size() * book.getRate()));
			model.myTextModel = new ZLTextModel(paragraphs.subList(0, Math.min(shown, paragraphs.size())));
			setPercents(model.TOCTree, Math.max(1, paragraphs.size()));
			return model;
		} finally {
			if (zip != null) {
				zip.close();
			}
		}
	}

	private static void setPercents(TOCTree tree, int total) {
		for (TOCTree child : tree.subtrees()) {
			child.myNumPercent = child.getReference().ParagraphIndex * 100 / total + "%";
			setPercents(child, total);
		}
	}

	private static Document xml(String text) {
		return Jsoup.parse(text, "", Parser.xmlParser());
	}

	private static String read(String bookPath, ZipFile zip, String name) throws IOException {
		final InputStream in;
		if (zip == null) {
			in = new FileInputStream(new File(bookPath, name));
		} else {
			final ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				throw new IOException("no " + name + " in " + bookPath);
			}
			in = zip.getInputStream(entry);
		}
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
