/*
 * Holds the fields of one certificate record as lists of characters plus two int fields, with the
 * field widths given as public constants. Every list starts empty, and the widths only size each
 * list's initial capacity, so nothing here enforces them. Callers fill a record in one of two
 * ways: they change the list a getter returns, or they swap in a new list through a setter.
 * TTCertInfo keeps four such records, each tagged with one of the type codes below.
 */
package terminal.core.barcode;

import java.util.ArrayList;
import java.util.List;

public class TTCertDetailInfo {
	/**
	 * Field widths in characters. The matching lists below use these as their initial capacity,
	 * not as a size, so a list may end up holding more or fewer elements.
	 */
	public static final int CERT_VER_LEN = 2;
	public static final int CERT_SN_LEN = 10;	
	public static final int CERT_SIGN_ALG = 2;	
	public static final int CERT_FX_ID = 6;	
	public static final int CERT_DATE_LEN = 8;	
	public static final int CERT_USER_CODE_LEN = 20;
	public static final int CERT_DEVICE_SN_LEN = 20;
	public static final int CERT_DEVICE_TYPE_LEN = 2;
	public static final int CERT_ALG_CODE_LEN = 2;
	public static final int KEY_LEN = 16;
	public static final int CERT_KEY_LENTH_BUF_LEN = 4;	
	//证书长度。
	public static final int CERT_KEY_LEN = 256;
	public static final int RSA_KEY_LEN = 128;
	public static final int CERT_SIGN_LEN = RSA_KEY_LEN;
	public static final int CERT_TYPE_LEN = 2;
	
	/**
	 * Values for the type field. The TTCertInfo constructor assigns each of these four codes to
	 * one of its records.
	 */
	public static final int PUB_CERT_TYPE = 0x01;
	public static final int PRI_CERT_TYPE = 0x02;
	public static final int FX_PUB_CERT_TYPE = 0x03;
	public static final int SYM_CERT_TYPE = 0x04;
	
	
	private int type;//证书类型  0x01 公钥 0x02 私钥  0x03 防伪公钥 0x04 对称密钥	
	/**
	 * The +1 gives each list room for one element beyond its field width, for example 3 for the
	 * 2-character version, though an ArrayList grows past its capacity anyway.
	 */
	private List<Character> ver = new ArrayList<Character>(CERT_VER_LEN+1);	
	private List<Character> sn = new ArrayList<Character>(CERT_SN_LEN+1);
	private List<Character> signAlg = new ArrayList<Character>(CERT_SIGN_ALG+1);
	private List<Character> fxId = new ArrayList<Character>(CERT_FX_ID+1);
	private List<Character> startDate = new ArrayList<Character>(CERT_DATE_LEN+1);
	private List<Character> endDate = new ArrayList<Character>(CERT_DATE_LEN+1);
	private List<Character> fxDate = new ArrayList<Character>(CERT_DATE_LEN+1);
	private List<Character> userCode = new ArrayList<Character>(CERT_USER_CODE_LEN+1);
	private List<Character> deviceSN = new ArrayList<Character>(CERT_DEVICE_SN_LEN+1);
	private List<Character> deviceType = new ArrayList<Character>(CERT_DEVICE_TYPE_LEN+1);
	private List<Character> algCode = new ArrayList<Character>(CERT_ALG_CODE_LEN+1);
	
	/**
	 * Sized to KEY_LEN exactly, without the extra slot the fields above get.
	 */
	private List<Character> keykey = new ArrayList<Character>(KEY_LEN);	
	
	private int certKeyLen;//证书密钥长度	
	/**
	 * Both n and key start with room for RSA_KEY_LEN (128) elements, not CERT_KEY_LEN (256).
	 */
	private List<Character> n = new ArrayList<Character>(RSA_KEY_LEN);
	private List<Character> key = new ArrayList<Character>(RSA_KEY_LEN);
	
	/**
	 * CERT_SIGN_LEN is defined as RSA_KEY_LEN, so the signature list also starts with capacity
	 * 128.
	 */
	private List<Character> sign = new ArrayList<Character>(CERT_SIGN_LEN);
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Getters return the stored list itself, so appending to the result changes this record.
	 */
	public List<Character> getVer() {
		return ver;
	}
	/**
	 * Setters keep the caller's list by reference, so later changes the caller makes show up here.
	 * Passing null leaves the field null.
	 */
	public void setVer(List<Character> ver) {
		this.ver = ver;
	}
	public List<Character> getSn() {
		return sn;
	}
	public void setSn(List<Character> sn) {
		this.sn = sn;
	}
	public List<Character> getSignAlg() {
		return signAlg;
	}
	public void setSignAlg(List<Character> signAlg) {
		this.signAlg = signAlg;
	}
	public List<Character> getFxId() {
		return fxId;
	}
	public void setFxId(List<Character> fxId) {
		this.fxId = fxId;
	}
	public List<Character> getStartDate() {
		return startDate;
	}
	public void setStartDate(List<Character> startDate) {
		this.startDate = startDate;
	}
	public List<Character> getEndDate() {
		return endDate;
	}
	public void setEndDate(List<Character> endDate) {
		this.endDate = endDate;
	}
	public List<Character> getFxDate() {
		return fxDate;
	}
	public void setFxDate(List<Character> fxDate) {
		this.fxDate = fxDate;
	}
	public List<Character> getUserCode() {
		return userCode;
	}
	public void setUserCode(List<Character> userCode) {
		this.userCode = userCode;
	}
	public List<Character> getDeviceSN() {
		return deviceSN;
	}
	public void setDeviceSN(List<Character> deviceSN) {
		this.deviceSN = deviceSN;
	}
	public List<Character> getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(List<Character> deviceType) {
		this.deviceType = deviceType;
	}
	public List<Character> getAlgCode() {
		return algCode;
	}
	public void setAlgCode(List<Character> algCode) {
		this.algCode = algCode;
	}
	public List<Character> getKeykey() {
		return keykey;
	}
	public void setKeykey(List<Character> keykey) {
		this.keykey = keykey;
	}
	public int getCertKeyLen() {
		return certKeyLen;
	}
	public void setCertKeyLen(int certKeyLen) {
		this.certKeyLen = certKeyLen;
	}
	public List<Character> getN() {
		return n;
	}
	public void setN(List<Character> n) {
		this.n = n;
	}
	public List<Character> getKey() {
		return key;
	}
	public void setKey(List<Character> key) {
		this.key = key;
	}
	public List<Character> getSign() {
		return sign;
	}
	public void setSign(List<Character> sign) {
		this.sign = sign;
	}
	
}
