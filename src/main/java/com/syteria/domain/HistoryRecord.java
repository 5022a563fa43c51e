/*
 * Keeps one book's reading position and view settings in a small XML file under a History folder
 * in the reader cache root. The constructor fixes that file's path once, and every later call uses
 * it. saveHistoryRecord writes the public fields through writeHistoryRecordContent, and
 * loadHistoryRecord reads them back with a DOM parser. Callers set the fields before saving and
 * read them after a successful load. existsHistoryFile and deleteHistoryRecord act on the same
 * path.
 */
package com.syteria.domain;

import android.util.Log;
import android.util.Xml;

import com.syteria.common.ReaderDataEntry;
import com.syteria.reader.ReaderEnv;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public final class HistoryRecord {
	
		public static final int OUTPUT_TYPE_NONE	= 0;
		public static final int OUTPUT_TYPE_FIXED	= 1;
		public static final int OUTPUT_TYPE_REFLOW	= 2;
		
		public static final int PAGEZOOM_FIT_WIDTH     = 1;
		public static final int PAGEZOOM_FIT_PAGE      = 2;
		public static final int PAGEZOOM_ACTUAL_SIZE   = 3;
		public static final int PAGEZOOM_CUSTOM        = 4;
	
		/**
		 * These defaults stay in place until a load succeeds. A load that fails partway keeps the
		 * fields it already parsed and the defaults for the rest.
		 */
		public String	mTitle				= "";
		public String	mPath				= "";
		public int	mOutputType 		= HistoryRecord.OUTPUT_TYPE_FIXED;
		public long	mPageCount 			= 0;
		public long	mCurPageNum 		= 0;
		public float	mFixedScale 		= 1.0f;
		public int	mZoomType 			= HistoryRecord.PAGEZOOM_FIT_PAGE;
		public boolean	mIsContentBox   =   false;		
		public double	mOffsetX 		= 0;
		public double	mOffsetY 		= 0;
		public float	mReflowScale		= 1.0f;
		public double mBasePosY			= 0;
		public int	mParaIndex		= 0;
		public int	mElemIndex		= 0;
		public int	mRowCount			= 0;
		
		/**
		 * Built from the ReaderDataEntry singleton when the object is created;
		 * getStoringPathBasedOnFilePath repeats the same expression.
		 */
		private String mHistoryRecordFolder
			= ReaderDataEntry.getInstance().getReaderCacheRoot()+File.separator+"History";
		/**
		 * Set on both constructor branches, so it is non-null once construction finishes.
		 */
		private String mHistoryFullPath = null;

		
		
		public HistoryRecord(String filePath) {

			// mkdir creates only the last directory and its result is not checked; a folder that
			// could not be created shows up later as a logged error in saveHistoryRecord.
			File cacheRootPath= new File(mHistoryRecordFolder);
			if (!cacheRootPath.exists())
				cacheRootPath.mkdir ();		
			
			// A record named from the path exactly as given is reused if it already exists;
			// otherwise the name is derived from the absolute path instead.
			String storingPath = getStoringPathBasedOnFilePath(filePath);
			if (!PublicFunc.isFileExist(storingPath)) {
				String absPath = PublicFunc.getAbsolutePath(filePath, filePath);
				// The one-argument getStoringFilePath applies getUniqueFileName again, so this
				// name is that function applied twice to absPath.
				mHistoryFullPath = getStoringFilePath(PublicFunc.getUniqueFileName(absPath) );
			} else {
				mHistoryFullPath = storingPath;
			}
			
		}
		
		private String getStoringPathBasedOnFilePath(String filePath){
			String historyRecordFolder = ReaderDataEntry.getInstance().getReaderCacheRoot()+File.separator+"History"; 
			String fileName = PublicFunc.getUniqueFileName(filePath);
			return getStoringFilePath(historyRecordFolder,fileName);
		}
		
		/**
		 * Joins with "/" and adds ".xml"; for example, folder ".../History" and name "abc" give
		 * ".../History/abc.xml".
		 */
		private String getStoringFilePath(String historyRecordFolder,String fileName){
			return historyRecordFolder+"/"+fileName+".xml";
		}
		
		private String getStoringFilePath(String filePath){
			return getStoringFilePath(mHistoryRecordFolder, PublicFunc.getUniqueFileName(filePath));
		} 
		
		
		/**
		 * True only while the file is actually on disk, so this becomes false after
		 * deleteHistoryRecord.
		 */
		public boolean existsHistoryFile() {
			return (mHistoryFullPath != null && PublicFunc.isFileExist(mHistoryFullPath));
		}
		
		// Save content of this history into file
		public void saveHistoryRecord() {
			// Overwrites any earlier record unless the content cannot be built. I/O errors are
			// only logged, and the caller is not told.
			File f = new File(mHistoryFullPath);
			// The XML is built before the file is opened, because opening a FileOutputStream
			// truncates the file; a serializer failure returns here and leaves the old record
			// intact.
			String xml = writeHistoryRecordContent();
			if (xml == null) return;
			FileOutputStream fos = null;
			OutputStreamWriter osw = null;
			try {
				fos = new FileOutputStream(f);
				osw = new OutputStreamWriter(fos);
				osw.write(xml);
				// Closing here reports write errors; the finally block closes again in case write
				// threw, and the repeated close is ignored.
				osw.close();
				fos.close();
			}catch (FileNotFoundException e) {
				Log.e("I/O", e.toString());
				return;
			}
			catch (IOException e) {
				Log.e("I/O", e.toString());
				return;
			}
			finally {
				if (osw != null) try { osw.close(); } catch (IOException e) { }
				if (fos != null) try { fos.close(); } catch (IOException e) { }
			}
		}
		
		/**
		 * Each field becomes one child element of History. The loader looks elements up by tag
		 * name, so their order does not matter to it.
		 */
		private String writeHistoryRecordContent() {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter sw = new StringWriter();
			try {
	            serializer.setOutput(sw);
	            serializer.startDocument("UTF-8", true);
	            serializer.startTag("", "History");
	            // The loader does not read this attribute.
	            serializer.attribute("", "Version", "1");
	            
	            serializer.startTag("", "Title");
	            serializer.text(mTitle);
	            serializer.endTag("", "Title");
	            
	            serializer.startTag("", "Path");
	            serializer.text(mPath);
	            serializer.endTag("", "Path");
	            
	            serializer.startTag("", "OutputType");
	            serializer.text(String.valueOf(mOutputType));
	            serializer.endTag("", "OutputType");
	            
	            serializer.startTag("", "PageCount");
	            serializer.text(String.valueOf(mPageCount));
	            serializer.endTag("", "PageCount");
	            
	            serializer.startTag("", "CurPage");
	            serializer.text(String.valueOf(mCurPageNum));
	            serializer.endTag("", "CurPage");
	            
	            serializer.startTag("", "FixedScale");
	            serializer.text(String.valueOf(mFixedScale));
	            serializer.endTag("", "FixedScale");
	            
	            serializer.startTag("", "ZoomType");
	            serializer.text(String.valueOf(mZoomType));
	            serializer.endTag("", "ZoomType");
	            
	            serializer.startTag("", "OffsetX");
	            serializer.text(String.valueOf(mOffsetX));
	            serializer.endTag("", "OffsetX");
	            
	            serializer.startTag("", "OffsetY");
	            serializer.text(String.valueOf(mOffsetY));
	            serializer.endTag("", "OffsetY");
	            
	            serializer.startTag("", "ReflowScale");
	            serializer.text(String.valueOf(mReflowScale));
	            serializer.endTag("", "ReflowScale");
	            
	            serializer.startTag("", "BasePosY");
	            serializer.text(String.valueOf(mBasePosY));
	            serializer.endTag("", "BasePosY");
	            
	            serializer.startTag("", "ParaIndex");
	            serializer.text(String.valueOf(mParaIndex));
	            serializer.endTag("", "ParaIndex");
	            
	            serializer.startTag("", "ElemIndex");
	            serializer.text(String.valueOf(mElemIndex));
	            serializer.endTag("", "ElemIndex");
	            
	            serializer.startTag("", "RowCount");
	            serializer.text(String.valueOf(mRowCount));
	            serializer.endTag("", "RowCount");
	            
	            serializer.startTag("", "IsContentBox");
	            serializer.text(String.valueOf(mIsContentBox));
	            serializer.endTag("", "IsContentBox");
	            
	            // Taken from the global ReaderEnv rather than from a field, and loadHistoryRecord
	            // never reads it back.
	            serializer.startTag("", "TXTFontSize");
	            serializer.text(String.valueOf(ReaderEnv.get().getDefaultReadingFontSize()));
	            serializer.endTag("", "TXTFontSize");
	            
	            serializer.endTag("", "History");
	            serializer.endDocument();
	        } catch (Exception e) {
	            // On a serializer error null is returned and nothing is saved.
	            Log.e("I/O", e.toString());
	            return null;
	        }
			return sw.toString();
		}
		
		/**
		 * Returns false when the file is missing or on any parse error. Returns true only after
		 * every required tag has been parsed.
		 */
		public boolean loadHistoryRecord() {
			File f = new File(mHistoryFullPath);
			if (!f.exists()) return false;
			
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
				try {
					// This feature is recognised only by some parser implementations; the others
					// throw ParserConfigurationException and fall back to not expanding entity
					// references.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					factory.setExpandEntityReferences(false);
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(f);
				Element root = dom.getDocumentElement();
				
				NodeList items = root.getElementsByTagName("Title");
				// getNodeValue returns null for a missing or empty element, so an empty Title or
				// Path sets the field to null rather than "".
				mTitle = getNodeValue(items);
				
				items = root.getElementsByTagName("Path");
				mPath = getNodeValue(items);
				
				items = root.getElementsByTagName("OutputType");
				// A missing or empty numeric tag passes null to parseInt, which throws
				// NumberFormatException; the final catch turns that into a false return.
				mOutputType = Integer.parseInt(getNodeValue(items));
				
				items = root.getElementsByTagName("PageCount");
				// Parsed as int and then widened, so a saved value above Integer.MAX_VALUE, such
				// as 3000000000, fails the whole load.
				mPageCount = (long)Integer.parseInt(getNodeValue(items));
				
				items = root.getElementsByTagName("CurPage");
				mCurPageNum = (long)Integer.parseInt(getNodeValue(items));
				
				items = root.getElementsByTagName("FixedScale");
				// The float was written with String.valueOf, for example "1.5", and is read back
				// as a double and narrowed to float.
				mFixedScale = (float)Double.parseDouble(getNodeValue(items));
				
				items = root.getElementsByTagName("ZoomType");
				mZoomType = Integer.parseInt(getNodeValue(items));
				
				items = root.getElementsByTagName("OffsetX");
				mOffsetX = Double.parseDouble(getNodeValue(items));
				
				items = root.getElementsByTagName("OffsetY");
				mOffsetY = Double.parseDouble(getNodeValue(items));
				
				items = root.getElementsByTagName("ReflowScale");
				mReflowScale = (float)Double.parseDouble(getNodeValue(items));

				items = root.getElementsByTagName("BasePosY");
				mBasePosY = Double.parseDouble(getNodeValue(items));
				
				items = root.getElementsByTagName("ParaIndex");
				mParaIndex = Integer.parseInt(getNodeValue(items));
				
				items = root.getElementsByTagName("ElemIndex");
				mElemIndex = Integer.parseInt(getNodeValue(items));
				
				items = root.getElementsByTagName("RowCount");
				mRowCount = Integer.parseInt(getNodeValue(items));
				
				// IsContentBox is the only optional tag: when it is missing or empty the current
				// value is kept, and parseBoolean gives true only for "true" in any letter case.
				String if_content_box = getNodeValue(root, "IsContentBox");
				if (if_content_box != null && if_content_box.length()>0 )
					mIsContentBox = Boolean.parseBoolean(if_content_box);				
				
			}catch (IOException e) {
				return false;
			}catch (SAXException e) {
				return false;
			}catch (ParserConfigurationException e) {
				return false;
			}catch (Exception e) {
				// Also catches the runtime NumberFormatException raised by a missing or malformed
				// number.
				return false;
			}
			
			return true;
		}
		
		/**
		 * Reads the value of the first child of the first matching element; it returns null when
		 * no such element exists or the element has no children.
		 */
		private String getNodeValue(NodeList nodes) {
			Node node;
			String value = null;
			node = nodes.item(0);
			if (node != null) {
				node = node.getFirstChild();
				if (node != null) {
					value = node.getNodeValue();
				}
			}
			return value;
		}
		
		/**
		 * Same lookup as the NodeList version, but it performs the tag search itself and also
		 * guards against a null list.
		 */
		private String getNodeValue(Element root, String name) {
			NodeList nodes;
			Node node;
			String value = null;
			nodes = root.getElementsByTagName(name);
			if (nodes != null) {
				node = nodes.item(0);
				if (node != null) {
					node = node.getFirstChild();
					if (node != null) {
						value = node.getNodeValue();
					}
				}
			}
			return value;
		}
		
		/**
		 * Does nothing if the file is absent; the result of delete is ignored.
		 */
		public void deleteHistoryRecord() {
			File f = new File(mHistoryFullPath);
			if (f.exists()) f.delete();
		}
		
		/**
		 * Returns the path whether or not the file currently exists.
		 */
		public String getHistoryRecordPath() {
			return mHistoryFullPath;
		}

}
