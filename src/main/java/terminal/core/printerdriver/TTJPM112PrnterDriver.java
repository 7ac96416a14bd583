/*
 * Builds escape-sequence printer commands as bytes in one 1 MiB queue and sends them through a
 * TTBluePrinterProtocol over streams the caller supplies. The single instance from getInstance
 * holds the queue (cmd_buf), the write position (index) and a protocol that is built lazily. The
 * command and data methods append bytes at index and advance it, while InitPrinter,
 * GetCurrentState and WakeUpPritner write straight to the stream and bypass the queue. excute
 * sends bytes [0, index) in one exeWrite and rewinds index only when that write succeeds. The
 * expected order is: set the streams, call Begin, append commands, then call excute; the barcode
 * methods also compute and append their check characters.
 */
package terminal.core.printerdriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import terminal.core.interf.ITTPrinterDriver;
import terminal.core.utils.TTLog;

/**
 * Holds the queue state shared by all callers of getInstance; the constructor is private, so this
 * one instance is the only place where commands are staged.
 */
public class TTJPM112PrnterDriver implements ITTPrinterDriver {

    // /< 1Mb cmd buffer length
    private static final int DEFAULT_CMD_LEN = 1024 * 1024;

    //条码类型 
    public static final int CodeUPC_A 		= 0x41;
    public static final int CodeUPC_E 		= 0x42;
    public static final int CodeEAN8 		= 0x43;
    public static final int CodeEAN13 		= 0x44;
    public static final int Code39 			= 0x45;
    public static final int CodeITF25 		= 0x46;
    public static final int CodeBar 		= 0x47;
    public static final int Code93 			= 0x48;
    /**
     * These four Code128 keys are above 0xFF, so they can never match the single-byte keys above.
     * AddCodePrint uses them only to choose a method, and those methods send 0x49 as the barcode
     * type byte instead.
     */
    public static final int Code128_A 		= 0x2DB;
    public static final int Code128_B 		= 0x2DC;
    public static final int Code128_C 		= 0x2DD;
    public static final int Code128_C_EAN 	= 0x2DE;
    
    /**
     * Created on the first getInstance call and never replaced.
     */
    private static TTJPM112PrnterDriver m_Driver = null;

    /**
     * Returns the same instance on every call, so the streams, queued bytes and protocol set
     * through one caller are seen by all the others.
     */
    public static TTJPM112PrnterDriver getInstance() {
        if (m_Driver == null) {
            m_Driver = new TTJPM112PrnterDriver();
        }
        return m_Driver;
    }

    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Bytes [0, index) are the pending commands; bytes past index are stale and are never sent.
     */
    private byte[] cmd_buf = null; 					//指定一个指令存储缓冲区大小
    /**
     * Serves as both the next write position and the count of pending bytes. Every append does
     * cmd_buf[index++]. Only ClearData, a successful excute and the barcode rejection paths move
     * it back.
     */
    private int index = 0;							//当前指令存储位置
    /**
     * Built on first use by GetCurrentState, InitPrinter, WakeUpPritner or excute, from the
     * streams held at that moment. setOutputStream drops it, so the next use rebuilds it.
     */
    private TTBluePrinterProtocol protocol = null; 	//定义一个协议转换类对象



    // ================== private functions ==================
    private TTJPM112PrnterDriver() {
        outputStream = null;
        inputStream = null;
        // Allocated once at DEFAULT_CMD_LEN and never resized, so 1048576 bytes is the most that
        // can be queued between flushes; no append checks the remaining space.
        cmd_buf = new byte[DEFAULT_CMD_LEN];
        index = 0;
    }
    


    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#setOutputStream(java.io.OutputStream
     * )
     */
    @Override
    public void setOutputStream(OutputStream outStream) {
        // The protocol is rebuilt from the new stream on the next write.
        outputStream = outStream;
        protocol = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#setInputStream(java.io.InputStream)
     */
    @Override
    public void setInputStream(InputStream inStream) {
        // Unlike setOutputStream, this keeps an existing protocol. That protocol goes on using the
        // input stream it was built with until the next setOutputStream call.
        inputStream = inStream;
    }
    
    /*
     * @see
     * terminal.core.interf.ITTPrinterDriver#GetCurrentState()
     */
    @Override
    public boolean GetCurrentState() {
        // Stays false unless exeWrite reports success. Any exception, including one thrown while
        // building the protocol, is swallowed without logging. The queue is neither added to nor
        // cleared.
        boolean ret = false;

        try {
            // The protocol is built from the streams set at that moment, and is rebuilt after
            // a new output stream is set.
            if (protocol == null) {
                protocol = new TTBluePrinterProtocol(outputStream, inputStream, true);
            }
            // This sends the same two bytes as InitPrinter. True only means there is an output
            // stream and the exchange went through.
            byte[] combyte = new byte[] { 0x1B, 0x40 };
            if (outputStream != null) {
                ret = protocol.exeWrite(combyte);
            }
        } catch (Exception e) {
        }

        return ret;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#InitPrinter()
     */
    @Override
    public boolean InitPrinter() {

        boolean ret = false;

        try {
            if (protocol == null) {
                protocol = new TTBluePrinterProtocol(outputStream, inputStream, true);
            }
            // ESC @ is written straight to the stream rather than queued, so it goes out ahead of
            // anything waiting in cmd_buf, which is left untouched.
            byte[] combyte = new byte[] { 0x1B, 0x40 };
            // False when no output stream is set or the write fails.
            if (outputStream == null) {
                ret = false;
            } else {
                ret = protocol.exeWrite(combyte);
            }
        } catch (Exception e) {
            // An exception only prints a stack trace; ret stays false.
            e.printStackTrace();
        }

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#ImportData(byte[], int)
     */
    @Override
    public void ImportData(byte[] data, int dataLen) {
        // Copies the first dataLen bytes of data; zero or a negative length appends nothing. A
        // length beyond data.length throws once i reaches the end of data, after the earlier bytes
        // have already been queued.
        int DataLength = dataLen;
        for (int i = 0; i < DataLength; i++) {
            cmd_buf[index++] = data[i];
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#ImportData(java.lang.String)
     */
    @Override
    public void ImportData(String dataString) {
        byte[] data = null;
        try {
            // GBK keeps ASCII at one byte per character and encodes Chinese characters as two
            // bytes, so "A中" queues three bytes.
            data = dataString.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int DataLength = data.length;

        for (int i = 0; i < DataLength; i++) {
            cmd_buf[index++] = data[i];
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#ImportData(java.lang.String,boolean
     * bgk)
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
            // getBytes() with no charset uses the platform default, so this branch can queue
            // different bytes than the GBK branch for the same string.
            data = dataString.getBytes();
        }

        int DataLength = data.length;

        for (int i = 0; i < DataLength; i++) {
            cmd_buf[index++] = data[i];
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#ClearData()
     */
    @Override
    public void ClearData() {
        // Only rewinds the write position. Old bytes stay in cmd_buf, but later appends overwrite
        // them, and they lie outside the [0, index) range that excute sends.
        index = 0;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#WakeUpPritner()
     */
    @Override
    public void WakeUpPritner() {
        // A new byte array is zero-filled, so three 0x00 bytes are written straight to the stream,
        // bypassing the queue.
        byte[] b = new byte[3];

        try {
            if (protocol == null) {
                protocol = new TTBluePrinterProtocol(outputStream, inputStream, true);
            }
            protocol.exeWrite(b);
            // Blocks the calling thread for 100 ms after the write; in Begin, this pause comes
            // before InitPrinter sends ESC @.
            Thread.sleep(100);
        } catch (Exception e) {
            // Failures, including an interrupted sleep, are logged and not reported to the caller.
            TTLog.dvbtLog(e.toString());
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#Begin()
     */
    @Override
    public void Begin() {
        // The order matters to callers. The wake bytes and ESC @ are written directly, then
        // ClearData discards anything queued before Begin, so commands must be added after this
        // call. The results of WakeUpPritner and InitPrinter are not checked.
        WakeUpPritner();
        InitPrinter();
        ClearData();

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#excute()
     */
    @Override
    public boolean excute() {
        // Returns false both for an empty queue and for a failed write, so the result alone cannot
        // tell these two cases apart.
        boolean ret = true;

        if (index > 0) {
            try {
                if (protocol == null) {
                    protocol = new TTBluePrinterProtocol(outputStream, inputStream, true);
                }
                // The index is reset only after the write goes through. On a failed write or an
                // exception the queue is kept, so excute can be called again.
                if (!protocol.exeWrite(cmd_buf, 0, index)) {
                    return false;
                }
                index = 0;
            } catch (Exception e) {
                TTLog.dvbtLog(e.toString());
                e.printStackTrace();
                ret = false;
            }

        } else
            ret = false;

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#LF()
     */
    @Override
    public void LF() {
        // Appends one control byte without a capacity check, as every other append in this class
        // does.
        cmd_buf[index++] = 0x0a;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#CR()
     */
    @Override
    public void CR() {
        cmd_buf[index++] = 0x0d;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#HT()
     */
    @Override
    public void HT() {
        // Same byte as NextTab.
        cmd_buf[index++] = 0x09;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#PrntFeedLine(int)
     */
    @Override
    public void PrntFeedLine(int line) {
        // Sends exactly what FeedDots sends for the same value, so the argument is the ESC J count
        // itself, with no conversion from lines.
        cmd_buf[index++] = 0x1b;
        cmd_buf[index++] = 0x4A;
        // A plain byte cast, as in FeedDots, so 255 stays 255 and 300 becomes 44.
        cmd_buf[index++] = (byte) line;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#FeedDots(int)
     */
    @Override
    public void FeedDots(int n) {
        cmd_buf[index++] = 0x1b;
        cmd_buf[index++] = 0x4A;
        cmd_buf[index++] = (byte) n;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#FeedLines(int)
     */
    @Override
    public void FeedLines(int n) {
        // Uses ESC d n, unlike the ESC J used by FeedDots; n keeps only its low 8 bits.
        cmd_buf[index++] = 0x1b;
        cmd_buf[index++] = 0x64;
        cmd_buf[index++] = (byte) n;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#NextTab()
     */
    @Override
    public void NextTab() {
        cmd_buf[index++] = 0x09;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#NextPage()
     */
    @Override
    public void NextPage() {
        // 0x0C is the ASCII form feed.
        cmd_buf[index++] = 0x0c;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddUnicodeData(java.lang.String)
     */
    @Override
    public void AddUnicodeData(String data) {
        byte[] bs;
        try {
            // UTF-16BE gives big-endian pairs with no byte order mark. The count sent is
            // characters, not bytes, so "AB" gives count 2 and 4 bytes.
            bs = data.getBytes("UTF-16BE");

            int bytelength = bs.length;
            // String.length counts UTF-16 units, so a character outside the basic plane counts as
            // 2, which matches its 4 encoded bytes.
            int datalength = data.length();

            // The character count goes out low byte first: 300 characters give nL 0x2C and nH
            // 0x01.
            byte nL = (byte) datalength;
            byte nH = (byte) ((datalength) >> 8);

            // Queues the FS U header, the two count bytes, then the encoded text. If the encoding
            // fails, getBytes throws before anything is appended.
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

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#SetPrintMode(byte)
     */
    @Override
    public void SetPrintMode(byte mode) {
        // Like the style setters that follow, this copies the caller's byte after a two-byte
        // prefix, with no range check.
        cmd_buf[index++] = 0x1b;
        cmd_buf[index++] = 0x21;
        cmd_buf[index++] = mode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#SetZoom(byte)
     */
    @Override
    public void SetZoom(byte param) {
        cmd_buf[index++] = 0x1d;
        cmd_buf[index++] = 0x21;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#SetCharacterFont(byte)
     */
    @Override
    public void SetCharacterFont(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x4D;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#SetUnderline(byte)
     */
    @Override
    public void SetUnderline(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x2D;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddBold(byte)
     */
    @Override
    public void AddBold(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x45;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddOverlap(byte)
     */
    @Override
    public void AddOverlap(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x47;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddInverse(byte)
     */
    @Override
    public void AddInverse(byte param) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x42;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddRotate(byte)
     */
    @Override
    public void AddRotate(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x56;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddAbsolutePosition(int)
     */
    @Override
    public void AddAbsolutePosition(int param) {
        // Split into low and high bytes, low first: 300 gives 0x2C then 0x01. Bits above 16 are
        // dropped, so 65536 sends 0 and 0.
        byte nL = (byte) param;
        byte nH = (byte) (param >> 8);
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x24;
        cmd_buf[index++] = nL;
        cmd_buf[index++] = nH;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddSetTab(byte[])
     */
    @Override
    public void AddSetTab(byte[] table) {
        // Queues ESC D, the table bytes in order, then a 0x00 terminator; an empty table sends
        // just ESC D 00.
        int tablelen = table.length;

        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x44;

        for (int i = 0; i < tablelen; i++) {
            cmd_buf[index++] = table[i];
        }
        cmd_buf[index++] = 0x00;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddDefaultLineSpace()
     */
    @Override
    public void AddDefaultLineSpace() {
        // ESC 2 takes no parameter byte.
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x32;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#SetLineSpace(byte)
     */
    @Override
    public void SetLineSpace(byte param) {
        byte n = 3;
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x33;
        cmd_buf[index++] = n;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddCharacterSpace(byte)
     */
    @Override
    public void AddCharacterSpace(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x20;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddAlignMode(byte)
     */
    @Override
    public void AddAlignMode(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x61;
        cmd_buf[index++] = param;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddLeftMargin(int)
     */
    @Override
    public void AddLeftMargin(int param) {
        // Same little-endian split as AddAbsolutePosition, sent after GS L.
        byte nL = (byte) param;
        byte nH = (byte) (param >> 8);

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x4C;
        cmd_buf[index++] = nL;
        cmd_buf[index++] = nH;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddPrintBitmap(byte, int,
     * byte[])
     */
    @Override
    public void AddPrintBitmap(byte ModeParam, int RowParam, byte[] Data) {
        // Only the low two bytes of RowParam are sent, low first. Data is appended whole and its
        // length is compared with neither RowParam nor the mode, so the caller must pass matching
        // sizes.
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

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#PrintImageLine(byte[], int)
     */
    @Override
    public int PrintImageLine(byte[] imageBuff, int width) {
        // Returns -1 for a zero width or a null buffer without touching the queue, and -1 when the
        // send fails; otherwise it returns width.
        int ret = 0;

        if (width == 0) {
            ret = -1;
        } else if (imageBuff == null) {
            ret = -1;
        } else {
            // Overwrites the first five bytes of the caller's array with the ESC * header.
            // imageBuff must therefore reserve those bytes ahead of the image data and be at least
            // five bytes long.
            imageBuff[0] = 0x1B;
            imageBuff[1] = 0x2A;
            imageBuff[2] = 0x27;
            // The width goes low byte first: 384 gives 0x80 then 0x01.
            imageBuff[3] = (byte) (width % 256);
            imageBuff[4] = (byte) (width / 256);

            // The whole array is queued, header included, so the array's length decides how much
            // image data is sent.
            for (int i = 0; i < imageBuff.length; i++) {
                cmd_buf[index++] = imageBuff[i];
            }

            // excute sends everything queued so far, not just this line; on failure, this image
            // line stays queued with the rest.
            if (!excute()) {
                ret = -1;
            } else {
                // The CR is only queued here and goes out with the next excute.
                CR();
                ret = width;
            }

        }

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddLoadBitmap(int, int,
     * int[])
     */
    @Override
    public void AddLoadBitmap(int paramX, int paramY, int[] data) {
        // Queues GS * x y, then each int in data reduced to its low byte, so 0x1FF is sent as
        // 0xFF.
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x2A;
        cmd_buf[index++] = (byte) paramX;
        cmd_buf[index++] = (byte) paramY;
        int datalen = data.length;
        for (int i = 0; i < datalen; i++) {
            cmd_buf[index++] = (byte) data[i];
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddPrintLoadBitmap(int)
     */
    @Override
    public void AddPrintLoadBitmap(int mode) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x2F;
        cmd_buf[index++] = (byte) mode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddPrintPreBitmap(int)
     */
    @Override
    public void AddPrintPreBitmap(int n) {
        cmd_buf[index++] = 0x1C;
        cmd_buf[index++] = 0x50;
        cmd_buf[index++] = (byte) n;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddCodeHeight(int)
     */
    @Override
    public void AddCodeHeight(int height) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x68;
        cmd_buf[index++] = (byte) height;
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddCodeWeight(int)
     */
    @Override
    public void AddCodeWeight(int weight) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x77;
        cmd_buf[index++] = (byte) weight;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddCodeCharacterPosition(int)
     */
    @Override
    public void AddCodeCharacterPosition(int position) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x48;
        cmd_buf[index++] = (byte) position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddCodeCharacterFont(int)
     */
    @Override
    public void AddCodeCharacterFont(int font) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x66;
        cmd_buf[index++] = (byte) font;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddCodePrint(int,
     * java.lang.String)
     */
    @Override
    public void AddCodePrint(int CodeType, String data) {
        // Each case hands the string to the matching barcode method, which writes the full GS k
        // command; an unknown type appends nothing.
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
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#Add2DCodeType(int)
     */
    @Override
    public void Add2DCodeType(int Type) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x5A;
        cmd_buf[index++] = (byte) Type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#Add2DCodePrint(int, int, int,
     * java.lang.String)
     */
    @Override
    public void Add2DCodePrint(int m, int n, int k, String data) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x5A;
        cmd_buf[index++] = (byte) m;
        cmd_buf[index++] = (byte) n;
        cmd_buf[index++] = (byte) k;

        // The length field counts characters, and each character is sent as its low 8 bits, so
        // byte count and length agree. "é" (U+00E9) sends 0xE9, while a character above U+00FF
        // loses its high byte.
        int length = data.length();

        // Little-endian: a 300-character string gives 0x2C then 0x01.
        cmd_buf[index++] = (byte) length;
        cmd_buf[index++] = (byte) (length >> 8);

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddCurvePrint(int, byte[])
     */
    @Override
    public void AddCurvePrint(int LineNum, byte[] DataBuf) {
        // Queues GS ', the line count as one byte, then all of DataBuf.
        int length = DataBuf.length;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x27;

        cmd_buf[index++] = (byte) LineNum;
        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = DataBuf[i];
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddCurvePrint(int, byte[],
     * int)
     */
    @Override
    public void AddCurvePrint(int LineNum, byte[] DataBuf, int length) {
        // If length exceeds DataBuf.length, nothing is appended, not even the header; otherwise
        // only the first length bytes follow.
        if (length <= DataBuf.length) {
            cmd_buf[index++] = 0x1D;
            cmd_buf[index++] = 0x27;

            cmd_buf[index++] = (byte) LineNum;

            for (int i = 0; i < length; i++) {
                cmd_buf[index++] = DataBuf[i];
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddCurveTextPrint(int, int,
     * java.lang.String)
     */
    @Override
    public void AddCurveTextPrint(int n, int position, String data) {
        // Queues GS " n, then position low byte first, then the text as GBK through ImportData,
        // then a 0x00 terminator.
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x22;
        cmd_buf[index++] = (byte) n;
        cmd_buf[index++] = (byte) position;
        cmd_buf[index++] = (byte) (position >> 8);

        this.ImportData(data, true);
        cmd_buf[index++] = 0x00;

    }

    /*
     * (non-Javadoc)
     * 
     * @see terminal.core.interf.ITTPrinterDriver#AddChooseCustomChar(int)
     */
    @Override
    public void AddChooseCustomChar(int n) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x25;
        cmd_buf[index++] = (byte) n;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddCustomChar(byte, byte, byte,
     * byte[])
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

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#AddClearCustomChar(byte)
     */
    @Override
    public void AddClearCustomChar(byte n) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x3F;
        cmd_buf[index++] = n;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddChooseChineseWord()
     */
    @Override
    public void AddChooseChineseWord() {
        cmd_buf[index++] = 0x1C;
        cmd_buf[index++] = 0x26;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddCustomChineseWord(byte, byte,
     * byte, byte[])
     */
    @Override
    public void AddCustomChineseWord(byte font, byte Code01, byte Code02,
            byte[] data) {
        int datalen = data.length;
        // ESC M with the font byte is queued first through SetCharacterFont, then FS 2 with the
        // two code bytes and the glyph data.
        this.SetCharacterFont(font);
        cmd_buf[index++] = 0x1C;
        cmd_buf[index++] = 0x32;
        cmd_buf[index++] = Code01;
        cmd_buf[index++] = Code02;

        for (int i = 0; i < datalen; i++) {
            cmd_buf[index++] = data[i];
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddwhCustomChineseWord(byte, byte,
     * byte, byte, byte, byte[])
     */
    @Override
    public void AddwhCustomChineseWord(byte font, byte weight, byte height,
            byte code01, byte code02, byte[] data) {
        int datalen = data.length;
        // Same sequence as AddCustomChineseWord, with weight and height inserted after the two
        // code bytes.
        this.SetCharacterFont(font);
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

    /*
     * (non-Javadoc)
     *
     * @see
     * terminal.core.interf.ITTPrinterDriver#AddCancelChineseWord()
     */
    @Override
    public void AddCancelChineseWord() {
        cmd_buf[index++] = 0x1C;
        cmd_buf[index++] = 0x2E;

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#CodeUPC_A(java.lang.String)
     */
    @Override
    public void CodeUPC_A(String data) {
        // Queues GS k, type byte 0x41, a length one larger than data to cover the appended check
        // digit, the digits as ASCII, then the check digit.
        int m = CodeUPC_A;
        int n = data.length();
        int C;
        int C1 = 0, C2 = 0;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        cmd_buf[index++] = (byte) (n + 1);

        for (int i = 0; i < n; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        /******************** CC = z - (3*C1 + C2) % z ********************************/

        for (int i = 0; i < n; i = i + 2) {
            // Even indexes (first, third, ...) get weight 3 and odd indexes weight 1; with 11
            // digits, this puts weight 3 on the last data digit.
            C1 += data.charAt(i) - 48;
        }

        for (int i = 1; i < n; i = i + 2) {
            C2 += data.charAt(i) - 48;

        }
        // Example "03600029145": even-index sum 14, odd-index sum 16, 14*3+16 = 58, and (10 - 8) %
        // 10 = 2, so '2' is appended. The outer % 10 turns a remainder of 0 into check digit 0
        // rather than 10.
        C = (10 - (C1 * 3 + C2) % 10) % 10;

        cmd_buf[index++] = (byte) (C + 48); /* ascii转换成 */

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#CodeUPC_E(java.lang.String)
     */
    @Override
    public void CodeUPC_E(String data) {
        // Queues GS k 0x42, the length plus one, the characters as given, then a check digit
        // computed from the UPC-A expansion of the code.
        int length = data.length();

        int C, C1 = 0, C2 = 0;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeUPC_E;
        cmd_buf[index++] = (byte) (length + 1);

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        // expand the UPC-E digits to the UPC-A form to compute the check digit
        char[] checkBuf = new char[11];
        // The number-system digit of the expansion is always '0'. data.charAt(0) is sent but not
        // used for the check; charAt(1) to charAt(5) and the last character drive the expansion,
        // so data needs at least six characters.
        checkBuf[0] = '0';

        // The last character decides where the zeros go. For '0' to '2' it becomes the third
        // expanded digit, '3' and '4' keep more leading digits, and '5' to '9' end the expansion
        // with that digit.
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

        }
        // Example "0425261": the last digit '1' expands the code to 04210000526. The even-index
        // sum is 13 and the odd-index sum is 7, so 13*3+7 = 46 and the check digit is 4.
        for (int j = 0; j < 11; j = j + 2) {
            C1 += checkBuf[j] - 48;
        }
        for (int j = 1; j < 11; j = j + 2) {
            C2 += checkBuf[j] - 48;
        }

        C = (10 - (C1 * 3 + C2) % 10) % 10;
        cmd_buf[index++] = (byte) (C + 48); /* ascii转换成 */

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#CodeEAN8(java.lang.String)
     */
    @Override
    public void CodeEAN8(String data) {
        int length = data.length();
        int CC;
        int C1 = 0, C2 = 0;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeEAN8;
        cmd_buf[index++] = (byte) (length + 1);

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        // With 7 data digits, the last one sits at an even index, so even indexes get weight 3.
        // Example "9638507": even sum 24, odd sum 14, 24*3+14 = 86, check digit 4.
        for (int j = 0; j < length; j = j + 2) {
            C1 += data.charAt(j) - 48;
        }

        for (int j = 1; j < length; j = j + 2) {
            C2 += data.charAt(j) - 48;
        }

        CC = (10 - (C1 * 3 + C2) % 10) % 10;

        cmd_buf[index++] = (byte) (CC + 48); /* ascii转换成 */
    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#CodeEAN13(java.lang.String)
     */
    @Override
    public void CodeEAN13(String data) {
        int length = data.length();
        int CC;
        int C1 = 0, C2 = 0;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeEAN13;
        cmd_buf[index++] = (byte) (length + 1);

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        for (int j = 0; j < length; j = j + 2) {
            // The byte cast leaves ASCII digits unchanged.
            C1 += (byte) data.charAt(j) - 48;
        }

        for (int j = 1; j < length; j = j + 2) {
            C2 += (byte) data.charAt(j) - 48;
        }

        // The weights are swapped relative to UPC-A and EAN-8 because, with 12 data digits, the
        // last one sits at an odd index. Example "400638133393": even sum 20, odd sum 23, 23*3+20
        // = 89, check digit 1.
        CC = (10 - (C2 * 3 + C1) % 10) % 10;

        cmd_buf[index++] = (byte) (CC + 48); /* ascii转换成 */

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#Code39(java.lang.String)
     */
    @Override
    public void Code39(String data) {
        // Wraps the data in '*' (0x2A) start and stop characters, so the length byte is n + 2; no
        // check character is added.
        int m = Code39;
        int n = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        cmd_buf[index++] = (byte) (n + 2);

        cmd_buf[index++] = 0x2A;

        for (int i = 0; i < n; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        cmd_buf[index++] = 0x2A;

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#CodeITF25(java.lang.String)
     */
    @Override
    public void CodeITF25(String data) {
        // ITF here and Codabar below send the data as given, with a length equal to its character
        // count and no check character.
        int length = data.length();

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeITF25;
        cmd_buf[index++] = (byte) (length);

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#CodeBar(java.lang.String)
     */
    @Override
    public void CodeBar(String data) {
        int length = data.length();

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeBar;
        cmd_buf[index++] = (byte) (length);

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#Code93(java.lang.String)
     */
    @Override
    public void Code93(String data) {
        int length = data.length();

        int k;
        int CC;
        int CC1;

        int checksum = 0;

        int n;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = Code93;
        // The length byte covers the opening '*', the data, two check characters and the closing
        // '*', hence length + 4.
        cmd_buf[index++] = (byte) (length + 4);

        cmd_buf[index++] = 0x2A;

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        // First check character: values are taken from the right with weights 1, 2, ... 20, then
        // back to 1. Digits map to 0-9, A-Z to 10-35 (c - 55) and the seven symbols to 36-42; any
        // other character adds nothing.
        n = 1;
        for (int i = length - 1; i >= 0; i--) {
            if (data.charAt(i) >= 48 && data.charAt(i) <= 57) {
                checksum += (data.charAt(i) - 48) * n;
            } else if (data.charAt(i) >= 65 && data.charAt(i) <= 90) {
                checksum += (data.charAt(i) - 55) * n;
            } else {
                if (data.charAt(i) == '-') {
                    checksum += n * 36;
                } else if (data.charAt(i) == '.') {
                    checksum += n * 37;
                } else if (data.charAt(i) == ' ') {
                    checksum += n * 38;
                } else if (data.charAt(i) == '$') {
                    checksum += n * 39;
                } else if (data.charAt(i) == '/') {
                    checksum += n * 40;
                } else if (data.charAt(i) == '+') {
                    checksum += n * 41;
                } else if (data.charAt(i) == '%') {
                    checksum += n * 42;
                }
            }

            // Resetting to 0 before the increment makes the weight after 20 equal 1.
            if (n == 20) {
                n = 0;
            }

            n++;
        }

        // The sum modulo 47 is turned back into a character with the same table. Example "AB":
        // 11*1 + 10*2 = 31, sent as 'V'.
        CC1 = checksum % 47;
        CC = 0;
        if (CC1 >= 0 && CC1 <= 9) {
            CC = CC1 + 48;
        } else if (CC1 >= 10 && CC1 <= 35) {
            CC = CC1 + 55;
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
        cmd_buf[index++] = (byte) (CC); /* ascii转换成 */

        // second check character: the first check value has weight 1
        n = 1;
        // Second check character: the first check value gets weight 1, and the data from the right
        // gets weights from 2, cycling back after 15.
        checksum = n * CC1;
        n++;
        for (int i = length - 1; i >= 0; i--) {
            if (data.charAt(i) >= 48 && data.charAt(i) <= 57) {
                checksum += (data.charAt(i) - 48) * n;
            } else if (data.charAt(i) >= 65 && data.charAt(i) <= 90) {
                checksum += (data.charAt(i) - 55) * n;
            } else {
                if (data.charAt(i) == '-') {
                    checksum += n * 36;
                } else if (data.charAt(i) == '.') {
                    checksum += n * 37;
                } else if (data.charAt(i) == ' ') {
                    checksum += n * 38;
                } else if (data.charAt(i) == '$') {
                    checksum += n * 39;
                } else if (data.charAt(i) == '/') {
                    checksum += n * 40;
                } else if (data.charAt(i) == '+') {
                    checksum += n * 41;
                } else if (data.charAt(i) == '%') {
                    checksum += n * 42;
                }
            }

            if (n == 15) {
                n = 0;
            }

            n++;
        }

        // For "AB": 31*1 + 11*2 + 10*3 = 83 and 83 % 47 = 36, sent as '-'. The queued data part is
        // then '*', 'A', 'B', 'V', '-', '*', with length byte 6.
        int CK1 = checksum % 47;
        int CK = 0;
        if (CK1 >= 0 && CK1 <= 9) {
            CK = CK1 + 48;
        } else if (CK1 >= 10 && CK1 <= 35) {
            CK = CK1 + 55;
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
        cmd_buf[index++] = (byte) (CK); // ascii转换成

        k = 0x2A;
        cmd_buf[index++] = (byte) k;

    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#Code128_A(java.lang.String)
     */
    @Override
    public void Code128_A(String data) {
        // All four Code128 methods send type 0x49 and write code-set switches and special values
        // as two-byte '{' escapes, as with "{A" here.
        int m = 0x49;
        int num = data.length();

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;

        // length byte, filled in once the check character is known
        int Code128C = index;
        index++;

        cmd_buf[index++] = '{';
        cmd_buf[index++] = 'A';

        for (int i = 0; i < num; i++) {
            // Accepts characters 0 to 95 only. On any other character, index returns to Code128C -
            // 3, the position before the GS k header, so the whole command is dropped and nothing
            // stays queued.
            if (data.charAt(i) <= 95 && data.charAt(i) >= 0) {
                continue;
            } else {
                index = Code128C - 3;
                return;
            }
        }
        // More than 30 characters is rejected the same way.
        if (data.length() <= 30) {
            for (int i = 0; i < num; i++) {
                cmd_buf[index++] = (byte) data.charAt(i);
            }

            // Start A has value 103. Printable characters 32-95 count as c - 32 and controls 0-31
            // as c + 64, each multiplied by its 1-based position.
            int checkcodeID = 103;
            int t;
            int n = 1;
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) >= 32 && data.charAt(i) <= 95) {
                    t = (data.charAt(i) - 32) * n;
                    checkcodeID += t;
                    n++;
                } else if (data.charAt(i) <= 31 && data.charAt(i) >= 0) {
                    t = (data.charAt(i) + 64) * n;
                    checkcodeID += t;
                    n++;
                }
            }
            // Example "AB": 103 + 33*1 + 34*2 = 204 and 204 % 103 = 101, sent as '{' '4' with
            // length 2 + 3 + 1 = 6.
            checkcodeID %= 103;

            // Values 0-63 go out as 32 + v and 64-95 as v - 64, one byte each; 96-102 need a '{'
            // escape and so one extra length byte. The length counts "{A", the data and the check.
            if (checkcodeID >= 0 && checkcodeID <= 63) {
                cmd_buf[index++] = (byte) (32 + checkcodeID);
                cmd_buf[Code128C] = (byte) (num + 3);
            } else if (checkcodeID >= 64 && checkcodeID <= 95) {
                cmd_buf[index++] = (byte) (checkcodeID - 64);
                cmd_buf[Code128C] = (byte) (num + 3);
            } else if (checkcodeID == 96) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '3';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            } else if (checkcodeID == 97) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '2';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            } else if (checkcodeID == 98) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'S';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            } else if (checkcodeID == 99) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'C';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            } else if (checkcodeID == 100) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'B';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            } else if (checkcodeID == 101) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '4';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            } else if (checkcodeID == 102) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '1';
                cmd_buf[Code128C] = (byte) (num + 3 + 1);
            }
        } else {
            index = Code128C - 3;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#Code128_B(java.lang.String)
     */
    @Override
    public void Code128_B(String data) {
        int m = 0x49;
        int num = data.length();
        // Counts the extra '{' bytes added by escaping, so that the length byte matches what is
        // queued.
        int transNum = 0;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;

        int Code128C = index;
        index++;

        cmd_buf[index++] = '{';
        cmd_buf[index++] = 'B';

        for (int i = 0; i < num; i++) {
            // Accepts 32 to 127; anything else drops the whole command, as in Code128_A.
            if (data.charAt(i) <= 127 && data.charAt(i) >= 32) {
                continue;
            } else {
                index = Code128C - 3;
                return;
            }
        }
        if (num <= 30) {
            for (int i = 0; i < num; i++) {
                cmd_buf[index++] = (byte) data.charAt(i);
                // '{' is escaped by doubling it
                if (data.charAt(i) == '{') {
                    cmd_buf[index++] = (byte) data.charAt(i);
                    transNum++;
                }

            }

            // Start B has value 104, and every character counts as c - 32 times its position.
            int checkcodeID = 104;
            int t;
            int n = 1;
            for (int i = 0; i < num; i++) {
                t = (data.charAt(i) - 32) * n;
                checkcodeID += t;
                n++;
            }
            checkcodeID %= 103;

            // Example "Hi": 104 + 40*1 + 73*2 = 290 and 290 % 103 = 84, sent as 't', with length 2
            // + 3 + 0 = 5.
            if (checkcodeID >= 0 && checkcodeID <= 95) {
                cmd_buf[index++] = (byte) (32 + checkcodeID);
                // a '{' check byte is sent twice, like a literal '{' in the data
                if (checkcodeID == 91) {
                    cmd_buf[index++] = '{';
                    transNum++;
                }
                cmd_buf[Code128C] = (byte) (num + 3 + transNum);
            } else if (checkcodeID == 96) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '3';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            } else if (checkcodeID == 97) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '2';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            } else if (checkcodeID == 98) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'S';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            } else if (checkcodeID == 99) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'C';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            } else if (checkcodeID == 100) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '4';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            } else if (checkcodeID == 101) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'A';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            } else if (checkcodeID == 102) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '1';
                cmd_buf[Code128C] = (byte) (num + 3 + 1 + transNum);
            }
        } else {
            index = Code128C - 3;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see terminal.core.interf.ITTPrinterDriver#Code128_C(java.lang.String)
     */
    @Override
    public void Code128_C(String data) {
        int m = 0x49;
        int num = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;

        int Code128C = index;
        index++;

        cmd_buf[index++] = '{';
        cmd_buf[index++] = 'C';

        for (int i = 0; i < num; i++) {
            // Digits only. The check runs before padding, so an odd-length input is validated
            // first and padded afterwards.
            if (data.charAt(i) <= '9' && data.charAt(i) >= '0') {
                continue;
            } else {
                index = Code128C - 3;
                return;
            }
        }

        // Pads odd lengths with a leading '0' so the digits form pairs: "12345" becomes "012345".
        if (num % 2 != 0) {
            data = "0" + data;
        }

        num = data.length();

        // The 30-digit limit applies after padding, so 29 digits pass and 31 are rejected.
        if (num <= 30) {
            for (int i = 0; i < num; i++) {
                cmd_buf[index++] = (byte) data.charAt(i);
            }

            // Start C has value 105, and each pair is one value 0-99 weighted by its position.
            // Example "012345": 105 + 1*1 + 23*2 + 45*3 = 287 and 287 % 103 = 81, sent as '8' '1'.
            int checkcodeID = 105;
            int t;
            int n = 1;
            for (int i = 0; i < num; i = i + 2) {
                // The two ASCII digits form one value: '4' '5' gives 4*10 + 5 = 45.
                t = (data.charAt(i) - 48) * 10 + (data.charAt(i + 1) - 48);
                t = n * t;
                checkcodeID += t;
                n++;
            }
            checkcodeID %= 103;

            // Values 0-99 are sent as two ASCII digits, like the data, and 100-102 as two-byte
            // escapes, so the check always takes two bytes.
            if (checkcodeID >= 0 && checkcodeID <= 99) {
                byte c1;
                byte c2;
                c1 = (byte) (checkcodeID / 10 + 48);
                c2 = (byte) (checkcodeID % 10 + 48);

                cmd_buf[index++] = c1;
                cmd_buf[index++] = c2;
            } else if (checkcodeID == 100) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'B';
            } else if (checkcodeID == 101) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'A';
            } else if (checkcodeID == 102) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '1';
            }
            // The length is "{C" + digits + two check bytes, for example 2 + 6 + 2 = 10.
            cmd_buf[Code128C] = (byte) (num + 3 + 1);
        } else {
            index = Code128C - 3;
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * terminal.core.interf.ITTPrinterDriver#Code128_C_EAN(java.lang.String)
     */
    @Override
    public void Code128_C_EAN(String data) {
        int m = 0x49;
        int num = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;

        int Code128C = index;
        index++;

        cmd_buf[index++] = '{';
        cmd_buf[index++] = 'C';
        // The "{1" escape follows "{C"; the start value below counts it with weight 1.
        cmd_buf[index++] = '{';
        cmd_buf[index++] = '1';

        for (int i = 0; i < num; i++) {
            if (data.charAt(i) <= '9' && data.charAt(i) >= '0') {
                continue;
            } else {
                // Rejection rewinds past these four bytes as well, so nothing is left queued.
                index = Code128C - 3;
                return;
            }
        }
        if (num % 2 != 0) {
            data = "0" + data;
        }
        num = data.length();

        if (num <= 30) {
            for (int i = 0; i < num; i++) {
                cmd_buf[index++] = (byte) data.charAt(i);
            }

            // start code C (105) plus FNC1 (102) at weight 1
            int checkcodeID = 207;
            int t;
            // Data pairs start at weight 2 because the "{1" value took weight 1. Example "12": 207
            // + 12*2 = 231 and 231 % 103 = 25, sent as '2' '5'.
            int n = 2;
            for (int i = 0; i < num; i = i + 2) {
                t = (data.charAt(i) - 48) * 10 + (data.charAt(i + 1) - 48);
                t = n * t;
                checkcodeID += t;
                n++;
            }
            checkcodeID %= 103;

            if (checkcodeID >= 0 && checkcodeID <= 99) {
                byte c1;
                byte c2;

                c1 = (byte) (checkcodeID / 10 + 48);
                c2 = (byte) (checkcodeID % 10 + 48);

                cmd_buf[index++] = c1;
                cmd_buf[index++] = c2;
            } else if (checkcodeID == 100) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'B';
            } else if (checkcodeID == 101) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = 'A';
            } else if (checkcodeID == 102) {
                cmd_buf[index++] = '{';
                cmd_buf[index++] = '1';
            }
            // The length is "{C{1" + digits + two check bytes; for "12" that is 4 + 2 + 2 = 8.
            cmd_buf[Code128C] = (byte) (num + 4 + 1 + 1);
        } else {
            index = Code128C - 3;
        }

    }

}
