/*
 * Callbacks TTBlueTooth fires when the adapter turns on or off and after a bonded device connects.
 */
package terminal.core.bluetooth;

public interface TTBlueToothListener {
	void blueToothOpened();
	void blueToothClosed();
	void blueToothDevAlConnected();
}
