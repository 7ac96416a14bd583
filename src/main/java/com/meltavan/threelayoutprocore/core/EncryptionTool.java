package com.meltavan.threelayoutprocore.core;

/**
 * 响应包的解析工具：第一层整包 -> FirstLayerData，第二层数据 -> SecondLayerData。
 * 由 EncryptionToolFactory.getEncryptionToolInstance() 取得。
 */
public class EncryptionTool {

	EncryptionTool() {
	}

	/**
	 * 解析第一层协议整包（含 CRC 尾）。
	 *
	 * @param data 服务端返回的原始字节
	 * @return 解析出的第一层数据
	 * @throws Exception 包格式或长度不对
	 */
	public static FirstLayerData parseTransmissionToEncryption(byte[] data) throws Exception {
		FirstLayerData first = (FirstLayerData) new FirstLayerData().loadData(data);
		if (first == null) {
			throw new Exception("第一层协议数据格式错误");
		}
		return first;
	}

	/**
	 * 解析第二层协议数据（第一层的 TransData），解压后得到原始业务数据。
	 *
	 * @param data 第一层的传输数据
	 * @return 解析出的第二层数据，getOriginalData() 为业务数据
	 * @throws Exception 格式、长度或解压错误
	 */
	public static SecondLayerData parseEncryptionToBusinessXml(byte[] data) throws Exception {
		SecondLayerData second = (SecondLayerData) new SecondLayerData().loadData(data);
		if (second == null) {
			throw new Exception("第二层协议数据格式错误");
		}
		return second;
	}
}
