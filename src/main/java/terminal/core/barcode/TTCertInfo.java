/*
 * Groups four certificate records: symmetric, public, private and the fx public one. The
 * constructor creates each record and stamps it with its type code from TTCertDetailInfo, and an
 * init flag starts false.
 */
package terminal.core.barcode;

public class TTCertInfo {
	private TTCertDetailInfo mSymCertInfo;//对称密钥	
	private TTCertDetailInfo mPubCertInfo;//公钥
	private TTCertDetailInfo mPriCertInfo;//私钥
	private TTCertDetailInfo mFxCertInfo;//防伪公钥
	/**
	 * Only the constructor and setmInitFlag write this flag, and nothing in this class sets it to
	 * true.
	 */
	private boolean mInitFlag;
	
	public TTCertInfo() {
		mSymCertInfo = new TTCertDetailInfo();
		mPubCertInfo = new TTCertDetailInfo();
		mPriCertInfo = new TTCertDetailInfo();
		mFxCertInfo = new TTCertDetailInfo();
		
		// Because the types are set here, a fresh TTCertInfo already has each record tagged. A
		// record swapped in through a setter keeps whatever type the caller gave it.
		mSymCertInfo.setType(TTCertDetailInfo.SYM_CERT_TYPE);
		mPubCertInfo.setType(TTCertDetailInfo.PUB_CERT_TYPE);
		mPriCertInfo.setType(TTCertDetailInfo.PRI_CERT_TYPE);
		mFxCertInfo.setType(TTCertDetailInfo.FX_PUB_CERT_TYPE);

		mInitFlag = false;		
	}
	public boolean ismInitFlag() {
		return mInitFlag;
	}
	public void setmInitFlag(boolean mInitFlag) {
		this.mInitFlag = mInitFlag;
	}
	public TTCertDetailInfo getmSymCertInfo() {
		return mSymCertInfo;
	}
	public void setmSymCertInfo(TTCertDetailInfo mSymCertInfo) {
		this.mSymCertInfo = mSymCertInfo;
	}
	public TTCertDetailInfo getmPubCertInfo() {
		return mPubCertInfo;
	}
	public void setmPubCertInfo(TTCertDetailInfo mPubCertInfo) {
		this.mPubCertInfo = mPubCertInfo;
	}
	public TTCertDetailInfo getmPriCertInfo() {
		return mPriCertInfo;
	}
	public void setmPriCertInfo(TTCertDetailInfo mPriCertInfo) {
		this.mPriCertInfo = mPriCertInfo;
	}
	public TTCertDetailInfo getmFxCertInfo() {
		return mFxCertInfo;
	}
	public void setmFxCertInfo(TTCertDetailInfo mFxCertInfo) {
		this.mFxCertInfo = mFxCertInfo;
	}
	
}
