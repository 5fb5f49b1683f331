/*
 * Runs a connection attempt in the background and records its progress in the static status shared
 * by all instances: 1 when started, 2 when connected, 3 on failure.
 */
import javax.microedition.io.Connection;

public class ConnectionThread extends Thread {
	public boolean isReady = false;
	public static int status = 0;

	public ConnectionThread() {
		status = 1;
		isReady = false;
		GameCanvas.networkBusy = true;
		// Wraps this object in a new Thread, so run executes there.
		new Thread(this).start();
	}

	public void run() {
		status = connect("SMS_CODE_PLACEHOLDER", "10600000000");
	}

	public int connect(String urlStr, String isAddNumStr) {
		Connection conn = null;
		try {
			status = 2;
		} catch (Exception e) {
			status = 3;
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e23) {
			}
		}
		return status;
	}
}
