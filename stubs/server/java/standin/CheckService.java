/* Part of the backend stand-in: the invoice check service behind the three-layer protocol. */
package standin;

import com.meltavan.threelayoutprocore.StatusConstants;
import com.meltavan.threelayoutprocore.core.EncryptionToolFactory;
import com.meltavan.threelayoutprocore.core.FirstLayerData;
import com.meltavan.threelayoutprocore.core.SecondLayerData;
import com.meltavan.threelayoutprocore.reqtype.BusinissKindCode;
import com.meltavan.threelayoutprocore.reqtype.CheckKindCode;
import com.meltavan.threelayoutprocore.reqtype.ProvinceCode;
import com.meltavan.threelayoutprocore.reqtype.ReqType;
import com.meltavan.threelayoutprocore.utils.Base64;
import com.meltavan.threelayoutprocore.utils.CRCUtil;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The check service at the settings' path (/fpcy/fpcyservice). It unpacks the request with the
 * protocol library's own classes (layer 1 with its CRC, layer 2, then the REQUEST XML described in
 * jilin.Shanghai), looks the invoice up among the issued ones in seed-check.json and answers:
 * layer-1 "0000" with a RESPONSE whose CX_RESULT_DM is "0000" (plus the invoice's LPXX) for a
 * genuine invoice, or another code and its text for an unknown invoice, a wrong amount or date, or
 * an unreadable QR text. Faults in the packet itself get the library's layer-1 status codes.
 *
 * Business codes: 1001 not issued, 1002 amount differs, 1003 date differs, 1004 QR text unreadable,
 * 1005 code or number missing.
 */
class CheckService {

	static final String REQ_TYPE = ReqType.getReqType(CheckKindCode.CKC_CommonReq, ProvinceCode.ShangHai,
			BusinissKindCode.BKC_TrueOrFalse_Check);

	private static final Charset GBK = Charset.forName("GBK");

	static void register(final StandInServer s) {
		final JSONArray issued = s.store.seed("check").optJSONArray("issued");
		s.raw("/fpcy/fpcyservice", r -> handle(issued == null ? new JSONArray() : issued, r));
	}

	private static StandInServer.Reply handle(JSONArray issued, StandInServer.Req r) throws Exception {
		FirstLayerData req = null;
		if (!"POST".equals(r.method) || r.body.length == 0) {
			return packet(null, StatusConstants.Request_InvalidMethod, null);
		}
		if (!CRCUtil.checkCRC(r.body)) {
			return packet(null, StatusConstants.Request_CrcFault, null);
		}
		SecondLayerData second;
		try {
			req = EncryptionToolFactory.getEncryptionToolInstance().parseTransmissionToEncryption(r.body);
			second = EncryptionToolFactory.getEncryptionToolInstance().parseEncryptionToBusinessXml(req.getTransData());
		} catch (Exception e) {
			return packet(req, StatusConstants.Request_JsDataLenException, null);
		}
		if (!REQ_TYPE.equals(req.getReqType())) {
			return packet(req, StatusConstants.Request_InvalidMethod, null);
		}
		Element request;
		try {
			request = new SAXReader().read(new ByteArrayInputStream(second.getOriginalData())).getRootElement();
		} catch (Exception e) {
			return packet(req, StatusConstants.Request_DataEffectiveException, null);
		}
		if (!"REQUEST".equals(request.getName())) {
			return packet(req, StatusConstants.Request_DataEffectiveException, null);
		}
		String xml = check(issued, request).asXML();
		return packet(req, StatusConstants.Response_Success, xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Looks the invoice of one REQUEST up; the RESPONSE document. */
	static Document check(JSONArray issued, Element request) {
		String fpdm = text(request, "FPDM");
		String fphm = text(request, "FPHM");
		String kpje = text(request, "KPJE");
		String kprq = text(request, "KPRQ");
		if ("0".equals(text(request, "CXFS"))) {
			// 二维码：01,10,发票代码,发票号码,金额,开票日期(yyyyMMdd),...
			String[] f = text(request, "EWM").split(",");
			if (f.length < 6 || !f[2].trim().matches("\\d{10,12}") || !f[3].trim().matches("\\d{8}")) {
				return answer("1004", "二维码内容无法识别，请手工输入发票信息", null);
			}
			fpdm = f[2].trim();
			fphm = f[3].trim();
			kpje = f[4].trim();
			kprq = f[5].trim();
		}
		if (fpdm.isEmpty() || fphm.isEmpty()) {
			return answer("1005", "发票代码和发票号码不能为空", null);
		}
		JSONObject inv = null;
		for (int i = 0; i < issued.length(); i++) {
			JSONObject o = issued.optJSONObject(i);
			if (fpdm.equals(o.optString("fpdm")) && fphm.equals(o.optString("fphm"))) {
				inv = o;
			}
		}
		if (inv == null) {
			return answer("1001", "查无此票：税务机关未开具过此发票代码和号码的发票", null);
		}
		if (!sameAmount(kpje, inv.optString("kpje"))) {
			return answer("1002", "开票金额与税务机关开具的记录不符", null);
		}
		// 应用的手工查验不带开票日期：只在请求带日期时比较
		if (!kprq.isEmpty() && !digits(kprq).equals(digits(inv.optString("kprq")))) {
			return answer("1003", "开票日期与税务机关开具的记录不符", null);
		}
		return answer("0000", "此发票为税务机关开具的真实发票", inv);
	}

	private static Document answer(String dm, String detail, JSONObject inv) {
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Element root = doc.addElement("RESPONSE");
		root.addElement("CX_RESULT_DM").setText(dm);
		root.addElement("CX_RESULT_DETAIL").setText(detail);
		if (inv != null) {
			Element lp = root.addElement("LPXX");
			for (String k : new String[] { "FPDM", "FPHM", "KPJE", "KPRQ", "KPFMC", "KPFSBH", "KHMC" }) {
				lp.addElement(k).setText(inv.optString(k.toLowerCase()));
			}
		}
		return doc;
	}

	/**
	 * The layer-1 answer: the request's header fields mirrored, the status code, its text as the
	 * Base64 of GBK bytes, and (for "0000") the business XML wrapped in an uncompressed layer 2.
	 */
	private static StandInServer.Reply packet(FirstLayerData req, String code, byte[] business) {
		FirstLayerData d = new FirstLayerData();
		d.setProtocolVer(req == null ? "1.00" : req.getProtocolVer());
		d.setTransferVer(req == null ? "1.00" : req.getTransferVer());
		d.setTerNo(req == null ? "" : req.getTerNo());
		d.setTerID(req == null ? "" : req.getTerID());
		d.setReqType(req == null ? "" : req.getReqType());
		d.setReqNo(req == null ? "" : req.getReqNo());
		d.setResCode(code);
		String text = String.valueOf(StatusConstants.staticMap.get(code));
		d.setResDes(new String(Base64.encode(text.getBytes(GBK)), StandardCharsets.US_ASCII));
		d.setBackupData(new byte[0]);
		d.setBackupLen(0);
		if (business != null) {
			SecondLayerData second = new SecondLayerData();
			second.setEncodeVer(EncryptionToolFactory.plainEncryptVer);
			second.setZipVer(EncryptionToolFactory.plainCompressVer);
			second.setOriginalData(business);
			second.setOriginalDataLen(business.length);
			byte[] trans = second.getBytes();
			d.setTransData(trans);
			d.setTransDataLen(trans.length);
		}
		return new StandInServer.Reply(200, "application/octet-stream", d.getBytes());
	}

	private static String text(Element e, String name) {
		String v = e.elementTextTrim(name);
		return v == null ? "" : v;
	}

	private static boolean sameAmount(String a, String b) {
		try {
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** yyyy-MM-dd, yyyyMMdd or yyyyMMddHHmmss -> yyyyMMdd */
	private static String digits(String date) {
		String d = date.replaceAll("\\D", "");
		return d.length() > 8 ? d.substring(0, 8) : d;
	}
}
