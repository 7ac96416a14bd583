/*
 * Input validator that reports, through getTip, a fixed message asking for a number.
 */
package terminal.core.verify;

import terminal.core.interf.ITTVerify;

public class TTIsNumVerify implements ITTVerify
{

    @Override
    public boolean verify(String text)
    {
        return false;
    }

    @Override
    public String getTip()
    {
        return "要求数字";
    }

}
