/*
 * Sends bytes on a caller-supplied output stream and then waits for a reply on the paired input
 * stream. Each write method keeps this write-then-read order and logs any IOException through
 * TTLog instead of throwing it.
 */
package terminal.core.printerdriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import terminal.core.utils.TTLog;

public class TTBluePrinterProtocol {
    private static char[] g_szPassword = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    private OutputStream m_outputStream = null;
    private InputStream m_inputStream = null;
    private boolean m_useProtocol = false;

    public TTBluePrinterProtocol(OutputStream outputStream,InputStream inputStrean,boolean useProtocol) {
        m_outputStream = outputStream;
        m_inputStream = inputStrean;
        m_useProtocol = useProtocol;
    }

    /**
     * Returns false with no I/O when count is zero or negative; otherwise writes data from offset
     * for count bytes.
     */
    public boolean exeWrite(byte[] data,int offset,int count){
        boolean bRet = false;

        if (count > 0)
        {
            try {
                byte[] aaa = new byte[128];
                m_outputStream.write(data, offset, count);
                // Blocks until a reply byte, end of stream or an error; up to 128 bytes are read
                // and dropped, so even a result of -1 still yields true.
                m_inputStream.read(aaa);

                bRet = true;
            } catch (IOException e) {
                TTLog.dvbtLog(e.toString());
                e.printStackTrace();
            }

        }

        return bRet;
    }

    public boolean exeWrite(byte[] data){
        boolean bRet = false;

        // An empty array returns false without touching either stream.
        if (data.length > 0)
        {
            try {
                byte[] aaa = new byte[128];
                m_outputStream.write(data);
                m_inputStream.read(aaa);

                bRet = true;
            } catch (IOException e) {
                TTLog.dvbtLog(e.toString());
                e.printStackTrace();
            }

        }

        return bRet ;
    }

    private boolean cmdCheckData() {
        return true;
    }

    private boolean cmdSendData() {

        return true;
    }

    private boolean cmdSendEndData() {

        return true;
    }
}
