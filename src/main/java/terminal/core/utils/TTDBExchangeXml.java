/*
 * Copies one table to and from an XML file named after the table, inside the given directory.
 * Export queries every row through the ITTTable and writes root/<table>/row/<column> elements with
 * text values. Import reads that file back and inserts each row through the same ITTTable. The
 * directory path is joined directly to the file name, so it needs a trailing separator.
 */
package terminal.core.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import terminal.core.interf.ITTTable;

public class TTDBExchangeXml
{
	private String table_name = null;
	private String xml_file_path = Environment.getExternalStorageDirectory() + "/merchantmajordomo/";
	private ITTTable tb = null;
	
	/**
	 * The filePath argument replaces the external-storage default set on the field.
	 */
	public TTDBExchangeXml(String tbName, ITTTable table, String filePath) {
		table_name = tbName;
		tb = table;
		xml_file_path = filePath;
	}
	
	/**
	 * The table name is inserted as-is, so it must be a plain table identifier.
	 */
	private String CreateQuerySQL() {
		return "SELECT * FROM " + table_name;
	}
	
	public boolean ExportDB2XML() {
		Document doc = DocumentHelper.createDocument();
		Element e_root = doc.addElement("root");
		Element e_table_name = e_root.addElement(table_name);
		Cursor c = tb.Query(CreateQuerySQL(), null);
		// On an empty result, isAfterLast is already true and only the empty table element is
		// written.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Element row = e_table_name.addElement("row");
			int colum_num = c.getColumnCount();
			for (int i = 0; i < colum_num; i++) {
				c.getColumnName(i);
				String node_value = c.getString(i);
				// Null and empty values both become empty text, so an import writes empty strings
				// where the table held null.
				if (node_value == null || node_value.length() <= 0) {
					row.addElement(c.getColumnName(i)).addText("");
				} else {
					row.addElement(c.getColumnName(i)).addText(c.getString(i));
				}
			}
			c.moveToNext();
		}
		c.close();
		
		try {
			File xml_file = new File(xml_file_path);
			// mkdir creates only the last path level; missing parents make the write below fail
			// and return false.
			if(!xml_file.exists())
				xml_file.mkdir();
			XMLWriter writer = new XMLWriter(new FileWriter(xml_file_path + table_name + ".xml"));
			writer.write(doc);
			writer.close();
		} catch (Exception e) {
			Log.e("Create a XML File", e.toString());
			return false;
		}
		
		return true;
	}
	
	public boolean ImportXML2DB() {
		SAXReader reader = new SAXReader();
		// external entities are never resolved
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		File xml_file = null;
		Document document = null;
		
		try {
			xml_file = new File(xml_file_path + table_name + ".xml");
			document = reader.read(xml_file);
		} catch (DocumentException e) {
			Log.v("read xml", e.toString());
			return false;
		}
		
		Element e_root = document.getRootElement();
		// The file must contain an element named after this table, or the loop below fails on a
		// null element.
		Element e_table_name = e_root.element(table_name);
		
		for (Iterator i_row = e_table_name.elementIterator(); i_row.hasNext();) {
			Element e_row = (Element) i_row.next();
			ContentValues cv = new ContentValues();
			boolean isFirstColum = true;
			for (Iterator i_item = e_row.elementIterator(); i_item.hasNext();) {
				Element e_item = (Element) i_item.next();
				// The first column element of each row is skipped, so that column is never put
				// into the inserted values.
				if (isFirstColum) {
					isFirstColum = false;
				} else {
					String node_name = e_item.getName();
					String node_value = e_item.getText();
					cv.put(node_name, node_value);
				}
			}
			// Returns at the first failed insert; rows inserted before it stay in the table.
			if (tb.Insert(table_name, null, cv) == -1) {
				return false;
			}
		}
		
		return true;
	}
}
