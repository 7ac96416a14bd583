/*
 * Holds one result record: four String constants for result codes, then identifying and result
 * fields, a block of detail fields and the free-form ZDY1 to ZDY5 slots. All of them are plain
 * String properties with getter and setter pairs and no logic. Every field except chbz and CYCS
 * starts as an empty string, so their getters return "" rather than null until set. Because the
 * codes are Strings, compare them with equals, not ==.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

public class CheckResultBean implements Serializable {

	/**
	 * These values are kept as Strings. For example,
	 * CX_RESULT_DM_SUC.equals(bean.getCX_RESULT_DM()) holds only when the field was set to "0000",
	 * while == can be false for an equal string built at runtime.
	 */
	public static final String CX_RESULT_DM_UNSUPPORTED = "10";
	public static final String CX_RESULT_DM_MORE_INFO = "11";
	public static final String CX_RESULT_DM_FAIL = "9999";
	public static final String CX_RESULT_DM_SUC = "0000";
	/**
	 * Because of the empty-string defaults, a new bean yields "" for every unset value here. A
	 * null check on these fields only sees null if a setter was passed null.
	 */
	private String FP_CY_ID = "";
	private String FP_KJID = "";
	private String CX_RESULT_DM = "";
	private String CX_RESULT_DETAIL = "";

	private String FPDM = "";
	private String FPHM = "";
	private String FWM = "";
	private String EWM = "";
	private String CXFS = "";
	private String KPJE = "";
	private String KPFSBH = "";
	private String KPFMC = "";
	private String KPRQ = "";
	private String KHMC = "";

	private String KHSBM = "";
	private String KHDH = "";
	private String KHDZ = "";
	private String WLDDH = "";
	private String ZDY1 = "";
	private String ZDY2 = "";
	private String ZDY3 = "";
	private String ZDY4 = "";
	private String ZDY5 = "";
	/**
	 * Date and time are free text with no enforced format; nothing in this class parses or
	 * validates them.
	 */
	private String date = "";
	private String time = "";
	private String chbz; // 查验标志
	/**
	 * Like chbz, CYCS has no initializer, so both getters return null, not "", until set.
	 */
	private String CYCS;
	public String getCXFS() {
		return CXFS;
	}

	/**
	 * The parameter differs from the field only in case, so the bare assignment reaches the field.
	 * If the parameter were renamed to match the field exactly, the statement would assign the
	 * parameter to itself and leave the field unchanged.
	 */
	public void setCXFS(String cXFS) {
		CXFS = cXFS;
	}

	public String getEWM() {
		return EWM;
	}

	public void setEWM(String eWM) {
		EWM = eWM;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public String getFP_CY_ID() {
		return FP_CY_ID;
	}

	public void setFP_CY_ID(String fP_CY_ID) {
		FP_CY_ID = fP_CY_ID;
	}

	public String getFP_KJID() {
		return FP_KJID;
	}

	public void setFP_KJID(String fP_KJID) {
		FP_KJID = fP_KJID;
	}

	public String getCX_RESULT_DM() {
		return CX_RESULT_DM;
	}

	public void setCX_RESULT_DM(String cX_RESULT_DM) {
		CX_RESULT_DM = cX_RESULT_DM;
	}

	public String getCX_RESULT_DETAIL() {
		return CX_RESULT_DETAIL;
	}

	public void setCX_RESULT_DETAIL(String cX_RESULT_DETAIL) {
		CX_RESULT_DETAIL = cX_RESULT_DETAIL;
	}

	public String getFPDM() {
		return FPDM;
	}

	public void setFPDM(String fPDM) {
		FPDM = fPDM;
	}

	public String getFPHM() {
		return FPHM;
	}

	public void setFPHM(String fPHM) {
		FPHM = fPHM;
	}

	public String getFWM() {
		return FWM;
	}

	public void setFWM(String fWM) {
		FWM = fWM;
	}

	public String getKPJE() {
		return KPJE;
	}

	public void setKPJE(String kPJE) {
		KPJE = kPJE;
	}

	public String getKPFSBH() {
		return KPFSBH;
	}

	public void setKPFSBH(String kPFSBH) {
		KPFSBH = kPFSBH;
	}

	public String getKPFMC() {
		return KPFMC;
	}

	public void setKPFMC(String kPFMC) {
		KPFMC = kPFMC;
	}

	public String getKPRQ() {
		return KPRQ;
	}

	public void setKPRQ(String kPRQ) {
		KPRQ = kPRQ;
	}

	public String getKHMC() {
		return KHMC;
	}

	public String getKHSBM() {
		return KHSBM;
	}

	public void setKHSBM(String kHSBM) {
		KHSBM = kHSBM;
	}

	public String getKHDH() {
		return KHDH;
	}

	public void setKHDH(String kHDH) {
		KHDH = kHDH;
	}

	public String getKHDZ() {
		return KHDZ;
	}

	public void setKHDZ(String kHDZ) {
		KHDZ = kHDZ;
	}

	public String getWLDDH() {
		return WLDDH;
	}

	public void setWLDDH(String wLDDH) {
		WLDDH = wLDDH;
	}

	public String getZDY1() {
		return ZDY1;
	}

	public void setZDY1(String zDY1) {
		ZDY1 = zDY1;
	}

	public String getZDY2() {
		return ZDY2;
	}

	public void setZDY2(String zDY2) {
		ZDY2 = zDY2;
	}

	public String getZDY3() {
		return ZDY3;
	}

	public void setZDY3(String zDY3) {
		ZDY3 = zDY3;
	}

	public String getZDY4() {
		return ZDY4;
	}

	public void setZDY4(String zDY4) {
		ZDY4 = zDY4;
	}

	public String getZDY5() {
		return ZDY5;
	}

	public void setZDY5(String zDY5) {
		ZDY5 = zDY5;
	}

	/**
	 * The KHMC setter sits apart from its getter, which is declared between getKPRQ and getKHSBM.
	 */
	public void setKHMC(String kHMC) {
		KHMC = kHMC;
	}

	public String getChbz() {
		return chbz;
	}

	public void setChbz(String chbz) {
		this.chbz = chbz;
	}

	public String getCYCS() {
		return CYCS;
	}

	public void setCYCS(String cYCS) {
		CYCS = cYCS;
	}

}
