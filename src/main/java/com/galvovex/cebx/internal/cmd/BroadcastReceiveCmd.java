/*
 * Receives a single UDP datagram on a port chosen by DPSApplication.mUserType: 10001 for "teacher"
 * and 10000 for "student". It passes the packet to the listener and logs its text and sender.
 * execute blocks until a packet arrives, and the socket is closed before returning, so each
 * further packet needs another execute. For any other user type it returns null at once.
 */
package com.galvovex.cebx.internal.cmd;

import android.util.Log;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.dps.DPSApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class BroadcastReceiveCmd implements Command<Void> {
	private static final long serialVersionUID = 3638540750065835566L;

	private static final String TAG = "BroadcastReceiveCmd";

	public BroadcastServer.BroadcastListener getListener() {
		return listener;
	}

	public void setListener(BroadcastServer.BroadcastListener listener) {
		this.listener = listener;
	}

	public BroadcastReceiveCmd() {

	}

	public BroadcastReceiveCmd(BroadcastServer.BroadcastListener listener) {
		this.listener = listener;
	}

	/**
	 * Used by execute without a null check, so it must be set before execute runs.
	 */
	private BroadcastServer.BroadcastListener listener;

	@Override
	public Void execute(Environment env) throws Exception {

		if ("teacher".equals(DPSApplication.mUserType)) {

			// Binding fails with an exception out of execute if the port is already in use.
			DatagramSocket mDatagramSocket = new DatagramSocket(10001);
			try {

			byte[] buf = new byte[1024];

			// A datagram longer than 1024 bytes is cut to the buffer size.
			DatagramPacket dp = new DatagramPacket(buf, 1024);
			// 阻塞接收 无数据时进入阻塞状态
			mDatagramSocket.receive(dp);
			
			// If the listener throws, logging is skipped, but the finally block still closes the
			// socket.
			this.listener.onReceive(dp);

			// 打印接收到的信息与发送者的信息
			String strRecv = new String(dp.getData(), 0, dp.getLength())
					+ " from " + dp.getAddress().getHostAddress() + ":"
					+ dp.getPort();

			Log.i(TAG, "Teacher" + strRecv);

			} finally {
			// 关闭socket对象
			mDatagramSocket.close();
			}
		} else if ("student".equals(DPSApplication.mUserType)) {

			// Student side; same steps as the teacher branch on the other port.
			DatagramSocket mDatagramSocket = new DatagramSocket(10000);
			try {

			byte[] buf = new byte[1024];

			DatagramPacket dp = new DatagramPacket(buf, 1024);
			// 阻塞接收 无数据时进入阻塞状态
			mDatagramSocket.receive(dp);
			
			this.listener.onReceive(dp);


			// 打印接收到的信息与发送者的信息
			String strRecv = new String(dp.getData(), 0, dp.getLength())
					+ " from " + dp.getAddress().getHostAddress() + ":"
					+ dp.getPort();
			Log.i(TAG, "Student" + strRecv);
			} finally {
			// 关闭socket对象
			mDatagramSocket.close();
			}
		}

		return null;
	}

}
