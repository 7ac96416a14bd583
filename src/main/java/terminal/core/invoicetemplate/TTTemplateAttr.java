/*
 * Plain holder for the page-level attributes read from a template's TmpAttribute element, with one
 * getter and setter per field and no checks, so any int, including a negative one, is stored as
 * given. Analyset fills every field except nAutoPaper, which stays false unless setnAutoPaper is
 * called. Getter and setter names follow the field spellings and the XML element names, which the
 * parser maps one to one.
 */
package terminal.core.invoicetemplate;

public class TTTemplateAttr
{
	private int ID;
	private String name;
	private int nPaperLen;		// 纸张长度
	private int nPaperWidth;	// 纸张宽度
	/**
	 * Holds an int even with its b prefix; the parser reads it with parseInt.
	 */
	private int bClockLen;
	private int nTextHeight;	// 字符高度
	/**
	 * Spelled nTextWith, matching the XML element the parser reads.
	 */
	private int nTextWith;		// 字符宽度
	private int nDy;
	private int nDx;
	private int nPrntendLen;
	private int nPrntBegLen;
	private int nxPos;
	private int nyPos;
	private int nPrntType;
	/**
	 * A boolean even with its n prefix, and the only field no XML element sets.
	 */
	private boolean nAutoPaper;

	public int getID()
	{
		return ID;
	}

	public void setID(int iD)
	{
		ID = iD;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getnPaperLen()
	{
		return nPaperLen;
	}

	public void setnPaperLen(int nPaperLen)
	{
		this.nPaperLen = nPaperLen;
	}

	public int getnPaperWidth()
	{
		return nPaperWidth;
	}

	public void setnPaperWidth(int nPaperWidth)
	{
		this.nPaperWidth = nPaperWidth;
	}

	public int getbClockLen()
	{
		return bClockLen;
	}

	public void setbClockLen(int bClockLen)
	{
		this.bClockLen = bClockLen;
	}

	public int getnTextHeight()
	{
		return nTextHeight;
	}

	public void setnTextHeight(int nTextHeight)
	{
		this.nTextHeight = nTextHeight;
	}

	public int getnTextWith()
	{
		return nTextWith;
	}

	public void setnTextWith(int nTextWith)
	{
		this.nTextWith = nTextWith;
	}

	public int getnDy()
	{
		return nDy;
	}

	public void setnDy(int nDy)
	{
		this.nDy = nDy;
	}

	public int getnDx()
	{
		return nDx;
	}

	public void setnDx(int nDx)
	{
		this.nDx = nDx;
	}

	public int getnPrntendLen()
	{
		return nPrntendLen;
	}

	public void setnPrntendLen(int nPrntendLen)
	{
		this.nPrntendLen = nPrntendLen;
	}

	public int getnPrntBegLen()
	{
		return nPrntBegLen;
	}

	public void setnPrntBegLen(int nPrntBegLen)
	{
		this.nPrntBegLen = nPrntBegLen;
	}

	public int getNxPos()
	{
		return nxPos;
	}

	public void setNxPos(int nxPos)
	{
		this.nxPos = nxPos;
	}

	public int getNyPos()
	{
		return nyPos;
	}

	public void setNyPos(int nyPos)
	{
		this.nyPos = nyPos;
	}

	public int getnPrntType()
	{
		return nPrntType;
	}

	public void setnPrntType(int nPrntType)
	{
		this.nPrntType = nPrntType;
	}

	public boolean isnAutoPaper()
	{
		return nAutoPaper;
	}

	public void setnAutoPaper(boolean nAutoPaper)
	{
		this.nAutoPaper = nAutoPaper;
	}
}
