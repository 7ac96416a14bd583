package com.meltavan.threelayoutprocore;

/**
 * BaseCommunicate: HTTP 通信处理基类
 *
 * 该抽象类负责：
 * 1. 构建请求数据（通过抽象方法，由子类实现）
 * 2. 通过 IhttpPost 接口发送 HTTP 请求
 * 3. 解析响应数据（通过抽象方法，由子类实现）
 * 4. 管理通信状态和错误反馈
 * 5. 提供并发控制（信号量机制避免并发请求）
 *
 * 采用模板方法模式：
 * - SendRequestData() 定义通信主流程（模板方法）
 * - AssembleData() 由子类实现（抽象方法）
 * - ParseResponseData() 由子类实现（抽象方法）
 *
 * 并发控制：
 * - 使用信号量（bMutex）让请求依次执行
 */
public abstract class BaseCommunicate {

    // ==================== 状态字段 ====================

    /**
     * 响应状态码
     * 默认值 "9999" 表示处理失败（通用错误码）
     * 取值参见 StatusConstants：
     * - "0000": 成功
     * - "9999": 失败
     * - 其他错误码
     */
    protected String reCode = "9999";

    /**
     * 响应描述信息
     * 默认值为"返回数据解析出现未知错误！"
     * 可以通过 getReDes() 方法获取，用于错误提示和调试
     */
    protected String reDes = "返回数据解析出现未知错误！";

    // ==================== 并发控制 ====================

    /**
     * 通信并发控制信号量
     * 类型：static boolean（所有实例共享）
     * 使用方式：
     * 1. 发送数据前，等待 bMutex == false
     * 2. 发送期间，设置 bMutex = true
     * 3. 发送完成后，设置 bMutex = false
     */
    private static volatile boolean bMutex = false;

    // ==================== 依赖注入 ====================

    /**
     * HTTP 发送接口
     * 由外部注入（通过构造器）
     * 在 SendRequestData() 中被调用
     */
    private IhttpPost m_ihttpPost;

    // ==================== 构造器 ====================

    /**
     * 构造 BaseCommunicate 实例
     *
     * @param _ihttpPost: HTTP 发送接口的实现
     */
    public BaseCommunicate(IhttpPost _ihttpPost) {
        this.m_ihttpPost = _ihttpPost;
    }

    // ==================== 状态访问方法 ====================

    /**
     * 获取响应状态码
     *
     * @return 响应状态码（如 "0000" 表示成功）
     */
    public String getReCode() {
    	return reCode;
    }

    /**
     * 获取响应描述信息
     *
     * @return 响应描述信息
     */
    public String getReDes() {
    	return reDes;
    }	

    // ==================== 核心方法 ====================

    /**
     * 发送 HTTP 请求数据
     * 该方法定义了通信的整体流程（模板方法的核心）
     *
     * 执行步骤：
     * 1. 等待并获取信号量，避免并发请求
     * 2. 调用 AssembleData() 构建请求数据（子类实现）
     * 3. 调用 IhttpPost.PostData() 发送 HTTP 请求
     * 4. 调用 ParseResponseData() 解析响应数据（子类实现）
     * 5. 释放信号量
     * 6. 返回最终结果字符串
     *
     * 错误处理：
     * - 数据为空或 http 接口为 null：返回空字符串
     * - 服务器无返回数据：设置 reDes，抛出异常
     * - 解析失败：释放信号量，重新抛出异常
     *
     * @return String: 处理后的响应结果
     * @throws Exception: 如果发生通信或解析错误
     */
    public String SendRequestData() throws Exception {

    	// 第一步：等待信号量，实现互斥
    	synchronized(BaseCommunicate.class)
    	{
    	while(bMutex)
    	{
	    	// Polls once per second while another call holds the flag. An interrupt ends the call
	    	// with a plain Exception carrying only the interrupt message; the flag is not touched,
	    	// since this call never set it.
	    	try
			{
	    		MLog.Log("Waiting for bMutex");
				Thread.sleep(1000);
			}
	    	catch(InterruptedException e)
			{
	    		e.printStackTrace();
	    		throw new Exception(e.getMessage());
			}
    	}

    	// 设置信号量，防止并发请求
    	bMutex = true;
    	}

    	// 第二步：构建请求数据（由子类实现 AssembleData()）
  	byte[] data;
  	try
  	{
  		data = AssembleData();
  	}
  	catch(RuntimeException e)
  	{
  		bMutex = false;
  		throw e;
  	}

  	// Stays empty when AssembleData returns null or no sender was given. Then nothing is sent, no
  	// exception is thrown, and reCode and reDes keep their previous values.
  	String reStr="";
  	
  	// 第三步：检查构建结果
  	if(data==null || m_ihttpPost==null)
  	{
  		// 数据为空或接口未初始化，跳过发送
  	}
  	else
  	{
      // 第四步：发送 HTTP 请求
    		try
    		{
        		// From here on, every exit clears the flag: the catch below clears it on any
        		// failure, and the statement after this block clears it on success.
        		byte[] reStrArr = m_ihttpPost.PostData(data);

        		// 第五步：检查响应数据是否为空
          		if(reStrArr==null)
          		{
            			// 响应为空，设置错误状态并抛出异常
            			bMutex = false;
            			reDes = "服务器没有返回数据！";
            			throw new Exception(reDes);
          		}

          		// 第六步：解析响应数据（由子类实现 ParseResponseData()）
          		byte[] retmpArr = ParseResponseData(reStrArr);

          		// 第七步：检查解析结果
          		if(retmpArr==null)
          		{
    				// A null from ParseResponseData is reported with whatever description the
    				// subclass left in reDes, by default the generic parse-failure text.
    				throw new Exception(getReDes());
          		}

          		// 第八步：转换为字符串，返回最终结果
                    		reStr = new String(retmpArr);
        	}
          	catch(Exception e)
          	{
            		// 发送或解析失败，释放信号量并重新抛出异常
              		bMutex = false;
              		// Only the message survives the rewrap. The original exception type and stack
              		// trace are dropped, so callers can only inspect getMessage().
              		throw new Exception(e.getMessage());
          	}
  	}

  	// 第九步：释放信号量
  	bMutex = false;

    	// "" means nothing was sent. Otherwise this holds the parsed bytes decoded with the
    	// platform default charset.
    	return reStr;

    }

    // ==================== 抽象方法 ====================

    /**
     * 构建请求数据
     * 由子类实现，定义具体的请求数据构造逻辑
     *
     * @return byte[]: 待发送的请求字节数组
     */
    protected abstract byte[] AssembleData();

    /**
     * 解析响应数据
     * 由子类实现，定义具体的响应数据解析逻辑
     *
     * @param _responseData: 从服务器接收到的原始响应数据
     * @return byte[]: 解析后的业务数据字节数组
     * @throws Exception: 解析或校验失败
     */
    protected abstract byte[] ParseResponseData(byte[] _responseData) throws Exception;

}
