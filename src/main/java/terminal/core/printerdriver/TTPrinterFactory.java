/*
 * Maps a printer-style name to a driver instance by exact, case-sensitive match against four fixed
 * names; any other name yields null, and a null argument throws NullPointerException from equals.
 */
package terminal.core.printerdriver;

import terminal.core.interf.ITTPrinterDriver;

public class TTPrinterFactory {
    public static ITTPrinterDriver getPrinterDriver(String printerStyle){
        if(printerStyle.equals("济强JPM112")){
            return TTJPM112PrnterDriver.getInstance();
        }
        else if(printerStyle.equals("其他打印机")){
            return TTOtherPrnterDriver.getInstance();
        }
        else if(printerStyle.equals("EPSON_TM_U128P")){
            return TTEPSONPrnterDriver.getInstance();
        }
        else if(printerStyle.equals("SPRT_TM_U128P")){
            return TTSPRTPrnterDriver.getInstance();
        }else{
            return  null;
        }

    }
}
