package cn.ccb.secapi;

/**
 * Stand-in for the security device API's exception (the device API can't be had here).
 */
public class SecException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecException(String msg) {
		super(msg);
	}
}
