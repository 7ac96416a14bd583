/*
 * Builds printer command byte sequences in one shared 1 MiB buffer and sends them to an output
 * stream in a single write. Callers get the one instance through getInstance, attach a stream with
 * setOutputStream, call Begin, queue text, layout, bitmap and barcode commands, and finally call
 * excute to flush the queue. Most methods only append bytes at index. WakeUpPritner, InitPrinter,
 * GetCurrentState and the first ToFront after getInstance write straight to the stream instead.
 * The barcode methods also compute and append check characters, and the Code 128 ones back-patch a
 * length byte or roll the whole command back when the data is rejected.
 */
package terminal.core.printerdriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import terminal.core.interf.ITTPrinterDriver;
import terminal.core.utils.TTLog;

public class TTSPRTPrnterDriver implements ITTPrinterDriver {

	/**
	 * Barcode type values for AddCodePrint. Each of the first eight is also the byte its method
	 * writes after the two-byte barcode header. The four Code 128 selectors are only switch keys,
	 * and each Code 128 method writes 73 itself.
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

	/**
	 * Fixed capacity of cmd_buf. Everything queued between two flushes must fit in it, or the next
	 * append throws ArrayIndexOutOfBoundsException.
	 */
	private static final int DEFAULT_CMD_LEN = 1024 * 1024;

	/**
	 * The single shared instance, created lazily by getInstance.
	 */
	private static TTSPRTPrnterDriver m_Driver = null;

	/**
	 * Static flag that makes later ToFront calls skip their setup sequence once it has been
	 * written to a stream; getInstance clears it on every call.
	 */
	private static boolean bSetFront = false;

	private OutputStream outputStream = null;

	private InputStream inputStream = null;

	/**
	 * Queue of command bytes built by the append methods; only positions below index are sent.
	 */
	private byte[] cmd_buf = null;

	/**
	 * Number of queued bytes and the next write position. Every append advances it; ClearData and
	 * a successful excute set it back to 0, and rejected Code 128 data rolls it back.
	 */
	private int index = 0;

	private TTSPRTPrnterDriver() {
		cmd_buf = new byte[DEFAULT_CMD_LEN];
	}

	/**
	 * Returns the shared driver, creating it on first use. Each call resets bSetFront, even when
	 * the instance already exists, so the next ToFront writes its setup sequence to the stream
	 * again.
	 */
	public static TTSPRTPrnterDriver getInstance() {
		bSetFront = false;
		if (m_Driver == null) {
			m_Driver = new TTSPRTPrnterDriver();
		}

		return m_Driver;
	}

	/**
	 * Stream used by excute and by the methods that write directly. It must be set before Begin,
	 * because WakeUpPritner and InitPrinter write to it at once.
	 */
	@Override
	public void setOutputStream(OutputStream stream) {
		outputStream = stream;
	}

	@Override
	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}

	/**
	 * Writes the same two bytes InitPrinter sends and reports only whether that write happened:
	 * false with no stream or on an IOException, which is swallowed. No reply is read back.
	 */
	@Override
	public boolean GetCurrentState() {
		boolean res = false;
		byte[] combyte;
		try {
			combyte = new byte[2];
			combyte[0] = 0x1B;
			combyte[1] = 0x40;
			if (outputStream != null) {
				outputStream.write(combyte);
				res = true;
			}
		} catch (IOException e) {
		}
		return res;
	}

	@Override
	public boolean InitPrinter() {
		try {
			byte[] combyte = new byte[2];
			combyte[0] = 0x1B;
			combyte[1] = 0x40;

			// false for a missing stream or a failed write. A failed write is also printed.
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
	 * Copies the first dataLen bytes of data into the queue unchanged, so dataLen must not exceed
	 * data.length; 0 queues nothing.
	 */
	@Override
	public void ImportData(byte[] data, int dataLen) {
		int DataLength = dataLen;
		for (int i = 0; i < DataLength; i++) {
			cmd_buf[index++] = data[i];
		}
	}

	/**
	 * Encodes the text as GBK and queues the resulting bytes; an empty string queues nothing.
	 */
	@Override
	public void ImportData(String dataString) {
		byte[] data = null;

		try {
			data = dataString.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int DataLength = data.length;
		for (int i = 0; i < DataLength; i++) {
			cmd_buf[index++] = data[i];
		}
	}

	/**
	 * With bGBK true the text is GBK-encoded as in ImportData(String). With false it uses the
	 * platform default charset, so the bytes queued for non-ASCII text depend on the JVM setting.
	 */
	@Override
	public void ImportData(String dataString, boolean bGBK) {
		byte[] data = null;
		if (bGBK) {
			try {
				data = dataString.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			data = dataString.getBytes();
		}
		int DataLength = data.length;
		for (int i = 0; i < DataLength; i++) {
			cmd_buf[index++] = data[i];
		}
	}

	/**
	 * Drops everything queued by resetting index. The old bytes stay in the array and are
	 * overwritten by later appends.
	 */
	@Override
	public void ClearData() {
		index = 0;
	}

	/**
	 * Writes three zero bytes straight to the stream, bypassing the queue, then pauses 100 ms. Any
	 * exception, including the NullPointerException raised when no stream is set, is logged and
	 * ignored.
	 */
	@Override
	public void WakeUpPritner() {
		byte[] b = new byte[3];

		try {
			outputStream.write(b);
			Thread.sleep(100);
		} catch (Exception e) {
			TTLog.dvbtLog(e.toString());
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Starts a job. The wake-up and init bytes go to the stream immediately, then ClearData
	 * discards anything still queued, and ToFront queues its two bytes. After Begin the queue
	 * holds only those two bytes, so content must be added after Begin, not before it.
	 */
	@Override
	public void Begin() {
		// 唤醒打印机
		this.WakeUpPritner();
		// 初始化打印机
		this.InitPrinter();
		this.ClearData();
		this.ToFront();
	}

	/**
	 * Sends all queued bytes in one write and empties the queue on success. It returns false when
	 * nothing is queued or when the write throws. On failure index is left as it was, so calling
	 * it again resends the same bytes.
	 */
	@Override
	public boolean excute() {
		boolean res = false;
		if (this.index > 0) {
			try {
				outputStream.write(cmd_buf, 0, index);
				this.index = 0;
				res = true;
			} catch (IOException e) {
				TTLog.dvbtLog(e.toString());
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * LF, CR, HT and NextTab each queue one control byte; HT and NextTab queue the same byte.
	 */
	@Override
	public void LF() {
		cmd_buf[index++] = 0x0a;
	}

	@Override
	public void CR() {
		cmd_buf[index++] = 0x0D;
	}

	@Override
	public void HT() {
		cmd_buf[index++] = 0x09;
	}

	@Override
	public void PrntFeedLine(int line) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x4A;
		// Values above 255 are capped at 255, so 255 and 300 both send 255. FeedDots only
		// truncates, so 300 there sends 44.
		cmd_buf[index++] = (byte) Math.min(line, 255);
	}

	@Override
	public void FeedDots(int n) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x4A;
		cmd_buf[index++] = (byte) n;
	}

	/**
	 * Differs from FeedDots only in its second byte; n is likewise cut to its low 8 bits.
	 */
	@Override
	public void FeedLines(int n) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x64;
		cmd_buf[index++] = (byte) n;
	}

	@Override
	public void NextTab() {
		cmd_buf[index++] = 0x09;
	}

	/**
	 * Queues a two-byte command on every call. Before that, while bSetFront is false, it writes a
	 * nine-byte sequence directly, with offsets 4, 6, 7 and 8 left at zero, and waits a full
	 * second. The flag is set only when a stream is present, so a call without a stream retries on
	 * the next call; a failed write still sets the flag.
	 */
	public void ToFront() {
		byte[] combyte;
		// 首次调用时直接发送一次设置命令
		if (!bSetFront) {
			combyte = new byte[9];
			combyte[0] = 0x1D;
			combyte[1] = 0x28;
			combyte[2] = 0x46;
			combyte[3] = 0x04;
			combyte[5] = 0x01;
			if (outputStream != null) {
				try {
					outputStream.write(combyte);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				bSetFront = true;
			}
		}
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x0C;
	}

	/**
	 * Queues a fixed four-byte command; nothing reaches the printer until excute.
	 */
	@Override
	public void NextPage() {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x56;
		cmd_buf[index++] = 0x42;
		cmd_buf[index++] = 0x00;
	}

	@Override
	public void AddUnicodeData(String data) {
		try {
			// "UTF-16BE" encodes as UTF-16 big-endian with no byte-order mark, and the
			// header counts chars. "AB" gives nL=2, nH=0, then four bytes 00 41 00 42.
			byte[] bs = data.getBytes("UTF-16BE");

			int bytelength = bs.length;
			int datalength = data.length();

			// nL and nH split the char count into low and high bytes, so a count above 65535
			// wraps, while the payload that follows is the full encoded array.
			byte nL = (byte) datalength;
			byte nH = (byte) (datalength >> 8);

			cmd_buf[index++] = 0x1C;
			cmd_buf[index++] = 0x55;
			cmd_buf[index++] = nL;
			cmd_buf[index++] = nH;

			for (int i = 0; i < bytelength; i++) {
				cmd_buf[index++] = bs[i];
			}
		} catch (UnsupportedEncodingException e) {
			TTLog.dvbtLog(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Like the other one-parameter setters that follow, this queues a fixed two-byte prefix and
	 * then the caller's byte unchanged; no range is checked.
	 */
	@Override
	public void SetPrintMode(byte mode) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x21;
		cmd_buf[index++] = mode;
	}

	@Override
	public void SetZoom(byte param) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x21;
		cmd_buf[index++] = param;

	}

	@Override
	public void SetCharacterFont(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x4D;
		cmd_buf[index++] = param;
	}

	@Override
	public void SetUnderline(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x2D;
		cmd_buf[index++] = param;
	}

	@Override
	public void AddBold(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x45;
		cmd_buf[index++] = param;
	}

	@Override
	public void AddOverlap(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x47;
		cmd_buf[index++] = param;
	}

	@Override
	public void AddInverse(byte param) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x42;
		cmd_buf[index++] = param;
	}

	@Override
	public void AddRotate(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x56;
		cmd_buf[index++] = param;
	}

	/**
	 * Splits param into a low byte, then a high byte: 300 gives nL=44 and nH=1. Bits above the low
	 * 16 are dropped.
	 */
	@Override
	public void AddAbsolutePosition(int param) {
		byte nL = (byte) param;
		byte nH = (byte) (param >> 8);

		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x24;
		cmd_buf[index++] = nL;
		cmd_buf[index++] = nH;
	}

	/**
	 * Queues the tab positions as given, followed by a 0x00 terminator; an empty table queues only
	 * the prefix and the terminator.
	 */
	@Override
	public void AddSetTab(byte[] table) {
		int tablelen = table.length;
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x44;
		for (int i = 0; i < tablelen; i++) {
			cmd_buf[index++] = table[i];
		}
		cmd_buf[index++] = 0x00;
	}

	@Override
	public void AddDefaultLineSpace() {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x32;
	}

	@Override
	public void SetLineSpace(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x33;
		cmd_buf[index++] = param;
	}

	@Override
	public void AddCharacterSpace(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x20;
		cmd_buf[index++] = param;
	}

	@Override
	public void AddAlignMode(byte param) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x61;
		cmd_buf[index++] = param;
	}

	/**
	 * Uses the same low-then-high split as AddAbsolutePosition: 512 gives nL=0 and nH=2.
	 */
	@Override
	public void AddLeftMargin(int param) {
		byte nL = (byte) param;
		byte nH = (byte) (param >> 8);

		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x4C;
		cmd_buf[index++] = nL;
		cmd_buf[index++] = nH;
	}

	/**
	 * RowParam is sent as low and high bytes and Data is appended verbatim. The caller keeps
	 * Data's length consistent with ModeParam and RowParam.
	 */
	@Override
	public void AddPrintBitmap(byte ModeParam, int RowParam, byte[] Data) {
		byte nL = (byte) RowParam;
		byte nH = (byte) (RowParam >> 8);

		int DataLength = Data.length;

		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x2A;
		cmd_buf[index++] = ModeParam;
		cmd_buf[index++] = nL;
		cmd_buf[index++] = nH;
		for (int i = 0; i < DataLength; i++) {
			cmd_buf[index++] = Data[i];
		}
	}

	/**
	 * Uses the caller's array as the whole command. Its first five bytes are overwritten with the
	 * header, so pixel data must start at offset 5. The whole array is queued, then excute flushes
	 * it together with anything queued earlier. On success a CR is queued for the next flush and
	 * width is returned; on failure it returns -1 and the bytes stay queued.
	 */
	@Override
	public int PrintImageLine(byte[] imageBuff, int width) {
		if (width == 0 || imageBuff == null) {
			return -1;
		}
		imageBuff[0] = 0x1B;
		imageBuff[1] = 0x2A;
		imageBuff[2] = 0x27;
		// Width 384 gives header bytes 128 and then 1.
		imageBuff[3] = (byte) (width % 256);

		imageBuff[4] = (byte) (width / 256);

		for (int i = 0; i < imageBuff.length; i++) {
			cmd_buf[index++] = imageBuff[i];
		}

		if (excute()) {
			this.CR();
		} else
			return -1;

		return width;
	}

	/**
	 * paramX, paramY and each element of data are cast to a byte, so only their low 8 bits are
	 * queued; 300 becomes 44.
	 */
	@Override
	public void AddLoadBitmap(int paramX, int paramY, int[] data) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x2A;
		cmd_buf[index++] = (byte) paramX;
		cmd_buf[index++] = (byte) paramY;
		int datalen = data.length;
		for (int i = 0; i < datalen; i++) {
			cmd_buf[index++] = (byte) data[i];
		}
	}

	@Override
	public void AddPrintLoadBitmap(int mode) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x2F;
		cmd_buf[index++] = (byte) mode;
	}

	@Override
	public void AddPrintPreBitmap(int n) {
		cmd_buf[index++] = 0x1C;
		cmd_buf[index++] = 0x50;
		cmd_buf[index++] = (byte) n;
	}

	/**
	 * This and the next three barcode-format setters queue a two-byte prefix and the low 8 bits of
	 * their argument.
	 */
	@Override
	public void AddCodeHeight(int height) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x68;
		cmd_buf[index++] = (byte) height;
	}

	@Override
	public void AddCodeWeight(int weight) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x77;
		cmd_buf[index++] = (byte) weight;
	}

	@Override
	public void AddCodeCharacterPosition(int position) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x48;
		cmd_buf[index++] = (byte) position;
	}

	@Override
	public void AddCodeCharacterFont(int font) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x66;
		cmd_buf[index++] = (byte) font;
	}

	/**
	 * Routes to the matching barcode method; an unrecognised CodeType queues nothing.
	 */
	@Override
	public void AddCodePrint(int CodeType, String data) {
		switch (CodeType) {
		case CodeUPC_A:
			this.CodeUPC_A(data);
			break;
		case CodeUPC_E:
			this.CodeUPC_E(data);
			break;
		case CodeEAN8:
			this.CodeEAN8(data);
			break;
		case CodeEAN13:
			this.CodeEAN13(data);
			break;
		case Code39:
			this.Code39(data);
			break;
		case CodeITF25:
			this.CodeITF25(data);
			break;
		case CodeBar:
			this.CodeBar(data);
			break;
		case Code93:
			this.Code93(data);
			break;
		case Code128_A:
			this.Code128_A(data);
			break;
		case Code128_B:
			this.Code128_B(data);
			break;
		case Code128_C:
			this.Code128_C(data);
			break;
		case Code128_C_EAN:
			this.Code128_C_EAN(data);
			break;
		}
	}

	@Override
	public void Add2DCodeType(int Type) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x5A;
		cmd_buf[index++] = (byte) Type;
	}

	/**
	 * Queues m, n and k as single bytes, then the char count as low and high bytes, then each char
	 * cast to a byte. Only the low 8 bits of each char are kept, because the text is not
	 * charset-encoded here as it is in ImportData.
	 */
	@Override
	public void Add2DCodePrint(int m, int n, int k, String data) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x5A;
		cmd_buf[index++] = (byte) m;
		cmd_buf[index++] = (byte) n;
		cmd_buf[index++] = (byte) k;

		int length = data.length();
		cmd_buf[index++] = (byte) length;
		cmd_buf[index++] = (byte) (length >> 8);

		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	}

	@Override
	public void AddCurvePrint(int LineNum, byte[] DataBuf) {
		int length = DataBuf.length;
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x27;
		cmd_buf[index++] = (byte) LineNum;
		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = DataBuf[i];
		}
	}

	/**
	 * Queues only the first length bytes. If length exceeds DataBuf.length nothing is queued, not
	 * even the header; a negative length queues just the header.
	 */
	@Override
	public void AddCurvePrint(int LineNum, byte[] DataBuf, int length) {
		if (length <= DataBuf.length) {
			cmd_buf[index++] = 0x1D;
			cmd_buf[index++] = 0x27;
			cmd_buf[index++] = (byte) LineNum;
			for (int i = 0; i < length; i++) {
				cmd_buf[index++] = DataBuf[i];
			}
		}
	}

	/**
	 * position is sent low byte first, and the text goes through the GBK path of ImportData and is
	 * closed by a 0x00 byte.
	 */
	@Override
	public void AddCurveTextPrint(int n, int position, String data) {
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x22;
		cmd_buf[index++] = (byte) n;
		cmd_buf[index++] = (byte) position;
		cmd_buf[index++] = (byte) (position >> 8);
		this.ImportData(data, true);
		cmd_buf[index++] = 0x00;
	}

	@Override
	public void AddChooseCustomChar(int n) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x25;
		cmd_buf[index++] = (byte) n;
	}

	/**
	 * Queues y, the first and last character codes, then data as supplied; the caller sizes data
	 * for the whole range.
	 */
	@Override
	public void AddCustomChar(byte y, byte startchar, byte endchar, byte[] data) {
		int length = data.length;
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x26;
		cmd_buf[index++] = y;
		cmd_buf[index++] = startchar;
		cmd_buf[index++] = endchar;
		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = data[i];
		}
	}

	@Override
	public void AddClearCustomChar(byte n) {
		cmd_buf[index++] = 0x1B;
		cmd_buf[index++] = 0x3F;
		cmd_buf[index++] = n;
	}

	@Override
	public void AddChooseChineseWord() {
		cmd_buf[index++] = 0x1C;
		cmd_buf[index++] = 0x26;
	}

	/**
	 * Queues a SetCharacterFont command first, so three extra bytes come before the definition in
	 * the queue.
	 */
	@Override
	public void AddCustomChineseWord(byte font, byte Code01, byte Code02,
			byte[] data) {
		int datalen = data.length;
		SetCharacterFont(font);
		cmd_buf[index++] = 0x1C;
		cmd_buf[index++] = 0x32;
		cmd_buf[index++] = Code01;
		cmd_buf[index++] = Code02;
		for (int i = 0; i < datalen; i++) {
			cmd_buf[index++] = data[i];
		}
	}

	/**
	 * Same as AddCustomChineseWord, but weight and height follow the two code bytes.
	 */
	@Override
	public void AddwhCustomChineseWord(byte font, byte weight, byte height,
			byte code01, byte code02, byte[] data) {
		int datalen = data.length;
		SetCharacterFont(font);
		cmd_buf[index++] = 0x1C;
		cmd_buf[index++] = 0x32;
		cmd_buf[index++] = code01;
		cmd_buf[index++] = code02;
		cmd_buf[index++] = weight;
		cmd_buf[index++] = height;
		for (int i = 0; i < datalen; i++) {
			cmd_buf[index++] = data[i];
		}
	}

	@Override
	public void AddCancelChineseWord() {
		cmd_buf[index++] = 0x1C;
		cmd_buf[index++] = 0x2E;
	}

	/**
	 * Queues the digits and then a computed check digit, so the length byte is n+1. Digits at even
	 * offsets weigh 3 and odd ones 1: for 03600029145 the even sum is 14 and the odd sum 16,
	 * 14*3+16=58, and (10-8)%10 gives check digit 2.
	 */
	@Override
	public void CodeUPC_A(String data) {
		int m = CodeUPC_A;
		int n = data.length();
		int C1 = 0, C2 = 0, C;
		int i;

		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = (byte) m;
		cmd_buf[index++] = (byte) (n + 1);

		for (i = 0; i < n; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}

		// 检验位
		for (i = 0; i < n; i = i + 2) {
			C1 = C1 + data.charAt(i) - 48;
		}
		for (i = 1; i < n; i = i + 2) {
			C2 = C2 + data.charAt(i) - 48;
		}

		// The outer % 10 turns a weighted sum ending in 0 into check digit 0 rather than 10.
		C = (10 - (C1 * 3 + C2) % 10) % 10;

		cmd_buf[index++] = (byte) (C + 48);
	}

	/**
	 * Queues the characters as given plus a check digit computed on an 11-digit expansion held in
	 * checkBuf. The last character decides where offsets 1 to 5 and that last digit go, with '0'
	 * padding between them, and checkBuf[0] is '0' whatever data.charAt(0) holds. A digit as the
	 * last character makes the code read offsets 1 to 5.
	 */
	@Override
	public void CodeUPC_E(String data) {
		int length = data.length();

		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = CodeUPC_E;
		cmd_buf[index++] = (byte) (length + 1);

		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}

		char[] checkBuf = new char[11];
		checkBuf[0] = '0';

		// 检验位
		switch (data.charAt(length - 1)) {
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
		default:
			break;
		}

		// For 0123456 the last digit 6 gives checkBuf 0,1,2,3,4,5,0,0,0,0,6. The even offsets sum
		// to 12 and the odd to 9, 12*3+9=45, so the check digit is 5.
		int C1 = 0, C2 = 0, CC;
		int j;
		for (j = 0; j < 11; j = j + 2) {
			C1 = C1 + checkBuf[j] - 48;
		}
		for (j = 1; j < 11; j = j + 2) {
			C2 = C2 + checkBuf[j] - 48;
		}
		CC = (10 - (C1 * 3 + C2) % 10) % 10;

		cmd_buf[index++] = (byte) (CC + 48);
	}

	/**
	 * Uses the UPC-A weighting, with the first character weighted 3. For 1234567 the even offsets
	 * give 16 and the odd 12, 16*3+12=60, so the check digit is 0.
	 */
	@Override
	public void CodeEAN8(String data) {
		int length = data.length();

		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = CodeEAN8;
		cmd_buf[index++] = (byte) (length + 1);

		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}

		// 检验位
		int C1 = 0, C2 = 0, CC;
		int j;
		for (j = 0; j < length; j = j + 2) {
			C1 = C1 + data.charAt(j) - 48;
		}
		for (j = 1; j < length; j = j + 2) {
			C2 = C2 + data.charAt(j) - 48;
		}
		CC = (10 - (C1 * 3 + C2) % 10) % 10;

		cmd_buf[index++] = (byte) (CC + 48);
	}

	/**
	 * Here the odd offsets carry weight 3. For 400638133393 the even offsets sum to 20 and the odd
	 * to 23, 23*3+20=89, so the check digit is 1.
	 */
	@Override
	public void CodeEAN13(String data) {
		int length = data.length();

		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = CodeEAN13;
		cmd_buf[index++] = (byte) (length + 1);

		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}

		// 检验位
		int C1 = 0, C2 = 0, CC;
		int j;
		for (j = 0; j < length; j = j + 2) {
			C1 = C1 + (byte) data.charAt(j) - 48;
		}
		for (j = 1; j < length; j = j + 2) {
			C2 = C2 + (byte) data.charAt(j) - 48;
		}
		CC = (10 - (C2 * 3 + C1) % 10) % 10;

		cmd_buf[index++] = (byte) (CC + 48);
	}

	/**
	 * Wraps the data in 0x2A ('*') start and stop characters, hence length n+2. No check character
	 * is added and the characters are not validated.
	 */
	@Override
	public void Code39(String data) {
		int m = Code39;
		int n = data.length();

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = (byte) m;
		cmd_buf[index++] = (byte) (n + 2);

		// 起始符
		cmd_buf[index++] = 0x2a;
		for (int i = 0; i < n; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}
		// 终止符
		cmd_buf[index++] = 0x2A;
	}

	/**
	 * ITF and Codabar send the data as given with its own length; no start, stop or check
	 * characters are added.
	 */
	@Override
	public void CodeITF25(String data) {
		int length = data.length();
		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = CodeITF25;
		cmd_buf[index++] = (byte) (length);

		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	}

	@Override
	public void CodeBar(String data) {
		int length = data.length();

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = CodeBar;
		cmd_buf[index++] = (byte) (length);

		for (int i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}
	}

	/**
	 * Queues '*', the data, two check characters C and K, and a closing '*', hence length+4. C
	 * weights characters from the right, starting at 1 and wrapping after 20. K counts C's value
	 * with weight 1, then the data from the right with weights from 2, wrapping after 15.
	 * Characters outside the value table add nothing but still use up a weight.
	 */
	@Override
	public void Code93(String data) {
		int length = data.length();
		int i;

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = Code93;
		cmd_buf[index++] = (byte) (length + 4);

		// 起始符
		cmd_buf[index++] = 0x2a;

		for (i = 0; i < length; i++) {
			cmd_buf[index++] = (byte) data.charAt(i);
		}

		int checksum = 0, n = 1, CC, CC1, CK, CK1;
		for (i = length - 1; i >= 0; i--) {
			if (data.charAt(i) >= '0' && data.charAt(i) <= '9') {
				checksum = checksum + (data.charAt(i) - 48) * n;
			} else if (data.charAt(i) >= 'A' && data.charAt(i) <= 'Z') {
				checksum = checksum + (data.charAt(i) - 55) * n;
			} else if (data.charAt(i) == '-') {
				checksum = checksum + n * 36;
			} else if (data.charAt(i) == '.') {
				checksum = checksum + n * 37;
			} else if (data.charAt(i) == ' ') {
				checksum = checksum + n * 38;
			} else if (data.charAt(i) == 0x24) {
				checksum = checksum + n * 39;
			} else if (data.charAt(i) == '/') {
				checksum = checksum + n * 40;
			} else if (data.charAt(i) == '+') {
				checksum = checksum + n * 41;
			} else if (data.charAt(i) == '%') {
				checksum = checksum + n * 42;
			}
			// Resetting to 0 just before the increment makes the weights run 1 to 20 and then
			// start again at 1.
			if (n == 20) {
				n = 0;
			}
			n++;
		}
		// Values 0-9 map to digits, 10-35 to A-Z and 36-42 to the punctuation in the table above.
		// For data A, C is 10 and gives 'A'; K is 1*10 + 2*10 = 30 and gives 'U'.
		CC1 = checksum % 47;
		CC = 0;
		if (CC1 >= 0 && CC1 <= 9) {
			CC = CC1 + 48;
		} else if (CC1 >= 10 && CC1 <= 35) {
			CC = CC1 + 55;
		} else if (CC1 == 36) {
			CC = 0x2D;
		} else if (CC1 == 37) {
			CC = 0x2E;
		} else if (CC1 == 38) {
			CC = 0x20;
		} else if (CC1 == 39) {
			CC = 0x24;
		} else if (CC1 == 40) {
			CC = 0x2F;
		} else if (CC1 == 41) {
			CC = 0x2B;
		} else if (CC1 == 42) {
			CC = 0x25;
		}
		cmd_buf[index++] = (byte) CC;

		n = 1;
		checksum = n * CC1;
		n++;
		for (i = length - 1; i >= 0; i--) {
			if (data.charAt(i) >= '0' && data.charAt(i) <= '9') {
				checksum = checksum + (data.charAt(i) - 48) * n;
			} else if (data.charAt(i) >= 'A' && data.charAt(i) <= 'Z') {
				checksum = checksum + (data.charAt(i) - 55) * n;
			} else if (data.charAt(i) == '-') {
				checksum = checksum + n * 36;
			} else if (data.charAt(i) == '.') {
				checksum = checksum + n * 37;
			} else if (data.charAt(i) == ' ') {
				checksum = checksum + n * 38;
			} else if (data.charAt(i) == '$') {
				checksum = checksum + n * 39;
			} else if (data.charAt(i) == '/') {
				checksum = checksum + n * 40;
			} else if (data.charAt(i) == '+') {
				checksum = checksum + n * 41;
			} else if (data.charAt(i) == '%') {
				checksum = checksum + n * 42;
			}
			if (n == 15) {
				n = 0;
			}
			n++;
		}
		CK1 = checksum % 47;
		CK = 0;
		if (CK1 >= 0 && CK1 <= 9) {
			CK = CK1 + 48;
		} else if (CK1 >= 10 && CK1 <= 35) {
			CK = CK1 + 55;
		} else if (CK1 == 36) {
			CK = 0x2d;
		} else if (CK1 == 37) {
			CK = 0x2e;
		} else if (CK1 == 38) {
			CK = 0x20;
		} else if (CK1 == 39) {
			CK = 0x24;
		} else if (CK1 == 40) {
			CK = 0x2f;
		} else if (CK1 == 41) {
			CK = 0x2b;
		} else if (CK1 == 42) {
			CK = 0x25;
		}
		cmd_buf[index++] = (byte) CK;
		// 终止符
		cmd_buf[index++] = 0x2A;
	}

	/**
	 * Writes a placeholder length byte at Code128C and fills it once the check character is known.
	 * Rejected data resets index to Code128C - 3, which removes the three header bytes and
	 * everything after them. The check sum starts at 103 and adds each character's value times its
	 * position, where 0x20-0x5F give c-32 and 0x00-0x1F give c+64.
	 */
	@Override
	public void Code128_A(String data) {
		int m = 73;
		int i;
		int Code128C;
		int checkcodeID;
		int num = data.length();

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = (byte) m;
		Code128C = index;
		index++;

		// 使用主字符集A
		cmd_buf[index++] = 0x7B;
		cmd_buf[index++] = 0x41;

		for (i = 0; i < num; i++) {
			// Every character must be 0x00..0x5F, and the data at most 30 characters; otherwise
			// the method returns with nothing queued.
			if (data.charAt(i) > 0x5f || data.charAt(i) < 0x00) {
				index = Code128C - 3;
				return;
			}
		}

		if (data.length() <= 30) {
			for (i = 0; i < num; i++) {
				cmd_buf[index++] = (byte) data.charAt(i);
			}
			checkcodeID = 103;
			int n = 1;
			for (i = 0; i < data.length(); i++) {
				if (data.charAt(i) >= ' ' && data.charAt(i) <= '_') {
					checkcodeID = checkcodeID + (data.charAt(i) - 32) * n++;
				} else if (data.charAt(i) <= '\u001F' && data.charAt(i) >= 0) {
					checkcodeID = checkcodeID + (data.charAt(i) + 64) * n++;
				}
			}
			// For data A: 103 + 33*1 = 136, and 136 % 103 = 33, sent as byte 65. The length byte
			// is num+3 = 4, covering the two-byte set prefix, one data byte and the check byte.
			checkcodeID = checkcodeID % 103;
			if ((checkcodeID >= 0 && checkcodeID <= 63)) {
				cmd_buf[index++] = (byte) (checkcodeID + 32);
				cmd_buf[Code128C] = (byte) (num + 3);
				return;
			} else if (checkcodeID >= 64 && checkcodeID <= 95) {
				cmd_buf[index++] = (byte) (checkcodeID - 64);
				cmd_buf[Code128C] = (byte) (num + 3);
				return;
			} else if (checkcodeID == 96) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x33;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			} else if (checkcodeID == 97) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x32;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			} else if (checkcodeID == 98) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x53;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			} else if (checkcodeID == 99) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x43;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			} else if (checkcodeID == 100) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x42;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			} else if (checkcodeID == 101) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x34;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			} else if (checkcodeID == 102) {
				cmd_buf[index++] = 0x7b;
				cmd_buf[index++] = 0x31;
				cmd_buf[Code128C] = (byte) (num + 4);
				return;
			}
		}
		// Only data longer than 30 characters gets here, and the whole command is dropped.
		index = Code128C - 3;
	}

	/**
	 * Accepts 0x20-0x7F, starts the sum at 104 and uses c-32 as each value. A literal '{' is
	 * doubled and counted in transNum so the back-patched length still matches the bytes sent. For
	 * AB: 104 + 33*1 + 34*2 = 205, and 205 % 103 = 102, sent as 0x7B 0x31 with length 2+0+4 = 6.
	 */
	@Override
	public void Code128_B(String data) {
		int m = 73;
		int num = data.length();
		int i, Code128C, checkcodeID, transNum = 0;

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = (byte) m;
		Code128C = index;
		index++;

		cmd_buf[index++] = 0x7B;
		cmd_buf[index++] = 0x42;

		for (i = 0; i < num; i++) {
			if (data.charAt(i) > 0x7F || data.charAt(i) < 0x20) {
				index = Code128C - 3;
				return;
			}
		}

		if (num <= 30) {
			for (i = 0; i < num; i++) {
				cmd_buf[index++] = (byte) data.charAt(i);
				if (data.charAt(i) == '{') {
					cmd_buf[index++] = (byte) data.charAt(i);
					transNum++;
				}
			}
			checkcodeID = 104;
			int n = 1;
			for (i = 0; i < num; i++) {
				checkcodeID = checkcodeID + (data.charAt(i) - 32) * n++;
			}
			checkcodeID = checkcodeID % 103;
			if ((checkcodeID >= 0 && checkcodeID <= 95)) {
				cmd_buf[index++] = (byte) (checkcodeID + 32);
				// a '{' check byte is sent twice, like a literal '{' in the data
				if (checkcodeID == 91) {
					cmd_buf[index++] = 0x7B;
					transNum++;
				}
				cmd_buf[Code128C] = (byte) (num + transNum + 3);
				return;
			} else if ((checkcodeID == 96)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x33;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			} else if ((checkcodeID == 97)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x32;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			} else if ((checkcodeID == 98)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x53;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			} else if ((checkcodeID == 99)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x43;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			} else if ((checkcodeID == 100)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x34;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			} else if ((checkcodeID == 101)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x41;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			} else if ((checkcodeID == 102)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x31;
				cmd_buf[Code128C] = (byte) (num + transNum + 4);
				return;
			}
		}
		// Only data longer than 30 characters gets here, and the whole command is dropped.
		index = Code128C - 3;
	}

	/**
	 * Accepts digits only, pads an odd count with a leading '0', and queues the digits as ASCII
	 * characters. The sum starts at 105 and weights each two-digit pair by its position. Results
	 * 0-99 go out as two ASCII digits and 100-102 as '{' pairs, so the length is num+4. For 123:
	 * padded to 0123, 105 + 1*1 + 2*23 = 152, and 152 % 103 = 49, giving check characters '4' and
	 * '9' and length 8.
	 */
	@Override
	public void Code128_C(String data) {
		int num = data.length();
		int m = 73;
		int i, t, n, Code128C;
		int checkcodeID;
		byte c1, c2;

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = (byte) m;
		Code128C = index;
		index++;

		cmd_buf[index++] = 0x7B;
		cmd_buf[index++] = 0x43;

		for (i = 0; i < num; i++) {
			if (data.charAt(i) > 0x39 || data.charAt(i) < 0x30) {
				index = Code128C - 3;
				return;
			}
		}

		// The 30-character limit applies after padding, so 29 digits become 30 and pass, while 31
		// become 32 and the command is dropped.
		if (num % 2 != 0) {
			data = "0" + data;
		}
		num = data.length();

		if (num <= 30) {
			for (i = 0; i < num; i++) {
				cmd_buf[index++] = (byte) data.charAt(i);
			}
			checkcodeID = 105;
			n = 1;
			for (i = 0; i < num; i = i + 2) {
				t = 10 * (data.charAt(i) - 48) + (data.charAt(i + 1) - 48);
				checkcodeID = checkcodeID + n * t;
				n++;
			}
			checkcodeID = checkcodeID % 103;
			if ((checkcodeID >= 0 && checkcodeID <= 99)) {
				c1 = (byte) (checkcodeID / 10 + 48);
				c2 = (byte) (checkcodeID % 10 + 48);
				cmd_buf[index++] = c1;
				cmd_buf[index++] = c2;
			} else if ((checkcodeID == 100)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x42;
			} else if ((checkcodeID == 101)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x41;
			} else if ((checkcodeID == 102)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x31;
			}
			cmd_buf[Code128C] = (byte) (num + 2 + 2);
			return;
		}
		index = Code128C - 3;
	}

	/**
	 * Like Code128_C, but a second '{' pair follows the set prefix, so the length byte is num+6.
	 * The sum starts at 105+102 and pair weights start at 2, as if that extra symbol sat at weight
	 * 1. For 12: 207 + 2*12 = 231, and 231 % 103 = 25, giving check characters '2' and '5' and
	 * length 8.
	 */
	@Override
	public void Code128_C_EAN(String data) {
		int num = data.length();
		int m = 73;
		int checkcodeID, i, t, n, Code128C;
		byte c1, c2;

		// 打印条码
		cmd_buf[index++] = 0x1D;
		cmd_buf[index++] = 0x6B;
		cmd_buf[index++] = (byte) m;
		Code128C = index;
		index++;

		cmd_buf[index++] = 0x7B;
		cmd_buf[index++] = 0x43;
		cmd_buf[index++] = 0x7B;
		cmd_buf[index++] = 0x31;

		for (i = 0; i < num; i++) {
			if (data.charAt(i) > 0x39 || data.charAt(i) < 0x30) {
				index = Code128C - 3;
				return;
			}
		}

		if (num % 2 != 0) {
			data = "0" + data;
		}
		num = data.length();

		if (num <= 30) {
			for (i = 0; i < num; i++) {
				cmd_buf[index++] = (byte) data.charAt(i);
			}
			checkcodeID = 105 + 102;
			n = 2;
			for (i = 0; i < num; i = i + 2) {
				t = 10 * (data.charAt(i) - 48) + (data.charAt(i + 1) - 48);
				checkcodeID = checkcodeID + n * t;
				n++;
			}

			checkcodeID = checkcodeID % 103;
			if ((checkcodeID >= 0 && checkcodeID <= 99)) {
				c1 = (byte) (checkcodeID / 10 + 48);
				c2 = (byte) (checkcodeID % 10 + 48);
				cmd_buf[index++] = c1;
				cmd_buf[index++] = c2;
			} else if ((checkcodeID == 100)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x42;
			} else if ((checkcodeID == 101)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x41;
			} else if ((checkcodeID == 102)) {
				cmd_buf[index++] = 0x7B;
				cmd_buf[index++] = 0x31;
			}
			cmd_buf[Code128C] = (byte) (num + 4 + 2);
			return;
		}
		index = Code128C - 3;
	}
}
