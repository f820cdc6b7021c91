package com.yk.activity;

import android.app.Application;

import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the session every screen reads, and the one line to the gateway: a TCP socket on its data
 * port when it is on the LAN, else the cloud's forwarding.
 */
public class MyApplication extends Application {

	public static final int PORT = 8899;

	public String city = "";
	public int userId;
	public boolean isChildAccount;
	public int childrenUserId;
	public String phone = "";
	public String mac = "";
	public String ip = "";
	/** 1 = connected to the gateway on the LAN. */
	public volatile int STATUS;

	private Socket socket;
	// One thread, so commands leave in the order they were given.
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Queued on the sender, so earlier commands use the old socket and later ones the new.
	 */
	public void resartSocket() {
		sender.execute(new Runnable() {
			public void run() {
				close();
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(ip, PORT), 3000);
					// socket is set before STATUS becomes 1, so a command that sees 1 finds a
					// socket.
					socket = s;
					STATUS = 1;
					drain(s);
				} catch (Exception e) {
					STATUS = 0;
				}
			}
		});
	}

	public void SendCmd(final String cmd) {
		sender.execute(new Runnable() {
			public void run() {
				if (STATUS == 1) {
					try {
						OutputStream out = socket.getOutputStream();
						// Encoded in the platform default charset.
						out.write(cmd.getBytes());
						out.flush();
						return;
					} catch (Exception e) {
						close();
					}
				}
				// When not connected, or when the write failed, the same command goes through the
				// cloud instead.
				NetThread.GetData(Urls.getServiceUrl(mac, cmd, userId));
			}
		});
	}

	private void close() {
		STATUS = 0;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	/** Reads and drops what the gateway answers, so its replies never fill the socket. */
	private void drain(final Socket s) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[256];
				try {
					InputStream in = s.getInputStream();
					while (in.read(buf) >= 0) {
					}
				} catch (IOException e) {
				}
				// Only the reader of the current socket marks the line down, not one left over
				// from a restart.
				if (socket == s) {
					STATUS = 0;
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
