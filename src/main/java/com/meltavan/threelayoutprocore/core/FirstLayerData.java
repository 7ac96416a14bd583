/*
 * Packs and unpacks the first, transport-level layer of the three-layer protocol. getBytes
 * serialises this object's fields, checking that each declared length matches its data, and
 * appends a CRC over everything before it. It returns null on any mismatch. loadData does the
 * reverse into a new instance, rejecting any packet whose lengths do not add up exactly to its
 * size. It does not verify the CRC. Fixed text fields are space-padded ASCII, the ResDes length is
 * four decimal digits, and the other two lengths are 4-byte integers.
 */
package com.meltavan.threelayoutprocore.core;

import com.meltavan.threelayoutprocore.utils.CRCUtil;
import com.meltavan.threelayoutprocore.utils.TranslateUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 第一层协议（传输层）。请求和响应用同一格式，整包结构如下（偏移从 0 起，字节）：
 *
 * <pre>
 * 偏移  长度        字段          说明
 *  0     4          ProtocolVer   协议版本，ASCII，左对齐右补空格
 *  4     4          TransferVer   传输方式版本，同上
 *  8     2          TerNo         终端类型，同上（本客户端为 "2"）
 * 10    20          TerID         终端标识，同上（本客户端为空）
 * 30     8          ReqType       请求类型，同上，如 "01311100"
 * 38    20          ReqNo         请求流水号，同上
 * 58     4          ResCode       响应码，如 "0000"
 * 62     4          ResDesLen     ResDes 的字节数，4 位十进制数字，左补 0
 * 66     ResDesLen  ResDes        响应描述：GBK 文本的 BASE64（ASCII）
 *  .     4          BackupLen     备份字段长度，int，网络字节序
 *  .     BackupLen  BackupData    备份字段（扩展数据 ExtendData）
 *  .     4          TransDataLen  传输数据长度，int，网络字节序
 *  .     TransDataLen TransData   第二层数据（BASE64 文本）
 *  .     4          CRC           前面全部字节的 CRC32，网络字节序
 * </pre>
 *
 * 定长文本字段超长、含非 ASCII 字符，或长度字段与数据不符时 getBytes 返回 null；
 * 解析时文本字段去掉右侧空格。
 */
public class FirstLayerData implements IDuplexTransfer {

	private static Log log = LogFactory.getLog(FirstLayerData.class);

	/**
	 * The eight fixed fields add up to HEAD_LEN = 4+4+2+20+8+20+4+4 = 66, which is the offset
	 * where ResDes starts. MIN_LEN adds the two 4-byte length fields and CRCUtil.CRC_LEN, so even
	 * an empty ResDes, backup and payload produce a packet of that size.
	 */
	public static final int PROTOCOLVER_LEN = 4;
	public static final int TRANSFERVER_LEN = 4;
	public static final int TERNO_LEN = 2;
	public static final int TERID_LEN = 20;
	public static final int REQTYPE_LEN = 8;
	public static final int REQNO_LEN = 20;
	public static final int RESCODE_LEN = 4;
	public static final int RESDESLEN_LEN = 4;
	/** int 长度字段（BackupLen、TransDataLen）占用的字节数 */
	public static final int INT_LEN = 4;
	/** ResDes 之前的定长部分 */
	public static final int HEAD_LEN = PROTOCOLVER_LEN + TRANSFERVER_LEN + TERNO_LEN
			+ TERID_LEN + REQTYPE_LEN + REQNO_LEN + RESCODE_LEN + RESDESLEN_LEN;
	/** 最短的包：定长部分 + 两个 int 长度 + CRC */
	public static final int MIN_LEN = HEAD_LEN + INT_LEN + INT_LEN + CRCUtil.CRC_LEN;

	private String protocolVer = "";
	private String transferVer = "";
	private String terNo = "";
	private String terID = "";
	private String reqType = "";
	private String reqNo = "";
	private String resCode = "";
	/** ResDes 的字节数（4 位十进制文本）；为空时按 ResDes 实际长度写出 */
	private String resDesLen = "";
	private String resDes = "";
	/**
	 * backupLen and transDataLen must equal the lengths of their arrays for getBytes to succeed. A
	 * null array counts as length 0.
	 */
	private int backupLen = 0;
	private byte[] backupData = null;
	private int transDataLen = 0;
	private byte[] transData = null;

	public String getProtocolVer() {
		return protocolVer;
	}

	public void setProtocolVer(String protocolVer) {
		this.protocolVer = protocolVer;
	}

	public String getTransferVer() {
		return transferVer;
	}

	public void setTransferVer(String transferVer) {
		this.transferVer = transferVer;
	}

	public String getTerNo() {
		return terNo;
	}

	public void setTerNo(String terNo) {
		this.terNo = terNo;
	}

	public String getTerID() {
		return terID;
	}

	public void setTerID(String terID) {
		this.terID = terID;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getReqNo() {
		return reqNo;
	}

	public void setReqNo(String reqNo) {
		this.reqNo = reqNo;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public void setResDesLen(String resDesLen) {
		this.resDesLen = resDesLen;
	}

	public String getResDes() {
		return resDes;
	}

	public void setResDes(String resDes) {
		this.resDes = resDes;
	}

	public void setBackupLen(int backupLen) {
		this.backupLen = backupLen;
	}

	public byte[] getBackupData() {
		return backupData;
	}

	public void setBackupData(byte[] backupData) {
		this.backupData = backupData;
	}

	public int getTransDataLen() {
		return transDataLen;
	}

	public void setTransDataLen(int transDataLen) {
		this.transDataLen = transDataLen;
	}

	public byte[] getTransData() {
		return transData;
	}

	public void setTransData(byte[] transData) {
		this.transData = transData;
	}

	/**
	 * 按类注释中的结构打包，末尾附 CRC32。
	 *
	 * @return 整包字节；字段不合法时返回 null
	 */
	@Override
	public byte[] getBytes() {
		try {
			// ResDes is expected to already be BASE64 text. Any non-ASCII character throws, and
			// the exception is turned into null below.
			byte[] des = ascii(resDes);
			// The length is written as four decimal digits, so 9999 bytes is the largest that
			// fits.
			if (des.length > 9999) {
				log.error("响应描述过长：" + des.length);
				return null;
			}
			// An explicit length, for example one kept by loadData, must be exactly four digits
			// and equal the real byte count. An empty value skips this check.
			if (resDesLen != null && resDesLen.length() > 0) {
				if (resDesLen.length() != RESDESLEN_LEN || !isDigits(resDesLen)
						|| Integer.parseInt(resDesLen) != des.length) {
					log.error("响应描述长度与内容不符：" + resDesLen + "/" + des.length);
					return null;
				}
			}
			// For example, a null backupData with backupLen 0 passes, but a null backupData with
			// backupLen 5 is rejected.
			byte[] backup = backupData == null ? new byte[0] : backupData;
			byte[] trans = transData == null ? new byte[0] : transData;
			if (backupLen != backup.length) {
				log.error("备份字段长度与内容不符：" + backupLen + "/" + backup.length);
				return null;
			}
			if (transDataLen != trans.length) {
				log.error("传输数据长度与内容不符：" + transDataLen + "/" + trans.length);
				return null;
			}

			// The buffer is sized exactly, so once the CRC is written index lands on out.length.
			int total = HEAD_LEN + des.length + INT_LEN + backup.length + INT_LEN
					+ trans.length + CRCUtil.CRC_LEN;
			byte[] out = new byte[total];
			int index = 0;
			// Field order here must match the offsets in loadData. Each putFixed call advances
			// index by the full field width, whatever the text length.
			index = putFixed(out, index, protocolVer, PROTOCOLVER_LEN);
			index = putFixed(out, index, transferVer, TRANSFERVER_LEN);
			index = putFixed(out, index, terNo, TERNO_LEN);
			index = putFixed(out, index, terID, TERID_LEN);
			index = putFixed(out, index, reqType, REQTYPE_LEN);
			index = putFixed(out, index, reqNo, REQNO_LEN);
			index = putFixed(out, index, resCode, RESCODE_LEN);
			// Left-pads with zeros, for example 12 bytes becomes "0012".
			String len = String.valueOf(des.length);
			while (len.length() < RESDESLEN_LEN) {
				len = "0" + len;
			}
			index = putFixed(out, index, len, RESDESLEN_LEN);
			System.arraycopy(des, 0, out, index, des.length);
			index += des.length;
			System.arraycopy(TranslateUtil.int2NetBytes(backup.length), 0, out, index, INT_LEN);
			index += INT_LEN;
			System.arraycopy(backup, 0, out, index, backup.length);
			index += backup.length;
			System.arraycopy(TranslateUtil.int2NetBytes(trans.length), 0, out, index, INT_LEN);
			index += INT_LEN;
			System.arraycopy(trans, 0, out, index, trans.length);
			index += trans.length;
			// The CRC covers bytes 0 up to index and is stored directly after them.
			System.arraycopy(CRCUtil.getCRC(out, 0, index), 0, out, index, CRCUtil.CRC_LEN);
			return out;
		} catch (IllegalArgumentException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * 解析整包到一个新的 FirstLayerData；CRC 不在此校验（见 CRCUtil.checkCRC），
	 * 但各长度字段必须与包的实际长度严格一致。
	 *
	 * @return 新实例；格式不对返回 null
	 */
	@Override
	public Object loadData(byte[] data) {
		// Shorter than MIN_LEN cannot hold the fixed head, the two length fields and the CRC.
		if (data == null || data.length < MIN_LEN) {
			log.error("第一层数据长度不足");
			return null;
		}
		// The result is a new object and the receiver is not modified, so any instance can be used
		// as a parser.
		FirstLayerData d = new FirstLayerData();
		int index = 0;
		d.setProtocolVer(getFixed(data, index, PROTOCOLVER_LEN));
		index += PROTOCOLVER_LEN;
		d.setTransferVer(getFixed(data, index, TRANSFERVER_LEN));
		index += TRANSFERVER_LEN;
		d.setTerNo(getFixed(data, index, TERNO_LEN));
		index += TERNO_LEN;
		d.setTerID(getFixed(data, index, TERID_LEN));
		index += TERID_LEN;
		d.setReqType(getFixed(data, index, REQTYPE_LEN));
		index += REQTYPE_LEN;
		d.setReqNo(getFixed(data, index, REQNO_LEN));
		index += REQNO_LEN;
		d.setResCode(getFixed(data, index, RESCODE_LEN));
		index += RESCODE_LEN;
		String len = getFixed(data, index, RESDESLEN_LEN);
		index += RESDESLEN_LEN;
		// getFixed strips trailing spaces, so a field like "12  " shrinks to length 2 and is
		// rejected together with non-digit fields.
		if (len.length() != RESDESLEN_LEN || !isDigits(len)) {
			log.error("响应描述长度字段错误：" + len);
			return null;
		}
		int desLen = Integer.parseInt(len);
		// 去掉 CRC 后剩余的字节
		int end = data.length - CRCUtil.CRC_LEN;
		// ResDes must still leave room for both int length fields before the CRC. For example,
		// with index 66 and end 90, desLen may be at most 90-66-8 = 16.
		if (desLen > end - index - INT_LEN - INT_LEN) {
			log.error("响应描述长度超出数据范围：" + desLen);
			return null;
		}
		d.setResDesLen(len);
		// The text is kept as ASCII BASE64 and is not decoded here.
		d.setResDes(new String(data, index, desLen, java.nio.charset.Charset.forName("US-ASCII")));
		index += desLen;

		// TranslateUtil.Hex2Dec turns the four length bytes into a number.
		int backLen = (int) TranslateUtil.Hex2Dec(slice(data, index, INT_LEN));
		index += INT_LEN;
		// Negative lengths are rejected, and so is any length that leaves no room for the
		// TransDataLen field that follows.
		if (backLen < 0 || backLen > end - index - INT_LEN) {
			log.error("备份字段长度超出数据范围：" + backLen);
			return null;
		}
		d.setBackupLen(backLen);
		d.setBackupData(slice(data, index, backLen));
		index += backLen;

		int transLen = (int) TranslateUtil.Hex2Dec(slice(data, index, INT_LEN));
		index += INT_LEN;
		// The payload must fill exactly what is left before the CRC. Trailing extra bytes cause
		// rejection, just as too few bytes do.
		if (transLen < 0 || transLen != end - index) {
			log.error("传输数据长度与包长度不符：" + transLen + "/" + (end - index));
			return null;
		}
		d.setTransDataLen(transLen);
		// After this slice, index equals end; the remaining CRC bytes are not read.
		d.setTransData(slice(data, index, transLen));
		return d;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[protocolVer:" + protocolVer + ",transferVer:"
				+ transferVer + ",terNo:" + terNo + ",reqType:" + reqType + ",resCode:"
				+ resCode + ",backupLen:" + backupLen + ",transDataLen:" + transDataLen + "]";
	}

	/** 文本转 ASCII 字节；null 视为空串；含非 ASCII 字符时抛出 IllegalArgumentException */
	private static byte[] ascii(String s) {
		if (s == null) {
			return new byte[0];
		}
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			char c = s.charAt(i);
			// Only 7-bit characters pass, so the byte count always equals the character count.
			if (c >= 128) {
				throw new IllegalArgumentException("字段含非ASCII字符：" + s);
			}
			b[i] = (byte) c;
		}
		return b;
	}

	/** 写定长文本字段：左对齐，右补空格；超长抛出 IllegalArgumentException */
	private static int putFixed(byte[] out, int index, String value, int width) {
		byte[] b = ascii(value);
		if (b.length > width) {
			throw new IllegalArgumentException("字段超长(" + width + ")：" + value);
		}
		System.arraycopy(b, 0, out, index, b.length);
		// Pads with spaces; loadData's getFixed strips them again, so values that end in spaces do
		// not round-trip.
		for (int i = b.length; i < width; i++) {
			out[index + i] = ' ';
		}
		return index + width;
	}

	/** 读定长文本字段，去掉右侧空格 */
	private static String getFixed(byte[] data, int index, int width) {
		int end = index + width;
		// Trims from the right only, and stops at index, so an all-space field reads as "".
		while (end > index && data[end - 1] == ' ') {
			end--;
		}
		return new String(data, index, end - index, java.nio.charset.Charset.forName("US-ASCII"));
	}

	private static byte[] slice(byte[] data, int index, int len) {
		byte[] b = new byte[len];
		System.arraycopy(data, index, b, 0, len);
		return b;
	}

	private static boolean isDigits(String s) {
		// An empty string counts as digits, so callers check the length first.
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
