/*
 * Runs one invoice authenticity check through the three-layer protocol and turns every outcome
 * into a CheckResultBeanList. check builds the request XML and hands it, in a ProtocolBean with
 * REQ_TYPE, to Communicate, which sends it through the FpcyHttpPost transport. check then either
 * parses the reply XML or maps the failure to a result code. The transport's recorded failure is
 * the state that decides whether an exception counts as a network error ("" code) or any other
 * error (CX_RESULT_DM_FAIL). check never throws, and it always ends with at least one row, adding
 * a fallback row built from the request's own fields when no row was parsed.
 */
package com.fenletro.app.zxing.jilin;

import com.meltavan.threelayoutprocore.Communicate;
import com.meltavan.threelayoutprocore.ProtocolBean;
import com.meltavan.threelayoutprocore.reqtype.BusinissKindCode;
import com.meltavan.threelayoutprocore.reqtype.CheckKindCode;
import com.meltavan.threelayoutprocore.reqtype.ProvinceCode;
import com.meltavan.threelayoutprocore.reqtype.ReqType;
import com.rennolio.itaxer.bean.CheckResultBean;
import com.rennolio.itaxer.bean.CheckResultBeanList;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/*
 * 发票真伪查验（三层协议）。
 *
 * 传输：Communicate 把请求打成三层协议包，经 FpcyHttpPost 以 HTTP POST 发往查验服务
 * （地址来自设置 server_ip + ":" + server_port + server_path，默认
 * http://tax-server.example:8008/fpcy/fpcyservice，见 FpcyHttpPost）。
 * 第一层 ReqType = ReqType.getReqType(CKC_CommonReq, ShangHai, BKC_TrueOrFalse_Check) = "01311100"；
 * 第二层的原始数据就是下面的业务 XML（按平台默认字符集即 UTF-8 转成的字节）。
 *
 * 请求 XML（每个元素都出现，没有的值为空元素）：
 *
 *   <?xml version="1.0" encoding="UTF-8"?>
 *   <REQUEST>
 *     <CXFS></CXFS>   查询方式："0" 按二维码查（看 EWM）；空串为手工输入（看 FPDM/FPHM/KPJE/KPRQ）
 *     <FPDM></FPDM>   发票代码（12 位）
 *     <FPHM></FPHM>   发票号码（8 位）
 *     <KPJE></KPJE>   开票金额，用户输入的文本，如 100 或 100.00
 *     <KPRQ></KPRQ>   开票日期 yyyy-MM-dd；应用的手工查验（InvExamMng.checkInvList）不带日期，此时为空
 *     <FWM></FWM>     防伪码，可空
 *     <EWM></EWM>     二维码的完整文本（CXFS 为 "0" 时）
 *   </REQUEST>
 *
 * 应答 XML（第一层 ResCode 为 "0000" 时第二层的业务数据）：
 *
 *   <?xml version="1.0" encoding="UTF-8"?>
 *   <RESPONSE>
 *     <CX_RESULT_DM>0000</CX_RESULT_DM>      查验结果代码："0000" 真票；其他（如 9999）查无此票、金额不符等
 *     <CX_RESULT_DETAIL>...</CX_RESULT_DETAIL>  结果说明文字，界面直接显示
 *     <LPXX>                                 真票时至少一条，按出现顺序放入 get_lpxxList()
 *       <FPDM>...</FPDM>  <FPHM>...</FPHM>   发票代码、号码
 *       <KPJE>...</KPJE>                     开票金额
 *       <KPRQ>...</KPRQ>                     开票日期，yyyy-MM-dd 或 yyyyMMddHHmmss
 *       <KPFMC>...</KPFMC>                   开票方（销售方）名称
 *       <KPFSBH>...</KPFSBH>                 开票方纳税人识别号
 *       <KHMC>...</KHMC>                     客户（付款方）名称
 *       <CX_RESULT_DM/> <CX_RESULT_DETAIL/>  可省；省略或为空时取上面的总结果
 *     </LPXX>
 *   </RESPONSE>
 *
 * 业务上“不是真票”用 ResCode "0000" 加 CX_RESULT_DM 表达；第一层 ResCode 不是 "0000"
 * 只用于协议错误（ResDes 为 GBK 说明文字的 BASE64）。
 *
 * check 的返回值总有至少一条 LPXX（应答里没有时补一条，带结果代码、说明和请求的代码号码）。
 * 结果代码：应答的 CX_RESULT_DM；网络不通、超时或 HTTP 非 200 时为 ""（界面显示“网络连接错误”）；
 * 协议错误或应答格式错误时为 "9999"，说明为错误信息。
 */
public class Shanghai {

	/** 真伪查验的请求类型 */
	public static final String REQ_TYPE = ReqType.getReqType(CheckKindCode.CKC_CommonReq,
			ProvinceCode.ShangHai, BusinissKindCode.BKC_TrueOrFalse_Check);

	/**
	 * This is shared by Communicate and by the error branch of check, which reads getFailure()
	 * from the same object after the send.
	 */
	private final FpcyHttpPost transport;

	/** 发往设置中的查验服务 */
	public Shanghai() {
		// Uses an address-from-settings transport, so each send reads the current settings.
		this(new FpcyHttpPost());
	}

	/** 经给定的传输发送（地区查验用固定地址） */
	Shanghai(FpcyHttpPost transport) {
		this.transport = transport;
	}

	/**
	 * 查验一张发票，不抛出异常。
	 */
	public CheckResultBeanList check(MoreRequestInfo info) {
		// A null input is checked as an all-empty request rather than failing.
		if (info == null) {
			info = new MoreRequestInfo();
		}
		// The request fields are echoed into the result first, so that every failure path still
		// reports what was asked.
		CheckResultBeanList result = new CheckResultBeanList();
		result.setFPDM(orEmpty(info.getFpdm()));
		result.setFPHM(orEmpty(info.getFphm()));
		result.setKPJE(orEmpty(info.getJE()));
		result.setKPRQ(orEmpty(info.getRq()));
		result.setFWM(orEmpty(info.getFWM()));
		result.setEWM(orEmpty(info.getEWM()));
		result.setCXFS(orEmpty(info.getCXFS()));
		try {
			ProtocolBean bean = new ProtocolBean();
			bean.setReqType(REQ_TYPE);
			bean.setTransData(buildRequest(info));
			Communicate communicate = new Communicate(bean, transport);
			// Communicate wraps the XML into protocol layers and calls transport.PostData.
			String reply = communicate.SendRequestData();
			// An empty reply is treated as a packing failure, per the comment below; no parsing is
			// attempted.
			if (reply == null || reply.length() == 0) {
				// 组包失败时 Communicate 不发送，返回空串
				result.setCX_RESULT_DM(CheckResultBean.CX_RESULT_DM_FAIL);
				result.setCX_RESULT_DETAIL("查验请求组包失败");
			} else {
				parseReply(reply, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A non-null failure means PostData hit an I/O error: connection refused, timeout, or
			// a non-200 status. Everything else, including a reply missing CX_RESULT_DM, uses the
			// exception message as the detail.
			if (transport.getFailure() != null) {
				result.setCX_RESULT_DM("");
				result.setCX_RESULT_DETAIL("网络连接错误");
			} else {
				result.setCX_RESULT_DM(CheckResultBean.CX_RESULT_DM_FAIL);
				result.setCX_RESULT_DETAIL(e.getMessage() == null ? "查询失败" : e.getMessage());
			}
			// Drops any rows added before the failure, so that the only row left is the fallback
			// one built below.
			result.get_lpxxList().clear();
		}
		// Reached on success with no LPXX, on a packing failure and on any exception. The fallback
		// row copies the overall code and detail plus the echoed request fields.
		if (result.get_lpxxList().isEmpty()) {
			CheckResultBean row = new CheckResultBean();
			row.setCX_RESULT_DM(result.getCX_RESULT_DM());
			row.setCX_RESULT_DETAIL(result.getCX_RESULT_DETAIL());
			row.setFPDM(result.getFPDM());
			row.setFPHM(result.getFPHM());
			row.setKPJE(result.getKPJE());
			row.setEWM(result.getEWM());
			row.setCXFS(result.getCXFS());
			result.get_lpxxList().add(row);
		}
		return result;
	}

	/**
	 * 生成请求 XML（格式见类注释）。
	 */
	private String buildRequest(MoreRequestInfo info) {
		// Every element is always written, with "" for missing values, so the server sees a fixed
		// set of tags.
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Element root = doc.addElement("REQUEST");
		root.addElement("CXFS").setText(orEmpty(info.getCXFS()));
		root.addElement("FPDM").setText(orEmpty(info.getFpdm()));
		root.addElement("FPHM").setText(orEmpty(info.getFphm()));
		root.addElement("KPJE").setText(orEmpty(info.getJE()));
		root.addElement("KPRQ").setText(orEmpty(info.getRq()));
		root.addElement("FWM").setText(orEmpty(info.getFWM()));
		root.addElement("EWM").setText(orEmpty(info.getEWM()));
		return doc.asXML();
	}

	/**
	 * 读应答 XML（格式见类注释）填入 result。
	 */
	private void parseReply(String xml, CheckResultBeanList result) throws Exception {
		Document doc = DocumentHelper.parseText(xml);
		Element root = doc.getRootElement();
		// elementTextTrim returns null when the element is absent, and both absent and blank are
		// rejected here. The exception lands in check's catch and becomes a CX_RESULT_DM_FAIL row.
		String dm = root.elementTextTrim("CX_RESULT_DM");
		if (dm == null || dm.length() == 0) {
			throw new Exception("查验应答缺少结果代码");
		}
		// Unlike the code, the detail is not trimmed and is shown as sent.
		String detail = orEmpty(root.elementText("CX_RESULT_DETAIL"));
		result.setCX_RESULT_DM(dm);
		result.setCX_RESULT_DETAIL(detail);
		List<CheckResultBean> rows = result.get_lpxxList();
		for (Iterator<?> it = root.elementIterator("LPXX"); it.hasNext();) {
			Element lp = (Element) it.next();
			CheckResultBean row = new CheckResultBean();
			// Each row starts with the overall code and detail. A non-empty per-row value replaces
			// them in setField.
			row.setCX_RESULT_DM(dm);
			row.setCX_RESULT_DETAIL(detail);
			for (Iterator<?> f = lp.elementIterator(); f.hasNext();) {
				Element e = (Element) f.next();
				setField(row, e.getName(), e.getTextTrim());
			}
			rows.add(row);
		}
		// The top-level fields are overwritten with the first returned invoice, replacing the
		// echoed request values. KPFMC, KPFSBH and KHMC are only set in this step.
		if (!rows.isEmpty()) {
			CheckResultBean first = rows.get(0);
			result.setFPDM(first.getFPDM());
			result.setFPHM(first.getFPHM());
			result.setKPJE(first.getKPJE());
			result.setKPRQ(first.getKPRQ());
			result.setKPFMC(first.getKPFMC());
			result.setKPFSBH(first.getKPFSBH());
			result.setKHMC(first.getKHMC());
		}
	}

	/** LPXX 子元素 -> CheckResultBean；不认识的元素忽略 */
	private static void setField(CheckResultBean row, String name, String value) {
		// An empty per-row code or detail is ignored, so the row keeps the overall value assigned
		// in parseReply.
		if ("CX_RESULT_DM".equals(name)) {
			if (value.length() > 0) {
				row.setCX_RESULT_DM(value);
			}
		} else if ("CX_RESULT_DETAIL".equals(name)) {
			if (value.length() > 0) {
				row.setCX_RESULT_DETAIL(value);
			}
		} else if ("FPDM".equals(name)) {
			row.setFPDM(value);
		} else if ("FPHM".equals(name)) {
			row.setFPHM(value);
		} else if ("KPJE".equals(name)) {
			row.setKPJE(value);
		} else if ("KPRQ".equals(name)) {
			row.setKPRQ(value);
		} else if ("KPFMC".equals(name)) {
			row.setKPFMC(value);
		} else if ("KPFSBH".equals(name)) {
			row.setKPFSBH(value);
		} else if ("KHMC".equals(name)) {
			row.setKHMC(value);
		}
	}

	/**
	 * Used so that null request fields become empty XML text and empty echoed values.
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
