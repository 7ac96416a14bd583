/*
 * Drives the UI for picking and connecting a Bluetooth printer from one shared instance.
 * initBlueTooth must run first: it stores the activity and row view ids, binds mDeviceList to the
 * ListView and registers mBluetoothReceiver. That receiver fills the list during discovery and
 * reports the adapter turning on or off to the listener. getRemoveBluetoothList offers bonded
 * devices or a fresh scan, and getBTDevice picks a device by MAC address. ConnectDevice hands
 * m_progress to TTProgress, whose runnable connects through TTBTPrinterDriverConn and whose
 * dismiss callback reports the result.
 */
package terminal.core.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import terminal.core.interf.ITTProgress;
import terminal.core.utils.TTLog;
import terminal.core.utils.TTProgress;

/**蓝牙工具类**/
public class TTBlueTooth {
	
	private static TTBlueTooth m_blueTooth = null;
	private Activity m_activity = null;
	/**
	 * Static, so the chosen device, the adapter and the connection are shared by every caller and
	 * survive repeated initBlueTooth calls.
	 */
	private static BluetoothDevice mBluetoothDevice = null;
	private static BluetoothAdapter mBluetoothAdapter = null;
	private static TTBTPrinterDriverConn mBTPrinterDriverConn = null;
	
	private ListView mListView;
	private SimpleAdapter mSimpleAdapter=null;
	/**
	 * Backing list for mSimpleAdapter; each entry maps the keys name, addr and state, matching the
	 * keys passed to the adapter.
	 */
	private List<Map<String, String>> mDeviceList = new ArrayList<Map<String, String>>();
	/**
	 * Shown while a discovery scan runs and dismissed when ACTION_DISCOVERY_FINISHED arrives.
	 */
	private ProgressDialog mProgressDialog=null;
	
	private TTBlueToothListener m_blueToothListener = null;
	
	/**
	 * View ids supplied by initBlueTooth; mstateRid is also used to update the state text of the
	 * selected row after bonding.
	 */
	private int mlayoutLineRid=0;
	private int mnameRid=0;
	private int mstateRid=0;
	private int maddrRid=0;
	
	/**
	 * Streams from the last connect that returned a stream, served by getM_outputStream and
	 * getM_inputStream.
	 */
	private OutputStream m_outputStream = null;
	private InputStream m_inputStream = null;
	
	/**
	 * Runs before any activity is set, so GetLocalBluetootAdapter shows no toast here even when
	 * there is no adapter.
	 */
	private TTBlueTooth(){
		GetLocalBluetootAdapter();
		mBTPrinterDriverConn = TTBTPrinterDriverConn.getInstance();
	}
	
	 /**
	  * Handles found devices, bond changes, discovery end and adapter state; any exception is
	  * caught and shown as a toast, so it does not propagate out of onReceive.
	  */
	 BroadcastReceiver mBluetoothReceiver=new BroadcastReceiver() {
						
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			try{
			action = intent.getAction();
			// New devices are appended without notifying the adapter; the list redraws only when
			// discovery finishes.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (!IsExistInList(device)) {
					Map<String,String> map = new HashMap<String,String>();
					map.put("name", device.getName());
					map.put("addr", device.getAddress());
					String state="";
					if (device.getBondState()==BluetoothDevice.BOND_BONDED) {
						state="已匹配";
					}else{
						state="未匹配";
					}
					map.put("state", state);
					mDeviceList.add(map);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int currentstate = device.getBondState();
				if (currentstate == BluetoothDevice.BOND_BONDED) {
					Log.e("ACTION_BOND_STATE_CHANGED","android.bluetooth.device.action.BOND_STATE_CHANGED");
					// Only the row currently selected in the ListView is updated; with no
					// selection getSelectedView returns null and no message is shown.
					RelativeLayout linearLayout = (RelativeLayout) mListView.getSelectedView();
					if(linearLayout!=null){
						TextView state_s=(TextView)linearLayout.findViewById(mstateRid);
						state_s.setText("已匹配");
						ShowMessage("已连接设备: "+device.getName());
					}
				}else if(currentstate == BluetoothDevice.BOND_NONE){
					TTLog.dvbtLog("匹配过程失败 getBondState:"+currentstate);
					TTLog.dvbtLog("当前绑定状态:"+device.getBondState());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				mSimpleAdapter.notifyDataSetChanged();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ShowMessage("扫描完毕!");
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED
					.equals(action)) {
				Log.e("android.bluetooth.adapter.action.SCAN_MODE_CHANGED","ACTION_SCAN_MODE_CHANGED");
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// -1 is the fallback when EXTRA_STATE is missing, and the last branch reports that
				// case as an error.
				int currentstate = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, -1);
				if (currentstate == BluetoothAdapter.STATE_ON) {
					if (m_blueToothListener != null) {
						m_blueToothListener.blueToothOpened();
					}
					ShowMessage("本地蓝牙已打开，请搜索打印机！");
				} else if (currentstate == BluetoothAdapter.STATE_OFF) {
					if (m_blueToothListener != null) {
						m_blueToothListener.blueToothClosed();
					}
					ShowMessage("本地蓝牙关闭成功！");
				} else if (currentstate == -1) {
					ShowMessage("蓝牙状态出错,请重新开启蓝牙!");
				}
			}
			}catch(Exception e){
				e.printStackTrace();
				ShowMessage("蓝牙设备处理出错！");
			}
		}
	};
	

	
	/**
	 * Work and completion callbacks for the connect dialog opened by ConnectDevice:
	 * progressRunnable does the blocking connect and progressDismiss reports the outcome.
	 */
	private ITTProgress m_progress = new ITTProgress(){

		@Override
		public void progressRunnable(StringBuffer err) {
			
			if (mBluetoothAdapter==null) {
				ShowMessage("没有蓝牙设备！");
			}else{
				try{
					mBluetoothAdapter.cancelDiscovery();
					if (mBTPrinterDriverConn == null) {
						mBTPrinterDriverConn = TTBTPrinterDriverConn.getInstance();
					}
					// No connect is tried until getBTDevice has chosen a device and the adapter is
					// on; otherwise both cached streams keep their earlier values.
					if (mBluetoothDevice != null && mBluetoothAdapter.isEnabled()) {
						m_outputStream = mBTPrinterDriverConn.ConnectDevice(0,mBluetoothDevice);
						// A null stream means the connect failed, so the input stream is fetched
						// only on success.
						if (m_outputStream != null) {
							m_inputStream = mBTPrinterDriverConn.getInputStream();
						}
					}	
				}catch(Exception e){
					Log.e("Runnable",e.toString());
				}
			}
		}

		@Override
		public void progressDismiss(String err) {
			// Failure is read from the connection's connect_state. After a successful connect the
			// bond state picks the message: BOND_NONE reports a likely wrong pairing code, and
			// only BOND_BONDED fires blueToothDevAlConnected.
			if (mBTPrinterDriverConn != null && !mBTPrinterDriverConn.getConnect_state()) {
				ShowMessage("打印机连接失败,请重启蓝牙和打印机");
			} else {
				//输出连接提示信息
				int ibondstate = mBluetoothDevice.getBondState();
				if (ibondstate == BluetoothDevice.BOND_NONE) {
					ShowMessage("连接设备" + mBluetoothDevice.getName()+ "失败,可能是匹配码不正确");
				} else {
					if (ibondstate != BluetoothDevice.BOND_BONDED) {
						ShowMessage("打印机未连接");
					} else {
						if (m_blueToothListener != null) {
							m_blueToothListener.blueToothDevAlConnected();
						}
						ShowMessage("连接设备" + mBluetoothDevice.getName()+ "成功！");
					}
				}
			}
		}	
	};
	
	/**
	 * 单例模式设计
	 **/
	public static TTBlueTooth getInstance() {
        // The first call builds the instance, which also fetches the default adapter and the
        // connection singleton.
        if (m_blueTooth == null) {
        	m_blueTooth = new TTBlueTooth();
        }
        return m_blueTooth;
    }
	
	/**
	 * 初始化蓝牙类
	 **/
	public void initBlueTooth(Activity activity,
							ListView listView,
							int layoutLineRid,
							int nameRid,
							int stateRid,
							int addrRid){
		
		// Must run before any method that shows dialogs or toasts, since they all use m_activity.
		m_activity = activity;
		mlayoutLineRid=layoutLineRid;
		mnameRid=nameRid;
		mstateRid=stateRid;
		maddrRid=addrRid;
		mListView = listView;
		
		// Keys name, state and addr map in that order onto the three view ids of each row layout.
		mSimpleAdapter=new SimpleAdapter(m_activity,
				 						 mDeviceList,
				 						 mlayoutLineRid,
				 						 new String[]{"name","state","addr"},
				 						 new int[]{mnameRid,mstateRid,maddrRid});
		mListView.setAdapter(mSimpleAdapter);
		
		registerBroadCastReceive();
		
	}
	
	/**
	 * 清除蓝牙对象
	 **/
	public void endBlueTooth() {
		// Must follow initBlueTooth, which set m_activity and registered the receiver on it.
		m_activity.unregisterReceiver(mBluetoothReceiver);
	}
	
	/**
	 * 关闭蓝牙连接
	 **/
	public void CloseBlueTooth() {
		// Closes only the socket; the m_outputStream and m_inputStream cached here keep their
		// values.
		mBTPrinterDriverConn.ClosePrntBlueSocket();
	}
	
	/**
	 * 设置回调监听 
	 **/
	public void setM_blueToothListener(TTBlueToothListener m_blueToothListener) {
		this.m_blueToothListener = m_blueToothListener;
	}
	
	/**
	 * 是否开启蓝牙
	 **/
	public boolean isEnable() {
		boolean flag = true;
		// With no adapter this shows a toast and returns false.
		if (mBluetoothAdapter==null) {
			ShowMessage("没有蓝牙设备！");
			flag = false;
		}else{
			flag = mBluetoothAdapter.isEnabled();
		}
		return flag;
	}
	
	public OutputStream getM_outputStream() {
		return m_outputStream;
	}

	public InputStream getM_inputStream() {
		return m_inputStream;
	}

	/**
	 * 获取蓝牙搜索的列表
	 **/
	public void getRemoveBluetoothList() {
		if (mBluetoothAdapter==null) {
			ShowMessage("没有蓝牙设备！");
		}else{
			// The device list dialog opens only when an adapter exists and is enabled.
			if (mBluetoothAdapter.isEnabled()) {
				showDevList();
			}else{
				ShowMessage("没有启动蓝牙！");
			}
		}
	}
	
	/**
	 * 通过蓝牙的MAC获取蓝牙设备
	 **/
	public boolean getBTDevice(String devAddr) {
		boolean result = false;
		if (mBluetoothAdapter==null) {
			ShowMessage("没有蓝牙设备！");
		}else{
			try{
				// checkBluetoothAddress accepts only the uppercase colon form, for example
				// 00:11:22:AA:BB:CC, so a lowercase address shows the invalid-address message.
				if (BluetoothAdapter.checkBluetoothAddress(devAddr)) {
					// Kept in the static mBluetoothDevice for the next ConnectDevice call.
					mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(devAddr);
					result = true;
					TTLog.dvbtLog(mBluetoothDevice.getName());
				}else{
					ShowMessage("设备地址无效!");
				}
				
			}catch(Exception e){
				ShowMessage("设备地址出错！");
				TTLog.dvbtLog(e.toString());
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 改变蓝牙连接的状态
	 **/
	public void changeBluetoothStatus() {
		if (mBluetoothAdapter==null) {
			ShowMessage("没有蓝牙设备！");
		}else{
			// Turning on goes through the system enable request, whose result comes back to the
			// activity with request code 1; turning off asks first and then calls disable().
			// Either change later reaches the listener through ACTION_STATE_CHANGED.
			if (!mBluetoothAdapter.isEnabled()) {
				try {
					Intent EnableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					m_activity.startActivityForResult(EnableBluetooth, 1);
				} catch (Exception e) {
					e.printStackTrace();
					ShowMessage("启动蓝牙出错！");
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
				builder.setCancelable(false);
				builder.setTitle("是否关闭本地蓝牙？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								try {
									mBluetoothAdapter.disable();
								} catch (Exception e) {
									e.printStackTrace();
									ShowMessage("关闭蓝牙出错！");
								}
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		}
	}
	
	/**启动设备被发现**/
	public void EnableBluetoothDiscovered() {
		// Asks the system to make this device discoverable for 300 seconds.
		Intent EnableBluetoothDiscoveriedIndent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		EnableBluetoothDiscoveriedIndent.putExtra(
				BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		m_activity.startActivity(EnableBluetoothDiscoveriedIndent);
	}

	/**连接蓝牙设备**/
	public boolean ConnectDevice() {
		
		// The return value says nothing about the connection; the outcome is reported in
		// m_progress.progressDismiss.
		TTProgress.showDlg(m_activity, "正在连接......", m_progress);
		
		return true;
	}
	
	private void showDevList() {
		// Yes merges bonded devices into the current list without clearing it; No clears the list
		// and starts a scan whose results arrive through mBluetoothReceiver.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setCancelable(false);
		builder.setTitle("是否只显示已经匹配的设备");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mBluetoothAdapter==null) {
					ShowMessage("没有蓝牙设备！");
				}else{
					try {
						Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
								.getBondedDevices();
						int count = pairedDevices.size();
						// With no bonded devices the list and adapter are left untouched.
						if (count > 0) {
							Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
							while (iterator.hasNext()) {
								BluetoothDevice bluetoothdevice = iterator.next();
								if (!IsExistInList(bluetoothdevice)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", bluetoothdevice.getName());
									map.put("addr", bluetoothdevice.getAddress());
									String state="";
									if (bluetoothdevice.getBondState() == BluetoothDevice.BOND_BONDED) {
										state = "已匹配";
									} else {
										state = "未匹配";
									}
									map.put("state", state);
									mDeviceList.add(map);
								}
							}
							mSimpleAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ShowMessage("获取蓝牙设备出错！");
					}
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mBluetoothAdapter==null) {
					ShowMessage("没有蓝牙设备！");
				}else{
					if (mBluetoothAdapter.isEnabled()) {
						try {
							mDeviceList.clear();
							mSimpleAdapter.notifyDataSetChanged();
							// Indeterminate and not cancelable, so it stays up until
							// ACTION_DISCOVERY_FINISHED dismisses it.
							mProgressDialog = ProgressDialog.show(m_activity,
																  "扫描...",
																  "请稍候...",
																  true, 
																  false);
							mBluetoothAdapter.startDiscovery();
						} catch (Exception e) {
							e.printStackTrace();
							ShowMessage("蓝牙搜索出错！");
						}
					} else {
						ShowMessage("未开启蓝牙");
					}
				}
			}
		});
		builder.show();
	}
	

	/**
	 * Matches entries by device name, not by address. Two devices with the same name, or two
	 * unnamed devices, therefore keep only the first entry.
	 */
	private boolean IsExistInList(BluetoothDevice bluetoothdevice) {
		boolean result = false;
		int count = mDeviceList.size();
		String name = bluetoothdevice.getName();
		for (int i = 0; i < count; i++) {
			// device names may be null for unnamed devices
			String existing = mDeviceList.get(i).get("name");
			if (existing == null ? name == null : existing.equals(name)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**获取本地蓝牙对象**/
	private void GetLocalBluetootAdapter() {
		// Called from the constructor while m_activity is still null, so the toast is skipped
		// there.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter==null && m_activity != null) {
			ShowMessage("没有蓝牙设备！");
		}
	}

	/**
	 * Four filters register the same receiver for found-device, bond-change, discovery-finished
	 * and adapter-state broadcasts.
	 */
	private void registerBroadCastReceive() {
		IntentFilter filter_found = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		m_activity.registerReceiver(mBluetoothReceiver, filter_found);
		IntentFilter filter_changed = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		m_activity.registerReceiver(mBluetoothReceiver, filter_changed);
		IntentFilter filter_finish = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		m_activity.registerReceiver(mBluetoothReceiver, filter_finish);
		IntentFilter filter_changestate = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		m_activity.registerReceiver(mBluetoothReceiver, filter_changestate);
	}
	
	/**
	 * Uses m_activity, so it needs initBlueTooth to have run.
	 */
	private void ShowMessage(String msg) {
		Toast.makeText(m_activity, msg, Toast.LENGTH_LONG).show();
	}
}
