/*
 * Implements the broadcast server by turning each send or receive request into one of four command
 * objects and handing it to the shared command service. The commands are built once in the
 * constructor and reused. One listener field is shared by all four paths, and each call copies it
 * onto its command just before running, so the listener must be set before a call for callbacks to
 * reach it.
 */
package com.galvovex.cebx.internal.svc;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.internal.broadcast.Msg;
import com.galvovex.cebx.internal.cmd.BroadcastReceiveCmd;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.cmd.MulticastReceiveCmd;
import com.galvovex.cebx.internal.cmd.SendBroadcastCmd;
import com.galvovex.cebx.internal.cmd.SendMulticastCmd;

/**
 * 广播服务器功能实现层。
 */
public class BroadcastServerImpl extends AbstractServiceImpl implements BroadcastServer {

    private static final String TAG = BroadcastServerImpl.class.getSimpleName();

	/**
	 * Single listener slot: both setListener and addBroadcastListener overwrite it rather than
	 * keeping a list.
	 */
	private BroadcastListener listener;

    /**
     * @return the listener
     */
    public BroadcastListener getListener() {
        return listener;
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setListener(BroadcastListener listener) {
        this.listener = listener;
    }

	private SendBroadcastCmd sendBroadcastCmd;

	private SendMulticastCmd sendMulticastCmd;

	private BroadcastReceiveCmd broadcastReceiveCmd;

	private MulticastReceiveCmd multicastReceiveCmd;

	/**
	 * Stores the command service in the base class, where every send and receive method later
	 * picks it up to run its command.
	 */
	public BroadcastServerImpl(CommandService commandService) {
		super.setCommandService(commandService);

		sendBroadcastCmd = new SendBroadcastCmd();
		sendMulticastCmd = new SendMulticastCmd();
        broadcastReceiveCmd = new BroadcastReceiveCmd();
        multicastReceiveCmd = new MulticastReceiveCmd();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addBroadcastListener(BroadcastListener listener) {
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendBroadcast(Msg msg) {
		// The listener and message are set again on every call because the same command instance
		// is reused, so a later call replaces the values from an earlier one.
		sendBroadcastCmd.setListener(listener);
		sendBroadcastCmd.setMsg(msg);

		commandService.execute(sendBroadcastCmd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendMulticast(Msg msg) {
		sendMulticastCmd.setMsg(msg);
		sendMulticastCmd.setListener(listener);

		commandService.execute(sendMulticastCmd);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void broadcastReceive() {
        // Receive commands take no message, only the listener to notify.
        broadcastReceiveCmd.setListener(listener);

        commandService.execute(broadcastReceiveCmd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void multicastReceive() {
        multicastReceiveCmd.setListener(listener);

        commandService.execute(multicastReceiveCmd);
    }
}
