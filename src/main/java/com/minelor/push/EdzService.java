/*
 * Keeps one socket to the push server. Each start command that carries a PushAppInfo extra drops
 * the current socket and opens a new one on a worker thread. That thread writes the info's JSON as
 * a single line, then broadcasts every line it reads as action.push.dispatcher until the server
 * closes or the socket fails. mSocket is the only shared state, guarded by the instance lock in
 * connect and close. Closing the socket from connect or onDestroy makes the old thread's blocked
 * read throw, which ends that thread.
 */
package com.minelor.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.minelor.client.EdzConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送服务：连接推送服务器，注册本机，把收到的每一行广播给 MainActivity
 */
public class EdzService extends Service {
    static final String TAG = EdzService.class.getSimpleName();

    private Socket mSocket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which is ignored here, so the service waits for
        // the next start that carries info.
        PushAppInfo info = intent == null ? null
                : (PushAppInfo) intent.getSerializableExtra("PushAppInfo");
        if (info != null) {
            connect(info);
        }
        return START_STICKY;
    }

    /**
     * Closes any earlier connection, then registers anew on a worker thread.
     */
    private synchronized void connect(final PushAppInfo info) {
        close();
        final Socket socket = new Socket();
        // The socket is stored before the thread starts, so a later connect or onDestroy can close
        // it even while it is still connecting.
        mSocket = socket;
        new Thread() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(EdzConfig.SERVER_IP,
                            EdzConfig.SERVER_PORT));
                    OutputStream out = socket.getOutputStream();
                    out.write((info.describe() + "\n").getBytes("UTF-8"));
                    out.flush();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        Log.d(TAG, "push: " + line);
                        Intent intent = new Intent("action.push.dispatcher");
                        intent.putExtra("extra.push.dispatcher", line);
                        sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "push connection ended", e);
                }
            }
        }.start();
    }

    private synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
    }
}
