/*
 * Keeps a session cookie, fetches a verification image in that session and posts an invoice query,
 * returning a CheckResultBean. getPic first POSTs to a start page through getUrlContent only to
 * capture the Set-Cookie value in mId, then requests an image whose file name ends in a random
 * four-digit number, sending that cookie. doPost sends the same cookie with a form built from the
 * invoice code and number and MoreRequestInfo values, so it must follow getPic on the same
 * instance. analyzeRe reads the plain-text reply and either copies the matched message and request
 * fields or gives code 9999.
 */
package com.fenletro.app.zxing.jilin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenletro.app.zxing.jilin.qrcode.Contents;
import com.rennolio.itaxer.bean.CheckResultBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuangdongGuoshui extends DiquBase {
	/**
	 * Session cookie in name=value form; set by getUrlContent and sent by both getHttpBitmap and
	 * doPost, so getPic must fill it before either request.
	 */
	private String mId = null;
	
	private GuangdongGuoshui(){}
	
	private static GuangdongGuoshui guangdong = null;
	/**
	 * One shared instance, so the cookie set in getPic is still there for doPost.
	 */
	public static GuangdongGuoshui getInstance(){
		if(guangdong == null){
			guangdong = new GuangdongGuoshui();
		}
		return guangdong;
	}

	/**
	 * The page is requested with POST and no body; its text is returned, but getPic uses the call
	 * only for its cookie. Any exception, including a missing Set-Cookie header, gives null and
	 * leaves mId unchanged.
	 */
	private String getUrlContent(String strUrl) {
		try{
			// 创建一个URL对象
            URL url = new URL(strUrl);
            // 使用HttpURLConnection打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置请求方式
            connection.setRequestMethod("POST");
            connection.setReadTimeout(5000);
            
            //得到输入流
            InputStream inStream = connection.getInputStream();
            String str6 = connection.getHeaderField("Set-Cookie");  
            // Cuts off cookie attributes, e.g. a=1; Path=/ becomes a=1.
            mId = str6.split(";")[0]; 
            //获取字节数组输出流
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            //设置每次读取的字节数量
            byte[] buffer = new byte[1024];
            int len = 0;
            
            //开始读取
            while((len = inStream.read(buffer)) != -1)
            {
                //将读取的内容存入字节输出流中
            	data.write(buffer, 0, len);
            }

            //关闭所有的流对象
            inStream.close();
            
            //解码
            return new String( data.toByteArray(), "UTF-8" );
        }catch(Exception e){
        	e.printStackTrace();
        }
        return null;
    }

	@Override
	public Bitmap getPic() {
		
		// 取得会话Cookie
		this.getUrlContent("http://app.gd-n-tax.gov.cn/wssw/jsp/common/query/invoice_checking/invoice_checking_input.jsp");
		
		// Math.random() lies in [0, 1), so the value runs from 1000 to 9999 and always has four
		// digits; e.g. 0.5 gives 5500.
		int randomNumber = (int) (Math.random() * 9000 + 1000);
		String aaaa = "";
		if( randomNumber < 1000 )
		{
			//小于4位自动补零
			String s = "";
			int m = 4 - ( String.valueOf( randomNumber ).length() );
			for(int i = 0; i < m; i++)
			{
				s += "0";
			}
			aaaa = s + String.valueOf( randomNumber );
		}
		else
		{
			aaaa = String.valueOf( randomNumber );
		}
		
		// The number goes straight into the file name, e.g. 5500 asks for checkcode5500.png; null
		// is returned if the download or decode fails.
		Bitmap bitmap = this.getHttpBitmap("http://app.gd-n-tax.gov.cn/Skin/checkcode/checkcode" + String.valueOf( randomNumber ) + ".png");
		
		return bitmap;
	}

	/**
	 * moreInfo must be non-null, since its getters build the form. The typed code is sent twice,
	 * as the first and the last field, and MC is the only value URL-encoded. An IOException leaves
	 * the reply null and yields code 9999.
	 */
	@Override
	public CheckResultBean doPost(String fpdm, String fphm,
			MoreRequestInfo moreInfo) {
		HttpURLConnection url_con = null;
        String responseContent = null;
        try {
    		StringBuffer params = new StringBuffer();
    		params.append("INVOICE_CHECKING_CHECKCODE="+ moreInfo.getYZM() +"" +
    				""+fpdm+""+fphm+""+moreInfo.getSWDJH() );
    		params.append(""+ URLEncoder.encode( moreInfo.getMC(), "" ) +""+ moreInfo.getJE() +""+ moreInfo.getRq() +"&kpse=&" +
    				"ghfswdjh=&check_code="+ moreInfo.getYZM() );
    	
            // 创建一个URL对象
            URL url = new URL("http://app.gd-n-tax.gov.cn/wssw/servlet/invoice_checking");
            // 使用HttpURLConnection打开连接
            url_con = (HttpURLConnection) url.openConnection();
            
            // Carries the cookie captured in getPic so the query is in the same session as the
            // image.
            url_con.setRequestProperty("Cookie", mId);
            url_con.setRequestProperty("Cache-Control", "max-age=0");  
			url_con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.121 Safari/535.2");
			url_con.setRequestProperty("Host", url.getHost());
            url_con.setDefaultUseCaches(false);
            url_con.setRequestProperty("Keep-Alive", "300");  
            url_con.setRequestProperty("Connection", "Keep-Alive");  
            url_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
            url_con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"); 
            // the reply is read as plain text below, so it is asked for uncompressed
            url_con.setRequestProperty("Accept-Encoding", "identity");
            url_con.setRequestProperty("Accept-Language", "");  
            url_con.setRequestProperty("Accept-Charset","");
            
            // 设置请求方式
            url_con.setRequestMethod("POST");
            //设置请求时间
            url_con.setConnectTimeout(5000);
            url_con.setReadTimeout(5000);
            //设置是否输出
            url_con.setDoOutput(true);
            //设置是否读入 
            url_con.setDoInput(true);
            url_con.connect();
            // 把传递参数写到流里面 
            byte[] b = params.toString().getBytes(); 
            // The form is written after connect, encoded with the platform default charset.
            url_con.getOutputStream().write(b, 0, b.length);
            url_con.getOutputStream().flush();
            url_con.getOutputStream().close();
            InputStream in = url_con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, ""));          
            String tempLine = rd.readLine();
            StringBuffer tempStr = new StringBuffer();
            String crlf = System.getProperty("line.separator");
            while (tempLine != null) {
            	tempStr.append(tempLine);
            	tempStr.append(crlf);
            	tempLine = rd.readLine();
            }
            
            responseContent = tempStr.toString();
            rd.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Called even after a failure; the null reply becomes code 9999.
        return analyzeRe(fpdm, fphm, moreInfo, responseContent);
	}
	/**
	 * On a match, group 1 of the span pattern becomes the detail text and every other field is
	 * copied from the request, not read from the reply: code, number, MC, JE, Rq and SWDJH. A null
	 * reply and every other reply give code 9999.
	 */
	private CheckResultBean analyzeRe(String fpdm, String fphm,
			MoreRequestInfo moreInfo, String re) {
		CheckResultBean result = new CheckResultBean();
		if(re == null){
			result.setCX_RESULT_DM("9999");
			result.setCX_RESULT_DETAIL("");
		}else{
			// The lazy group stops at the first </span> after the fixed prefix, so only the first
			// such span is read.
			String regEx = "<span style='padding-left: 30px'>\ufffd\ufffd(.*?)</span>";
	        Pattern pat = Pattern.compile(regEx);
	        Matcher mat = pat.matcher( re );
	        boolean rs = mat.find();
	        if(rs)
	        {
	        	result.setCX_RESULT_DM("0000");
	        	result.setCX_RESULT_DETAIL(mat.group(1));
		    	result.setFPDM(fpdm);
	        	result.setFPHM(fphm);
	        	result.setKPFMC(moreInfo.getMC());
	        	result.setKPJE(moreInfo.getJE());
	        	result.setKPRQ(moreInfo.getRq());
	        	result.setKPFSBH(moreInfo.getSWDJH());
	        	// Replaces the 0000 set above, so a match ends with the Contents constant as its
	        	// code.
	        	result.setCX_RESULT_DM( Contents.CX_RESULT_DM );
	        }
	        else if( Pattern.compile("").matcher( re ).find() )
	        {
	        	// Both further checks and the final else give the same 9999 result.
	        	result.setCX_RESULT_DM("9999");
				result.setCX_RESULT_DETAIL("");
	        }
	        else if( Pattern.compile("").matcher( re ).find() )
	        {
	        	result.setCX_RESULT_DM("9999");
				result.setCX_RESULT_DETAIL("");
	        }
	        else
	        {
	        	result.setCX_RESULT_DM("9999");
				result.setCX_RESULT_DETAIL("");
	        }
		}
		return result;
	}
	
    // 根据图片地址获取Bitmap
    private Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        // Any failure is printed and leaves bitmap null; BitmapFactory.decodeStream also returns
        // null for data it cannot decode.
        try {
            myFileURL = new URL(url);
            
            // 带上会话Cookie请求验证码图片
            conn = (HttpURLConnection) myFileURL.openConnection();  
            conn.setRequestProperty("Cookie", mId);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; GTB7.3; SV1; .NET CLR 2.0.50727; .NET CLR 3.0.4506.2152; InfoPath.2; .NET CLR 3.5.30729; .NET4.0C; .NET4.0E; SE 2.X MetaSr 1.0)");  
            
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            is = conn.getInputStream();
            // 将图片解码，赋给bitmap
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are released in finally whether or not decoding worked.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

}
