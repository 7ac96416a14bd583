package com.meltavan.threelayoutprocore.core;

/**
 * 双向转换接口：协议实体与字节数组之间互相转换。
 * getBytes 打包，loadData 解包；两者互为逆操作。
 */
public interface IDuplexTransfer {

	/**
	 * 把当前实体打包为字节数组。失败返回 null。
	 */
	byte[] getBytes();

	/**
	 * 从字节数组解析出一个新的实体（当前对象不变）。失败返回 null。
	 */
	Object loadData(byte[] data);
}
