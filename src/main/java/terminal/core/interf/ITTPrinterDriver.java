/*
 * Declares a printer driver as signatures only. It has many Add, Set and Code methods that take
 * layout values, bitmaps, text and barcode data. It also has line, tab and page feeds, ImportData
 * overloads for strings or byte arrays, and setters for an OutputStream and an InputStream.
 * Buffering, call order and what excute or GetCurrentState report are left to each implementation.
 */
package terminal.core.interf;

import java.io.InputStream;
import java.io.OutputStream;

public interface ITTPrinterDriver {
	
	public boolean InitPrinter();
	
	public void AddSetTab(byte[] tabValue);
	
	public void AddLeftMargin(int nLeftMargin);
	
	public void AddPrintLoadBitmap(int x);
	public void AddPrintPreBitmap(int x);
	
	public void AddLoadBitmap(int BytesPerLine, int width, int[] pixels);
	
	public void AddwhCustomChineseWord(byte wechar,byte hechar,byte nWidth,byte nHeight,byte nLineSpace,byte []lpByte);
	
	/**状态检查**/
	public boolean GetCurrentState();

	public void AddAlignMode(byte nMode);
		
	public void SetPrintMode(byte nMode);
	
	public void AddChooseCustomChar(int nFont);
		
	public void AddClearCustomChar(byte charCode);

	
	public void AddInverse(byte bState);
	
	
	public void AddOverlap(byte bState);
	
	public void AddRotate(byte bState);
	
	public void AddBold(byte bState);
	
	public void AddDefaultLineSpace();
	
	
	public void AddCharacterSpace(byte nDots);
	
	public void AddPrintBitmap(byte dummy,int BytesPerLine,byte []lpByte);
	
	public void AddCustomChar(byte nFont,byte nWidth,byte nHeight,byte []lpByte);
	

	public void AddCustomChineseWord(byte wechar, byte hechar, byte nWidth, byte[] lpByte);
		
	public void AddAbsolutePosition(int alpha);
	public void AddUnicodeData(String unicode);
	
	/**
	 * The general barcode entry selects the symbology through an int, beside one method per
	 * symbology that each take only the message string.
	 */
	public void AddCodePrint(int codemethod,String msg);
		public void CodeUPC_A(String msg);
		public void CodeUPC_E(String msg);
		public void CodeEAN13(String msg);
		public void CodeEAN8(String msg);
		public void CodeITF25(String msg);
		public void Code39(String msg);
		public void Code93(String msg);
		public void CodeBar(String msg);
		public void Code128_A(String msg);
		public void Code128_B(String msg);
		public void Code128_C(String msg);
		public void Code128_C_EAN(String msg);
		
	public void Add2DCodePrint(int pLeft,int pWidth,int PHeight,String msg);
	
	public void FeedDots(int nCount);


	public void SetCharacterFont(byte byFont);

	public void SetLineSpace(byte nDots);

	public void AddCurveTextPrint(int pLeft1,int pLeft2,String msg);
	public void AddCurvePrint(int font,byte[] lpByte);
	/**
	 * These overloads differ by an int first argument and by an extra int flag.
	 */
	public void AddCurvePrint(int nLen,byte[] lpByte,int flag);
		
	public void AddCodeWeight(int value);
	public void AddCodeHeight(int value);
	public void AddCodeCharacterFont(int font);
	public void AddCodeCharacterPosition(int position);

	public void AddChooseChineseWord();
	public void AddCancelChineseWord();
		public void SetZoom(byte dummy);
	public void SetUnderline(byte dummy);
	

	/***添加二维码代码部分***/
		public void Add2DCodeType(int font);
	

	/**输出图片**/
	public int PrintImageLine(byte[] data, int size);
	
	public void ClearData();

	
	public void LF();

	
	public void CR();

	
	public void FeedLines(int nCount);

	
	public void PrntFeedLine(int nCount);

	
	public void HT();
	
	public void NextTab();
	
	public void NextPage();
	
	/**
	 * The output and input streams are supplied through setters rather than a constructor, so a
	 * driver can be created before a connection exists.
	 */
	public void setOutputStream(OutputStream out);
	
	public void setInputStream(InputStream in);
	
	public void WakeUpPritner();
	
	
	public void ImportData(String msg);
	
	/**
	 * Takes a length apart from the array, so the caller can pass fewer bytes than the array
	 * holds.
	 */
	public void ImportData(byte[] lpByte,int len);
	
	public void ImportData(String msg,boolean fIsPrint);
	
	/**
	 * Returns only a boolean, so the interface gives no failure detail beyond it.
	 */
	public boolean excute();

	public void Begin();
}
