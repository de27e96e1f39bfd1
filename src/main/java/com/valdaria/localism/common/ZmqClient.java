package com.valdaria.localism.common;

import org.zeromq.ZMQ;

public class ZmqClient {
	private ZMQ.Socket client = null;
	int timeOut = 1000 * 60;
	private ZMQ.Context context = ZMQ.context(1);
	private String url;

	public byte[] sendRecvMsg(byte[] data) {
		try {
			byte[] ret = null;
			int i = 3;
			client.send(data, ZMQ.DONTWAIT);
			// Polls up to 3 rounds of timeOut ms each (60 s by default). A poll failure or no
			// reply returns null, and the socket is then replaced, because a REQ socket still
			// waiting for its reply refuses the next send.
			while (i-- > 0) {
			    ZMQ.PollItem[] items = new ZMQ.PollItem[]{new ZMQ.PollItem(client, ZMQ.Poller.POLLIN)};
				if(ZMQ.poll(items, timeOut) == -1) {
					break;
				} else {
					if(items[0].isReadable()) {
					    ret = client.recv(ZMQ.DONTWAIT);
				        if (ret == null) {
				            continue;
				        }
						break;
					}
				}
			}
			if (ret == null) {
				client.close();
				client = null;
				connect(url);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Only the first call creates the socket (sendRecvMsg makes it again after a request got no
	 * reply). Its receive timeout is taken from timeOut at that moment, so a later setTimeOut
	 * changes polling only.
	 */
	public void connect(String url) {
		if (client == null) {
			client = context.socket(ZMQ.REQ);
			client.connect(url);
			this.url = url;
			// No linger, so close() does not block on a request no server took.
			client.setLinger(0);
			client.setReceiveTimeOut(timeOut);
		}
	}

	/**
	 * connect must come first, because client is null until then.
	 */
	public void close() {
		client.close();
		context.term();
	}
}
