/*
 * Validator used by TTVerifyEditText: verify tests the text, and getTip supplies the error to show
 * on failure.
 */
package terminal.core.interf;

public interface ITTVerify {
	boolean verify(String text);
	String getTip();
}
