package com.syteria.reader.domain.audio;

import android.text.TextUtils;

import com.syteria.reader.domain.document.AudioText;
import com.syteria.reader.domain.document.EmbeddedStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.RequestLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class AudioStreamProxy implements Runnable {

	public static final int LOCAL_PORT = 9090;
	public static final String LOCAL_IP_ADDRESS = "127.0.0.1";
	
	private static AudioStreamProxy mSingleton;
	private long mBookId = -1;
	private Thread mThread;
	/**
	 * volatile because onStart and onStop change it on the caller's thread while run reads it
	 * between accepts.
	 */
	private volatile boolean mProxying = false;
	/**
	 * Keys are audio uris without a leading slash. The map is synchronized because the proxy
	 * thread reads it while AudioPlayer adds entries.
	 */
	private Map<String, EmbeddedStream> mAudioSourceMap = Collections.synchronizedMap(new HashMap<String, EmbeddedStream>());
	
	public void onStart() {
		// Only one thread is started while the flag is set. When run ends after an error it clears
		// the flag, so a later call starts a new thread.
		if (!mProxying) {
			mProxying = true;
			mThread = new Thread(this);
			mThread.start();
		}
	}

	public void onStop() {
		// When not running, the book is forgotten, so the next addAudioText for any book clears
		// and refills the map.
		if(!mProxying){
			mBookId = -1;
			mAudioSourceMap.clear();
		}else{
			// Clearing the flag lets the loop end the next time accept returns or times out.
			mProxying = false;
			mThread.interrupt();
			try {
				mThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally{			
				mAudioSourceMap.clear();
			}
		}
	}

	public void addAudioText(AudioText[] audios, long bookid){
		synchronized (mAudioSourceMap) {
			// The book check, the clearing and the inserts all run under the map's lock, so other
			// locked map use cannot interleave. A uri already present keeps its first stream.
			if(mBookId != bookid){
				mBookId = bookid;
				mAudioSourceMap.clear();
			}
			for (AudioText audioText : audios) {
				if(!mAudioSourceMap.containsKey(audioText.getAudioUri()))
					mAudioSourceMap.put(audioText.getAudioUri(), audioText.getAudioStream());
			}
		}
	}
	
	@Override
	public void run() {
		try {
			ServerSocket serversocket = new ServerSocket(LOCAL_PORT, 0, InetAddress.getByName(LOCAL_IP_ADDRESS));
			// After 5 s without a connection, accept throws SocketTimeoutException, so the loop
			// looks at mProxying again and keeps waiting; any other error ends the loop.
			serversocket.setSoTimeout(5000);
			while (mProxying) {
				try {
					Socket socket = serversocket.accept();
					(new ResponseThread(socket)).run();
				} catch (SocketTimeoutException e) {
				} catch (Exception e) {
					// Any error other than a timeout stops proxying, and the server socket is then
					// closed.
					mProxying = false;
				}
			}
			serversocket.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}
	
	public static AudioStreamProxy get(){
		if(mSingleton == null)
			mSingleton = new AudioStreamProxy();
		return mSingleton;
	}

	private class ResourcesHandler implements HttpRequestHandler {

		@Override
		public void handle(HttpRequest request, HttpResponse response,
				HttpContext context) {
			sendData(request, response);
		}

		/**
		 * Only the start of a Range header is used. "bytes=1000-" and "bytes=1000-1999" both skip
		 * 1000 bytes and send to the end of the stream. The reply is 206 (404 for an unknown uri,
		 * 500 when the stream fails) with Connection: close.
		 */
		private void sendData(HttpRequest request, HttpResponse response) {
			Header header = request.getFirstHeader("Range");
			long offset = 0;
			if (header != null) {
				String rangeBytes = header.getValue();
				String rangeVal = rangeBytes.replaceAll("bytes=", "");
				String[] rangBytes = rangeVal.split("-");
				// A header such as "bytes=-500" leaves the first part empty, so the offset stays
				// 0.
				String offsetString = rangBytes[0];
				if(!TextUtils.isEmpty(offsetString))
					offset = Long.parseLong(offsetString);
			}
			RequestLine line = request.getRequestLine();
			EmbeddedStream source = getAudioStream(URLDecoder
					.decode(line.getUri()));
			if (source == null) {
				response.setHeader("Connection", "close");
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				return;
			}
			// The clone is reset to the start and then skipped by the offset, so the object stored
			// in the map is not used directly.
			EmbeddedStream inputStream = (EmbeddedStream) source.clone();
			try {
				inputStream.reset();
				long skipped = inputStream.skip(offset);
				BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
				basicHttpEntity.setContent(inputStream);
				// The length counts only what remains: a 5000-byte stream skipped by 1000 bytes
				// gives 4000.
				basicHttpEntity.setContentLength(inputStream.length() - skipped);
				response.setEntity(basicHttpEntity);
				response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
			} catch (Exception e) {
				e.printStackTrace();
				response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			}
			finally{
				response.setHeader("Connection", "close");
				response.setHeader("Accept-Ranges", "bytes");
			}
		}

		private EmbeddedStream getAudioStream(String uri) {
			String realUrl = uri;
			// AudioPlayer builds the url as prefix plus uri, so the request path is "/" plus the
			// key, and the slash is removed to match it.
			if(uri.startsWith("/"))
				realUrl = uri.substring(1);
			return mAudioSourceMap.containsKey(realUrl) ? mAudioSourceMap.get(realUrl) : null;
		}
	}

	private class ResponseThread extends Thread {
		Socket mSocket;

		public ResponseThread(Socket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {

			DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
			try {
				BasicHttpProcessor httpproc = new BasicHttpProcessor();
				BasicHttpContext httpContext = new BasicHttpContext();
				httpproc.addInterceptor(new ResponseDate());
				httpproc.addInterceptor(new ResponseServer());
				httpproc.addInterceptor(new ResponseContent());
				httpproc.addInterceptor(new ResponseConnControl());

				// The interceptors add the Date and Server headers, Content-Length or chunking
				// from the entity, and connection control headers.
				HttpService httpService = new HttpService(httpproc,
						new DefaultConnectionReuseStrategy(),
						new DefaultHttpResponseFactory());

				HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
				// "*" routes every path to ResourcesHandler.
				registry.register("*", new ResourcesHandler());
				httpService.setHandlerResolver(registry);
				serverConnection.bind(mSocket, new BasicHttpParams());
				// Handles a single request, after which the finally block closes the connection
				// whatever the outcome.
				httpService.handleRequest(serverConnection, httpContext);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					serverConnection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

}
