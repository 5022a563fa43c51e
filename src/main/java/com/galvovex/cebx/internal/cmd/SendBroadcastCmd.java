/*
 * Sends a Msg as JSON in one UDP datagram to the broadcast address of the Wi-Fi network's /24
 * subnet. The port depends on DPSApplication.mUserType: 10000 for "teacher", 10001 for anyone
 * else. The send runs on a new thread, so execute returns before the datagram leaves. The listener
 * is called after the send attempt, even a failed one, and the socket is closed afterwards.
 */
package com.galvovex.cebx.internal.cmd;

import android.net.wifi.WifiInfo;
import android.util.Log;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.broadcast.Msg;
import com.galvovex.cebx.internal.utils.JsonBinder;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.LoadingActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 发送广播数据包
 *
 */
public class SendBroadcastCmd implements Command<Void> {

    private static final String TAG = "SendBroadcastCmd";

    private static final long serialVersionUID = 8353611770534293246L;
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }
    public void setMsg(Msg msg) {
        this.msg = msg;
    }
    public BroadcastServer.BroadcastListener getListener() {
        return listener;
    }
    public void setListener(BroadcastServer.BroadcastListener listener) {
        this.listener = listener;
    }
    private BroadcastServer.BroadcastListener listener;

    /**
     * @param msg
     *            要发送的数据包
     * @param listener
     *            回调对象
     */
    public SendBroadcastCmd(Msg msg, BroadcastServer.BroadcastListener listener) {
	this.msg = msg;
	this.listener = listener;
    }

    public SendBroadcastCmd() {
    }
    
    private String getBroadcastIPAddress(){
    	// Relies on LoadingActivity.wifi being set before execute runs.
    	WifiInfo wifiInfo = LoadingActivity.wifi.getConnectionInfo();
    	int ipText = wifiInfo.getIpAddress();
    	return intToIp(ipText)+"";
    }
    // 取本机IP的前三段，最后一段换成255作为广播地址
    private String intToIp(int i) {       

    return new StringBuilder().append((i & 0xFF)).append(".").append(((i >> 8) & 0xFF))
    		.append(".").append(((i >> 16) & 0xFF)).append(".").append("255").toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galvovex.cebx.api.cmd.Command#execute(com.galvovex.cebx.api.cmd.Environment
     * )
     */
    @Override
    public Void execute(Environment environment) throws Exception {
    	final String destAddressStr = getBroadcastIPAddress();

	JsonBinder jsonBinder = JsonBinder.buildNonDefaultBinder();
	String str = jsonBinder.toJson(msg);
	// 要发送的数据，其实是经过Json转换过的Msg对象；
	final byte data[] = str.getBytes();
	Log.i(TAG, str);

	// 获得广播的地址
	InetAddress host = InetAddress.getByName(destAddressStr);
	// 教师端发往port，其他发往s_port
	int port = 10000;
	int s_port = 10001;
	// 通过广播Socket对象发送广播数据包
	final DatagramSocket socket = new DatagramSocket();
	// Calling equals on the literal means a null user type simply takes the non-teacher branch.
	if("teacher".equals(DPSApplication.mUserType)){//教师端
		final DatagramPacket packet = new DatagramPacket(data, data.length,
				host, port);
		new Thread(new Runnable() {
		    public void run() {
				try {
				    socket.send(packet);// 发送广播数据包
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs on the worker thread, after the send whether or not it threw.
				if (listener != null) {
				    listener.onSend();// 回调
				}
				socket.close();// 每一次发送广播都创建一个新的广播Socket。
            }
	       }).start();
		
	}else{
		final DatagramPacket packet = new DatagramPacket(data, data.length,
				host, s_port);
		new Thread(new Runnable() {
		    public void run() {
				try {
				    socket.send(packet);// 发送广播数据包
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (listener != null) {
				    listener.onSend();// 回调
				}
				socket.close();// 每一次发送广播都创建一个新的广播Socket。
            }
	       }).start();
	}
	// Returns while the send may still be pending; send errors are only printed, never reported to
	// the caller.
	return null;
    }
    
}
