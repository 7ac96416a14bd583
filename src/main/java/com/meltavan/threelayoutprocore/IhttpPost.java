package com.meltavan.threelayoutprocore;

/**
 * IhttpPost 是接口，业务层通过实现这个接口暴露出post功能
 *
 * 核心接口：定义 HTTP POST 请求的契约
 * 协议核心库只依赖该接口，具体的 HTTP 实现由调用方提供
 */
public interface IhttpPost {

    /**
     * 发送 HTTP POST 请求并获取响应数据
     *
     * 该方法：
     * 1. 接收已打包的协议字节数组
     * 2. 发送到服务器
     * 3. 返回服务器的原始响应字节数组
     *
     * @param requestData: 已打包的协议数据字节数组
     * @return byte[]: 服务器响应的原始字节数组
     * @throws Exception: 网络异常、超时异常等
     */
    byte[] PostData(byte[] requestData) throws Exception;

}
