/*
 * Opens an RFCOMM connection to a remote Bluetooth device through one shared instance and exposes
 * the socket's input and output streams. ConnectDevice closes any earlier socket and connects a
 * new one with a fixed service UUID. It records success in connect_state and fetches the streams
 * only when the connect succeeded. ClosePrntBlueSocket closes the socket and clears the state and
 * both streams.
 */
package terminal.core.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import terminal.core.utils.TTLog;

/**
 * Process-wide singleton holding one RFCOMM socket and its streams; each connect closes and
 * replaces the previous socket.
 */
public class TTBTPrinterDriverConn {
	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static TTBTPrinterDriverConn m_pdConn = null;
	private UUID uuid = null;
	private BluetoothSocket socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	/**
	 * Set true only after socket.connect() returns without throwing; cleared on a failed connect
	 * and by ClosePrntBlueSocket.
	 */
	private boolean connect_state = false;
	private static final String defaultuuid = "00001101-0000-1000-8000-00805F9B34FB";
	private TTBTPrinterDriverConn() {

	}

	/** 判断当前打印机是否连接成功. **/
	public boolean getConnect_state() {
		return connect_state;
	}
	
	public static TTBTPrinterDriverConn getInstance() {
		if (m_pdConn == null) {
			m_pdConn = new TTBTPrinterDriverConn();
		}
		return m_pdConn;
	}
	
	/** 获取当前输出流. **/
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/** 获取当前输入流. **/
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Returns null when creating or connecting the socket throws, or when getting its streams
	 * throws; otherwise returns the same stream that getOutputStream then gives.
	 */
	public OutputStream ConnectDevice(int id,BluetoothDevice btDev) {
		OutputStream oStream = null;
		uuid = UUID.fromString(defaultuuid);
		try {
			// Closing the previous socket first keeps at most one RFCOMM link open; a close error
			// is only logged, so the new connect still goes ahead.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeException) {
					TTLog.dvbtLog(closeException.toString());
				}
				socket = null;
			}

			socket = btDev.createRfcommSocketToServiceRecord(uuid);
			// connect() blocks until the link is up or fails with IOException.
			socket.connect();
			connect_state = true;
		}catch (IOException e) {
			TTLog.dvbtLog("创建套接字失败");
			connect_state = false;
			// The half-open socket is closed and dropped so the next connect starts from null.
			try {
				if (socket != null) {
					socket.close();
				}
				socket = null;
			}catch (IOException closeException) {
				
			}
			e.printStackTrace();
			return oStream;
		}
		if(connect_state){
			try {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} catch (IOException e) {
				TTLog.dvbtLog(e.toString());
				e.printStackTrace();
				return oStream;
			}
		}
		oStream = outputStream;
		return oStream;
	}

	/**
	 * Always returns true, even when close throws; the state and streams are reset in either case.
	 */
	public boolean ClosePrntBlueSocket() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}catch (IOException e) {
			TTLog.dvbtLog(e.toString());
			e.printStackTrace();
		}
		connect_state = false;
		inputStream = null;
		outputStream = null;
		return true;
	}
}
