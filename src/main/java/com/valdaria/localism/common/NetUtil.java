/*
 * Sends one request to a ZeroMQ server over a REQ socket and returns the reply bytes, or null when
 * none arrives. Each public packet method writes its type code into byte 0 of the caller's array
 * and calls sendPacket. sendPacket connects, sends, waits for a reply, then closes both the socket
 * and the context, so every request runs on a new connection. The timeOut field sets how long each
 * wait for a reply lasts.
 */
package com.valdaria.localism.common;

import org.zeromq.ZMQ;

public class NetUtil {
    private String serverUrl = "tcp://203.0.113.10:9685";
    private ZMQ.Context context;
    private ZMQ.Socket client = null;
    int timeOut = 30000;

    /**
     * Needs a socket from connect. Sends without blocking, then polls up to three times for
     * timeOut ms each, which is 90 seconds in all at the default 30000, and returns the first
     * non-null reply; a poll error, an exception or three empty polls give null.
     */
    public byte[] sendRecvMsg(byte[] data) {
        byte[] recv = null;
        try {
            client.send(data, ZMQ.DONTWAIT);
            int retryCount = 3;
            while (retryCount-- > 0) {
                ZMQ.PollItem[] items = {
                        new ZMQ.PollItem(client, ZMQ.Poller.POLLIN)
                };
                int rc = ZMQ.poll(items, timeOut);
                if (rc == -1) {
                    return recv;
                }
                if (items[0].isReadable()) {
                    recv = client.recv(ZMQ.DONTWAIT);
                    // When a poll reports the socket readable but no message is there yet, the
                    // loop tries the next round instead of returning null.
                    if (recv == null)
                        continue;
                    return recv;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recv;
    }

    /**
     * Poll waits use the new value at once, but the socket's receive timeout changes only for
     * sockets made by a later connect.
     */
    public void setTimeOut(int timeout) {
        this.timeOut = timeout;
    }

    public void connect(String _serverUrl) {
        // Does nothing while a socket already exists, so a different URL passed at that point is
        // ignored until close.
        if (client == null) {
            // close() ends the context, so a request after it needs a new one.
            if (context == null) {
                context = ZMQ.context(1);
            }
            client = context.socket(ZMQ.REQ);
            client.connect(_serverUrl);
            // No linger, so close() does not block on a request no server took.
            client.setLinger(0);
            client.setReceiveTimeOut(timeOut);
        }
    }

    public void connect() {
        if (client == null) {
            if (context == null) {
                context = ZMQ.context(1);
            }
            client = context.socket(ZMQ.REQ);
            client.connect(serverUrl);
            client.setLinger(0);
            client.setReceiveTimeOut(timeOut);
        }
    }

    public NetUtil() {
        context = ZMQ.context(1);
    }

    //packetTmp begin with type(1byte)
    private byte[] sendPacket(byte[] packetTmp) {
        // A REQ socket must alternate send and receive, so closing after every exchange keeps a
        // missed reply from blocking the next request.
        connect(serverUrl);
        byte[] ret = sendRecvMsg(packetTmp);
        close();
        return ret;
    }

    /**
     * packet type
     */
    public static final int REGIST = 0;
    /**
     * The codes 0 to 13 are constants that fit in a byte, so they can be stored in packetTmp[0]
     * without a cast.
     */
    public static final int LOGIN = 1;
    public static final int LOGOUT = 2;
    public static final int DOWN_LIKE_LIST = 3;
    public static final int UP_LIKE = 4;
    public static final int DOWN_HOT_POEM = 5;
    public static final int DOWN_HISTORY = 6;
    public static final int DOWN_FAVORITE = 7;
    public static final int UP_FAVORITE = 8;
    public static final int PROCESS_RECORD = 9;
    public static final int DOWN_WAV = 10;
    public static final int DOWN_TASK_INFO = 11;
    public static final int UP_TASK_INFO = 12;
    public static final int DOWN_TALENT = 13;

    //packet header begin with type(1 byte)
    public byte[] regist(byte[] packetTmp) {
        // Overwrites byte 0 of the caller's array, so the array must have a length of at least 1;
        // the rest of the packet is sent as given.
        packetTmp[0] = REGIST;
        return sendPacket(packetTmp);
    }

    public byte[] login(byte[] packetTmp) {
        packetTmp[0] = LOGIN;
        return sendPacket(packetTmp);
    }

    public byte[] logout(byte[] packetTmp) {
        packetTmp[0] = LOGOUT;
        return sendPacket(packetTmp);
    }

    public byte[] likeList(byte[] packetTmp) {
        packetTmp[0] = DOWN_LIKE_LIST;
        return sendPacket(packetTmp);
    }

    public byte[] like(byte[] packetTmp) {
        packetTmp[0] = UP_LIKE;
        return sendPacket(packetTmp);
    }

    public byte[] getHotPoem(byte[] packetTmp) {
        packetTmp[0] = DOWN_HOT_POEM;
        return sendPacket(packetTmp);
    }

    public byte[] getHistory(byte[] packetTmp) {
        packetTmp[0] = DOWN_HISTORY;
        return sendPacket(packetTmp);
    }

    public byte[] getFavorite(byte[] packetTmp) {
        packetTmp[0] = DOWN_FAVORITE;
        return sendPacket(packetTmp);
    }

    public byte[] favorite(byte[] packetTmp) {
        packetTmp[0] = UP_FAVORITE;
        return sendPacket(packetTmp);
    }

    public byte[] sendData(byte[] packetTmp) {
        packetTmp[0] = PROCESS_RECORD;
        return sendPacket(packetTmp);
    }
    
    public byte[] getWav(byte[] packetTmp) {
        packetTmp[0] = DOWN_WAV;
        return sendPacket(packetTmp);
    }
    public byte[] getTaskInfo(byte[] packetTmp) {
        packetTmp[0] = DOWN_TASK_INFO;
        return sendPacket(packetTmp);
    }
    public byte[] taskInfo(byte[] packetTmp) {
        packetTmp[0] = UP_TASK_INFO;
        return sendPacket(packetTmp);
    }
    public byte[] talent(byte[] packetTmp) {
        packetTmp[0] = DOWN_TALENT;
        return sendPacket(packetTmp);
    }
    /**
     * Closes the socket and the context and sets both fields to null; the next connect makes new
     * ones.
     */
    public void close() {
        if (client  != null) {
            client.close();
            client = null;
        }
        if (context != null) {
            context.close();
            context = null;
        }
    }

}
