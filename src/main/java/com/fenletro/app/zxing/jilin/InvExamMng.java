/*
 * Chooses a handler from the leading digits of the invoice code and forwards image and query
 * requests to it. checkInv and getPic both store the chosen handler in the shared diqu field;
 * getPic falls back to whatever handler the last call stored and returns null only if none has
 * been stored yet. An empty code, and every checkInvList call, goes to a new Shanghai checker
 * instead.
 */
package com.fenletro.app.zxing.jilin;

import android.graphics.Bitmap;

import com.rennolio.itaxer.bean.CheckResultBean;
import com.rennolio.itaxer.bean.CheckResultBeanList;

/**
 * 主类，外部接口
 */
public class InvExamMng {
	private static InvExamMng mng = null;
	/**
	 * Created on first call and reused afterwards.
	 */
	public static InvExamMng getInstance(){
		if(mng == null){
			mng = new InvExamMng();
		}
		return mng;
	}
	private InvExamMng(){}
	/**
	 * Passes no extra info, so a known prefix gives code 11 with a branch-specific detail, e.g. a
	 * code starting 244 gives 04, and an unknown prefix gives null.
	 */
	public CheckResultBean checkInv(String fpdm,String fphm){
		return this.checkInv(fpdm, fphm, null);
	}
	/**
	 * Passes an empty code, so this always takes the Shanghai path; the given code and number
	 * travel only inside moreInfo.
	 */
	public CheckResultBean checkInv(String dm,String hm,String fwm,String je,String rq){
		MoreRequestInfo moreInfo = new MoreRequestInfo();
		moreInfo.setFpdm(dm);moreInfo.setFphm(hm);
		moreInfo.setFWM(fwm);moreInfo.setJE(je);moreInfo.setRq(rq);
		return this.checkInv("", "", moreInfo);
	}
	//自行处理异常
	public CheckResultBeanList checkInvList(String hm,String dm,String jE,String eWM,String cxfs){
		// No prefix dispatch happens here; the Shanghai list is returned as is.
		MoreRequestInfo moreInfo = new MoreRequestInfo();
		moreInfo.setFphm(hm);
		moreInfo.setFpdm(dm);
		moreInfo.setJE(jE);
		moreInfo.setEWM(eWM);
		moreInfo.setCXFS(cxfs);
		Shanghai sh = new Shanghai();
		return sh.check(moreInfo);
	}
	/**
	 * fpdm must be non-null. The prefixes are tested in order, but none is a prefix of another, so
	 * at most one branch can match.
	 */
	public CheckResultBean checkInv(String fpdm,String fphm,MoreRequestInfo moreInfo){
		CheckResultBean result = new CheckResultBean();
		if(fpdm.equals("")){
			Shanghai sh = new Shanghai();
			CheckResultBeanList resultList = sh.check(moreInfo);
			// Only the first entry is kept; an empty list throws IndexOutOfBoundsException.
			result = resultList.get_lpxxList().get(0);
		}else 
		if(fpdm.startsWith("21100")){//北京地税
			diqu = BeijingDishui.getInstance();
			if(moreInfo == null){
				result.setCX_RESULT_DM("11");
				result.setCX_RESULT_DETAIL("00");
			}else{
				result = diqu.doPost(fpdm,fphm,moreInfo);
			}
		}else if(fpdm.startsWith("11100")){//北京国税
			diqu = BeijingGuoshui.getInstance();
			if(moreInfo == null){
				result.setCX_RESULT_DM("11");
				result.setCX_RESULT_DETAIL("10");
			}else{
				result = diqu.doPost(fpdm,fphm,moreInfo);
			}
		}else if(fpdm.startsWith("21300")){//河北地税
			diqu = HebeiDishui.getInstance();
			if(moreInfo == null){
				result.setCX_RESULT_DM("11");
				result.setCX_RESULT_DETAIL("01");
			}else{
				result = diqu.doPost(fpdm,fphm,moreInfo);
			}
		}else if(fpdm.startsWith("23100")){//上海地税
			diqu = ShanghaiDishui.getInstance();
			if(moreInfo == null){
				result.setCX_RESULT_DM("11");
				result.setCX_RESULT_DETAIL("02");
			}else{
				result = diqu.doPost(fpdm,fphm,moreInfo);
			}
		}else if(fpdm.startsWith("244")){//广东地税
			diqu = GuangdongDishui.getInstance();
			if(moreInfo == null){
				result.setCX_RESULT_DM("11");
				result.setCX_RESULT_DETAIL("04");
			}else{
				result = diqu.doPost(fpdm,fphm,moreInfo);
			}
		}else if(fpdm.startsWith("144")){//广东国税
			diqu = GuangdongGuoshui.getInstance();
			if(moreInfo == null){
				result.setCX_RESULT_DM("11");
				result.setCX_RESULT_DETAIL("14");
			}else{
				result = diqu.doPost(fpdm,fphm,moreInfo);
			}
		}else{
			// Unknown prefixes give null, not a result bean.
			result = null;
		}
		return result;
	}
	private DiquBase diqu ;
	public Bitmap getPic(String fpdm){
		if(fpdm.startsWith("21100")){//北京地税
			diqu = BeijingDishui.getInstance();
		}else if(fpdm.startsWith("11100")){//北京国税
			diqu = BeijingGuoshui.getInstance();
		}else if(fpdm.startsWith("21300")){//河北地税
			diqu = HebeiDishui.getInstance();
		}else if(fpdm.startsWith("23100")){//上海地税
			diqu = ShanghaiDishui.getInstance();
		}else if(fpdm.startsWith("244")){//广东地税
			diqu = GuangdongDishui.getInstance();
		}else if(fpdm.startsWith("144")){//广东国税
			diqu = GuangdongGuoshui.getInstance();
		}
		if(diqu != null)
		return diqu.getPic();
		else
			return null;
	}
}
