package com.valdaria.localism.common;

import org.zeromq.ZMQ;

public class ZmqClient {
	private ZMQ.Socket client = null;
	int timeOut = 1000 * 60;
	private ZMQ.Context context = ZMQ.context(1);

	public byte[] sendRecvMsg(byte[] data) {
		try {
			byte[] ret = null;
			int i = 3;
			// Flag 1 is ZMQ.NOBLOCK, and the poll item's 1 is POLLIN.
			client.send(data, 1);
			// Polls up to 3 rounds of timeOut ms each (60 s by default). A poll failure or no
			// reply returns null.
			while (i-- > 0) {
			    ZMQ.PollItem[] items = new ZMQ.PollItem[]{new ZMQ.PollItem(client, 1)};
				if(ZMQ.poll(items, timeOut) == -1) {
					break;
				} else {
					if(items[0].isReadable()) {
					    ret = client.recv(1);
				        if (ret == null) {
				            continue;
				        }
						break;
					}
				}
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
	 * Only the first call creates the socket. Its receive timeout is taken from timeOut at that
	 * moment, so a later setTimeOut changes polling only.
	 */
	public void connect(String url) {
		if (client == null) {
			client = context.socket(ZMQ.REQ);
			client.connect(url);
			client.setReceiveTimeOut(timeOut);
		}
	}

	/**
	 * connect must come first, because client is null until then.
	 */
	public void close() {
		client.close();
	}
}
