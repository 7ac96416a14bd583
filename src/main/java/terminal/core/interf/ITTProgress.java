/*
 * Progress-dialog contract: the work appends its errors to the given StringBuffer, and
 * progressDismiss receives an operation name.
 */
package terminal.core.interf;

public interface ITTProgress {
	public void progressDismiss(String operation_name);
	/**需要在progress对话框运行的后台线程**/
	public void progressRunnable(StringBuffer errorMsg);
}
