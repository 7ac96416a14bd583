/*
 * Collects printer command bytes in one large buffer and sends them to an output stream on
 * request. Most methods append a command prefix and its parameter bytes at index. excute writes
 * the pending bytes and resets index, and ClearData drops them unsent. InitPrinter,
 * GetCurrentState, WakeUpPritner and the first ToFront after getInstance write straight to the
 * stream instead. The barcode methods compute check characters (mod 10 for UPC and EAN, two mod-47
 * characters for CODE93, mod 103 for CODE128) and fill in length bytes. A usual sequence is
 * getInstance, setOutputStream, Begin, any appends, then excute; the stored input stream is never
 * read in this class.
 */
package terminal.core.printerdriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import terminal.core.interf.ITTPrinterDriver;
import terminal.core.utils.TTLog;

/**
 * EPSON指令打印机驱动类
 */
public class TTEPSONPrnterDriver implements ITTPrinterDriver {

    /**
     * AddCodePrint switches on these values. The 65 to 72 values are also written as the type byte
     * of the 0x1D 0x6B commands. The four CODE128 values only pick a method, and each of those
     * methods sends 0x49 instead.
     */
    public static final int CodeUPC_A = 65;        // UPC-A(条形码类型)
    public static final int CodeUPC_E = 66;        // UPC-E
    public static final int CodeEAN13 = 68;        // EAN13
    public static final int CodeEAN8 = 67;        // EAN8
    public static final int Code39 = 69;        // CODE39
    public static final int CodeITF25 = 70;        // ITF25
    public static final int CodeBar = 71;        // CODEBAR
    public static final int Code93 = 72;        // CODE93
    public static final int Code128_A = 731;        // CODE128_A
    public static final int Code128_B = 732;        // CODE128_B
    public static final int Code128_C = 733;        // CODE128_C
    public static final int Code128_C_EAN = 734;        // CODE128_C_AND_EAN128
    /**
     * 0x100000 is 1,048,576 bytes. The buffer is allocated once and never grows, so everything
     * appended between two excute or ClearData calls must fit in it.
     */
    private static final int DEFAULT_CMD_LEN = 0x100000; // 默认指令长度
    /**
     * 驱动
     */
    private static TTEPSONPrnterDriver m_Driver = null;
    /**
     * 是否已发送送纸到指定位置的设置指令
     */
    private static boolean bSetFront = false;

    /**
     * 输出流
     */
    private OutputStream outputStream = null;

    /**
     * 输入流
     */
    private InputStream inputStream = null;

    /**
     * Pending command bytes; only positions 0 to index-1 are sent. Appends do not check bounds, so
     * writing past the end throws ArrayIndexOutOfBoundsException.
     */
    private byte[] cmd_buf = null;
    /**
     * Next write position, which is also the count of pending bytes. excute resets it after a
     * successful write, ClearData resets it, and the CODE128 methods move it back when they reject
     * input.
     */
    private int index = 0;

    /**
     * 构造
     */
    private TTEPSONPrnterDriver() {
        // The buffer is allocated once because getInstance creates only one instance.
        cmd_buf = new byte[DEFAULT_CMD_LEN];
    }

    /**
     * 获取实例
     */
    public static TTEPSONPrnterDriver getInstance() {
        // Runs even when the instance already exists, so every getInstance call makes the next
        // ToFront send its setup sequence again.
        bSetFront = false;
        if (m_Driver == null) {
            m_Driver = new TTEPSONPrnterDriver();
        }
        return m_Driver;
    }

    /**
     * 设置输出流
     *
     * @param outputStream 输出流
     */
    @Override
    public void setOutputStream(final OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * 设置输入流
     *
     * @param inputStream 输入流
     */
    @Override
    public void setInputStream(final InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * 获取当前打印机状态
     */
    @Override
    public boolean GetCurrentState() {
        // Writes the same two bytes as InitPrinter and reports only whether that write went
        // through; nothing is read back. A null stream or an IOException gives false.
        boolean result = false;
        try {
            byte[] combyte = new byte[]{(byte) 0x1B, (byte) 0x40};
            if (this.outputStream != null) {
                this.outputStream.write(combyte);
                result = true;
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * 初始化
     */
    @Override
    public boolean InitPrinter() {
        // The bytes go straight to the stream, so bytes already in cmd_buf are untouched and are
        // sent later by excute.
        try {
            byte[] combyte = new byte[]{(byte) 0x1B, (byte) 0x40};
            if (outputStream == null) {
                return false;
            }
            // false is returned when no stream is set or the write fails. An IOException is also
            // printed.
            outputStream.write(combyte);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 导入数据
     *
     * @param data       数据
     * @param dataLength 数据长度
     */
    @Override
    public void ImportData(byte[] data, int dataLength) {
        // Copies the first dataLength bytes. Zero or a negative length appends nothing. A length
        // above data.length throws ArrayIndexOutOfBoundsException partway through, after some
        // bytes are already appended.
        int DataLength = dataLength;
        for (int i = 0; i < DataLength; i++) {
            cmd_buf[index++] = data[i];
        }
    }

    /**
     * 导入数据
     *
     * @param dataString 数据
     */
    @Override
    public void ImportData(String dataString) {
        byte[] data = null;
        try {
            // GBK gives one byte per ASCII character and two per Chinese character, so "打印A"
            // appends 5 bytes.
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
     * 导入数据
     *
     * @param str 数据
     */
    @Override
    public void ImportData(String str, boolean bGBK) {
        byte[] data = null;
        if (bGBK == true) {
            try {
                data = str.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            // Without GBK the JVM's default charset is used, so the bytes depend on the platform.
            data = str.getBytes();
        }
        int DataLength = data.length;
        for (int i = 0; i < DataLength; i++) {
            cmd_buf[index++] = data[i];
        }
    }

    /**
     * 清除指令数据
     */
    @Override
    public void ClearData() {
        // Only the position is reset. Old bytes stay in the array but are overwritten by later
        // appends and are never sent, because excute sends only up to index.
        index = 0;
    }

    /**
     * 唤醒打印机
     */
    @Override
    public void WakeUpPritner() {
        // A new byte array is all zeros, so three zero bytes go straight to the stream, followed
        // by a 100 ms pause. Any exception, including a null stream, is logged and swallowed, so
        // Begin carries on.
        byte[] b = new byte[3];
        try {
            outputStream.write(b);
            Thread.sleep(100);
        } catch (Exception e) {
            TTLog.dvbtLog(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 开始：唤醒、初始化、清除指令数据并送纸到指定位置
     */
    @Override
    public void Begin() {
        // Order matters. ClearData runs after InitPrinter, so anything appended before Begin is
        // dropped. ToFront runs after the clear, so its two appended bytes become the first
        // pending bytes; running it before ClearData would discard them.
        WakeUpPritner();
        InitPrinter();
        ClearData();
        ToFront();

    }

    /**
     * 执行函数
     */
    @Override
    public boolean excute() {
        // index is reset only after a successful write, so an IOException leaves the pending bytes
        // for a retry. With nothing pending it returns false and writes nothing. Only IOException
        // is caught, so outputStream must be set whenever bytes are pending.
        boolean result = false;
        if (index > 0) {
            try {
                outputStream.write(cmd_buf, 0, index);
                index = 0;
                result = true;
            } catch (IOException e) {
                TTLog.dvbtLog(e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 换行
     */
    @Override
    public void LF() {
        // LF, CR and HT each append one byte and send nothing until excute.
        cmd_buf[index++] = 0x0A;
    }

    /**
     * 回车
     */
    @Override
    public void CR() {
        cmd_buf[index++] = 0x0D;
    }

    /**
     * 水平定位
     */
    @Override
    public void HT() {
        cmd_buf[index++] = 0x09;
    }

    /**
     * 打印当前数据并换行
     */
    @Override
    public void PrntFeedLine(int line) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x4A;
        // The cast keeps only the low 8 bits, as in FeedDots, so 255 stays 255 and 300 is sent as 44.
        cmd_buf[index++] = (byte) line;

    }

    /**
     * 打印走纸
     */
    @Override
    public void FeedDots(int n) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x4A;
        // Emits the same three bytes as PrntFeedLine. The cast keeps the low 8 bits.
        cmd_buf[index++] = (byte) n;
    }

    /**
     * 走纸行
     */
    @Override
    public void FeedLines(int n) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x64;
        // Differs from FeedDots only in its second byte, 0x64. n is also cut to its low 8 bits.
        cmd_buf[index++] = (byte) n;
    }

    /**
     * 下一标签
     */
    @Override
    public void NextTab() {
        // Appends the same single byte as HT.
        cmd_buf[index++] = 0x09;
    }

    /**
     * 送纸到指定位置
     */
    public void ToFront() {
        // The nine-byte sequence is written directly, followed by a one-second pause, only once
        // per getInstance. The flag is set even when the write throws. With a null stream the flag
        // stays false, so a later call tries again. The two bytes after the if are appended on
        // every call.
        if (bSetFront == false) {
            byte[] combyte = new byte[]{(byte) 0x1D, (byte) 0x28, (byte) 0x46, (byte) 0x04, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x60, (byte) 0x00};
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
     * 下一页
     */
    @Override
    public void NextPage() {
        // A fixed four-byte sequence with no parameter.
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x56;
        cmd_buf[index++] = 0x42;
        cmd_buf[index++] = 0x00;
    }


    /**
     * 增加Unicode编码数据
     *
     * @param data 数据
     */
    @Override
    public void AddUnicodeData(String data) {
        try {
            // "UTF-16BE" is big-endian with no byte-order mark, so bs holds two bytes per char.
            byte[] bs = data.getBytes("UTF-16BE");
            // If UTF-16BE were unsupported, getBytes would throw before anything is appended, and
            // the buffer would be left unchanged.
            int bytelength = bs.length;
            int datalength = data.length();
            // The length field counts chars, not bytes. "AB" gives nL = 2, nH = 0, followed by the
            // 4 bytes 00 41 00 42.
            byte nL = (byte) (datalength);
            byte nH = (byte) (datalength >> 8);
            cmd_buf[index++] = (byte) 0x1C;
            cmd_buf[index++] = (byte) 0x55;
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
     * 设置打印模式
     *
     * @param mode 模式参数
     */
    @Override
    public void SetPrintMode(byte mode) {
        // Like the setters that follow, it appends a two-byte prefix and the caller's byte
        // unchanged; there is no range check.
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x21;
        cmd_buf[index++] = mode;
    }

    /**
     * 设置打印Zoom模式
     *
     * @param param 缩放参数
     */
    @Override
    public void SetZoom(byte param) {
        // Same pattern as SetPrintMode with the prefix 0x1D 0x21.
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x21;
        cmd_buf[index++] = param;
    }

    /**
     * 设置打印字体
     *
     * @param param 字体参数
     */
    @Override
    public void SetCharacterFont(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x4D;
        cmd_buf[index++] = param;
    }

    /**
     * 设置下划线
     *
     * @param param 下划线参数
     */
    @Override
    public void SetUnderline(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x2D;
        cmd_buf[index++] = param;
    }

    /**
     * 增加加粗模式
     *
     * @param param 参数
     */
    @Override
    public void AddBold(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x45;
        cmd_buf[index++] = param;
    }

    /**
     * 设置重叠
     *
     * @param param 重叠参数
     */
    @Override
    public void AddOverlap(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x47;
        cmd_buf[index++] = param;
    }

    /**
     * 设置字符反显
     *
     * @param param 参数
     */
    @Override
    public void AddInverse(byte param) {
        // The only three-byte setter in this group that starts with 0x1D instead of 0x1B.
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x42;
        cmd_buf[index++] = param;
    }

    /**
     * 设置旋转
     *
     * @param param 方向
     */
    @Override
    public void AddRotate(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x56;
        cmd_buf[index++] = param;
    }

    /**
     * 增加绝对位置
     *
     * @param param 绝对位置
     */
    @Override
    public void AddAbsolutePosition(int param) {
        // The position is split little-endian into two bytes. For example, 300 gives nL = 0x2C and
        // nH = 0x01. Bits above 16 are dropped.
        byte nL = (byte) param;
        byte nH = (byte) (param >> 8);
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x24;
        cmd_buf[index++] = nL;
        cmd_buf[index++] = nH;
    }

    /**
     * 设置标签
     */
    @Override
    public void AddSetTab(byte[] table) {
        // The table bytes are copied unchanged and then closed with a 0. An empty table appends
        // just 0x1B 0x44 0x00.
        int tablelen = table.length;

        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x44;
        for (int i = 0; i < tablelen; i++) {
            cmd_buf[index++] = table[i];
        }
        cmd_buf[index++] = 0;
    }

    /**
     * 设置默认行间距
     */
    @Override
    public void AddDefaultLineSpace() {
        // Two bytes with no parameter.
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x32;
    }

    /**
     * 设置行间距
     *
     * @param param 间距
     */
    @Override
    public void SetLineSpace(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x33;
        cmd_buf[index++] = param;
    }

    /**
     * 设置字符间距
     *
     * @param param 间距
     */
    @Override
    public void AddCharacterSpace(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x20;
        cmd_buf[index++] = param;
    }

    /**
     * 设置对齐模式,<br>
     * 0：左对齐，<br>
     * 1：居中，<br>
     * 2：右对齐。<br>
     * <br>
     *
     * @param param 模式
     */
    @Override
    public void AddAlignMode(byte param) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x61;
        cmd_buf[index++] = param;
    }

    /**
     * 设置左边距
     *
     * @param param 左边距
     */
    @Override
    public void AddLeftMargin(int param) {
        // Split like AddAbsolutePosition. For example, 600 gives nL = 0x58 and nH = 0x02.
        byte nL = (byte) param;
        byte nH = (byte) (param >> 8);
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x4C;
        cmd_buf[index++] = nL;
        cmd_buf[index++] = nH;
    }

    /**
     * 打印位图
     */
    @Override
    public void AddPrintBitmap(byte ModeParam, int RowParam, byte[] Data) {
        // RowParam becomes two little-endian bytes. Data is appended whole, with no check against
        // RowParam.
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
     * Builds one image line in the caller's buffer and sends it at once. The first five bytes of
     * imageBuff are overwritten with a header, so the pixel data must start at index 5; a buffer
     * shorter than five bytes throws. It returns width on success, and -1 for zero width, a null
     * buffer or a failed send.
     */
    @Override
    public int PrintImageLine(byte[] imageBuff, int width) {
        if (width == 0 || imageBuff == null) {
            return -1;
        }
        imageBuff[0] = 0x1B;
        imageBuff[1] = 0x2A;
        imageBuff[2] = 0x27;
        // width 384 gives 384 % 256 = 0x80 and 384 / 256 = 0x01, the same little-endian split used
        // elsewhere.
        imageBuff[3] = (byte) (width % 256);
        imageBuff[4] = (byte) (width / 256);

        // The whole array is copied, header included, so its length must match the header's width.
        for (int i = 0; i < imageBuff.length; i++) {
            cmd_buf[index++] = imageBuff[i];
        }

        // excute sends every pending byte, including commands appended before this call, and not
        // just this line.
        if (!excute()) {
            return -1;
        }
        // CR is appended after the flush, so it stays pending until the next excute.
        CR();
        return width;

    }

    /**
     * 增加载入图片信息
     */
    @Override
    public void AddLoadBitmap(int paramX, int paramY, int[] data) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x2A;
        // X and Y are one byte each, so values above 255 wrap.
        cmd_buf[index++] = (byte) paramX;
        cmd_buf[index++] = (byte) paramY;

        int datalen = data.length;
        for (int i = 0; i < datalen; i++) {
            // Each int keeps only its low 8 bits, so 0x1FF is sent as 0xFF.
            cmd_buf[index++] = (byte) data[i];
        }
    }

    /**
     * 增加打印载入的图片信息
     */
    @Override
    public void AddPrintLoadBitmap(int mode) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x2F;
        // Only the low 8 bits of mode are sent; AddPrintPreBitmap does the same with n.
        cmd_buf[index++] = (byte) mode;
    }

    /**
     * 增加打印预载入的图片信息
     */
    @Override
    public void AddPrintPreBitmap(int n) {
        cmd_buf[index++] = 0x1C;
        cmd_buf[index++] = 0x50;
        cmd_buf[index++] = (byte) n;
    }

    /**
     * 条形码高度设置
     *
     * @param height 高度
     */
    @Override
    public void AddCodeHeight(int height) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x68;
        // This and the next three barcode setters send only the low 8 bits, so a height of 256 is
        // sent as 0.
        cmd_buf[index++] = (byte) height;
    }

    /**
     * 条形码宽度设置
     *
     * @param weight 宽度
     */
    @Override
    public void AddCodeWeight(int weight) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x77;
        cmd_buf[index++] = (byte) weight;
    }

    /**
     * 条形码字符位置设置
     *
     * @param position 位置
     */
    @Override
    public void AddCodeCharacterPosition(int position) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x48;
        cmd_buf[index++] = (byte) position;
    }

    /**
     * 条形码字符字体设置
     *
     * @param font 字体
     */
    @Override
    public void AddCodeCharacterFont(int font) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x66;
        cmd_buf[index++] = (byte) font;
    }

    /**
     * 一维条形码打印
     *
     * @param CodeType 条码类型
     * @param data     数据
     */
    @Override
    public void AddCodePrint(int CodeType, String data) {
        // A type not listed here appends nothing and reports no error.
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

    /**
     * 二维代码类型
     *
     * @param Type 二维代码类型
     */
    @Override
    public void Add2DCodeType(int Type) {
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x5A;
        cmd_buf[index++] = (byte) Type;
    }

    /**
     * 二维码打印
     *
     * @param m      条形码类型
     * @param n      错误等级
     * @param k      点大小
     * @param Symbol 字符
     */
    @Override
    public void Add2DCodePrint(int m, int n, int k, String Symbol) {
        cmd_buf[index++] = 0x1B;
        cmd_buf[index++] = 0x5A;
        cmd_buf[index++] = (byte) m;
        cmd_buf[index++] = (byte) n;
        cmd_buf[index++] = (byte) k;
        // The two length bytes count chars, little-endian. "ABC" gives 03 00 followed by 41 42 43.
        int length = Symbol.length();
        cmd_buf[index++] = (byte) length;
        cmd_buf[index++] = (byte) (length >> 8);
        for (int i = 0; i < length; i++) {
            // Only the low 8 bits of each char are kept, so a char above 0xFF loses its high byte.
            cmd_buf[index++] = (byte) (Symbol.charAt(i));
        }
    }

    /**
     * 打印光栅图形
     *
     * @param LineNum 行数
     * @param DataBuf 数据缓冲
     */
    @Override
    public void AddCurvePrint(int LineNum, byte[] DataBuf) {
        int length = DataBuf.length;
        cmd_buf[index++] = (byte) 0x1D;
        cmd_buf[index++] = (byte) 0x27;
        // LineNum is cut to one byte, and the whole DataBuf follows.
        cmd_buf[index++] = (byte) LineNum;
        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = DataBuf[i];
        }
    }

    /**
     * 打印光栅图形
     *
     * @param LineNum 行数
     * @param DataBuf 数据缓冲
     * @param Len     长度
     */
    @Override
    public void AddCurvePrint(int LineNum, byte[] DataBuf, int Len) {
        // If Len exceeds DataBuf.length, nothing is appended, not even the header.
        if (Len <= DataBuf.length) {
            cmd_buf[index++] = (byte) 0x1D;
            cmd_buf[index++] = (byte) 0x27;
            cmd_buf[index++] = (byte) LineNum;
            for (int i = 0; i < Len; i++) {
                cmd_buf[index++] = DataBuf[i];
            }
        }
    }

    /**
     * 打印曲线文字
     *
     * @param n        参数n
     * @param position 位置
     * @param data     文字
     */
    @Override
    public void AddCurveTextPrint(int n, int position, String data) {
        cmd_buf[index++] = (byte) 0x1D;
        cmd_buf[index++] = (byte) 0x22;
        cmd_buf[index++] = (byte) n;
        cmd_buf[index++] = (byte) position;
        // position is written little-endian in two bytes, as elsewhere. The text is appended as
        // GBK and then ended with a 0 byte.
        cmd_buf[index++] = (byte) (position >> 8);
        this.ImportData(data, true);
        cmd_buf[index++] = (byte) 0x00;

    }

    /**
     * 选择自定义字符
     *
     * @param n 标识
     */
    @Override
    public void AddChooseCustomChar(int n) {
        cmd_buf[index++] = (byte) 0x1B;
        cmd_buf[index++] = (byte) 0x25;
        cmd_buf[index++] = (byte) n;
    }

    /**
     * 自定义字符
     *
     * @param number    注册号
     * @param startchar 起始字符
     * @param endchar   结束字符
     * @param charbuff  字符图案
     */
    @Override
    public void AddCustomChar(byte number, byte startchar, byte endchar, byte[] charbuff) {
        // charbuff follows the three header bytes unchanged. Its size is not checked against the
        // startchar to endchar range.
        int length = charbuff.length;

        cmd_buf[index++] = (byte) 0x1B;
        cmd_buf[index++] = (byte) 0x26;
        cmd_buf[index++] = number;
        cmd_buf[index++] = startchar;
        cmd_buf[index++] = endchar;

        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = charbuff[i];
        }
    }

    /**
     * 删除用户定义字符
     *
     * @param n 标识
     */
    @Override
    public void AddClearCustomChar(byte n) {
        cmd_buf[index++] = (byte) 0x1B;
        cmd_buf[index++] = (byte) 0x3F;
        cmd_buf[index++] = n;
    }

    /**
     * 选择自定义汉字
     */
    @Override
    public void AddChooseChineseWord() {
        cmd_buf[index++] = (byte) 0x1C;
        cmd_buf[index++] = (byte) 0x26;
    }

    /**
     * @param font     字体选择
     * @param Code01   编码Code01
     * @param Code02   编码Code02
     * @param datacode 汉字图案数据代码
     */
    @Override
    public void AddCustomChineseWord(byte font, byte Code01, byte Code02, byte[] datacode) {
        int datalen = datacode.length;
        // The font command is appended first, so three extra bytes come before the pattern
        // command.
        this.SetCharacterFont(font);

        cmd_buf[index++] = (byte) 0x1C;
        cmd_buf[index++] = (byte) 0x32;
        cmd_buf[index++] = Code01;
        cmd_buf[index++] = Code02;

        for (int i = 0; i < datalen; i++) {
            cmd_buf[index++] = datacode[i];
        }
    }

    /**
     * @param font     字体选择
     * @param width    点阵宽度
     * @param height   点阵高度
     * @param Code01   编码Code01
     * @param Code02   编码Code02
     * @param datacode 汉字图案数据代码
     */
    @Override
    public void AddwhCustomChineseWord(byte font, byte width, byte height,
                                       byte Code01, byte Code02, byte[] datacode) {
        int datalen = datacode.length;
        this.SetCharacterFont(font);

        cmd_buf[index++] = (byte) 0x1C;
        cmd_buf[index++] = (byte) 0x32;
        cmd_buf[index++] = Code01;
        cmd_buf[index++] = Code02;
        // Unlike AddCustomChineseWord, width and height follow the two code bytes, ahead of the
        // pattern data.
        cmd_buf[index++] = width;
        cmd_buf[index++] = height;

        for (int i = 0; i < datalen; i++) {
            cmd_buf[index++] = datacode[i];
        }
    }

    /**
     * 取消自定义汉字
     */
    @Override
    public void AddCancelChineseWord() {
        cmd_buf[index++] = (byte) 0x1C;
        cmd_buf[index++] = (byte) 0x2E;
    }

    /**
     * UPC-A
     *
     * @param data 数据
     */
    @Override
    public void CodeUPC_A(String data) {
        // m is the type byte 65. Input is expected as digits; the check digit is computed here and
        // appended after the data.
        int m = CodeUPC_A;
        int n = data.length();
        int C1 = 0;
        int C2 = 0;
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        // n + 1 counts the check digit written after the data.
        cmd_buf[index++] = (byte) (n + 1);
        for (int i = 0; i < n; i++) {
            cmd_buf[index++] = (byte) (data.charAt(i));
        }
        // Even indexes are weighted 3 and odd indexes 1. For "12345678901": C1 = 26 and C2 = 20,
        // so (10 - (78 + 20) % 10) % 10 = 2.
        for (int i = 0; i < n; i = i + 2) {
            C1 = C1 + data.charAt(i) - 0x30;
        }
        for (int i = 1; i < n; i = i + 2) {
            C2 = C2 + data.charAt(i) - 0x30;
        }
        int C = (10 - (C1 * 3 + C2) % 10) % 10;

        // The outer % 10 turns a sum ending in 0 into a check digit of 0 instead of 10. The digit
        // is then sent as its ASCII character.
        cmd_buf[index++] = (byte) (C + 0x30);

    }


    /**
     * UPC-E
     *
     * @param data 数据
     */
    @Override
    public void CodeUPC_E(String data) {
        int length = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeUPC_E;
        // The length byte again counts the computed check digit that follows the data.
        cmd_buf[index++] = (byte) (length + 1);
        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

        // 展开为UPC-A格式以计算校验位
        char[] checkBuf = new char[11];
        checkBuf[0] = 0x30;
        // The last character picks how the short code expands to eleven digits. The characters at
        // 1 to 5 are read, so seven-character input such as "0123455" fits.
        switch (data.charAt(length - 1)) {
            case 0x30:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = 0x30;
                checkBuf[4] = 0x30;
                checkBuf[5] = 0x30;
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = data.charAt(3);
                checkBuf[9] = data.charAt(4);
                checkBuf[10] = data.charAt(5);
                break;
            case 0x31:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = 0x31;
                checkBuf[4] = 0x30;
                checkBuf[5] = 0x30;
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = data.charAt(3);
                checkBuf[9] = data.charAt(4);
                checkBuf[10] = data.charAt(5);
                break;
            case 0x32:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = 0x32;
                checkBuf[4] = 0x30;
                checkBuf[5] = 0x30;
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = data.charAt(3);
                checkBuf[9] = data.charAt(4);
                checkBuf[10] = data.charAt(5);
                break;
            case 0x33:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = 0x30;
                checkBuf[5] = 0x30;
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = data.charAt(4);
                checkBuf[10] = data.charAt(5);
                break;
            case 0x34:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = data.charAt(4);
                checkBuf[5] = 0x30;
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = 0x30;
                checkBuf[10] = data.charAt(5);
                break;
            case 0x35:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = data.charAt(4);
                checkBuf[5] = data.charAt(5);
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = 0x30;
                // For last digits 5 to 9, the five data digits come first, then four zeros, then
                // the last digit. "0123455" expands to 01234500005.
                checkBuf[10] = 0x35;
                break;
            case 0x36:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = data.charAt(4);
                checkBuf[5] = data.charAt(5);
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = 0x30;
                checkBuf[10] = 0x36;
                break;
            case 0x37:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = data.charAt(4);
                checkBuf[5] = data.charAt(5);
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = 0x30;
                checkBuf[10] = 0x37;
                break;
            case 0x38:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = data.charAt(4);
                checkBuf[5] = data.charAt(5);
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = 0x30;
                checkBuf[10] = 0x38;
                break;
            case 0x39:
                checkBuf[1] = data.charAt(1);
                checkBuf[2] = data.charAt(2);
                checkBuf[3] = data.charAt(3);
                checkBuf[4] = data.charAt(4);
                checkBuf[5] = data.charAt(5);
                checkBuf[6] = 0x30;
                checkBuf[7] = 0x30;
                checkBuf[8] = 0x30;
                checkBuf[9] = 0x30;
                checkBuf[10] = 0x39;
                break;
        }

        int C1 = 0;
        int C2 = 0;
        // Weighted like UPC-A over the expanded digits. For 01234500005: C1 = 11 and C2 = 9, so
        // (10 - (33 + 9) % 10) % 10 = 8.
        for (int i = 0; i < 11; i = i + 2) {
            C1 = C1 + checkBuf[i] - 0x30;
        }
        for (int i = 1; i < 11; i = i + 2) {
            C2 = C2 + checkBuf[i] - 0x30;
        }
        int CC = (10 - (C1 * 3 + C2) % 10) % 10;

        cmd_buf[index++] = (byte) (CC + 0x30);
    }

    /**
     * EAN8
     *
     * @param data 数据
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

        int C1 = 0;
        int C2 = 0;
        // With seven digits "1234567": C1 = 16 and C2 = 12, so (10 - 60 % 10) % 10 = 0.
        for (int i = 0; i < length; i = i + 2) {
            C1 = C1 + data.charAt(i) - 0x30;
        }
        for (int i = 1; i < length; i = i + 2) {
            C2 = C2 + data.charAt(i) - 0x30;
        }
        int CC = (10 - (C1 * 3 + C2) % 10) % 10;

        cmd_buf[index++] = (byte) (CC + 0x30);
    }

    /**
     * EAN13
     *
     * @param data 数据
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

        int C1 = 0;
        int C2 = 0;
        for (int i = 0; i < length; i = i + 2) {
            C1 = C1 + (byte) (data.charAt(i)) - 0x30;
        }
        for (int i = 1; i < length; i = i + 2) {
            C2 = C2 + (byte) (data.charAt(i)) - 0x30;
        }
        // The weights are swapped compared with EAN8 and UPC-A: odd indexes get 3. For
        // "123456789012": C2 = 22 and C1 = 26, so 66 + 26 = 92, giving 8.
        int CC = (10 - (C2 * 3 + C1) % 10) % 10;

        cmd_buf[index++] = (byte) (CC + 0x30);

    }

    /**
     * CODE39
     *
     * @param data 数据
     */
    @Override
    public void Code39(String data) {
        int m = Code39;
        int n = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        // n + 2 covers the 0x2A written before and after the data. No check character is added.
        cmd_buf[index++] = (byte) (n + 2);
        cmd_buf[index++] = 0x2A;
        for (int i = 0; i < n; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }
        cmd_buf[index++] = 0x2A;
    }

    /**
     * ITF25
     *
     * @param data 数据
     */
    @Override
    public void CodeITF25(String data) {
        int length = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeITF25;
        // The length is the data length alone, since nothing is added. Lengths above 255 wrap in
        // the cast, as with CodeBar.
        cmd_buf[index++] = (byte) length;
        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }
    }

    /**
     * CODEBAR
     *
     * @param data 数据
     */
    @Override
    public void CodeBar(String data) {
        int length = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = CodeBar;
        cmd_buf[index++] = (byte) length;
        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) data.charAt(i);
        }

    }

    /**
     * CODE93
     *
     * @param data 数据
     */
    @Override
    public void Code93(String data) {
        int length = data.length();
        int checksum = 0;
        int n = 1;

        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = Code93;
        // length + 4 covers the leading 0x2A, the two check characters and the trailing 0x2A.
        cmd_buf[index++] = (byte) (length + 4);
        cmd_buf[index++] = 0x2A;
        for (int i = 0; i < length; i++) {
            cmd_buf[index++] = (byte) (data.charAt(i));
        }

        // 校验字符C：权重从右向左1..20循环
        for (int i = length - 1; i >= 0; i--) {
            // Digits map to 0 to 9, uppercase letters to 10 to 35, and the seven symbols to 36 to
            // 42. Any other character, lowercase included, adds nothing but still uses up a
            // weight.
            if ((data.charAt(i) >= '0') && (data.charAt(i) <= 0x39)) {
                checksum = checksum + (data.charAt(i) - 0x30) * n;
            } else if ((data.charAt(i) >= 0x41) && (data.charAt(i) <= 0x5A)) {
                checksum = checksum + (data.charAt(i) - 0x37) * n;
            } else if (data.charAt(i) == '-') {
                checksum = checksum + n * 36;
            } else if (data.charAt(i) == '.') {
                checksum = checksum + n * 37;
            } else if (data.charAt(i) == ' ') {
                checksum = checksum + n * 38;
            } else if (data.charAt(i) == 0x24) {
                checksum = checksum + n * 39;
            } else if (data.charAt(i) == 0x2F) {
                checksum = checksum + n * 40;
            } else if (data.charAt(i) == 0x2B) {
                checksum = checksum + n * 41;
            } else if (data.charAt(i) == 0x25) {
                checksum = checksum + n * 42;
            }
            // Resetting to 0 before the increment makes the weights run 1 to 20 and then start
            // again at 1.
            if (n == 20) {
                n = 0;
            }
            n++;
        }

        // For "AB", B counts 11 × 1 and A counts 10 × 2, so 31 % 47 = 31, sent as 31 + 0x37 = 'V'.
        int CC1 = checksum % 47;
        int CC = 0;
        if ((CC1 >= 0) && (CC1 <= 9)) {
            CC = CC1 + 0x30;
        } else if ((CC1 >= 10) && (CC1 <= 35)) {
            CC = CC1 + 0x37;
        } else if (CC1 == 36) {
            CC = 45;          // -
        } else if (CC1 == 37) {
            CC = 46;          // .
        } else if (CC1 == 38) {
            CC = 32;          // <space>
        } else if (CC1 == 39) {
            CC = 36;          // $
        } else if (CC1 == 40) {
            CC = 47;          // /
        } else if (CC1 == 41) {
            CC = 43;          // +
        } else if (CC1 == 42) {
            CC = 37;          // %
        }

        cmd_buf[index++] = (byte) (CC);

        // 校验字符K：C的权重为1，数据从右向左权重2..15，之后1..15循环
        n = 1;
        // The first check value takes weight 1, so the data weights start at 2. For "AB": 31 + 11
        // × 2 + 10 × 3 = 83, and 83 % 47 = 36 sends 45.
        checksum = n * CC1;
        n++;

        for (int i = length - 1; i >= 0; i--) {
            if ((data.charAt(i) >= '0') && (data.charAt(i) <= 0x39)) {
                checksum = checksum + (data.charAt(i) - 0x30) * n;
            } else if ((data.charAt(i) >= 0x41) && (data.charAt(i) <= 0x5A)) {
                checksum = checksum + (data.charAt(i) - 0x37) * n;
            } else if (data.charAt(i) == '-') {
                checksum = checksum + n * 36;
            } else if (data.charAt(i) == '.') {
                checksum = checksum + n * 37;
            } else if (data.charAt(i) == ' ') {
                checksum = checksum + n * 38;
            } else if (data.charAt(i) == 0x24) {
                checksum = checksum + n * 39;
            } else if (data.charAt(i) == 0x2F) {
                checksum = checksum + n * 40;
            } else if (data.charAt(i) == 0x2B) {
                checksum = checksum + n * 41;
            } else if (data.charAt(i) == 0x25) {
                checksum = checksum + n * 42;
            }

            // Here the weights cycle 1 to 15, with the same reset-then-increment pattern.
            if (n == 15) {
                n = 0;
            }
            n++;
        }
        int CK1 = checksum % 47;
        int CK = 0;
        if ((CK1 >= 0) && (CK1 <= 9)) {
            CK = CK1 + 0x30;
        } else if ((CK1 >= 10) && (CK1 <= 35)) {
            CK = CK1 + 0x37;
        } else if (CK1 == 36) {
            CK = 45;          // -
        } else if (CK1 == 37) {
            CK = 46;          // .
        } else if (CK1 == 38) {
            CK = 32;          // <space>
        } else if (CK1 == 39) {
            CK = 36;          // $
        } else if (CK1 == 40) {
            CK = 47;          // /
        } else if (CK1 == 41) {
            CK = 43;          // +
        } else if (CK1 == 42) {
            CK = 37;          // %
        }

        cmd_buf[index++] = (byte) (CK);
        cmd_buf[index++] = 0x2A;
    }

    /**
     * CODE128_A
     *
     * @param data 数据
     */
    @Override
    public void Code128_A(String data) {
        // All four CODE128 methods send 0x49 as the type. The variant is picked by the two bytes
        // after the length: 0x7B followed by 0x41 here.
        int m = 0x49;
        int i, num;
        int checkcodeID, n;

        num = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        // 长度字节位置，数据写完后回填
        int Code128C = index;
        // Space is reserved for the length byte, which is filled in once the check character is
        // known.
        index++;
        cmd_buf[index++] = 0x7B;
        cmd_buf[index++] = 0x41;
        for (i = 0; i < num; i++) {
            // A char is never below 0, so only chars above 0x5F are rejected here.
            if ((data.charAt(i) > 0x5F) || (data.charAt(i) < 0x00)) {
                // Code128C - 3 is where this call started writing, so the three command bytes
                // already appended are dropped too. The buffer ends as it was before the call.
                index = Code128C - 3;
                return;
            }
        }
        // This check also runs after the header is written, so it rolls back the same way.
        if (data.length() > 30) {
            index = Code128C - 3;
            return;
        }
        for (i = 0; i < num; i++) {
            cmd_buf[index++] = (byte) (data.charAt(i));
        }

        // The start value is 103, and each character adds its value times its position. For "A":
        // 103 + 33 × 1 = 136, and 136 % 103 = 33, sent as 0x41 with length 1 + 3 = 4.
        checkcodeID = 103;
        n = 1;
        for (i = 0; i < data.length(); i++) {
            if ((data.charAt(i) >= 0x20) && (data.charAt(i) <= 0x5F)) {
                checkcodeID = checkcodeID + (data.charAt(i) - 0x20) * n;
                n++;
            } else if ((data.charAt(i) <= 0x1F) && (data.charAt(i) >= 0x00)) {
                // Control characters 0x00 to 0x1F take the values 64 to 95.
                checkcodeID = checkcodeID + (data.charAt(i) + 0x40) * n;
                n++;
            }
        }
        checkcodeID = checkcodeID % 103;

        // Values 0 to 95 become one byte. Values 96 to 102 become a two-byte 0x7B sequence, which
        // raises the length from num + 3 to num + 4.
        if ((checkcodeID >= 0) && (checkcodeID <= 63)) {
            cmd_buf[index++] = (byte) (checkcodeID + 0x20);
            cmd_buf[Code128C] = (byte) (num + 3);
        } else if ((checkcodeID >= 64) && (checkcodeID <= 95)) {
            cmd_buf[index++] = (byte) (checkcodeID - 0x40);
            cmd_buf[Code128C] = (byte) (num + 3);
        } else if (checkcodeID == 96) {
            cmd_buf[index++] = (byte) 0x7B;
            cmd_buf[index++] = '3';
            cmd_buf[Code128C] = (byte) (num + 4);
        } else if (checkcodeID == 97) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '2';
            cmd_buf[Code128C] = (byte) (num + 4);
        } else if (checkcodeID == 98) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'S';
            cmd_buf[Code128C] = (byte) (num + 4);
        } else if (checkcodeID == 99) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'C';
            cmd_buf[Code128C] = (byte) (num + 4);
        } else if (checkcodeID == 100) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'B';
            cmd_buf[Code128C] = (byte) (num + 4);
        } else if (checkcodeID == 101) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '4';
            cmd_buf[Code128C] = (byte) (num + 4);
        } else if (checkcodeID == 102) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '1';
            cmd_buf[Code128C] = (byte) (num + 4);
        }
    }

    /**
     * CODE128_B
     *
     * @param data 数据
     */
    @Override
    public void Code128_B(String data) {
        int m = 0x49;
        int i, num;
        int checkcodeID, n;
        int transNum = 0;

        num = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        // 长度字节位置，数据写完后回填
        int Code128C = index;
        index++;
        cmd_buf[index++] = 0x7B;
        cmd_buf[index++] = 0x42;
        for (i = 0; i < num; i++) {
            // Accepts 0x20 to 0x7F. Any other character rolls back the whole call, like Code128_A.
            if ((data.charAt(i) > 0x7F) || (data.charAt(i) < 0x20)) {
                index = Code128C - 3;
                return;
            }
        }
        if (num > 30) {
            index = Code128C - 3;
            return;
        }
        for (i = 0; i < num; i++) {
            cmd_buf[index++] = (byte) (data.charAt(i));
            // '{'需转义为"{{"
            if (data.charAt(i) == 0x7B) {
                cmd_buf[index++] = (byte) (data.charAt(i));
                transNum++;
            }
        }

        // The start value is 104. For "{": 104 + 91 × 1 = 195, and 195 % 103 = 92 gives 0x7C. With
        // one doubled '{', the length is 1 + 3 + 1 = 5.
        checkcodeID = 104;
        n = 1;
        for (i = 0; i < num; i++) {
            checkcodeID = checkcodeID + (data.charAt(i) - 0x20) * n;
            n++;
        }
        checkcodeID = checkcodeID % 103;

        if ((checkcodeID >= 0) && (checkcodeID <= 95)) {
            cmd_buf[index++] = (byte) (checkcodeID + 0x20);
            // a '{' check byte is sent twice, like a literal '{' in the data
            if (checkcodeID == 91) {
                cmd_buf[index++] = 0x7B;
                transNum++;
            }
            // The length counts the data, the two mode bytes, the check byte and every extra '{'
            // added by doubling.
            cmd_buf[Code128C] = (byte) (num + 3 + transNum);
        } else if (checkcodeID == 96) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '3';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        } else if (checkcodeID == 97) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '2';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        } else if (checkcodeID == 98) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'S';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        } else if (checkcodeID == 99) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'C';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        } else if (checkcodeID == 100) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '4';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        } else if (checkcodeID == 101) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'A';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        } else if (checkcodeID == 102) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '1';
            cmd_buf[Code128C] = (byte) (num + 4 + transNum);
        }
    }

    /**
     * CODE128_C
     *
     * @param data 数据
     */
    @Override
    public void Code128_C(String data) {
        int m = 0x49;
        int i, num;
        int checkcodeID, n;
        byte c1, c2;
        int Code128C;

        num = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        // 长度字节位置，数据写完后回填
        Code128C = index;
        index++;
        cmd_buf[index++] = 0x7B;
        cmd_buf[index++] = 0x43;
        for (i = 0; i < num; i++) {
            // Only '0' to '9' are accepted; anything else rolls back the whole call.
            if ((data.charAt(i) > '9') || (data.charAt(i) < '0')) {
                index = Code128C - 3;
                return;
            }
        }

        // Digits are paired, so odd-length input gets a leading '0'. "123" becomes "0123".
        if ((num % 2) != 0) {
            data = "0" + data;
        }

        num = data.length();

        // The 30 limit applies after padding, so 30 digits pass but 31 (padded to 32) are rolled
        // back.
        if (num > 30) {
            index = Code128C - 3;
            return;
        }
        for (i = 0; i < num; i++) {
            cmd_buf[index++] = (byte) (data.charAt(i));
        }

        // Pairs are weighted 1, 2, and so on from start 105. For "1234": 105 + 12 × 1 + 34 × 2 =
        // 185, and 185 % 103 = 82, sent as '8' '2'.
        checkcodeID = 105;
        n = 1;
        i = 0;
        while (i < num) {
            int t = (data.charAt(i) - '0') * 10 + (data.charAt(i + 1) - '0');
            checkcodeID = checkcodeID + n * t;
            i = i + 2;
            n++;
        }
        checkcodeID = checkcodeID % 103;

        if ((checkcodeID >= 0) && (checkcodeID <= 99)) {
            c1 = (byte) ((checkcodeID / 10) + 0x30);
            c2 = (byte) ((checkcodeID % 10) + 0x30);
            cmd_buf[index++] = c1;
            cmd_buf[index++] = c2;
        } else if (checkcodeID == 100) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'B';
        } else if (checkcodeID == 101) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'A';
        } else if (checkcodeID == 102) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '1';
        }
        // Every branch writes two check bytes, so the length is num + 4 whatever the value. For
        // "1234" it is 8.
        cmd_buf[Code128C] = (byte) (num + 2 + 2);
    }

    /**
     * CODE128_C_EAN
     *
     * @param data 数据
     */
    @Override
    public void Code128_C_EAN(String data) {
        int m = 0x49;
        int i, num;
        int checkcodeID, n;
        byte c1, c2;
        int Code128C;

        num = data.length();
        cmd_buf[index++] = 0x1D;
        cmd_buf[index++] = 0x6B;
        cmd_buf[index++] = (byte) m;
        // 长度字节位置，数据写完后回填
        Code128C = index;
        index++;
        cmd_buf[index++] = 0x7B;
        cmd_buf[index++] = 0x43;
        // A second 0x7B pair follows the mode bytes, so this method has six fixed bytes around the
        // data where Code128_C has four.
        cmd_buf[index++] = 0x7B;
        cmd_buf[index++] = 0x31;

        for (i = 0; i < num; i++) {
            if ((data.charAt(i) > '9') || (data.charAt(i) < '0')) {
                index = Code128C - 3;
                return;
            }
        }

        if ((num % 2) != 0) {
            data = "0" + data;
        }

        num = data.length();

        if (num > 30) {
            index = Code128C - 3;
            return;
        }
        for (i = 0; i < num; i++) {
            cmd_buf[index++] = (byte) (data.charAt(i));
        }

        // 起始符C(105) + FNC1(102)
        checkcodeID = 207;
        // The second position takes weight 1 in the start value, so the data pairs start at 2. For
        // "12": 207 + 12 × 2 = 231, and 231 % 103 = 25, sent as '2' '5'.
        n = 2;
        i = 0;
        while (i < num) {
            int t = (data.charAt(i) - '0') * 10 + (data.charAt(i + 1) - '0');
            checkcodeID = checkcodeID + n * t;
            i = i + 2;
            n++;
        }
        checkcodeID = checkcodeID % 103;

        if ((checkcodeID >= 0) && (checkcodeID <= 99)) {
            c1 = (byte) ((checkcodeID / 10) + 0x30);
            c2 = (byte) ((checkcodeID % 10) + 0x30);
            cmd_buf[index++] = c1;
            cmd_buf[index++] = c2;
        } else if (checkcodeID == 100) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'B';
        } else if (checkcodeID == 101) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = 'A';
        } else if (checkcodeID == 102) {
            cmd_buf[index++] = 0x7B;
            cmd_buf[index++] = '1';
        }
        // The four fixed bytes after the length byte plus two check bytes give num + 6. For "12"
        // that is 8.
        cmd_buf[Code128C] = (byte) (num + 4 + 2);
    }
}
