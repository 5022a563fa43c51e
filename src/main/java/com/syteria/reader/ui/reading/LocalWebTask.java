/*
 * Copies a media stream into a cache file, unpacks it as a zip archive and offers the extracted
 * index.html as a file URL. start either reuses a non-empty folder from an earlier run or launches
 * PrepareAsyncTask. That task trims the cache and copies the stream on a background thread, then
 * extracts on the UI thread. The listener gets percentage progress, then prepared or failed, and
 * getLoadUrl reads the folder path those steps set.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syteria.kernel.QzStream;
import com.syteria.reader.QzPublic;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class LocalWebTask {
	/**
	 * When the cache directory holds this many plain files or more, one preparation deletes just
	 * the file with the oldest modification time; directories are not counted.
	 */
	int MAX_CACHE_FILES = 15;
	
	

	private String mCachePath;
	private File mFile;
	private PrepareAsyncTask task;
	private QzStream inputStream;
	private String unzip;
	private StreamProxy.StreamProxyListener mListener;
	public LocalWebTask(Context con, QzStream inputStream, String mediaUID, StreamProxy.StreamProxyListener listener){
		
		mCachePath = con.getExternalCacheDir().getAbsolutePath();
		// The archive is named by QzPublic.md5Sum of mediaUID and extracted to that path plus
		// "dir", so the same media finds the same folder on a later start.
		mFile = new File(con.getExternalCacheDir(), QzPublic.md5Sum(mediaUID));
		this.inputStream = inputStream;
		mListener = listener;

	}
	
	private void removEarliestModifiedCacheFile()
	{
		 if(TextUtils.isEmpty(mCachePath))
		 {
	    	 return;
		 }
		 File file = new File(mCachePath);
		 
		 FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				if(file.isFile()&&!file.getName().equalsIgnoreCase(".") && !file.getName().equalsIgnoreCase(".."))
				{
					return true;
				}
				else 
				{
					return false;
				}
			}
		} ;
		File[] files = file.listFiles(filter);
		if(files.length<MAX_CACHE_FILES)
		{
			return;
		}
		File earliesFile = files[0];
		for(int i=1;i<files.length;i+=1)
		{
			if(earliesFile.lastModified()>files[i].lastModified())
			{
				earliesFile = files[i];
			}
		}
		
		if(earliesFile.isFile())
		{
			earliesFile.delete();
		}
		else if(earliesFile.isDirectory()){
			PublicFunc.deleteDirectory(earliesFile.getAbsolutePath());
		}
	}
	
	/**
	 * Throws before extraction if any entry's canonical path leaves destPath. Example: destPath
	 * /c/abcdir and entry ../x resolve to /c/x, and /c/x/ does not start with /c/abcdir/, so the
	 * unpack stops. The separator on both sides keeps a sibling such as /c/abcdir2 from matching,
	 * while an entry naming the folder itself passes.
	 */
	private static void checkEntryNames(ZipFile zipFile, String destPath) throws Exception
	{
		String base = new File(destPath).getCanonicalPath() + File.separator;
		List<?> headers = zipFile.getFileHeaders();
		if(headers == null)
		{
			return;
		}
		for(Object header : headers)
		{
			String name = ((FileHeader) header).getFileName();
			String target = new File(destPath, name).getCanonicalPath();
			if(!(target + File.separator).startsWith(base))
			{
				throw new IOException("Zip entry outside target folder: " + name);
			}
		}
	}
	
	private void delateCacheFile()
	{
		synchronized(mFile)
		{
			if(mFile.exists())
			{
				mFile.delete();
			}
		}
		
	}
	
	public String getLoadUrl(){
		 Log.i("xmf", "unzip: "+unzip);
		if(unzip == null || unzip.isEmpty()){
			return "";
		}
		ArrayList<File> indexFile = PublicFunc.filterIndexPath(new File(unzip));
		for(File f:indexFile){
			if(f.getAbsolutePath().contains("index.html")){
				String url = "file://"+f.getAbsolutePath();
				Log.i("xmf", "url:"+url);
				return url;
			}
		}
		return "";
	}
	
	/**
	 * After cancellation AsyncTask calls onCancelled instead of onPostExecute, so no listener
	 * callback fires and nothing is extracted.
	 */
	public void delloc(){
		if(task != null){
			task.cancel(true);
		}
	}
	
	public void start() {
		File oldf = new File(mFile.getAbsolutePath()+"dir");
		if(oldf.exists() && PublicFunc.getFileDirSize(oldf)>0 && oldf.isDirectory()){
			unzip = mFile.getAbsolutePath()+"dir";
			mListener.onLoadingStreamPrepared();
		}else{
			task = new PrepareAsyncTask();
			task.execute();
		}
	}
	
	
	private class PrepareAsyncTask extends android.os.AsyncTask<Void, Long, Integer>
	{

		
		 @Override
         protected void onCancelled() {
            
             super.onCancelled();
			
		 }
		 
		/**
		 * Writes the stream into mFile in 1024-byte chunks while holding the mFile lock. Returns 0
		 * on success and -1 on cancellation or any exception, closing both streams on each path.
		 */
		@Override
		protected Integer doInBackground(Void... param) {
			synchronized(mFile)
			{
				FileOutputStream fStream = null;
				try {
					removEarliestModifiedCacheFile();
					inputStream.open(3);
					inputStream.reset();
					fStream = new FileOutputStream(mFile);
					long writeSize = 0;
					int count  = 1024;
					while(true)
					{
						if(isCancelled())
						{
							fStream.close();
							inputStream.close();
							return -1;
						}
						// the last chunk only holds what is left of the stream
						if(writeSize+count>inputStream.getLength())
						{
							// Example with length 2500: the chunks are 1024, 1024 and 452. Then
							// writeSize is 2500, the next count becomes 0 and the loop ends; a
							// zero-length stream leaves an empty file.
							count = (int) (inputStream.getLength()-writeSize);
						}
						if(count<=0)
						{
							break;
						}
						byte[] buf = inputStream.read(count);
						fStream.write(buf);
						fStream.flush();
						
						writeSize+=count;
						publishProgress(writeSize, inputStream.getLength());
					}
					fStream.close();
					inputStream.close();
					
					
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if(fStream != null)
						{
							fStream.close();
						}
					} catch (Exception ignored) {
					}
					try {
						inputStream.close();
					} catch (Exception ignored) {
					}
					return -1;
				}
			}

			return 0;
		
		}
		

		/**
		 * Deletes any earlier extraction folder so no stale files stay mixed in, checks the
		 * entries, then extracts with GBK file names. If extraction fails, unzip becomes "" yet
		 * prepared is still reported, and getLoadUrl then returns "". The archive is deleted
		 * whatever the result.
		 */
		@Override  
        protected void onPostExecute(Integer result) {  
            super.onPostExecute(result);  
            if(result==0)
            {
            	
            	try {
				
	    			ZipFile zipFile;
	    			zipFile = new ZipFile(mFile.getAbsolutePath());
	    			zipFile.setFileNameCharset("GBK");
	    			String destPath = mFile.getAbsolutePath()+"dir";
	    			Log.i("xmf", "destPath:"+destPath);
	    			PublicFunc.deleteDirectory(destPath);
	    			checkEntryNames(zipFile, destPath);
	    			zipFile.extractAll(destPath);
	    			unzip = destPath;
	    			
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			Log.e("Exception", "Exception:"+e.getMessage());
	    			unzip = "";
	    		}
            	if(mListener!=null)
                {
                	mListener.onLoadingStreamPrepared();
                }
            }
            else
            {
            	if(mListener!=null)
                {
                	mListener.onLoadingStreamFailed();
                }
            }
            delateCacheFile();
        }  

        @Override  
        protected void onPreExecute() {  
            super.onPreExecute();  
        } 
		
        protected void onProgressUpdate(Long... progress) {
        	
        	if(mListener!=null)
            {
            	// Example: 1024 of 2500 bytes gives 0.4096, reported as 40.
            	float percent = (1.0f*progress[0])/progress[1];
            	mListener.onLoadingStreamProgress((int)(percent*100));
            }
        } 
	}

}
