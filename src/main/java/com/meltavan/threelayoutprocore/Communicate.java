package com.meltavan.threelayoutprocore;

import com.meltavan.threelayoutprocore.core.EncryptionToolFactory;
import com.meltavan.threelayoutprocore.core.ExtendData;
import com.meltavan.threelayoutprocore.core.SecondLayerData;
import com.meltavan.threelayoutprocore.exception.ServiceHandlerException;
import com.meltavan.threelayoutprocore.utils.Base64;
import com.meltavan.threelayoutprocore.utils.CRCUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Communicate: 三层协议通信实现类
 *
 * 该类继承 BaseCommunicate 抽象类，实现三层协议的通信流程：
 * 1. 请求包装：构建并打包协议数据
 * 2. 数据发送：通过 IhttpPost 接口发送到服务器
 * 3. 响应解析：解析服务器返回的协议包
 * 4. 错误处理：处理业务异常和协议异常
 *
 * 协议分层：
 * - 第一层（FirstLayerData）：外层协议（状态码、版本、长度等）
 * - 第二层（SecondLayerData）：包装业务数据
 * - 第三层：业务数据
 */
public class Communicate extends BaseCommunicate{

	// ==================== 成员变量 ====================

	/**
	 * 协议实体对象
	 * 提供请求类型和业务数据
	 */
	private ProtocolBean m_bean=null;

	/**
	 * 第一层协议数据包装对象
	 */
	private ProtocolPackData mProtocolPackData=null;

	/**
	 * 第二层协议数据对象
	 */
	private SecondLayerData m_ProSecData=new SecondLayerData();

	// ==================== 构造器 ====================

	/**
	 * 构造 Communicate 实例
	 *
	 * @param _bean: 协议实体对象，提供请求类型和业务数据
	 * @param _ihttpPost: HTTP 发送接口实现
	 * @throws UnsupportedEncodingException: 字符编码异常
	 */
	public Communicate(ProtocolBean _bean, IhttpPost _ihttpPost) throws UnsupportedEncodingException {
		super(_ihttpPost);  // 初始化父类的 ihttpPost
		this.m_bean = _bean; 
		// Starts with the failure code "9999" and the extension data in the backup field.
		// AssembleData overwrites the response code with "0000" and resets the backup field on
		// every send.
		mProtocolPackData = new ProtocolPackData(StatusConstants.Response_Failed); 
		m_ProSecData = new SecondLayerData();
	}

	// ==================== 私有方法 ====================

	/**
	 * 清理第二层协议数据
	 * 在每次新请求前调用，重置字段为默认值
	 *
	 * @param secondLayerData: 需要清理的 2 层数据对象
	 */
	protected void ClearSecondProtol(SecondLayerData secondLayerData)
	{
		// Resets every second-layer field that AssembleData does not set itself, so values from an
		// earlier request on this object do not carry into the next packet.
		secondLayerData.setEncodeVer("0");
		secondLayerData.setZipVer("0");
		secondLayerData.setBusiData(null);
		secondLayerData.setBusiDataLen(0);
		secondLayerData.setProHeaderDataLen(0);
		secondLayerData.setProHeaderData(null);
	}

	/**
	 * 压缩数据流
	 * 使用 GZIP 压缩算法
	 *
	 * @param in: 输入数据流
	 * @return byte[]: 压缩后的字节数组
	 * @throws IOException: 压缩异常
	 */
	@SuppressWarnings("unused")
	private byte[] zip(InputStream in) throws IOException{
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream gop = new GZIPOutputStream(arrayOutputStream);
		byte[] buffer = new byte[512];
		while (true) {
			int len = in.read(buffer);
			if (len == -1){
				break;
			}
			gop.write(buffer, 0, len);
		}
		// finish writes the GZIP trailer. Reading the buffer before this would give a truncated
		// stream. The caller keeps ownership of in; it is not closed here.
		gop.finish();
		gop.close();
		return arrayOutputStream.toByteArray();
	}

	/**
	 * 解压数据流
	 * 使用 GZIP 解压算法恢复原始数据
	 *
	 * @param in: 输入的压缩数据流
	 * @return byte[]: 解压后的字节数组
	 * @throws IOException: 解压异常
	 */
	@SuppressWarnings("unused")
	private byte[] unzip(InputStream in) throws IOException{
		GZIPInputStream gin = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int len;
		// read returns -1 at end of stream, so the > 0 test ends the loop there. Closing gin also
		// closes the wrapped input stream.
		while((len = gin.read(buf)) > 0){
			out.write(buf,0,len);
		}
		gin.close();
		out.close();
		return out.toByteArray();
	}

	/**
	 * 构建请求数据（重写父类方法）
	 *
	 * 执行步骤：
	 * 1. 填充第一层协议头字段
	 * 2. 清理第二层协议数据
	 * 3. 设置 2 层协议的原始数据和长度（来自 ProtocolBean）
	 * 4. 获取 2 层数据的字节数组
	 * 5. 设置 1 层协议的传输数据及长度
	 * 6. 返回 1 层协议的字节数组
	 *
	 * 异常处理：
	 * - 获取 2 层数据字节数组时的异常转换为 RuntimeException
	 *
	 * @return byte[]: 第一层协议字节数组
	 */
	@SuppressWarnings("static-access")
	@Override
	protected byte[] AssembleData() {
		// 创建扩展数据对象
		ExtendData extendData=new ExtendData();


            // 第一步：填充 1 层协议数据
            // 设置协议版本号
            mProtocolPackData.firstLayerData.setProtocolVer(SystemConfig.PROTOCOLVER);
            // 设置传输方式版本号
            mProtocolPackData.firstLayerData.setTransferVer(SystemConfig.TRANSVER);
            // Terminal number and terminal ID are fixed here, not taken from the bean.
            mProtocolPackData.firstLayerData.setTerNo("2");
            mProtocolPackData.firstLayerData.setTerID("");
            // 设置请求类型
            mProtocolPackData.firstLayerData.setReqType(m_bean.getReqType());
            // 设置请求流水号
            mProtocolPackData.firstLayerData.setReqNo("");
            // 设置响应码，请求时为默认值
            mProtocolPackData.firstLayerData.setResCode("0000");
            // 设置响应描述信息长度，请求时为 0
            mProtocolPackData.firstLayerData.setResDesLen("0000");
            // 设置响应描述信息，请求时为空
            mProtocolPackData.firstLayerData.setResDes("");

            // 设置备份字段的长度，记录扩展数据的字节数
            mProtocolPackData.firstLayerData.setBackupLen(extendData.getBytes().length);

            // 设置备份字段的数据内容（扩展数据）
            mProtocolPackData.firstLayerData.setBackupData(extendData.getBytes());

            // 第二步：清空第二层协议数据
            ClearSecondProtol(m_ProSecData);

            // 第三步：获取业务数据内容
            m_bean.getTransData();
    		

    		// 设置第二层协议中原始数据的长度（字节数）
    		m_ProSecData.setOriginalDataLen(m_bean.getTransData().getBytes().length);

            // 设置第二层协议中的业务数据字节数组，使用平台默认编码
            m_ProSecData.setOriginalData(m_bean.getTransData().getBytes());


            // 第四步：获取第二层协议数据的字节数组
            byte[] ydData = null;
            // Any serialization failure becomes a RuntimeException with no message and no cause.
            // It is not wrapped on its way out of AssembleData.
            try {
                // OriginalDataLen above counts bytes of the platform default encoding, not
                // characters. For example, two Chinese characters give 6 under UTF-8 and 4 under
                // GBK.
                ydData = m_ProSecData.getBytes();
            } catch (Exception e) {
                // 转换为不带原始信息的运行时异常
                throw new RuntimeException();
            }
            // 第五步：将第二层协议的字节数组设置到第一层协议的传输数据字段
            mProtocolPackData.firstLayerData.setTransData(ydData);

            // 设置传输数据的长度（字节数）
    		if (ydData != null)
    		{
                // TransDataLen has to match the bytes stored in TransData. 0 marks an empty
                // payload, which is the same test ParseResponseData applies to responses.
                mProtocolPackData.firstLayerData.setTransDataLen(ydData.length);
    		}
    		else
    		{
                mProtocolPackData.firstLayerData.setTransDataLen(0);
    		}
  	    
            // 第六步：返回 1 层协议的字节数组
        return mProtocolPackData.getBytes();
    }

	/**
	 * 解析响应数据（重写父类方法）
	 * 实现三层协议的解析流程
	 *
	 * 执行步骤：
	 * 1. 使用 CRCUtil.checkCRC() 校验响应数据完整性
	 * 2. 调用 EncryptionToolFactory 解析 1 层协议
	 * 3. 提取响应状态码和描述信息
	 * 4. 判断响应状态：
	 *    - 如果不是 "0000"（成功），抛出业务异常
	 *    - 如果是 "0000"，继续解析 2 层协议
	 * 5. 解析 2 层协议，提取业务数据字节数组
	 * 6. 返回业务数据字节数组
	 *
	 * 异常处理：
	 * - CRC 校验失败：抛出异常
	 * - 协议包解析失败：抛出异常
	 * - 业务异常：如 ServiceHandlerException
	 *
	 * @param _responseData: 从服务器接收到的原始响应数据
	 * @return byte[]: 解析后的业务数据字节数组
	 * @throws Exception: 解析或校验失败
	 */
	@SuppressWarnings("static-access")
	@Override
	protected byte[] ParseResponseData(byte[] _responseData) throws Exception {

	    // Stays null when the response has TransDataLen 0. SendRequestData then throws with reDes,
	    // which at that point is the decoded server description.
	    byte[] reResData = null;

	    // 第一步：校验 CRC 数据完整性
	    try {
	        // The CRC is checked on the raw bytes before any parsing, so a corrupted packet never
	        // reaches the decoders. A failure here passes its message on unchanged.
	        if (!CRCUtil.checkCRC(_responseData)) {
	            throw new Exception("返回数据CRC校验错误");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new Exception(e.getMessage());
	    }

	    // reCode and reDes are assigned before the success test, so after a business error
	    // getReCode and getReDes still return the server's code and decoded text.
	    try {
	        // 第二步：解析 1 层协议（外层协议）
	        mProtocolPackData.firstLayerData =
	            EncryptionToolFactory.getEncryptionToolInstance()
	            .parseTransmissionToEncryption(_responseData);

	        // 第三步：提取响应码和描述
	        reCode = mProtocolPackData.firstLayerData.getResCode();
	        // The description arrives as Base64 of GBK bytes. It is decoded here so that exception
	        // messages carry readable text.
	        reDes = mProtocolPackData.firstLayerData.getResDes();

	        // 解码 BASE64 编码的描述信息
	        reDes = new String(Base64.decode(reDes.getBytes()), "GBK");

	        // 第四步：判断响应是否成功
	        if (!reCode.equals(StatusConstants.Response_Success)) {
	            // 如果响应码不等于"0000"，说明业务处理失败
	            throw new ServiceHandlerException(reDes);
	        }

	        // 第五步：如果包含业务数据，解析 2 层协议
	        if (mProtocolPackData.firstLayerData.getTransDataLen() != 0) {
	            // 从 1 层协议中提取传输数据
	            reResData = mProtocolPackData.firstLayerData.getTransData();

	            // 解析 2 层协议，提取业务数据
	            SecondLayerData _secData =
	                EncryptionToolFactory.getEncryptionToolInstance()
	                .parseEncryptionToBusinessXml(reResData);

	            // 从 2 层数据中提取原始业务数据字节数组
	            reResData = _secData.getOriginalData();
	        }

	    } catch (ServiceHandlerException e) {
	        // 业务异常直接重新抛出
	        throw new Exception(e.getMessage());
	    } catch (Exception e) {
	        // 其他异常包装后抛出
	        throw new Exception("返回数据解析错误" + e.getMessage());
	    }

	    String s = reResData == null ? null : new String(reResData);

	    return reResData;
	}

}
