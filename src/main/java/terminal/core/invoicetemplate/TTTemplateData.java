/*
 * Holds one parsed print template: page attributes, every text entry, the same entries split into
 * head and value lists, and two counters. ResetPrntData marks every entry unprinted and recounts
 * the entries with a positive ID. FillInvTemplate fills in the content of the value entries from
 * invoice data through TTInvTextContent. Head entries keep the content read from the XML.
 */
package terminal.core.invoicetemplate;

import java.util.ArrayList;
import java.util.List;

import terminal.core.utils.TTLog;

public class TTTemplateData
{
	// 模板常量定义
	public static final int NUM_TEXTBOX = 128; // 模板中TEXTBOX的最大个数
	public static final int NUM_GRAPHBOX = 128; // 模板中GRAPHBOX的最大个数
	public static final int NUM_IMAGEBOX = 128; // 模板中IMAGEBOX的最大个数
	public static final int NAME_LEN = 30; // 模板名最大字符个数
	public static final int VALUE_LEN = 200; // 模板值最大字符个数

	// 记录类型
	public static final int	TYPE_UNIT_TEXT		= 0;	// 文本打印
	public static final int	TYPE_UNIT_GRAPH		= 1;	// 图形打印
	public static final int	TYPE_UNIT_IMG		= 2;	// 图像打印
	public static final int	TYPE_UNIT_ALLPRNT	= 3;	// 全打印

	/**
	 * Numerically equal to TYPE_UNIT_IMG; the parser compares each text's nType against this value
	 * to decide whether it is a head entry.
	 */
	public static final int	TYPE_INV_HEAD	= 2;

	// 打印状态
	public static final int	UNPRNTED		= 0;	// 未打印
	public static final int	PRNTED			= 1;	// 已打印
	public static final int	PRNTEDBREAK		= 2;	// 打印中断

	// 打印方式
	public static final int	PRNT_TYPE_INFO	= 0;		// 信息单
	public static final int	PRNT_TYPE_LIST	= 1;		// 详单

	public static final int	NORMAL_PRINT	= 0;		// 正常打印
	public static final int	ALL_PRINT		= 1;		// 全打
	public static final int	TEST_PRINT		= 2;		// 测试打印

	public static final int	LEN_NAME	= 32;			// 字符串的最大长度
	public static final int	LEN_CONTENT	= 200;			// 字符串的最大长度
	public static final int	LEN_TMP_PATH	= 256;		// 存储路径最长长度

	public static final int	ATTRIBUTENAMECOUNT	= 100;		// 定义属性名个数
	public static final int	ATTRIBUTEVALUECOUNT	= 100;		// 定义属性值个数

	/**
	 * One content builder per template, created in the constructor and used only by
	 * FillInvTemplate.
	 */
	private TTInvTextContent			mInvTextContent	= null;
	/**
	 * The counts of head and value entries with ID above zero. They are zero after construction
	 * and only match the lists once ResetPrntData has run.
	 */
	public int									g_recNameCount;
	public int									g_recValueCount;
	public TTTemplateAttr						templateAttr;
	public List<TTTemplateText>	tmpattrnameData;
	public List<TTTemplateText>	tmpPrntValueData;
	public List<TTTemplateText>	allTexts;

	public TTTemplateData()
	{
		g_recNameCount = 0;
		g_recValueCount = 0;
		templateAttr = null;
		tmpattrnameData = null;
		tmpPrntValueData = null;

		templateAttr = new TTTemplateAttr();
		allTexts = new ArrayList<TTTemplateText>();
		tmpattrnameData = new ArrayList<TTTemplateText>();
		tmpPrntValueData = new ArrayList<TTTemplateText>();
		mInvTextContent = new TTInvTextContent();
	}

	/**
	 * Head IDs 3, 0 and 7 give g_recNameCount 2. Value entries also have their current line set
	 * back to 0.
	 */
	public void ResetPrntData()
	{
		g_recNameCount = 0;
		g_recValueCount = 0;

		for (int i = 0; i < tmpattrnameData.size(); i++)
		{
			tmpattrnameData.get(i).setbPrnted(UNPRNTED);
			if (tmpattrnameData.get(i).getID() > 0)
			{
				g_recNameCount++;
			}
		}

		for (int i = 0; i < tmpPrntValueData.size(); i++)
		{
			tmpPrntValueData.get(i).setbPrnted(UNPRNTED);
			tmpPrntValueData.get(i).setNcurLine(0);
			if (tmpPrntValueData.get(i).getID() > 0)
			{
				g_recValueCount++;
			}
		}
	}

	/**
	 * The builder is asked for each value entry's content by its type. A null answer keeps the
	 * entry's existing content, while a non-null answer replaces it in place, so a later call
	 * starts from the last fill. An exception is logged and the loop goes on. The return is the
	 * list size, not the number filled, so with three entries and one throwing it is still 3.
	 */
	public int FillInvTemplate(TTInvData mInvdata)
	{
		TTTemplateText	mTemplateText;				// 临时模板指针
		String			StrTemp	= null;
		int				nSize	= 0;

		nSize = tmpPrntValueData.size();

		for (int i = 0; i < nSize; i++)
		{
			mTemplateText = tmpPrntValueData.get(i);

			try
			{
				StrTemp = mInvTextContent.InsertContent(mTemplateText.getType(), mInvdata);

				if (StrTemp != null)
				{
					mTemplateText.setContent(StrTemp);
				}
			}
			catch (Exception e)
			{
				System.out.println(i + "");
				TTLog.dvbtLog(e.toString());
			}
		}

		return nSize;
	}
}
