/*
 * Validator that accepts text whose length reaches a minimum, which is set and read as a string.
 */
package terminal.core.verify;

import terminal.core.interf.ITTVerify;

public class TTMinLengthVerify implements ITTVerify
{

    int min_length = 0;

    public String getMin_length()
    {
        return min_length + "";
    }

    public void setMin_length(String min_length)
    {
        int temp = Integer.parseInt(min_length.trim());
        // Only a positive parsed value replaces the minimum; zero or negatives keep the old one.
        if (temp > 0)
            this.min_length = temp;
    }

    @Override
    public boolean verify(String text)
    {
        return text.length() >= min_length;
    }

    @Override
    public String getTip()
    {
        return "注意最短长度";
    }

}
