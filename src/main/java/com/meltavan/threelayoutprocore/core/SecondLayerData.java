/*
 * Builds and parses a Base64-encoded frame that carries an optional protocol block and a business
 * payload, which may be compressed. getBytes compresses originalData unless zipVer equals
 * plainCompressVer and stores the result as busiData. It then writes a 14-byte header (a version
 * byte, a compression byte and three 4-byte lengths) followed by the protocol block and busiData,
 * and Base64-encodes the whole frame. loadData reverses these steps into a new instance, checking
 * every length against the decoded buffer, then restores originalData and compares its size with
 * the recorded length. Both directions pass through validProDataLen, and every failure is logged
 * and returns null instead of throwing.
 */
package com.meltavan.threelayoutprocore.core;

import com.meltavan.threelayoutprocore.utils.Base64;
import com.meltavan.threelayoutprocore.utils.TranslateUtil;
import com.meltavan.threelayoutprocore.utils.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecondLayerData implements IDuplexTransfer {

	private static Log log = LogFactory.getLog(SecondLayerData.class);
	/**
	 * 网络版本
	 */
	private String encodeVer = "0";
	/**
	 * 压缩方式
	 */
	private String zipVer = "0";
	/**
	 * 协议层数据的长度
	 */
	private int proHeaderDataLen = 0;
	/**
	 * 原始数据的长度
	 */
	private int originalDataLen = 0;
	/**
	 * 业务数据的长度
	 */
	private int busiDataLen = 0;
	/**
	 * 协议层数据
	 */
	private byte[] proHeaderData = null;
	/**
	 * 业务数据
	 */
	private byte[] busiData = null;
	/**
	 * 原始数据（未加密、压缩）
	 */
	private byte[] originalData = null;

	/**
	 * 获得 原始数据（未加密、压缩）
	 * 
	 * @return byte[]
	 */
	public byte[] getOriginalData() {
		return originalData;
	}

	/**
	 * 设置 原始数据（未加密、压缩）
	 * 
	 * @param originalData
	 * void
	 */
	public void setOriginalData(byte[] originalData) {
		this.originalData = originalData;
	}

	/**
	 * 获得 网络版本
	 * 
	 * @return String
	 */
	public String getEncodeVer() {
		return encodeVer;
	}

	/**
	 * 设置 网络版本
	 * 
	 * @param encodeVer
	 * void
	 */
	public void setEncodeVer(String encodeVer) {
		this.encodeVer = encodeVer;
	}

	/**
	 * 获得 协议层数据的长度
	 * 
	 * @return int
	 */
	public int getProHeaderDataLen() {
		return proHeaderDataLen;
	}

	/**
	 * 设置 协议层数据的长度
	 * 
	 * @param proHeaderDataLen
	 * void
	 */
	public void setProHeaderDataLen(int proHeaderDataLen) {
		// getBytes copies exactly this many bytes from proHeaderData, so the value must not exceed
		// that array's length.
		this.proHeaderDataLen = proHeaderDataLen;
	}

	/**
	 * 获得 原始数据的长度
	 * 
	 * @return int
	 */
	public int getOriginalDataLen() {
		return originalDataLen;
	}

	/**
	 * 设置 原始数据的长度
	 * 
	 * @param originalDataLen
	 * void
	 */
	public void setOriginalDataLen(int originalDataLen) {
		// getBytes copies this many bytes from originalData, and loadData compares it with the
		// restored length; it must lie in 1..MAXDATALENGTH to pass validProDataLen.
		this.originalDataLen = originalDataLen;
	}

	/**
	 * 获得 业务数据的长度
	 * 
	 * @return int
	 */
	public int getBusiDataLen() {
		return busiDataLen;
	}

	/**
	 * 设置 业务数据的长度
	 * 
	 * @param busiDataLen
	 * void
	 */
	public void setBusiDataLen(int busiDataLen) {
		// getBytes overwrites this with the size after compression, so a value set beforehand is
		// not used there.
		this.busiDataLen = busiDataLen;
	}

	/**
	 * 获得 协议层数据
	 * 
	 * @return byte[]
	 */
	public byte[] getProHeaderData() {
		return proHeaderData;
	}

	/**
	 * 设置 协议层数据
	 * 
	 * @param proHeaderData
	 * void
	 */
	public void setProHeaderData(byte[] proHeaderData) {
		this.proHeaderData = proHeaderData;
	}

	/**
	 * 获得 业务数据
	 * 
	 * @return byte[]
	 */
	public byte[] getBusiData() {
		return busiData;
	}

	/**
	 * 设置 业务数据
	 * 
	 * @param busiData
	 * void
	 */
	public void setBusiData(byte[] busiData) {
		this.busiData = busiData;
	}

	/**
	 * 获得 压缩方式
	 * 
	 * @return String
	 */
	public String getZipVer() {
		return zipVer;
	}

	/**
	 * 设置 压缩方式
	 * 
	 * @param zipVer
	 * void
	 */
	public void setZipVer(String zipVer) {
		this.zipVer = zipVer;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Prints only the versions and lengths; the byte arrays are left out.
		sb.append(getClass().getName() + "[encodeVer:").append(encodeVer)
				.append(",zipVer:").append(zipVer).append(",proHeaderDataLen:")
				.append(proHeaderDataLen).append(",originalDataLen:")
				.append(originalDataLen).append(",busiDataLen:")
				.append(busiDataLen).append("]");
		return sb.toString();
	}

	@Override
	public byte[] getBytes() {
		// These widths fix the header at 1+1+4+4+4 = 14 bytes, and loadData reads with the same
		// widths.
		int U = 1;// 网络版本占用字节数

		int Z = 1;// 压缩标识占用字节数

		int PH = 4;// 用来存储协议层数据的长度字节数

		int OD = 4;// 用来存储原始业务数据的长度字节数

		int BD = 4;// 用来存储业务数据的长度字节数

		int MIN = U + Z + PH + OD + BD;// 最小的数据空间长度
		byte[] Bytes = null;
		int index = 0;

		try {

			int usecount = 0;

			// Starts from the header plus the protocol block, e.g. a 10-byte block gives 24; the
			// business length is added once compression has fixed it.
			usecount = this.getProHeaderDataLen() + MIN;

			// /////////////////////////////////////
			// 将要压缩的数据压缩
			// 将原始业务数据压缩，生成压缩后的业务数据。如果是明文压缩，则不进行压缩操作；
			// /////////////////////////////////////
			byte[] tempData = new byte[this.getOriginalDataLen()];
			// Copies only originalDataLen bytes, so a null originalData or a length past the
			// array's end throws, and the outer catch returns null.
			System.arraycopy(this.getOriginalData(), 0, tempData, 0,
					this.getOriginalDataLen());
			// Any zipVer other than plainCompressVer selects ZipUtil, so busiData can differ in
			// size from originalData; e.g. 100 raw bytes may shrink to 60, which becomes
			// busiDataLen.
			if (!this.getZipVer().equals(
					EncryptionToolFactory.plainCompressVer)) {
				ByteArrayInputStream bi = null;
				try {
					bi = new ByteArrayInputStream(tempData);
					tempData = ZipUtil.zip(bi);
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
					log.error(e.getMessage());
					// Bytes is still null here, so a compression failure returns null.
					return Bytes;
				} finally {
					if (bi != null) {
						bi.close();
					}
				}
			}
			// /////////////////////////////////////
			// 将要加密的数据加密
			// 将压缩后的原始业务数据加密，生成加密后的业务数据。不支持对称密钥加密；
			// /////////////////////////////////////
			if (this.getEncodeVer().equals(EncryptionToolFactory.ENCRYPTVER)) {
			}
			// busiData is always rebuilt from originalData, so anything set on it before the call
			// is replaced.
			this.setBusiData(tempData);
			this.setBusiDataLen(tempData.length);
			usecount += this.getBusiDataLen();
			// /////////////////////////////////////
			// 整理协议数据区
			// 将协议头各个部分的结构组成一块连续的字节数组。注意：根据实际长度分配空间。
			// /////////////////////////////////////
			if (!this.validProDataLen(this)) {
				// 编码校验未通过
				log.error("数据长度校验不一致");
				// Reached when busiDataLen or originalDataLen is zero or above MAXDATALENGTH, e.g.
				// for an empty originalData.
				return Bytes;
			}
			// 整理数据区结构为byte[]
			byte[] totalData = new byte[usecount];
			// 拷贝网络版本和压缩标识
			System.arraycopy(
					TranslateUtil.byte2Bytes(new Byte(this.getEncodeVer())), 0,
					totalData, index, U);
			// new Byte parses encodeVer as a decimal, so "0" gives byte 0; a non-numeric or
			// out-of-range string throws, and the method returns null.
			index++;
			System.arraycopy(
					TranslateUtil.byte2Bytes(new Byte(this.getZipVer())), 0,
					totalData, index, Z);
			index++;
			// 拷贝协议层数据长度
			System.arraycopy(
					TranslateUtil.int2NetBytes(this.getProHeaderDataLen()), 0,
					totalData, index, PH);
			// The three lengths sit at offsets 2, 6 and 10, each taking 4 bytes.
			index += PH;
			System.arraycopy(
					TranslateUtil.int2NetBytes(this.getOriginalDataLen()), 0,
					totalData, index, OD);
			index += OD;
			// 拷贝业务数据长度
			System.arraycopy(
					TranslateUtil.int2NetBytes(this.getBusiDataLen()), 0,
					totalData, index, BD);
			index += BD;
			// 拷贝协议层数据
			if (this.getProHeaderDataLen() > 0) {
				System.arraycopy(this.getProHeaderData(), 0, totalData, index,
						this.getProHeaderDataLen());
				// This gives the same offset as adding the block length, 14 + proHeaderDataLen;
				// with no block, index stays at 14.
				index = U + Z + PH + OD + BD + this.getProHeaderDataLen();
			}
			// 拷贝业务数据
			System.arraycopy(this.getBusiData(), 0, totalData, index,
					this.getBusiDataLen());
			index += this.getBusiDataLen();
			// The whole frame, header included, is Base64-encoded, so loadData must decode before
			// it reads any offset.
			Bytes = Base64.encode(totalData);

		} catch (Exception e) {
			log.error(SecondLayerData.class, e);
			Bytes = null;
		}

		catch (Error e) {
			// Bytes is assigned only after the final Base64 step, so an Error such as memory
			// exhaustion also returns null.
			log.error(SecondLayerData.class, e);
			log.error("出现内存溢出错误。");
		}
		return Bytes;
	}

	@Override
	public Object loadData(byte[] plainBytes) {
		int U = 1;// 网络版本占用字节数

		int Z = 1;// 压缩标识占用字节数

		int PH = 4;// 用来存储协议层数据的长度字节数

		int OD = 4;// 用来存储原始业务数据的长度字节数

		int BD = 4;// 用来存储业务数据的长度字节数

		int index = 0;
		// Parsed values go into this fresh instance, so the receiver's own fields never change.
		SecondLayerData proData = new SecondLayerData();
		if (plainBytes == null) {
			// 数据解析校验未通过
			proData = null;
		} else {
			try {
				// If the decoded input is shorter than the 14-byte header, indexing throws and the
				// outer catch returns null.
				plainBytes = Base64.decode(plainBytes);
				// ///////////////////////////////
				// 解析数据区的各个参数
				// ///////////////////////////////
				byte[] tempData = null;
				// 截取网络版本
				tempData = new byte[U];
				tempData[0] = plainBytes[index];
				index++;
				proData.setEncodeVer(TranslateUtil.Hex2Str(tempData));
				// 截取压缩方式
				tempData = new byte[Z];
				tempData[0] = plainBytes[index];
				index++;
				proData.setZipVer(TranslateUtil.Hex2Str(tempData));
				// 截取4位字节数
				tempData = new byte[PH];
				System.arraycopy(plainBytes, index, tempData, 0, PH);
				index += PH;
				// Each 4-byte length is converted with Hex2Dec and cast to int. A negative block
				// length is caught by the range checks below, and a negative originalDataLen is
				// caught by validProDataLen.
				proData.setProHeaderDataLen((int) TranslateUtil
						.Hex2Dec(tempData));
				// 截取4位字节数
				tempData = new byte[OD];
				System.arraycopy(plainBytes, index, tempData, 0, OD);
				index += OD;
				proData.setOriginalDataLen((int) TranslateUtil
						.Hex2Dec(tempData));
				// 截取4位字节数
				tempData = new byte[BD];
				System.arraycopy(plainBytes, index, tempData, 0, BD);
				index += BD;
				proData.setBusiDataLen((int) TranslateUtil.Hex2Dec(tempData));
				// 截取协议层数据
				int len = proData.getProHeaderDataLen();
				// Rejects lengths that run past the decoded buffer: with 30 decoded bytes and
				// index at 14, only 0..16 fit.
				if (len < 0 || len > plainBytes.length - index) {
					log.error("协议层数据长度超出数据范围：" + len);
					return null;
				}
				tempData = new byte[len];
				System.arraycopy(plainBytes, index, tempData, 0, len);
				index += len;
				proData.setProHeaderData(tempData);
				// 截取业务数据区数据
				len = proData.getBusiDataLen();
				// Checked against the bytes left after the protocol block; any bytes after the
				// business block are ignored.
				if (len < 0 || len > plainBytes.length - index) {
					log.error("业务数据长度超出数据范围：" + len);
					return null;
				}
				tempData = new byte[len];
				System.arraycopy(plainBytes, index, tempData, 0, len);
				index += len;
				proData.setBusiData(tempData);
				// 校验数据完整性
				if (!this.validProDataLen(proData)) {
					// 编码校验未通过
					log.error("--解析校验没有通过：validProDataLen. ---\n");
					// Length fields that are zero or above MAXDATALENGTH end parsing here.
					return null;
				}
				// /////////////////////////////////////
				// 将要解密的数据解密
				// 将密文的原始业务数据解密，生成解密后的业务数据。
				// /////////////////////////////////////
				if (proData.getEncodeVer().equals(
						EncryptionToolFactory.plainEncryptVer)) {
				}
				// 将要解压缩的数据解压缩
				// 将解密后的原始业务数据解压缩，生成解密压缩后的业务数据。如果是明文，则不进行压缩操作。
				if (!proData.getZipVer().equals(
						EncryptionToolFactory.plainCompressVer)) {
					// 对Zip数据进行解压缩
					ByteArrayInputStream bi = null;
					try {
						// tempData still holds the business block at this point, so that block is
						// what gets decompressed.
						bi = new ByteArrayInputStream(tempData);
						proData.setOriginalData(ZipUtil.unzip(bi));
					} catch (Exception e) {
						log.error(SecondLayerData.class, e);
						return null;
					} finally {
						if (bi != null) {
							try {
								bi.close();
							} catch (IOException e) {
								log.error(SecondLayerData.class, e);
							}
						}
					}

				} else {
					// Without compression, the business block is used unchanged as the original
					// data.
					proData.setOriginalData(tempData);

				}
				// The restored data must be exactly originalDataLen bytes; e.g. a frame that
				// records 100 but unzips to 98 yields null.
				if (proData.getOriginalDataLen() != proData.getOriginalData().length) {
					log.error("数据长度与计算不匹配："
							+ proData.getOriginalDataLen());
					proData = null;
				}
			} catch (Exception e) {
				log.error(SecondLayerData.class, e);
				proData = null;
			}

			catch (Error e) {
				// Errors are caught as well, so even memory exhaustion returns null instead of
				// propagating.
				log.error(SecondLayerData.class, e);
				log.error("出现内存溢出错误。");
				proData = null;
			}
		}

		return proData;
	}

	/**
	 * 解析校验
	 * 
	 * @param proData
	 * @return boolean
	 */
	public boolean validProDataLen(SecondLayerData proData) {
		// Checks only the stored lengths of the argument, not its arrays: busiDataLen and
		// originalDataLen must both lie in 1..MAXDATALENGTH, while proHeaderDataLen may be zero; a
		// null argument fails.
		boolean bRt = false;
		if (proData == null) {
			return false;
		}

		if (proData.getBusiDataLen() > 0 && proData.getOriginalDataLen() > 0
				&& proData.getBusiDataLen() <= EncryptionToolFactory.MAXDATALENGTH
				&& proData.getOriginalDataLen() <= EncryptionToolFactory.MAXDATALENGTH) {
			return true;
		}
		return bRt;
	}

}
