/*
 * Lays out a filled invoice template as rows of text and sends them row by row to a printer
 * driver. getInstance builds one shared instance that picks a driver from the factory and loads a
 * template, and callers set the driver's streams before calling PrntInv. Print fills the template
 * from the invoice, then walks the paper as a grid, stepping LineSpace down and TextSpace across.
 * At each point it copies into a row buffer the GBK bytes of the label and value fields whose
 * rectangles hold that point. Fields are flagged as printed once emitted, so later points inside
 * the same rectangle yield a blank.
 */
package terminal.core.invoicetemplate;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import terminal.core.interf.ITTPrinterDriver;
import terminal.core.printerdriver.TTPrinterFactory;
import terminal.core.utils.TTLog;

public class TTInvPrinter
{
    /**
     * Static, so every instance shares it; the constructor sets it before initInvPrinter hands it
     * to the template loader.
     */
    private static Activity m_curActivity = null;

    private TTTemplateData m_templateData = null;
    private ITTPrinterDriver m_printerDriver = null;

    /**
     * Created on the first getInstance call; later calls ignore their activity argument and return
     * this object.
     */
    private static TTInvPrinter m_invPrinter = null;

    /**
     * Incremented by Fill2DCode for each band that overlaps a 2D-code rectangle.
     */
    private static int g_LineNumber = 0;
    /**
     * Bitmap shared by the line helpers: column c owns the three bytes at c*3+5, one bit per dot
     * across a 24-dot band.
     */
    private static final byte[] s_PrnImageBuff = new byte[8192];

    private static final  int CtrlTypeContent   = 0;
    private static final  int CtrlTypeText      = 2;
    /**
     * Field types drawn as graphics, so GetPrntCtrl skips them when it searches for text values.
     */
    private  static final int FP_LINE_H = 10000;
    private  static final int FP_LINE_V = 10001;
    private  static final int FP_2D_CODE= 10002;

    /**
     * When false, PrntInv still returns true but prints nothing.
     */
    private boolean isAtOncePrint=true;

    public boolean isAtOncePrint() {
        return isAtOncePrint;
    }

    public void setAtOncePrint(boolean atOncePrint) {
        isAtOncePrint = atOncePrint;
    }

    public void setBackFlag(boolean backFlag) {
        isBackFlag = backFlag;
    }

    /**
     * When true, BeginPrnt asks the driver for a page advance right after Begin.
     */
    private boolean isBackFlag=false;

    /**
     * Scales template x to a bitmap column, e.g. x=100 gives (int)167.6 = 167.
     */
    private static final double IMAGE_WIDTH_PLUS = 1.676;
    /**
     * Dots per band, matching the 24 bits stored in each three-byte column.
     */
    private static final int LINEHEIGHT = 24;

    private TTInvPrinter(Activity activity){
        this.m_curActivity = activity;
        // Default app path, template and printer key; call initInvPrinter again to switch either
        // one.
        initInvPrinter( "", "tmpData_hn_57.xml", "济强JPM112");
    }

    public static TTInvPrinter getInstance(Activity activity)
    {
        if(m_invPrinter == null)
        {
            m_invPrinter = new TTInvPrinter(activity);
        }
        return m_invPrinter;
    }

    /**
     *
     * @param appPath      应用磁盘空间 “”
     * @param tempStyle    模板样式    “tmpData_hn_57.xml”
     * @param printerStyle 打印机型    “济强JPM112”
     */
    public void initInvPrinter(String appPath, String tempStyle, String printerStyle)
    {
        // The template loader receives the static activity, so that field must be set before this
        // runs.
        this.m_printerDriver = TTPrinterFactory.getPrinterDriver(printerStyle);
        this.m_templateData = TTPrintTemplate.getInstance().getTemplate(appPath, tempStyle,m_curActivity);
    }

    // 设置打印流
    public void setOutputStream(OutputStream os){
        // Goes straight to the driver, so initInvPrinter must have produced one.
        m_printerDriver.setOutputStream(os);
    }

    public void setInputStream(InputStream inputStream){
        m_printerDriver.setInputStream(inputStream);
    }

    //获取打印机打印状态
    public boolean getInvPrinterStatus() {
        return m_printerDriver.GetCurrentState();
    }

    public ITTPrinterDriver getM_printerDriver() {
        return m_printerDriver;
    }

    /**
     *发票打印
     * @param invData      发票对象
     * @return             true or false
     */
    public boolean PrntInv(TTInvData invData)
    {
        boolean result = true;
        int invtype=invData.getInvtype();
        // Only these four invoice types print; any other type returns true with no output.
        if(invtype==TTInvData.NORMAL_INV  || invtype==TTInvData.RET_MANUAL_INV|| invtype==TTInvData.RET_SPECIAL_INV || invtype==TTInvData.RETURN_INV){

            // A missing driver is the only case that returns false; nothing from Print changes the
            // result.
            if (this.m_printerDriver == null) {
                result = false;
            } else {
                if(isAtOncePrint == true){
                    Print(invData);
                }
            }
        }
        return result;
    }

    /**
     * 设置传入安卓系统打印行距和字距
     */
    private int TextSpace = 9;
    /**
     * Default steps in template units: TextSpace is the x advance per byte and LineSpace the y
     * advance per row; BeginPrnt replaces them with the template's nDx and nDy when those are
     * positive.
     */
    private int LineSpace = 9;

    private void BeginPrnt()
    {
        if(this.m_printerDriver != null)
        {
            // Order: Begin, optional NextPage, then excute flushes those before spacing and the
            // top feed.
            this.m_printerDriver.Begin();
            if(isBackFlag){
                this.m_printerDriver.NextPage();
            }
            this.m_printerDriver.excute();
            if( this.m_templateData.templateAttr.getnDx() > 0 ){

                TextSpace = this.m_templateData.templateAttr.getnDx();
            }

            if( this.m_templateData.templateAttr.getnDy() > 0 ){

                LineSpace = this.m_templateData.templateAttr.getnDy();
            }

            //设置行间距
            this.m_printerDriver.SetLineSpace(  (byte)(LineSpace+5));

            // Feeds until the top margin is covered; e.g. nPrntBegLen 30 with nDy 9 steps 0, 9,
            // 18, 27, giving four feeds.
            int nTmpBegLen = 0;
            while ( nTmpBegLen < this.m_templateData.templateAttr.getnPrntBegLen() ) {

                nTmpBegLen += this.m_templateData.templateAttr.getnDy();
                this.m_printerDriver.LF();
            }

            this.m_printerDriver.excute();
        }
    }

    private void  EndPrnt()
    {
        if(this.m_printerDriver != null) {
            int nTmpPrntendLen = 0;
            // Same stepping as the top margin, using the template's end length.
            while (nTmpPrntendLen < this.m_templateData.templateAttr.getnPrntendLen()) {

                nTmpPrntendLen += this.m_templateData.templateAttr.getnDy();
                this.m_printerDriver.LF();
            }
            this.m_printerDriver.excute();
        }
    }

    private void Print(TTInvData invData)
    {
        int  nXpos = 0,nYpos = 0;
        int  nPrntPos = 0,nDy_count = 0;
        int nStrLen = 0, nValueID = 0, nNameID = 0;
        // A row's bytes plus its terminating zero must fit in these 256 bytes.
        int nMaxCnt = 256;
        byte[] tmpBuf = new byte[nMaxCnt];
        int prnFlg = 0;
        byte[] prntBuf = new byte[nMaxCnt];

        // The print type set here also decides below whether label text is printed.
        this.m_templateData.templateAttr.setnPrntType(invData.getPrnt_type());
        this.m_templateData.ResetPrntData();
        this.m_templateData.FillInvTemplate(invData);

        //打印前准备
        this.BeginPrnt();

        nXpos = this.m_templateData.templateAttr.getNxPos();
        nYpos = this.m_templateData.templateAttr.getNyPos();

        //循环每行和每列
        int nPaperWidth = this.m_templateData.templateAttr.getnPaperWidth();
        int nPaperLen = this.m_templateData.templateAttr.getnPaperLen();

        // Each outer pass builds one row at y=i. The inner pass moves j by TextSpace per emitted
        // byte, so nPrntPos keeps pace with x; e.g. a 4-byte label at j=0 with TextSpace 9 moves j
        // to 36.
        for (int i = nYpos; i < nPaperLen; i += LineSpace) {
            nPrntPos = 0;
            for (int j = nXpos; j < nPaperWidth; ) {

                //判断是否是名称
                nNameID = GetPrntNameCtrl(j, i);
                if (nNameID != -1) {

                    // Labels print when print type is 1 or the label's class is 3; otherwise the
                    // value lookup below runs at the same j.
                    if(invData.getPrnt_type() == 1 || m_templateData.tmpattrnameData.get(nNameID).getnClass() == 3 ){

                        nStrLen = GetPrntNameContent(nNameID, tmpBuf);
                        for (int k = 0; k < nStrLen; k++) {
                            prntBuf[nPrntPos + k] = tmpBuf[k];
                        }
                        nPrntPos += nStrLen;
                        j += (TextSpace * nStrLen);
                    }

                }
                // GetPrntCtrl puts the field's line number in tmpBuf[0], read here before
                // GetPrntContent clears the buffer.
                nValueID = GetPrntCtrl(j, i, tmpBuf);
                int nCurLine = (int) tmpBuf[0];
                if (nValueID != -1) {
                    nStrLen = GetPrntContent(nValueID, nCurLine, tmpBuf);
                    for (int k = 0; k < nStrLen; k++) {
                        prntBuf[nPrntPos + k] = tmpBuf[k];
                    }
                    nPrntPos += nStrLen;
                    j += (TextSpace * nStrLen);
                } else {
                    // An empty point becomes one space, so later fields stay aligned with their x
                    // position.
                    prntBuf[nPrntPos] = ' ';
                    j += TextSpace;
                    nPrntPos++;
                }
            }

            // The zero marks the row end for the scan below.
            prntBuf[nPrntPos] = 0;
            prnFlg = 0;

            // A row counts as printable only if it holds some non-space byte.
            for (int m = 0; true; m++) {
                if (prntBuf[m] == 0) break;
                if (prntBuf[m] != ' ') {
                    prnFlg = 1;
                }

            }

            if (prnFlg == 1) {
                // nDy_count counts rows since the last printed one, that row included; printed,
                // blank, printed emits two feeds before the third row, and trailing blank rows
                // emit none.
                for (int m = 0; m < nDy_count; m++) {
                    this.m_printerDriver.LF();
                }
                nDy_count = 0;
                //将打印数据截至到真正的数据处
                for (; true; ) {
                    // Strips trailing spaces; a printable row has a non-space byte, so the loop
                    // stops there.
                    if (prntBuf[nPrntPos - 1] == ' ') {
                        prntBuf[nPrntPos - 1] = 0;
                        nPrntPos--;
                        continue;
                    }
                    break;
                }

                // 一行一行的打印
                this.m_printerDriver.ImportData(prntBuf, nPrntPos);
                this.m_printerDriver.excute();

            }

            // Cleared so the next row's zero scan stops at its own terminator.
            ByteArrClear(prntBuf);
            //行数加一
            nDy_count++;
        }

        // One last feed after the final row, before the bottom margin.
        this.m_printerDriver.LF();
        TTLog.dvbtLog("打印结束");
        //打印结束
        this.EndPrnt();
    }

    private int FillHorizonLine( int nYPos,TTTemplateText tempText) {
        byte[] m_bDataBuf = new byte[3];
        // Draws at the rectangle's vertical midpoint, only when that y falls in the band [nYPos,
        // nYPos+24).
        int lY = (tempText.getnY()+ tempText.getnBottom()) /2;
        if (lY < nYPos || lY >=   (nYPos + LINEHEIGHT)){

            return 0;
        }

        int temp, temp1;
        // 0x0c<<20 is 0xC00000, two dots at the band top; shifting right by (lY%24)-1 moves them
        // down, e.g. remainder 5 gives 0x0C0000.
        temp = 0x0c << 20;
        temp1 = lY%LINEHEIGHT;
        if(temp1!=1)temp >>= temp1-1;

        m_bDataBuf[0] = (byte)(temp>>16);
        m_bDataBuf[1] = (byte)(temp>>8) ;
        m_bDataBuf[2] = (byte)(temp);
        // ORs the pattern into every scaled column from left to right edge, so it merges with
        // anything already drawn.
        for (int i = (int)(tempText.getnX() * IMAGE_WIDTH_PLUS); i < (int)(tempText.getnRight() * IMAGE_WIDTH_PLUS); i++) {
            s_PrnImageBuff[i * 3 + 5] |= m_bDataBuf[0];//第一个字节是有用数据序列
            s_PrnImageBuff[i * 3 + 5 + 1] |= m_bDataBuf[1];
            s_PrnImageBuff[i * 3 + 5 + 2] |= m_bDataBuf[2];
        }
        return 1;
    }

    //type 10001
    private int FillVerticalLine( int nYPos,TTTemplateText tempText) {
        byte[] m_bDataBuf=new byte[3];
        // Returns 0 when the rectangle lies wholly above or below the band.
        if ((tempText.getnY() > nYPos + LINEHEIGHT) || (tempText.getnBottom() < nYPos)) {

            return 0;
        }

        int temp;
        int lX;
        // Column at the horizontal midpoint, e.g. nX 100 and nRight 120 give (int)(110*1.676) =
        // 184.
        lX = (int) (((tempText.getnX() + tempText.getnRight()) / 2) * IMAGE_WIDTH_PLUS);
        // Clears top bits when the line starts inside the band and bottom bits when it ends
        // inside; e.g. a start 4 dots down gives 0xffffff>>4 = 0x0FFFFF.
        if (tempText.getnY() > nYPos) {
            temp = 0xffffff >> (tempText.getnY() - nYPos);
        }
        else if (tempText.getnBottom() < (nYPos + LINEHEIGHT)) {

            temp = 0xffffff << (nYPos + LINEHEIGHT - tempText.getnBottom()) & 0x00ffffff;
        }
        else {
            temp = 0xffffff;
        }
        m_bDataBuf[0] = (byte) (temp >> 16);
        m_bDataBuf[1] = (byte) (temp >> 8);
        m_bDataBuf[2] = (byte) (temp);


        s_PrnImageBuff[lX * 3 + 5] |= m_bDataBuf[0]; //第一个字节是有用数据序列
        s_PrnImageBuff[lX * 3 + 5 + 1] |= m_bDataBuf[1];
        s_PrnImageBuff[lX * 3 + 5 + 2] |= m_bDataBuf[2];

        //临时画粗黑线，增加一位
        s_PrnImageBuff[(lX+1)*3+5]|=m_bDataBuf[0];
        s_PrnImageBuff[(lX+1)*3+5+1]|=m_bDataBuf[1];
        s_PrnImageBuff[(lX+1)*3+5+2]|=m_bDataBuf[2];

        return 1;
    }

    //type 10002
    private int Fill2DCode(int nYPos, TTTemplateText tempText) {

        //二维码位置填充条件
        if( ( ( nYPos >= tempText.getnY() ) && (  nYPos <= tempText.getnBottom() ) ) || ( ( nYPos + LINEHEIGHT >= tempText.getnY() ) && ( nYPos + LINEHEIGHT <= tempText.getnBottom() ) ) ){

            int nXtmp = (int)(tempText.getnX() *IMAGE_WIDTH_PLUS);
            // Reached when the band's top or bottom edge lies inside the code rectangle; returns
            // 1.
            g_LineNumber++;

            return  1;

        }else{

            return  0;
        }


    }
    // -1表示是空格
    private int GetPrntNameCtrl( int nXPos, int nYPos)
    {
        TTTemplateText templateText;
        int nID = -1, i;
        // Scans labels in order with inclusive bounds and the first hit wins; a zero-width label
        // stops the scan with -1, so labels after it never match.
        for (i = 0; i < this.m_templateData.g_recNameCount; i++) {

            templateText = this.m_templateData.tmpattrnameData.get(i);

            if(templateText.getnX() == templateText.getnRight()) {

                nID = -1;
                break;
            }
            if( (nXPos >= templateText.getnX()) && (nXPos <= templateText.getnRight()) ) {

                if( (nYPos >= templateText.getnY())	&& (nYPos <= templateText.getnBottom())	) {

                    nID = i;
                    break;
                }
                else {
                    nID = -1;
                }
            }
            else {
                nID = -1;
            }
        }

        return nID;
    }
    // 返回打印内容长度

    private int GetPrntNameContent( int nID,byte[] pBuf) {

        int nLen = 0;

        ByteArrClear(pBuf);

        byte[] byteContent=null;

        TTTemplateText templateText = this.m_templateData.tmpattrnameData.get(nID);

        // An already printed label yields one space, so the caller steps one TextSpace at a time
        // through the rest of it.
        if( templateText.getbPrnted() == TTTemplateData.PRNTED)	{ // 已打印 不需要打印

            pBuf[0] = (byte) ' ';
            nLen = 1;
        }
        else {

            try {

                // GBK encodes each Chinese character as two bytes, so it takes two TextSpace
                // steps.
                byteContent = templateText.getContent().getBytes("GBK");
                nLen = byteContent.length;

                System.arraycopy(templateText.getContent().getBytes("GBK"), 0, pBuf, 0, nLen);

            } catch (UnsupportedEncodingException e) {
                TTLog.dvbtLog(e.toString());
                e.printStackTrace();
            }

            // Flagged even when encoding fails, in which case the length returned is 0.
            templateText.setbPrnted(TTTemplateData.PRNTED);
        }
        return nLen;
    }
    private int GetPrntCtrl( int nXPos, int nYPos,byte[] CurLine)
    {
        int nID = -1, i, nStep = 0,nCurLine = 0;
        byte TempCurLine=0;
        int Type;

        TTTemplateText templateText;

        ByteArrClear(CurLine);

        for( i = 0;i < this.m_templateData.g_recValueCount; i++){

            templateText = this.m_templateData.tmpPrntValueData.get(i);

            Type = templateText.getType();

            // Lines and 2D codes are drawn by the bitmap helpers, not as text.
            if( Type == FP_LINE_H || Type == FP_LINE_V ||Type == FP_2D_CODE)
                continue;

            if((nXPos >= templateText.getnX()) && (nXPos <= templateText.getnRight()))
            {
                if( (nYPos >= templateText.getnY()) && (nYPos <= templateText.getnBottom()) )
                {
                    //判断是否需要跨越打印
                    nCurLine = CalCurLine( nYPos, templateText.getnY(), templateText.getnBottom() );
                    // Matches a field only when this row's line index in it differs from the
                    // stored one, so the field is matched once per line; other points on that row
                    // fall through to the next field.
                    if(nCurLine != templateText.getNcurLine())
                    {
                        nID = i;
                        templateText.setNcurLine(nCurLine);
                        CurLine[0] =(byte)nCurLine;
                        return nID;
                    }
                    else
                        nID = -1;
                }
                else
                    nID = -1;
            }
            else
                nID = -1;
        }
        return nID;
    }
    // 返回打印的长度
    int GetPrntContent( int nID, int nCurLine, byte[] pBuf)
    {
        int nLen = 0, nMaxCharNum = 0, nCharNum = 0, nCharLen = 0, m = 0;
        ByteArrClear(pBuf);
        int j=0;
        int nStrPos = (nCurLine - 1) * nMaxCharNum;
        byte[] byteContent=null;

        TTTemplateText templateText = this.m_templateData.tmpPrntValueData.get(nID);;
        if( templateText.getbPrnted() == TTTemplateData.PRNTED) {	// 已打印 不需要打印

            pBuf[0] = (byte) ' ';
            nLen = 1;
        }
        else {
            //Dx  为字距
            nMaxCharNum = (templateText.getnRight() - templateText.getnX()) / TextSpace;
            try {

                // The whole content is copied whatever the rectangle's width, so long text widens
                // the row.
                byteContent = templateText.getContent().getBytes("GBK");
                nLen = byteContent.length;

                System.arraycopy(templateText.getContent().getBytes("GBK"), 0, pBuf, 0, nLen);
            } catch (UnsupportedEncodingException e) {
                TTLog.dvbtLog(e.toString());
                e.printStackTrace();
            }
            templateText.setbPrnted(TTTemplateData.PRNTED);

        }
        return nLen;
    }

    @SuppressWarnings("unused")
    private int TrimPrntContent( byte[] pData, int pDataLen, int nTrimLen) {

        int i, nStrPos = 0, nCurLine = 0, nLen = 0;

        // Returns 0 when the trim exceeds the data length or the array is empty.
        if( (pDataLen < nTrimLen)	|| (pData.length == 0) )
            return 0;

        // Shifts left by nTrimLen and zero-fills the tail, e.g. "ABCDE" trimmed by 2 gives "CDE"
        // then two zeros.
        for(i = 0; i < pDataLen; i++ ) {
            if( i + nTrimLen < pDataLen )
                pData[i] = pData[i + nTrimLen];
            else
                pData[i] = 0;
        }
        return 1;


    }

    private int CalCurLine( int nYPos, int nTop, int nBottom)
    {
        int nLine = 0;
        // 1-based line within the field, e.g. top 100, y 118, LineSpace 9 gives 3; 0 outside.
        if( (nYPos >= nTop)	&& (nYPos <= nBottom) ){
            // 按LineSpace计算当前行,字距和行距可以调节打印
            nLine = (nYPos - nTop) / LineSpace + 1;
        }
        else {
            nLine = 0;
        }
        return nLine;
    }

    private int ByteToInt(byte[]  bDataBuf)
    {
        // Joins each byte's decimal value and parses the result, e.g. {1, 23} gives "123" and then
        // 123.
        StringBuilder sBuilder=new StringBuilder();
        for( byte item: bDataBuf){

            sBuilder.append(item);
        }
        return Integer.valueOf(sBuilder.toString());
    }

    //清零
    private int  ByteArrClear(byte[]  bDataBuf)
    {
        // Zeroes every byte and returns the array length.
        int len=bDataBuf.length;
        for(int i=0;i<len;i++){
            bDataBuf[i]=0;
        }
        return  len;
    }

}
