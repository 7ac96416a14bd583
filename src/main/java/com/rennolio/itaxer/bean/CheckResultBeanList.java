/*
 * Pairs a header of result fields with two lists of CheckResultBean entries. The header mirrors
 * part of CheckResultBean and uses the same "" defaults. The lists start empty, so a new instance
 * can take entries through the getters without any setup.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure, and adding or removing a member changes it.
 */
public class CheckResultBeanList implements Serializable {
	private String FP_CY_ID = "";
	private String FP_KJID = "";
	private String CX_RESULT_DM = "";
	private String CX_RESULT_DETAIL = "";

	private String FPDM = "";
	private String FPHM = "";
	private String FWM = "";
	private String KPJE = "";
	private String KPFSBH = "";
	private String KPFMC = "";
	private String KPRQ = "";
	private String KHMC = "";
	private String EWM = "";
	private String CXFS = "";

	/**
	 * Both lists are created at construction, so get_hpxxList and get_lpxxList return null only if
	 * a setter was given null.
	 */
	private List<CheckResultBean> _hpxxList = new ArrayList<CheckResultBean>();
	private List<CheckResultBean> _lpxxList = new ArrayList<CheckResultBean>();
	public String getCXFS() {
		return CXFS;
	}

	public void setCXFS(String cXFS) {
		CXFS = cXFS;
	}

	public String getEWM() {
		return EWM;
	}

	public void setEWM(String eWM) {
		EWM = eWM;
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

	public void setKHMC(String kHMC) {
		KHMC = kHMC;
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

	/**
	 * Returns the held list itself, not a copy, so adding to or clearing the result changes this
	 * bean.
	 */
	public List<CheckResultBean> get_hpxxList() {
		return _hpxxList;
	}

	/**
	 * Replaces the list reference, so later changes to the passed list show through this bean.
	 * Serialization then succeeds only if that list implementation and its elements are
	 * serializable.
	 */
	public void set_hpxxList(List<CheckResultBean> _hpxxList) {
		this._hpxxList = _hpxxList;
	}

	public List<CheckResultBean> get_lpxxList() {
		return _lpxxList;
	}

	public void set_lpxxList(List<CheckResultBean> _lpxxList) {
		this._lpxxList = _lpxxList;
	}

}
