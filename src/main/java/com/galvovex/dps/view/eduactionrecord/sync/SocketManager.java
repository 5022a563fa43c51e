/*
 * Holds one TCP connection to the sync server and offers blocking helpers over it: connect must
 * come first, then sendFile and sendMsg write through a DataOutputStream, while readLine and read
 * pull text lines. closeSocket closes the streams and the socket. Before connect the helpers do
 * nothing and return false, null or an empty string.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import com.galvovex.dps.utils.LogTag;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 负责socket的管理
 */
public class SocketManager {
	
	//同步服务器端口号
	public static int port = 8888;
	
	private static final int READCOUNT = 3;
	
	private Socket client;
	private BufferedReader is;
	private DataOutputStream doc;
	private OutputStream netOut;
	private static final String TAG = "SocketManager";
	
	public void connect(String site,int port) throws UnknownHostException, IOException{
		client = new Socket(site,port);
		// Reads block for at most 5 seconds; after that readLine throws a SocketTimeoutException,
		// which is an IOException.
		client.setSoTimeout(5000);
		LogTag.i(TAG, "Client is created! site:" + site + " port:" + port);
		
		if(client != null){
			is = new BufferedReader(new InputStreamReader(client.getInputStream()));
			netOut = client.getOutputStream();
			doc = new DataOutputStream(netOut);
		}
	}
	
	
	/**
	 * 上传文件，从position处开始发送
	 */
	public boolean sendFile(String path,long position){
		boolean flag = false;
		if(doc != null){
			byte[] buf = new byte[1024];
			File file = new File(path);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				// Starting at position resumes a partial upload: with position 2048 on a 5000-byte
				// file, 2952 bytes go out in chunks of 1024, 1024 and 904.
				raf.seek(position);
				
				int ReadByte;
				while((ReadByte = raf.read(buf, 0, buf.length)) > 0){
					doc.write(buf,0,ReadByte);
					doc.flush();
				}
				flag = true;
			} catch (IOException e) {
				LogTag.i(TAG, "上传过程出现问题，或者已经上传");
				e.printStackTrace();
			}finally{
				if(raf != null){
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return flag;
	}
	
	public void sendMsg(String msg) throws IOException{
		if(doc != null){
			// writeUTF sends a two-byte length followed by modified UTF-8, so the server has to
			// read the message with the same framing.
			doc.writeUTF(msg);
			doc.flush();
		}
	}
	
	public String readLine() throws IOException{
		String read = null;
		if(is != null){
			read = is.readLine();
		}
		
		return read;
	}
	
	public String read() throws IOException{
		//读取多行，在此读取三行
		StringBuffer buf = new StringBuffer();
		if(is != null){
			// Reads exactly three lines, each followed by a semicolon, so lines a, b and c give
			// a;b;c; and a line missing at end of stream is appended as null.
			for(int i = 1; i <= READCOUNT; i++){
				String line = is.readLine();
				buf.append(line).append(';');
			}
			
		}
		
		return buf.toString();
	}
	
	/**
	 *关闭socket
	 */
	public void closeSocket(){
		try {
			if(doc != null){
				doc.close();
			}
			if(netOut != null){
				netOut.close();
			}
			if(is != null){
				is.close();
			}
			if(client != null){
				client.close();
			}
			LogTag.i("退出socket", "退出socket");
		} catch (IOException e) {
			e.printStackTrace();
			LogTag.i(TAG, e.getMessage()+"");
		}
	}

}
