package com.galvovex.cebx.internal.cmd;

import android.util.Log;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.broadcast.Msg;
import com.galvovex.cebx.internal.utils.JsonBinder;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 多播组的数据包发送
 *
 */
public class SendMulticastCmd implements Command<Void> {

    private static final String TAG = "SendMulticastCmd";

    private static final long serialVersionUID = -2581031418544486080L;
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
     *            接口回调
     */
    public SendMulticastCmd(Msg msg, BroadcastServer.BroadcastListener listener) {
	this.msg = msg;
	this.listener = listener;
    }

    public SendMulticastCmd() {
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

	// The group MulticastReceiveCmd joins; it must stay in the multicast range, or the check
	// below throws.
	String destAddressStr = "239.0.0.1";
	JsonBinder jsonBinder = JsonBinder.buildNonDefaultBinder();
	String sendSTR = jsonBinder.toJson(msg);
	Log.i(TAG, sendSTR);
	// Limits the datagram to at most four router hops.
	int TTLTime = 4; // 多播数据包的生存时间(TTL)
	InetAddress destAddress = InetAddress.getByName(destAddressStr);// 多播组的IP地址
	// The check happens before any socket is opened, so nothing needs closing when it throws.
	if (!destAddress.isMulticastAddress()) {
	    throw new Exception("地址不是多播地址");
	}
	int destPort = 10000;
	int TTL = TTLTime;
	// Unbound socket on an ephemeral port; sending to a group needs no joinGroup.
	MulticastSocket mSocket = new MulticastSocket();// 发送多播信息
	// The socket is closed even when setTimeToLive or send throws, and the exception still reaches
	// the caller.
	try {
	mSocket.setTimeToLive(TTL);
	// Encoded with the platform default charset, and the full array length is sent.
	byte sendMSG[] = sendSTR.getBytes();
	DatagramPacket dp = new DatagramPacket(sendMSG, sendMSG.length,
		destAddress, destPort);// 多播数据包
	// trim affects only the log line, not the bytes sent.
	Log.i(TAG, "Send msg : " + (new String(dp.getData()).trim()));
	mSocket.send(dp);// 发送数据
	} finally {
	mSocket.close();
	}
	return null;
    }

}
