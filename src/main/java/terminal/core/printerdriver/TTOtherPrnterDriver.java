/*
 * Builds printer command byte strings in one shared 1 MiB buffer and sends them to an output
 * stream in a single write. getInstance hands out one lazily created driver; a caller sets the
 * output stream, calls Begin to send wake-up and reset bytes and empty the buffer, queues text,
 * layout, bitmap and barcode commands, then calls excute to flush them. Every queuing method
 * appends at index and advances it, and none checks the capacity, so queuing more than 1 MiB
 * between flushes throws ArrayIndexOutOfBoundsException. The barcode methods compute and append
 * check characters and, for Code128, patch a length byte after the data is known.
 */
package terminal.core.printerdriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import terminal.core.interf.ITTPrinterDriver;
import terminal.core.utils.TTLog;

public class TTOtherPrnterDriver implements ITTPrinterDriver
{
	/**
	 * Codes 65 to 72 are written as the type byte after 0x1d 0x6b (GS k); 731 to 734 are only
	 * dispatch keys for AddCodePrint, and each Code128 method writes 73 in that place instead.
	 */
	public static final int CodeUPC_A = 65;
	public static final int CodeUPC_E = 66;
	public static final int CodeEAN8 = 67;
	public static final int CodeEAN13 = 68;
	public static final int Code39 = 69;
	public static final int CodeITF25 = 70;
	public static final int CodeBar = 71;
	public static final int Code93 = 72;
	public static final int Code128_A = 731;
	public static final int Code128_B = 732;
	public static final int Code128_C = 733;
	public static final int Code128_C_EAN = 734;
	
	
	private static final int   DEFAULT_CMD_LEN = 1024*1024;
	/**
	 * Created on the first getInstance call and then reused, so every caller shares one buffer,
	 * one index and one stream.
	 */
	private static TTOtherPrnterDriver m_Driver = null;
	/**
	 * Set by setOutputStream; each method that sends bytes writes here, and none of them flushes
	 * or closes it.
	 */
	private OutputStream outputStream = null;
	private InputStream  inputStream = null;
	private byte[] cmd_buf = null;
	/**
	 * Next free slot in cmd_buf and also the count of bytes waiting to be sent; excute (after a
	 * successful write) and ClearData set it back to 0, and the Code128 methods may rewind it to
	 * drop a half-written command.
	 */
	private int index = 0;
	
	private TTOtherPrnterDriver()
	{
		cmd_buf = new byte[DEFAULT_CMD_LEN];
	}
	public static TTOtherPrnterDriver getInstance( )
	{ 
		if( m_Driver == null )
			m_Driver = new TTOtherPrnterDriver();			
		return m_Driver;
	}
	
	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}
	public void setInputStream(InputStream inputStream) 
	{
		this.inputStream = inputStream;
	}
	  
	/**
	 * Sends the same two bytes as InitPrinter (ESC @) straight to the stream, bypassing cmd_buf;
	 * true means only that a stream was set and the write did not throw, and an IOException yields
	 * false with nothing logged.
	 */
	public boolean GetCurrentState()
	{
		boolean result = false; 
		try {   
			byte[] combyte = { 27, 64 };
			if (outputStream != null) {
				outputStream.write(combyte);
				result = true;
			}
		} catch (IOException e) {
		}  
		
		return result;
	}
	/**
	 * Returns false when no output stream is set or the write fails. A failed write is also
	 * printed.
	 */
	public boolean InitPrinter()
	{ 
		try {  
			byte[] combyte = { 27, 64 };
			if (outputStream == null)  
				return false;
			
			outputStream.write(combyte);  
		} catch (IOException e) { 
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Copies the first dataLen bytes of data after any pending bytes; dataLen must not exceed
	 * data.length.
	 */
	public void ImportData( byte[] data, int dataLen )
	{
		int DataLength = dataLen;
		for( int i=0; i<DataLength; i++ )
			cmd_buf[index++] = data[i];
	} 
	public void ImportData( String dataString)
	{
		byte[] data = (byte[]) null;
		try { 
			// GBK keeps ASCII as one byte each and encodes Chinese characters as two bytes, so
			// "A中" queues three bytes.
			data = dataString.getBytes("GBK");
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace();
		}
		
		int DataLength = data.length;
		for( int i=0; i<DataLength; i++ )
			cmd_buf[index++] = data[i];
	}
	public void ImportData( String dataString, boolean bGBK)
	{
		byte[] data = (byte[]) null;
		if (bGBK)
			try {
				data = dataString.getBytes("GBK");
			} catch (UnsupportedEncodingException e) { 
			}
		else
			data = dataString.getBytes();
		
		int DataLength = data.length;
		for( int i=0; i<DataLength; i++ )
			cmd_buf[index++] = data[i];
	} 	
	/**
	 * Only rewinds index; the old bytes stay in cmd_buf but are overwritten by later commands and
	 * never sent.
	 */
	public void ClearData(){
		index = 0;
	}
	
	/**
	 * Writes three zero bytes straight to the stream and pauses 100 ms; any exception, including a
	 * NullPointerException when no stream is set, is logged and swallowed, so the caller gets no
	 * failure signal.
	 */
	public void WakeUpPritner(){
		byte[] b = new byte[3];
	    try
	    {
	    	outputStream.write(b);
	    	Thread.sleep(100L);
    	}
	    catch (Exception e)
	    {
	    	TTLog.dvbtLog(e.toString());
	    	e.printStackTrace();
    	} 
	}
	
	/**
	 * InitPrinter writes to the stream directly rather than through cmd_buf, so the ClearData that
	 * follows only discards commands queued before Begin, not the reset just sent.
	 */
	public void Begin()
	{
		WakeUpPritner();
		InitPrinter(); 
		ClearData();
	}
	
	/**
	 * Sends cmd_buf[0..index) in one write and returns true; with nothing queued it sends nothing
	 * and returns false. A stream must be set first, since only IOException is caught here.
	 */
	public boolean excute(){
		
		boolean ret = false;
		if( index > 0 )
		{
			try {  
				outputStream.write(cmd_buf, 0, index);
				// Reset only after the write succeeds, so after an IOException the same bytes stay
				// queued and a later call sends them again together with anything added meanwhile.
				index = 0;
				ret = true;
			} catch (IOException e) { 
				TTLog.dvbtLog(e.toString());
	    	e.printStackTrace();
			} 
		}
		
		return ret;
	}
	
	public void LF(){
		cmd_buf[index++] = (byte)0x0a;
	} 
	public void CR(){
		cmd_buf[index++] = (byte)0x0d;
	} 
	public void HT(){
		cmd_buf[index++] = (byte)0x09;
	}	
	
	/**
	 * Keeps the low byte, as FeedDots does, so 300 gives 44 and 255 gives 255.
	 */
	public void PrntFeedLine(int line) 
	{ 
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x4a;
		cmd_buf[index++] = (byte) line;  
	}

	public void FeedDots(int n) 
	{ 
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x4a;
		cmd_buf[index++] = (byte) n; 
	}

	/**
	 * Sends ESC d n, with n cut to its low byte like the feed methods above.
	 */
	public void FeedLines(int n) 
	{ 
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x64;
		cmd_buf[index++] = (byte) n; 
	}

	public void NextTab()
	{ 
		cmd_buf[index++] = 9;  
	}

	public void NextPage() 
	{ 
		cmd_buf[index++] = 0x0c;  
	}

	/**
	 * Java's "UTF-16BE" charset writes UTF-16 with no byte order mark. The count is the char
	 * count, and 2*count bytes follow. "AB" sends count 2 and 4 bytes.
	 */
	public void AddUnicodeData(String data) 
	{
		try {
			byte bs[] = data.getBytes("UTF-16BE");
			int bytelength = bs.length;
			int datalength = data.length();
			// The count goes low byte first: 300 chars give nL 0x2C and nH 0x01.
			byte nL = (byte) (datalength);
			byte nH = (byte) (datalength >> 8);
			
			cmd_buf[index++] = 0x1c;
			cmd_buf[index++] = 0x55;
			cmd_buf[index++] = nL;
			cmd_buf[index++] = nH;
			for (int i = 0; i < bytelength; i++)
				cmd_buf[index++] = bs[i];
			
		} catch (UnsupportedEncodingException e) {
			TTLog.dvbtLog(e.toString());
				e.printStackTrace();
		} 
	}

	public void SetPrintMode(byte mode) 
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x21;
		cmd_buf[index++] = mode;  
	}

	public void SetZoom(byte param)
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x21;
		cmd_buf[index++] = param; 
	}

	public void SetCharacterFont(byte param) 
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x4d;
		cmd_buf[index++] = param;
	}

	public void SetUnderline(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x2d;
		cmd_buf[index++] = param;	 
	}

	public void AddBold(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x45;
		cmd_buf[index++] = param; 
	}

	public void AddOverlap(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x47;
		cmd_buf[index++] = param; 
	}

	public void AddInverse(byte param)
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x42;
		cmd_buf[index++] = param; 
	}

	public void AddRotate(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x56;
		cmd_buf[index++] = param; 
	}

	/**
	 * The position goes low byte first: 600 gives 0x58 then 0x02.
	 */
	public void AddAbsolutePosition(int param)
	{
		byte nL = (byte) (param);
		byte nH = (byte) (param >> 8);
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x24;
		cmd_buf[index++] = nL;
		cmd_buf[index++] = nH; 
	}

	/**
	 * The table bytes are copied as given and a 0x00 closes the list, so an empty array sends just
	 * ESC D NUL.
	 */
	public void AddSetTab(byte table[])
	{
		int tablelen = table.length;
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x44;
		for (int i = 0; i < tablelen; i++)
			cmd_buf[index++] = table[i]; 
		cmd_buf[index++] = 0x00;
	}

	public void AddDefaultLineSpace()
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x32; 
	}

	public void SetLineSpace(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x33;
		cmd_buf[index++] = param; 
	}

	public void AddCharacterSpace(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x20;
		cmd_buf[index++] = param; 
	}

	public void AddAlignMode(byte param)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x61;
		cmd_buf[index++] = param; 
	}

	/**
	 * Same low-byte-first split as AddAbsolutePosition.
	 */
	public void AddLeftMargin(int param)
	{
		byte nL = (byte) (param);
		byte nH = (byte) (param >> 8);
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x4c;
		cmd_buf[index++] = nL;
		cmd_buf[index++] = nH; 
	}

	/**
	 * Data is appended after the five header bytes without being checked against ModeParam or
	 * RowParam, so the caller sizes it; RowParam goes low byte first.
	 */
	public void AddPrintBitmap(byte ModeParam, int RowParam, byte Data[]) 
	{
		byte nL = (byte) (RowParam);
		byte nH = (byte) (RowParam >> 8);
		int DataLength = Data.length;

		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x2a;
		cmd_buf[index++] = ModeParam;
		cmd_buf[index++] = nL;
		cmd_buf[index++] = nH;

		for (int i = 0; i < DataLength; i++)
			cmd_buf[index++] = Data[i]; 
	}

  /**
   * Treats bytes 0 to 4 of the caller's array as header space and overwrites them in place, then
   * queues the whole array, sends everything pending and queues a CR. For imgWidth 384 the header
   * is 0x1B 0x2A 0x27 0x80 0x01. Returns imgWidth, or -1 on a zero width, a null array or a failed
   * write.
   */
  public int PrintImageLine(byte[] aimageBuf, int imgWidth)
  {
	if( imgWidth == 0 || aimageBuf == null ){
		return -1;
	}
    
    byte[] imageBuf;
    imageBuf = aimageBuf;
    // the first 5 bytes of the buffer are reserved for the ESC * header
   	imageBuf[0]=0x1B;
   	imageBuf[1]=0x2a;
   	imageBuf[2]=0x27;
   	imageBuf[3]=(byte) (imgWidth % 256);
   	imageBuf[4]=(byte) (imgWidth / 256);
   	
   	for( int i=0; i<imageBuf.length; i++ )
   		cmd_buf[index++] = imageBuf[i];
   	   	    	
   	// excute also sends every byte queued before this call, not only this image line.
   	if (!excute())
   		return -1;
  
   	// The CR is queued after the flush, so it goes out only with the next excute.
   	CR();	
   	return imgWidth;
  }
  
	/**
	 * Each int is cut to its low byte, so 256 is sent as 0 and -1 as 0xFF.
	 */
	public void AddLoadBitmap(int paramX, int paramY, int data[])
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x2a;
		cmd_buf[index++] = (byte) paramX;
		cmd_buf[index++] = (byte) paramY;

		int datalen = data.length;
		for (int i = 0; i < datalen; i++)
			cmd_buf[index++] = (byte) data[i];
	}

	public void AddPrintLoadBitmap(int mode)
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x2f;
		cmd_buf[index++] = (byte) mode; 
	}

	public void AddPrintPreBitmap(int n)
	{
		cmd_buf[index++] = 0x1c;
		cmd_buf[index++] = 0x50;
		cmd_buf[index++] = (byte) n;
	}

	public void AddCodeHeight(int height) 
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x68;
		cmd_buf[index++] = (byte) height;
	}

	public void AddCodeWeight(int weight)
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x77;
		cmd_buf[index++] = (byte) weight;
	}

	public void AddCodeCharacterPosition(int position) 
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x48;
		cmd_buf[index++] = (byte) position; 
	}

	public void AddCodeCharacterFont(int font) 
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x66;
		cmd_buf[index++] = (byte) font;
	}

	/**
	 * Any CodeType other than the twelve constants matches no case and queues nothing.
	 */
	public void AddCodePrint(int CodeType, String data)
	{
		switch (CodeType) {
		case CodeUPC_A:
			CodeUPC_A(data);
			break;

		case CodeUPC_E:
			CodeUPC_E(data);
			break;

		case CodeEAN8:
			CodeEAN8(data);
			break;

		case CodeEAN13:
			CodeEAN13(data);
			break;

		case Code39:
			Code39(data);
			break;

		case CodeITF25:
			CodeITF25(data);
			break;

		case CodeBar:
			CodeBar(data);
			break;
			
		case Code93:
			Code93(data);
			break;

		case Code128_A:
			Code128_A(data);
			break;

		case Code128_B:
			Code128_B(data);
			break;

		case Code128_C:
			Code128_C(data);
			break;

		case Code128_C_EAN:
			Code128_C_EAN(data);
			break;
	  } 
	}

	public void Add2DCodeType(int Type)
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x5a;
		cmd_buf[index++] = (byte) Type; 
	}

	/**
	 * The length is the char count, low byte first, and each char is cut to its low 8 bits, so a
	 * char above 0xFF loses its high byte.
	 */
	public void Add2DCodePrint(int m, int n, int k, String data) 
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x5a;
		cmd_buf[index++] = (byte) m;
		cmd_buf[index++] = (byte) n;
		cmd_buf[index++] = (byte) k;

		int length = data.length();
		cmd_buf[index++] = (byte) length;
		cmd_buf[index++] = (byte) (length >> 8);

		for (int i = 0; i < length; i++)
			cmd_buf[index++] = (byte) data.charAt(i);

	}

	public void AddCurvePrint(int LineNum, byte[] DataBuf) 
	{
		int length = DataBuf.length;
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x27;
		cmd_buf[index++] = (byte) LineNum;

		for (int i = 0; i < length; i++)
			cmd_buf[index++] = DataBuf[i];
	}
	
	/**
	 * When length exceeds DataBuf.length nothing is queued, not even the header; otherwise only
	 * the first length bytes follow the header.
	 */
	public void AddCurvePrint(int LineNum, byte[] DataBuf, int length) 
	{
		if (length <= DataBuf.length)
		{
			cmd_buf[index++] = 0x1d;
			cmd_buf[index++] = 0x27;
			cmd_buf[index++] = (byte) LineNum;
	
			for (int i = 0; i < length; i++)
				cmd_buf[index++] = DataBuf[i];
		}
	}

	/**
	 * Position goes low byte first, the text is queued in GBK through ImportData, and a 0 byte
	 * ends it.
	 */
	public void AddCurveTextPrint(int n, int position, String data)
	{
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x22;
		cmd_buf[index++] = (byte) n;
		cmd_buf[index++] = (byte) position;
		cmd_buf[index++] = (byte) (position >> 8);

		ImportData(data, true);
		cmd_buf[index++] = 0;
	}

	public void AddChooseCustomChar(int n)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x25;
		cmd_buf[index++] = (byte) n; 
	}

	/**
	 * The glyph bytes are copied unchanged and are not checked against y, startchar or endchar.
	 */
	public void AddCustomChar(byte y, byte startchar, byte endchar,
			byte[] data) 
	{
		int length = data.length;
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x26;
		cmd_buf[index++] = y;
		cmd_buf[index++] = startchar;
		cmd_buf[index++] = endchar;
	
		for (int i = 0; i < length; i++)
			cmd_buf[index++] = data[i];
	}

	public void AddClearCustomChar(byte n)
	{
		cmd_buf[index++] = 0x1b;
		cmd_buf[index++] = 0x3f;
		cmd_buf[index++] = n; 
	}

	public void AddChooseChineseWord() 
	{
		cmd_buf[index++] = 0x1c;
		cmd_buf[index++] = 0x26; 
	}

	/**
	 * SetCharacterFont queues ESC M with font first, so the font switch precedes the FS 2
	 * definition in the same send.
	 */
	public void AddCustomChineseWord(byte font, byte Code01, byte Code02,
			byte[] data)
	{
		int datalen = data.length;
		SetCharacterFont(font);
	
		cmd_buf[index++] = 0x1c;
		cmd_buf[index++] = 0x32;
		cmd_buf[index++] = Code01;
		cmd_buf[index++] = Code02;
	
		for (int i = 0; i < datalen; i++)
			cmd_buf[index++] = data[i];	
	}

	/**
	 * Same as AddCustomChineseWord except that weight and height follow the two code bytes, before
	 * the data.
	 */
	public void AddwhCustomChineseWord(byte font, byte weight, byte height,
			byte code01, byte code02, byte[] data) 
	{
		int datalen = data.length;
		SetCharacterFont(font);
		cmd_buf[index++] = 0x1c;
		cmd_buf[index++] = 0x32;
		cmd_buf[index++] = code01;
		cmd_buf[index++] = code02;
		cmd_buf[index++] = weight;
		cmd_buf[index++] = height;
		for (int i = 0; i < datalen; i++)
			cmd_buf[index++] = data[i];
	}

	public void AddCancelChineseWord()
	{
		cmd_buf[index++] = 0x1c;
		cmd_buf[index++] = 0x2e;
	}

	/**
	 * The length byte is n + 1 because a computed check digit follows the data. Digits at even
	 * indexes weigh 3 and odd indexes weigh 1; for "03600029145" that is 14*3 + 16 = 58, so the
	 * check digit is 2.
	 */
	public void CodeUPC_A(String data)
	{
		int m = CodeUPC_A;
	
		int n = data.length();
		int i = 0;
		int C1 = 0;
		int C2 = 0;
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = (byte) m;
		cmd_buf[index++] = (byte) (n + 1);
	
		for (i = 0; i < n; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	
		for (i = 0; i < n; i += 2)
		{
			C1 = C1 + data.charAt(i) - 0x30;
		}
		for (i = 1; i < n; i += 2)
		{
			C2 = C2 + data.charAt(i) - 0x30;
		}
		// The outer % 10 turns a total already ending in 0 into check digit 0 instead of 10.
		int C = (10 - ((C1 * 3 + C2) % 10)) % 10;
		cmd_buf[index++] = (byte) (C + 0x30);
	}

	/**
	 * Sends the data as given plus a check digit computed on an 11-digit UPC-A expansion; the
	 * expansion reads chars 1 to 5 and the last char, never char 0, and fixes its own first digit
	 * as '0'.
	 */
	public void CodeUPC_E(String data) 
	{
		int i = 0;
		int length = data.length();
	
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = CodeUPC_E;
		cmd_buf[index++] = (byte) (length + 1);
	
		for (i = 0; i < length; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	
		// expand to UPC-A digits to compute the check digit
		char checkBuf[] = new char[11];

		checkBuf[0] = '0';
		// The last char picks where chars 1 to 5 go and where zeros are inserted; for "0123455"
		// the last char '5' gives "01234500005", whose weighted sum 11*3 + 9 = 42 yields check
		// digit 8.
		switch (data.charAt(length-1)) {

		case '0':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = '0';
			checkBuf[4] = '0';
			checkBuf[5] = '0';
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = data.charAt(3);
			checkBuf[9] = data.charAt(4);
			checkBuf[10] = data.charAt(5);
			break;
		case '1':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = '1';
			checkBuf[4] = '0';
			checkBuf[5] = '0';
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = data.charAt(3);
			checkBuf[9] = data.charAt(4);
			checkBuf[10] = data.charAt(5);
			break;
		case '2':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = '2';
			checkBuf[4] = '0';
			checkBuf[5] = '0';
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = data.charAt(3);
			checkBuf[9] = data.charAt(4);
			checkBuf[10] = data.charAt(5);
			break;
		case '3':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = '0';
			checkBuf[5] = '0';
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = data.charAt(4);
			checkBuf[10] = data.charAt(5);
			break;
		case '4':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = data.charAt(4);
			checkBuf[5] = '0';
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = '0';
			checkBuf[10] = data.charAt(5);
			break;
		case '5':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = data.charAt(4);
			checkBuf[5] = data.charAt(5);
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = '0';
			checkBuf[10] = '5';
			break;
		case '6':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = data.charAt(4);
			checkBuf[5] = data.charAt(5);
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = '0';
			checkBuf[10] = '6';
			break;
		case '7':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = data.charAt(4);
			checkBuf[5] = data.charAt(5);
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = '0';
			checkBuf[10] = '7';
			break;
		case '8':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = data.charAt(4);
			checkBuf[5] = data.charAt(5);
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = '0';
			checkBuf[10] = '8';
			break;
		case '9':
			checkBuf[1] = data.charAt(1);
			checkBuf[2] = data.charAt(2);
			checkBuf[3] = data.charAt(3);
			checkBuf[4] = data.charAt(4);
			checkBuf[5] = data.charAt(5);
			checkBuf[6] = '0';
			checkBuf[7] = '0';
			checkBuf[8] = '0';
			checkBuf[9] = '0';
			checkBuf[10] = '9';
			break;
	  } 

		int C1 = 0;
		int C2 = 0;
		for (i = 0; i < 11; i += 2)
			C1 = C1 + (checkBuf[i] - 0x30);

		for (i = 1; i < 11; i += 2)
			C2 = C2 + (checkBuf[i] - 0x30);

		int CC = (10 - ((C1 * 3 + C2) % 10)) % 10;
		cmd_buf[index++] = (byte) (CC + 0x30);
	}

	/**
	 * Same weighting as UPC-A, index 0 weighing 3: "9638507" gives 24*3 + 14 = 86, check digit 4.
	 */
	public void CodeEAN8(String data) 
	{
		int i = 0;
		int length = data.length();
	
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = CodeEAN8;
		cmd_buf[index++] = (byte) (length + 1);
	
		for (i = 0; i < length; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	
		int C1 = 0;
		int C2 = 0;
	
		for (i = 0; i < length; i += 2)
			C1 = C1 + data.charAt(i) - 0x30;
	
		for (i = 1; i < length; i += 2)
			C2 = C2 + (data.charAt(i) - 0x30);
		
		int CC = (10 - ((C1 * 3 + C2) % 10)) % 10;
		cmd_buf[index++] = (byte) (CC + 0x30);
	}

	/**
	 * Here the weights are swapped, odd indexes weighing 3: "400638133393" gives 23*3 + 20 = 89,
	 * check digit 1.
	 */
	public void CodeEAN13(String data) 
	{
		int i = 0;
		int length = data.length();
	
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = CodeEAN13;
		cmd_buf[index++] = (byte) (length + 1);
	
		for (i = 0; i < length; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		}
		
		int C1 = 0;
		int C2 = 0;
		
		for (i = 0; i < length; i += 2)
			C1 = C1 + (byte) data.charAt(i) - 0x30;
	
		for (i = 1; i < length; i += 2)
			C2 = C2 + (byte) data.charAt(i) - 0x30;
	
		int CC = (10 - ((C2 * 3 + C1) % 10)) % 10;
		cmd_buf[index++] = (byte) (CC + 0x30);
	}

	/**
	 * Wraps the data in '*' (0x2a) start and stop characters, hence the length byte n + 2; no
	 * check character is added.
	 */
	public void Code39(String data)
	{
		int m = Code39;
		
		int n = data.length();
		int i = 0;
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = (byte) m;
		cmd_buf[index++] = (byte) (n + 2);

		cmd_buf[index++] = 0x2a;
		for (i = 0; i < n; i++)
			cmd_buf[index++] = (byte) data.charAt(i);
		cmd_buf[index++] = 0x2a;
	}

	/**
	 * Sends the data unchanged with its own length; no check digit or start and stop characters
	 * are added.
	 */
	public void CodeITF25(String data)
	{
		int i = 0;
		int length = data.length();

		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = CodeITF25;
		cmd_buf[index++] = (byte) length;

		for (i = 0; i < length; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	}

	/**
	 * Same layout as CodeITF25, only the type byte differs.
	 */
	public void CodeBar(String data)
	{
		int i = 0;
		int length = data.length();
		
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = CodeBar;
		cmd_buf[index++] = (byte) length;
		
		for (i = 0; i < length; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		} 
	}

	/**
	 * Queues '*', the data, two check characters C and K, and '*', hence length + 4. For "AB", C
	 * is 11*1 + 10*2 = 31, sent as 'V', and K is 31*1 + 11*2 + 10*3 = 83, 83 % 47 = 36, sent as
	 * '-'.
	 */
	public void Code93(String data)
	{
		int i = 0;
		int length = data.length();

		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = Code93;
		cmd_buf[index++] = (byte) (length + 4);

		cmd_buf[index++] = 0x2a;

		for (i = 0; i < length; i++)
		{
			cmd_buf[index++] = (byte) data.charAt(i);
		}

		// first check character (C), weights cycle 1..20
		int checksum = 0;
		int n = 1;
		// Chars are weighted from the right; digits count 0 to 9, A to Z count 10 to 35, the seven
		// listed symbols 36 to 42, and any other char adds nothing.
		for (i = length - 1; i >= 0; i--)
		{
			if (data.charAt(i) >= 0x30 && data.charAt(i) <= 0x39)
			{
				checksum += (data.charAt(i) - 48) * n;
			} else if (data.charAt(i) >= 0x41 && data.charAt(i) <= 0x5a)
			{
				checksum += (data.charAt(i) - 55) * n;
			} else if (data.charAt(i) == '-')
			{
				checksum += n * 36;
			} else if (data.charAt(i) == '.')
			{
				checksum += n * 37;
			} else if (data.charAt(i) == ' ')
			{
				checksum += n * 38;
			} else if (data.charAt(i) == '$')
			{
				checksum += n * 39;
			} else if (data.charAt(i) == '/')
			{
				checksum += n * 40;
			} else if (data.charAt(i) == '+')
			{
				checksum += n * 41;
			} else if (data.charAt(i) == '%')
			{
				checksum += n * 42;
			}

			// Setting n to 0 before the increment makes the weights run 1 to 20 and then start
			// again at 1.
			if (n == 20) {
				n = 0;
			}

			n++;
		}

		int CC = 0;
		int CC1 = checksum % 47;

		// Maps the value back to its char: 0x30 + value for digits, 0x37 + value for letters, so
		// 10 gives 'A'.
		if (CC1 >= 0 && CC1 <= 9) {
			CC = CC1 + 0x30;
		} else if (CC1 >= 10 && CC1 <= 35) {
			CC = CC1 + 0x37;
		} else if (CC1 == 36) {
			CC = '-';
		} else if (CC1 == 37) {
			CC = '.';
		} else if (CC1 == 38) {
			CC = ' ';
		} else if (CC1 == 39) {
			CC = '$';
		} else if (CC1 == 40) {
			CC = '/';
		} else if (CC1 == 41) {
			CC = '+';
		} else if (CC1 == 42) {
			CC = '%';
		}

		cmd_buf[index++] = (byte) CC;

		// second check character (K), includes C, weights cycle 1..15
		n = 1;
		// K starts with C's value at weight 1, so the data weights begin at 2.
		checksum = CC1 * n;
		n++;

		for (i = length - 1; i >= 0; i--) {
			if (data.charAt(i) >= 0x30 && data.charAt(i) <= 0x39)
			{
				checksum += (data.charAt(i) - 48) * n;
			} else if (data.charAt(i) >= 0x41 && data.charAt(i) <= 0x5a)
			{
				checksum += (data.charAt(i) - 55) * n;
			} else if (data.charAt(i) == '-')
			{
				checksum += n * 36;
			} else if (data.charAt(i) == '.')
			{
				checksum += n * 37;
			} else if (data.charAt(i) == ' ')
			{
				checksum += n * 38;
			} else if (data.charAt(i) == '$')
			{
				checksum += n * 39;
			} else if (data.charAt(i) == '/')
			{
				checksum += n * 40;
			} else if (data.charAt(i) == '+')
			{
				checksum += n * 41;
			} else if (data.charAt(i) == '%')
			{
				checksum += n * 42;
			}

			// Same wrap as for C, but the weights cycle 1 to 15.
			if (n == 15) {
				n = 0;
			}

			n++;
		}

		int CK = 0;
		int CK1 = checksum % 47;

		if (CK1 >= 0 && CK1 <= 9) {
			CK = CK1 + 0x30;
		} else if (CK1 >= 10 && CK1 <= 35) {
			CK = CK1 + 0x37;
		} else if (CK1 == 36) {
			CK = '-';
		} else if (CK1 == 37) {
			CK = '.';
		} else if (CK1 == 38) {
			CK = ' ';
		} else if (CK1 == 39) {
			CK = '$';
		} else if (CK1 == 40) {
			CK = '/';
		} else if (CK1 == 41) {
			CK = '+';
		} else if (CK1 == 42) {
			CK = '%';
		}

		cmd_buf[index++] = (byte) CK;

		cmd_buf[index++] = 0x2a;
	}

	/**
	 * Queues GS k 73, a length byte, '{A', the data and a check character. Start value 103; chars
	 * 0x20 to 0x5F count char - 32 and control chars char + 64, each times its 1-based position,
	 * total mod 103. For "A": 103 + 33 = 136, 136 % 103 = 33, sent as 'A', length byte 1 + 3 = 4.
	 */
	public void Code128_A(String data)
	{
		int m = 73;
		
		int num = data.length();
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = (byte) m;
		// length byte, filled in once the check character is known
		int Code128C = index; 
		index++;
		cmd_buf[index++] = 0x7b;
		cmd_buf[index++] = 0x41;
		for( int i=0; i<num; i++)
		{
			// On a rejected character, or on more than 30 characters, the method drops the
			// header bytes it queued and returns.
			if (data.charAt(i) > 0x5f || data.charAt(i) < 0x00)
			{
				// Code128C - 3 is where this command's 0x1d was written, so the rewind drops the
				// whole command and leaves earlier queued bytes intact.
				index = Code128C - 3;
				return;
			}
		}
		
		if (data.length() > 30) 
		{
			index = Code128C - 3;
			return;
		}

		for (int i = 0; i < num; i++)
			cmd_buf[index++] = (byte) data.charAt(i);

		int checkcodeID = 103;
		int n = 1;
		for (int i = 0; i < data.length(); i++) {
			if (data.charAt(i) >= 0x20 && data.charAt(i) <= 0x5f) {
				checkcodeID += (data.charAt(i) - 32) * n;
				n++;
			} else if (data.charAt(i) <= 0x1f && data.charAt(i) >= 0x00) {
				checkcodeID += (data.charAt(i) + 64) * n;
				n++;
			}
		}

		checkcodeID = checkcodeID % 103;
		
		// A check value with a single char in code set A goes out as one byte (value + 32, or
		// value - 64 for 64 to 95); 96 to 102 go out as '{' plus a second byte, which adds one to
		// the length.
		if (checkcodeID >= 0 && checkcodeID <= 63) {
			cmd_buf[index++] = (byte) (checkcodeID + 32);
			cmd_buf[Code128C] = (byte) (num + 3);

		} else if (checkcodeID >= 64 && checkcodeID <= 95) {
			cmd_buf[index++] = (byte) (checkcodeID - 64);
			cmd_buf[Code128C] = (byte) (num + 3);

		} else if (checkcodeID == 96) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x33;
			cmd_buf[Code128C] = (byte) (num + 4);

		} else if (checkcodeID == 97) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x32;
			cmd_buf[Code128C] = (byte) (num + 4);

		} else if (checkcodeID == 98) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x53;
			cmd_buf[Code128C] = (byte) (num + 4);

		} else if (checkcodeID == 99) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x43;
			cmd_buf[Code128C] = (byte) (num + 4);

		} else if (checkcodeID == 100) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x42;
			cmd_buf[Code128C] = (byte) (num + 4);

		} else if (checkcodeID == 101) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x34;
			cmd_buf[Code128C] = (byte) (num + 4);

		} else if (checkcodeID == 102) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x31;
			cmd_buf[Code128C] = (byte) (num + 4);
		}
	}
	
	/**
	 * Same layout as Code128_A with '{B', start value 104 and each char counting char - 32. For
	 * "Hi": 104 + 40*1 + 73*2 = 290, 290 % 103 = 84, sent as 't', length 2 + 3 = 5.
	 */
	public void Code128_B(String data) {

		int m = 73;
		
		int num = data.length();
		// Counts the extra '{' bytes so that the length byte covers the doubled escapes.
		int transNum = 0;
		
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = (byte) m;
		int Code128C = index; 
		index++;
		cmd_buf[index++] = 0x7b;
		cmd_buf[index++] = 0x42;
		for( int i=0; i<num; i++)
		{
			if (data.charAt(i) > 0x7f || data.charAt(i) < 0x20)
			{
				index = Code128C - 3;
				return;
			}
		}
		
		// The 30-char limit counts the data chars before any '{' doubling.
		if (num > 30)
		{
			index = Code128C - 3;
			return;
		}

		for( int i=0; i<num; i++){
			
			cmd_buf[index++] = (byte) data.charAt(i);
			
			// '{' is the escape prefix, so a literal '{' is sent twice
			if (data.charAt(i) == 0x7b)
			{
				cmd_buf[index++] = (byte) data.charAt(i);
				transNum += 1;
			}
		}
		
		int checkcodeID = 104;
		
		int n=1;
		for( int i=0; i<num; i++)
			checkcodeID += (data.charAt(i) - 32) * n++;
			
		checkcodeID = checkcodeID % 103;

		if (checkcodeID >= 0 && checkcodeID <= 95) {
			cmd_buf[index++] = (byte) (checkcodeID + 32);
			// a '{' check byte is sent twice, like a literal '{' in the data
			if (checkcodeID == 91)
			{
				cmd_buf[index++] = 0x7b;
				transNum += 1;
			}
			cmd_buf[Code128C] = (byte) (num + 3 + transNum);

		} else if (checkcodeID == 96) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x33;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		} else if (checkcodeID == 97) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x32;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		} else if (checkcodeID == 98) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x53;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		} else if (checkcodeID == 99) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x43;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		} else if (checkcodeID == 100) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x34;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		} else if (checkcodeID == 101) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x41;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		} else if (checkcodeID == 102) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x31;
			cmd_buf[Code128C] = (byte) (num + 4 + transNum);

		}
	}

	/**
	 * Code set C packs two digits per symbol: digits only, start value 105, each pair weighted by
	 * its pair position. For "1234": 105 + 12*1 + 34*2 = 185, 185 % 103 = 82, sent as the digits
	 * "82".
	 */
	public void Code128_C(String data) {
		int m = 73;
		
		byte temp1;
		byte temp2;
		int t;
		int num = data.length();
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = (byte) m;
		int Code128C = index; 
		index++;
		cmd_buf[index++] = 0x7b;
		cmd_buf[index++] = 0x43;
		for( int i=0; i<num; i++)
		{
			if (data.charAt(i) > 0x39 || data.charAt(i) < 0x30)
			{
				index = Code128C - 3;
				return;
			}
		}

		// Odd-length input gets a leading '0' after the digit check, so "123" is sent and checked
		// as "0123"; the 30-digit limit is tested on the padded length.
		if (num % 2 != 0)
			data = "0" + data;

		num = data.length();

		if (num > 30)
		{
			index = Code128C - 3;
			return;
		}
		
		
		for( int i=0; i<num; i++)
			cmd_buf[index++] = (byte) data.charAt(i);

		int checkcodeID = 105;
		
		int n = 1;
		
		for (int i = 0; i < num; i += 2)
		{
			t = (data.charAt(i) - 48) * 10 + (data.charAt(i + 1) - 48);
			checkcodeID += n * t;
			n++;
		}
		
		checkcodeID = checkcodeID % 103;

		
		if (checkcodeID >= 0 && checkcodeID <= 99) {
			temp1 = (byte) (checkcodeID / 10 + 48);
			temp2 = (byte) (checkcodeID % 10 + 48);
			cmd_buf[index++] = temp1;
			cmd_buf[index++] = temp2;

		} else if (checkcodeID == 100) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x42;

		} else if (checkcodeID == 101) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x41;

		} else if (checkcodeID == 102) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x31;
		}

		// Each check branch queues two bytes, so the length is '{C' plus the digits plus two, num
		// + 4, which is 8 for "1234".
		cmd_buf[Code128C] = (byte) (num + 4 - 2 + 2);
	}

	/**
	 * Like Code128_C but '{1' follows '{C', so the sum starts at 105 + 102 and pairs are weighted
	 * from 2. For "1234": 207 + 12*2 + 34*3 = 333, 333 % 103 = 24, sent as "24", length byte 10.
	 */
	public void Code128_C_EAN(String data)
	{
		int m = 73;
		
		byte temp1;
		byte temp2;
		int t;
		int num = data.length();
		cmd_buf[index++] = 0x1d;
		cmd_buf[index++] = 0x6b;
		cmd_buf[index++] = (byte) m;
		int Code128C = index; 
		index++;
		cmd_buf[index++] = 0x7b;
		cmd_buf[index++] = 0x43;
		cmd_buf[index++] = 0x7b;
		cmd_buf[index++] = 0x31;

		for( int i=0; i<num; i++)
		{
			if (data.charAt(i) > 0x39 || data.charAt(i) < 0x30)
			{
				// The rewind to Code128C - 3 also drops the '{C{1' already queued.
				index = Code128C - 3;
				return;
			}
		}

		if (num % 2 != 0)
			data = "0" + data;

		num = data.length();

		if (num > 30)
		{
			index = Code128C - 3;
			return;
		}

		for (int i = 0; i < num; i++)
			cmd_buf[index++] = (byte) data.charAt(i);
		
		
		// start code C (105) plus FNC1 (102) at weight 1
		int checkcodeID = 105 + 102;
		
		int n = 2;
		
		for (int i = 0; i < num; i += 2)
		{
			t = (data.charAt(i) - 48) * 10 + (data.charAt(i + 1) - 48);
			checkcodeID += n * t;
			n++;
		}
		
		checkcodeID = checkcodeID % 103;

		if (checkcodeID >= 0 && checkcodeID <= 99) {
			temp1 = (byte) (checkcodeID / 10 + 48);
			temp2 = (byte) (checkcodeID % 10 + 48);
			cmd_buf[index++] = temp1;
			cmd_buf[index++] = temp2;

		} else if (checkcodeID == 100) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x42;

		} else if (checkcodeID == 101) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x41;

		} else if (checkcodeID == 102) {
			cmd_buf[index++] = 0x7b;
			cmd_buf[index++] = 0x31;
		}

		// Four escape bytes, the digits and two check bytes give num + 6.
		cmd_buf[Code128C] = (byte) (num + 4 + 2);
	}

}
