/*
 * Launches the FBReader-based reader for a book file. Before it starts FBReader and finishes the
 * calling activity, it records the chosen path, a new Book object and its id in static fields.
 * Books packed as assets are first copied into the app's files directory. A password-protected
 * asset is unzipped with the password and repacked through EnZipUtil.zip, which takes no password.
 * The static fields and action hooks are process-wide state shared by every caller, so each open
 * call overwrites the book set by the previous one. Note listeners and note sync are passed on to
 * the running FBReaderApp instance.
 */
package com.velrevio;

import android.app.Activity;
import android.content.Intent;

import com.galvovex.dps.utils.EnZipUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.velrevio.activity.OpenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;

import org.zenvovel.util.PageUtill;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.links.reader.core.FBReaderIntents;

public class LinksRerader {
	
	/**
	 * Set by the open methods to the last path opened; empty until one of them finds an existing
	 * file.
	 */
	public static String bookPath = "";
	public static String coverPath = "";
	public static String bookID = "1";
	public static String bookName = "";
	public static String userId ="";

	/**
	 * Book built by the last successful open; its numeric id is the hash of the bookID string, so
	 * "1" gives 49.
	 */
	public static Book book = null;

	public static String bookDirctory = "";

	public static Boolean isDirectory=false;
	
	public static int locktime;
	public static int probationRate;//试读率
	
	/**
	 * Hooks the host app can install; MainActivity assigns shareAction directly rather than
	 * through setShareAction.
	 */
	public static ExitAction exitAction;
	public static ShareAction shareAction;
	
	/**
	 * Instance method that writes a static field, so the value is shared by every instance and by
	 * the static methods.
	 */
	public void setShareAction(ShareAction shareAction){
		LinksRerader.shareAction = shareAction;
	}

	/**
	 * Passes the book and bookmark to FBReader as intent extras and leaves the static fields
	 * untouched.
	 */
	public static void openBookActivity(Activity cxt, Book book,Bookmark bookmark) {
		final Intent intent = FBReader.defaultIntent(cxt);
		FBReaderIntents.putBookExtra(intent, book);
		FBReaderIntents.putBookmarkExtra(intent, bookmark);
		cxt.startActivity(intent);
	}
	/**
	 * Copies the named asset into the files directory only when no copy exists, so later calls
	 * reuse it. It then opens the copy, using the static bookName as the title and the asset name
	 * as the book id.
	 */
	public static void openAssertActivity(Activity act,String assertName){
		String assertPath = act.getApplicationContext().getFilesDir().getPath()+"/"+assertName;
		File file = new File(assertPath);
		if(!file.exists()){
			CopyAssets(act, assertName,assertPath);
		}
		openBookPath(act,assertPath,bookName,assertName);
	}
	/**
	 * Variant for zip assets with a password. The encrypted copy goes to a side file and is
	 * extracted into a temporary folder, which is repacked at the final path. Later calls
	 * therefore skip straight to opening.
	 */
	public static void openAssertActivity(Activity act,String assertName,String passwod){
		String assertPath = act.getApplicationContext().getFilesDir().getPath()+"/"+assertName;
		// No separator follows assets2, so this names a file directly in the files directory whose
		// name starts with assets2, not a subfolder.
		String assertPath2 = act.getApplicationContext().getFilesDir().getPath()+"/assets2"+assertName;
		File file = new File(assertPath);
		if(!file.exists()){
			CopyAssets(act, assertName,assertPath2);
			String temp = act.getApplicationContext().getFilesDir().getPath()+"/asptmp6/";
			try {
				// If unzipping or zipping throws, the error is only printed and the side file is
				// kept; the finally block still removes the temporary folder.
				EnZipUtil.unZip(assertPath2, temp, passwod);
				EnZipUtil.zip(temp, assertPath);
				new File(assertPath2).delete();
			} catch (ZipException | IOException e) {
				e.printStackTrace();
			} finally {
				FileHandlerUtil.deleteDirectory(temp);
			}
		}
		openBookPath(act,assertPath,bookName,assertName);
	}
	
	/**
	 * The password variant hands everything to OpenActivity and sets none of the static book
	 * fields here.
	 */
	public static void openBookPath(Activity activity, String path, String bookName, String bookID,String password)
	{
		OpenActivity.openBookPath(activity, path, bookName, bookID, password);
	}
	/**
	 * Records the path, a new Book and the id, then starts FBReader and finishes the caller. If
	 * the file is missing, nothing is launched, but the page reset below still runs.
	 */
	public static void openBookPath(Activity activity, String path, String bookName, String bookID) {
		
		File file = new File(path);
		if (file.exists())	{
			//put file info
			bookPath = path;
			// Equal id strings always give equal numeric ids; the encoding is fixed to utf-8 and
			// the language to zh_cn.
			book = new Book(bookID.hashCode(), bookPath, bookName, "utf-8",	"zh_cn");
			LinksRerader.bookID = bookID;
			Intent intent = new Intent();
			intent.setClass(activity, FBReader.class);
			activity.startActivity(intent);
			// Finishing the caller removes it from the back stack, so pressing back in the reader
			// does not return to it.
			activity.finish();
		}
		
		// 一本新书需要重置其默认页码
		PageUtill.resetPageNo();
	}
	
	/**
	 * Same steps as the four-argument openBookPath, but PageUtill's page number is not reset.
	 */
	public static void openBookSerial(Activity activity, String path, String bookName, String bookID) {
		
		File file = new File(path);
		if (file.exists())
		{
			//put file info
			bookPath = path;
			book = new Book(bookID.hashCode(),bookPath, bookName,"utf-8","zh_cn");
			LinksRerader.bookID=bookID;
        	Intent intent = new Intent();
			intent.setClass(activity, FBReader.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Streams the asset named assetDir into the file at dir in 1024-byte chunks, replacing any
	 * earlier content. Any failure, such as a missing asset, is printed and swallowed, so callers
	 * cannot tell whether the copy happened.
	 */
	public static void CopyAssets(Activity activity, String assetDir, String dir) {

		try {
			// 找到assets的资源，将需要的Copy过去
			activity.getAssets().list(assetDir);
			InputStream myInput = activity.getAssets().open(assetDir);
			java.io.OutputStream myOutput = new FileOutputStream(
					new File(dir));
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			while (length != -1) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
			myInput.close();
			myOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same effect as openBookSerial; the check is only File.exists, so a directory path passes as
	 * well as a file.
	 */
	public static void openDirectory(Activity activity, String path, String bookName, String bookID){
		File file = new File(path);
		if (file.exists()) {
			//put file info
			bookPath = path;
			book = new Book(bookID.hashCode(),bookPath, bookName,"utf-8","zh_cn");
			LinksRerader.bookID=bookID;
        	Intent intent = new Intent();
			intent.setClass(activity, FBReader.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	/**
	 * Like openDirectory, but also stores rate on the Book before FBReader starts.
	 */
	public static void openDirectoryRate(Activity activity, String path, String bookName, String bookID, float rate){
    	File file = new File(path);
		if (file.exists()) {
			//put file info
			bookPath = path;
			book = new Book(bookID.hashCode(),bookPath, bookName,"utf-8","zh_cn");
			book.setRate(rate);
			LinksRerader.bookID=bookID;
        	Intent intent = new Intent();
			intent.setClass(activity, FBReader.class);
			activity.startActivity(intent);
			activity.finish();
		}	
	}
	/**
	 * Both forwarding calls cast the application instance, so they need a running FBReaderApp.
	 */
	public static void registerListener(LinksReaderListener listener){
		((FBReaderApp) FBReaderApp.Instance()).registerListener(listener);
	}
	public static void synNote(){
		((FBReaderApp) FBReaderApp.Instance()).synNote();
	}
	
}
