package com.galvovex.cebx.api;

import com.galvovex.cebx.internal.broadcast.Msg;

import java.net.DatagramPacket;

/**
 * 广播服务;
 * 
 */
public interface BroadcastServer {
	/**
	 * 发送广播
	 * 
	 * @param msg
	 *            广播内容
	 */
	public void sendBroadcast(Msg msg);

	/**
	 * 等待广播事件
	 */
	public void broadcastReceive();

	/**
	 * 
	 * 发送组播
	 * 
	 * @param msg
	 *            组播内容
	 */
	public void sendMulticast(Msg msg);

	/**
	 * 等待组播事件
	 */
	public void multicastReceive();

	/**
	 * 广播事件接口实现;
	 */
	interface BroadcastListener {
		/**
		 * 当产生广播事件后执行
		 * 
		 * @param receiveData
		 *            广播事件数据
		 */
		void onReceive(DatagramPacket receiveData);

		/**
		 * 当协同课件发送广播或组播,绘制数据, 传递实时画笔数据等事件时 执行;
		 * <p>
		 * 备注: 数据填充 方法尚未定义;
		 * </p>
		 */
		void onSend();
	}

	/**
	 * 广播监听器, 多多益善;
	 * 
	 * @param listener
	 *            广播事件接口实现
	 */
	public void addBroadcastListener(BroadcastListener listener);

}
