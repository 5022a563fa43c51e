package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * @类描述: 多播接收(UDP)
 */
public class MulticastReceiveCmd implements Command<Void> {

	private static final long serialVersionUID = 8457246398499821130L;

	private BroadcastServer.BroadcastListener listener;

	public BroadcastServer.BroadcastListener getListener() {
		return listener;
	}

	public void setListener(BroadcastServer.BroadcastListener listener) {
		this.listener = listener;
	}

	public MulticastReceiveCmd(BroadcastServer.BroadcastListener listener) {
		this.listener = listener;
	}

	public MulticastReceiveCmd() {}

	@Override
	public Void execute(Environment environment) throws Exception {
		String multicastHost = "239.0.0.1"; // 多播的组播地址范围为224.0.0.0－239.255.255.255
		int localPort = 10000; // 定义监听端口
		int RECEIVE_LENGTH = 1024;
		MulticastSocket receiveMulticast = new MulticastSocket(localPort);
		try {
			InetAddress receiveAddress = InetAddress.getByName(multicastHost);
			if (!receiveAddress.isMulticastAddress()) {
				throw new Exception("请使用多播地址");
			}
			// 加入到指定的组播
			receiveMulticast.joinGroup(receiveAddress);
			// A datagram longer than 1024 bytes is cut to the buffer size, and dp.getLength()
			// tells the listener how many bytes were kept.
			DatagramPacket dp = new DatagramPacket(new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);
			receiveMulticast.receive(dp);
			if (listener != null) {
				listener.onReceive(dp);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			// Closing in finally frees port 10000 even when the join, the receive or the listener
			// throws.
			receiveMulticast.close();
		}
		return null;
	}
}
