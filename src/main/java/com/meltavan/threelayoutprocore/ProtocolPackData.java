package com.meltavan.threelayoutprocore;

import com.meltavan.threelayoutprocore.core.ExtendData;
import com.meltavan.threelayoutprocore.core.FirstLayerData;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ProtocolPackData 是对外统一的协议实体，
 * 屏蔽掉其他的协议实体类，以后协议的修改或升级，只在逻辑层实现而不影响调用代码。
 */
public class ProtocolPackData {

	/**
	 * 日志实例
	 */
	private static final Log log = LogFactory.getLog(ProtocolPackData.class);

	/**
	 * 第一层协议数据对象
	 * 可通过 getBytes() 获取打包后的字节数组
	 */
	public FirstLayerData firstLayerData = null;

	/**
	 * 无参构造器
	 * 仅创建空的 FirstLayerData 对象，不进行任何数据填充
	 */
	public ProtocolPackData()
	{
        // 初始化第一层协议数据对象
		firstLayerData = new FirstLayerData();
	}

	/**
	 * 带参构造器（根据状态码创建）
	 * 设置状态码，并以扩展数据填充备份字段
	 *
	 * @param _code: 响应状态码
	 * @throws UnsupportedEncodingException
	 */
	public ProtocolPackData(String _code) throws UnsupportedEncodingException
	{
		// 创建第一层协议数据对象
		firstLayerData = new FirstLayerData();

		// 创建扩展数据
		ExtendData backData = new ExtendData();

        // 设置响应状态码
        firstLayerData.setResCode(_code);
        // 设置备份字段的字节数据
        firstLayerData.setBackupData(backData.getBytes());
        // 设置备份字段的长度
        firstLayerData.setBackupLen(backData.getBytes().length);
	}

	/**
	 * 获取第一层协议数据的字节数组表示
	 *
	 * @return byte[]: 第一层协议字节数组；firstLayerData 为 null 时返回 null
	 */
	public byte[] getBytes()
	{
		// 调用 FirstLayerData 的 getBytes() 方法，返回打包后的字节数组
		return firstLayerData == null ? null : firstLayerData.getBytes();
	}

}
