/*
 * Validator rejecting null or empty text; whitespace still passes.
 */
package terminal.core.verify;

import terminal.core.interf.ITTVerify;

public class TTNotNullVerify implements ITTVerify
{
    @Override
    public boolean verify(String text)
    {
        // Calling equals on the literal cannot dereference null.
        return !"".equals(text) && (null != text);
    }

    @Override
    public String getTip()
    {
        return "此处不能为空";
    }
}
