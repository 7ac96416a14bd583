/*
 * Loads a print template's XML and parses it into a TTTemplateData. The XML comes from a file
 * under the app's directory when that file exists and is non-empty, and otherwise from an asset of
 * the same name. getTemplate picks the source, one of the two AnalysetTemplate overloads reads it
 * into a string through TTOSFile.ReadFileData, and Analyset builds the result. Any read failure,
 * parse failure or missing element makes getTemplate return null rather than a partial template.
 */
package terminal.core.invoicetemplate;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import terminal.core.utils.TTLog;
import terminal.core.utils.TTOSFile;

public class TTPrintTemplate
{
	/**
	 * Shared instance, created on the first getInstance call; the parser keeps no other state, so
	 * one object serves every template load.
	 */
	private static TTPrintTemplate m_printTemplate = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private TTPrintTemplate()
	{}

	public static TTPrintTemplate getInstance()
	{
		if (m_printTemplate == null)
		{
			m_printTemplate = new TTPrintTemplate();
		}

		return m_printTemplate;
	}

	/**
	 * The directory and name are joined with "/", so "dir" and "a.xml" give "dir/a.xml". The asset
	 * fallback looks up the bare name "a.xml". Returns null when nothing usable is found.
	 */
	public TTTemplateData getTemplate(String appFilePath, String tempName, Activity curActivity)
	{
		TTTemplateData retObj = null;

		try
		{
			File file = new File(appFilePath + "/" + tempName);

			// A zero-length file counts as absent, so an empty file on disk falls back to the
			// bundled asset instead of parsing to nothing.
			if (!file.exists() || file.length() == 0)
			{
				// curActivity is used only here, for asset access, so it matters only when the
				// file branch is not taken.
				AssetManager assets = curActivity.getAssets();
				InputStream inputStream;

				try
				{
					inputStream = assets.open(tempName);
					retObj = AnalysetTemplate(inputStream);
				}
				catch (IOException e)
				{
					// A missing asset is logged and leaves retObj null.
					TTLog.dvbtLog(e.toString());
				}
			}
			else
			{
				retObj = AnalysetTemplate(appFilePath + "/" + tempName);
			}
		}
		catch (Exception e)
		{}

		return retObj;
	}

	/**
	 * Stream overload: reads the whole stream into one string and hands it to Analyset; a read
	 * error is logged and gives null.
	 */
	private TTTemplateData AnalysetTemplate(InputStream result)
	{
		String str;

		try
		{
			str = TTOSFile.ReadFileData(result);
		}
		catch (Exception e)
		{
			TTLog.dvbtLog(e.toString());
			e.printStackTrace();
			return null;
		}
		return Analyset(str);
	}

	/**
	 * Path overload: the parameter is a file path, not XML text; the file's contents go to
	 * Analyset the same way.
	 */
	private TTTemplateData AnalysetTemplate(String str)
	{
		String tmpStr;

		try
		{
			tmpStr = TTOSFile.ReadFileData(str);
		}
		catch (Exception e)
		{
			TTLog.dvbtLog(e.toString());
			e.printStackTrace();
			return null;
		}
		return Analyset(tmpStr);
	}

	private TTTemplateData Analyset(String str)
	{
		Document doc;
		TTTemplateData invTemplateData;
		TTTemplateText invTemplateStruct;

		// Null content yields null without attempting a parse.
		if (str == "" || str == null)
		{
			return null;
		}

		invTemplateData = new TTTemplateData();
		String xmlString = str;

		try
		{
			// Malformed XML makes dom4j throw; the error is logged and null returned.
			doc = DocumentHelper.parseText(xmlString);
		}
		catch (Exception e)
		{
			TTLog.dvbtLog(e.toString());
			e.printStackTrace();
			return null;
		}

		// Expects a root element with a TmpAttribute child holding 14 fields (Name as text, the
		// rest integers) and a TextList child of Text entries.
		Element root = doc.getRootElement();
		Element node = root.element("TmpAttribute");

		if (node == null)
		{
			return null;
		}

		// Each field is required in order, and the first missing one aborts with null. Integer
		// fields must hold bare digits: text such as " 5 " makes parseInt throw, and getTemplate's
		// catch turns that into null.
		Element nameElment = node.element("ID");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setID(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("Name");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setName(nameElment.getText());
		nameElment = node.element("nPaperLen");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnPaperLen(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nPaperWidth");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnPaperWidth(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("bClockLen");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setbClockLen(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nTextHeight");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnTextHeight(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nTextWith");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnTextWith(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nDy");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnDy(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nDx");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnDx(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nPrntendLen");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnPrntendLen(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nPrntBegLen");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnPrntBegLen(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nxPos");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setNxPos(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nyPos");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setNyPos(Integer.parseInt(nameElment.getText()));
		nameElment = node.element("nPrntType");

		if (nameElment == null)
		{
			return null;
		}

		invTemplateData.templateAttr.setnPrntType(Integer.parseInt(nameElment.getText()));
		// elements("Text") returns only direct Text children, in document order; an empty TextList
		// gives a template with attributes but no texts.
		node = root.element("TextList");

		Iterator<Element> it = node.elements("Text").iterator();

		while (it.hasNext())
		{
			// A new object per entry, so every Text in the list becomes a distinct TTTemplateText.
			invTemplateStruct = new TTTemplateText();
			Element ele = it.next();
			// Each Text needs 14 child elements. One missing element in any entry discards the
			// whole template, including entries already parsed.
			nameElment = ele.element("ID");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setID(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nType");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setType(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("Name");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setName(nameElment.getText());
			nameElment = ele.element("Class");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnClass(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("bVisual");

			if (nameElment == null)
			{
				return null;
			}

			// parseBoolean gives true only for "true" in any letter case; any other text, such as
			// "1", gives false and never throws.
			invTemplateStruct.setbVisual(Boolean.parseBoolean(nameElment.getText()));
			nameElment = ele.element("nX");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnX(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nY");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnY(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nRight");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnRight(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nBottom");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnBottom(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("content");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setContent(nameElment.getText());
			nameElment = ele.element("nKind");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnKind(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nAlign");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnAlign(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nFontHeight");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnFontHeight(Integer.parseInt(nameElment.getText()));
			nameElment = ele.element("nFontWidth");

			if (nameElment == null)
			{
				return null;
			}

			invTemplateStruct.setnFontWidth(Integer.parseInt(nameElment.getText()));

			// Entries whose type is TYPE_INV_HEAD (2) go to tmpattrnameData, and every other type
			// goes to tmpPrntValueData. Every entry also goes to allTexts, which therefore keeps
			// document order and shares each object with one of the other two lists. Types 2, 5, 2
			// give two head entries, one value entry and three in allTexts.
			if (invTemplateStruct.getType() == TTTemplateData.TYPE_INV_HEAD)
			{
				invTemplateData.tmpattrnameData.add(invTemplateStruct);
			}
			else
			{
				invTemplateData.tmpPrntValueData.add(invTemplateStruct);
			}

			invTemplateData.allTexts.add(invTemplateStruct);
		}

		return invTemplateData;
	}

	/**
	 * The three messages pair by name with the codes 1001, 1002 and 1003. COM_TYPE, ERRCODE_SUC
	 * and CMD_TYPE_MODITY all hold "1", so these strings can only be told apart by where they are
	 * used.
	 */
	public static final String	COM_TYPE		= "1";
	public static final String	ERR_MISS_ELEMENT	= "缺少xml文件结点";
	public static final String	ERR_XMLFILE			= "XML格式错误";
	public static final String	ERR_CONTENT			= "内容错误";
	public static final String	ERRCODE_MISS_ElEMENT	= "1001";
	public static final String	ERRCODE_XMLFILE			= "1002";
	public static final String	ERRCODE_CONTENT			= "1003";
	public static final String	ERRCODE_SUC				= "1";
	public static final String	CMD_TYPE_CHECK			= "0";
	public static final String	CMD_TYPE_MODITY			= "1";
}
