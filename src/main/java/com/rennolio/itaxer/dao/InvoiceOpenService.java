/*
 * Stores the party names from each invoice-issuing request as one row of INVOICEBEAN, and reads
 * them back column by column for name suggestions. Each method opens its own DBHelper session and
 * releases it in a finally block. The ten query methods all share queryNames, which filters,
 * deduplicates and orders one column. Row count and delete-oldest let a caller cap how many rows
 * are kept.
 */
package com.rennolio.itaxer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennolio.itaxer.bean.InvoiceBean;
import com.rennolio.itaxer.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票代开的历史名称（申请人及各方名称），存于 DBHelper 建的 INVOICEBEAN 表，一次代开一行。
 * 查询某一方时只返回填过的名称，去重，最近的在前。
 */
public class InvoiceOpenService {

	private static final String TABLE = "INVOICEBEAN";

	/** 保存一次代开的申请人和各方名称 */
	public static void addInvoiceOpen(Context context, InvoiceBean bean) {
		ContentValues values = new ContentValues();
		values.put("APPLYER_NAME", bean.getApplyer_name());
		values.put("FKF_NAME", bean.getFkf_name());
		values.put("SKF_NAME", bean.getSkf_name());
		values.put("GHF_NAME", bean.getGhf_name());
		values.put("XHF_NAME", bean.getXhf_name());
		values.put("CYR_NAME", bean.getCyr_name());
		values.put("SPF_NAME", bean.getSpf_name());
		values.put("SHR_NAME", bean.getShr_name());
		values.put("FHR_NAME", bean.getFhr_name());
		values.put("HY_NAME", bean.getHy_name());
		// The session is released in finally, so a failed insert does not leave the session open.
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getSession();
		try {
			db.insert(TABLE, null, values);
		} finally {
			helper.releaseSession(db);
		}
	}

	/** 记录条数 */
	public static int queryInvoiceOpenLine(Context context) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getSession();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			// COUNT(*) always returns one row. The moveToFirst guard only protects against an
			// empty cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
			helper.releaseSession(db);
		}
	}

	/** 删除最早的一条记录 */
	public static void deleteInvoiceOpen(Context context) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getSession();
		try {
			// Deletes the row with the smallest ID, which is the oldest if IDs increase with each
			// insert. On an empty table MIN is NULL, so no row matches and nothing is deleted.
			db.execSQL("DELETE FROM " + TABLE + " WHERE ID = (SELECT MIN(ID) FROM " + TABLE + ")");
		} finally {
			helper.releaseSession(db);
		}
	}

	/** 申请人名称 */
	public static List<InvoiceBean> queryInvoiceOpen(Context context) {
		return queryNames(context, "APPLYER_NAME");
	}

	/** 付款方名称 */
	public static List<InvoiceBean> queryInvoiceOpenByFKF(Context context) {
		return queryNames(context, "FKF_NAME");
	}

	/** 收款方名称 */
	public static List<InvoiceBean> queryInvoiceOpenBySKF(Context context) {
		return queryNames(context, "SKF_NAME");
	}

	/** 购货方名称 */
	public static List<InvoiceBean> queryInvoiceOpenByGHF(Context context) {
		return queryNames(context, "GHF_NAME");
	}

	/** 销货方名称 */
	public static List<InvoiceBean> queryInvoiceOpenByXHF(Context context) {
		return queryNames(context, "XHF_NAME");
	}

	/** 承运人名称 */
	public static List<InvoiceBean> queryInvoiceOpenByCYR(Context context) {
		return queryNames(context, "CYR_NAME");
	}

	/** 受票方名称 */
	public static List<InvoiceBean> queryInvoiceOpenBySPF(Context context) {
		return queryNames(context, "SPF_NAME");
	}

	/** 收货人名称 */
	public static List<InvoiceBean> queryInvoiceOpenBySHR(Context context) {
		return queryNames(context, "SHR_NAME");
	}

	/** 发货人名称 */
	public static List<InvoiceBean> queryInvoiceOpenByFHR(Context context) {
		return queryNames(context, "FHR_NAME");
	}

	/** 货运地址 */
	public static List<InvoiceBean> queryInvoiceOpenByHY(Context context) {
		return queryNames(context, "HY_NAME");
	}

	/**
	 * 一列中填过的名称，去重，最近的在前。没填的一方存的是空串或 "null"（代开页面拼接出的文字），不算。
	 * column 只取本类中的列名常量。
	 */
	private static List<InvoiceBean> queryNames(Context context, String column) {
		List<InvoiceBean> list = new ArrayList<InvoiceBean>();
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getSession();
		// The column name is joined into the SQL text, so only the fixed names used in this class
		// may be passed in. The two filter values are bound as parameters. GROUP BY merges
		// duplicate names, and ORDER BY MAX(ID) DESC ranks each name by its latest use. For
		// example, rows 1 "A", 2 "B", 3 "A" give A, then B.
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + TABLE
				+ " WHERE " + column + " IS NOT NULL AND TRIM(" + column + ") <> ? AND " + column + " <> ?"
				+ " GROUP BY " + column + " ORDER BY MAX(ID) DESC", new String[] { "", "null" });
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				InvoiceBean bean = new InvoiceBean();
				// Each returned bean has only the field for the queried column set. All its other
				// fields keep their defaults.
				if ("APPLYER_NAME".equals(column)) {
					bean.setApplyer_name(name);
				} else if ("FKF_NAME".equals(column)) {
					bean.setFkf_name(name);
				} else if ("SKF_NAME".equals(column)) {
					bean.setSkf_name(name);
				} else if ("GHF_NAME".equals(column)) {
					bean.setGhf_name(name);
				} else if ("XHF_NAME".equals(column)) {
					bean.setXhf_name(name);
				} else if ("CYR_NAME".equals(column)) {
					bean.setCyr_name(name);
				} else if ("SPF_NAME".equals(column)) {
					bean.setSpf_name(name);
				} else if ("SHR_NAME".equals(column)) {
					bean.setShr_name(name);
				} else if ("FHR_NAME".equals(column)) {
					bean.setFhr_name(name);
				} else {
					// Any column not matched above, HY_NAME included, is written into the HY
					// field.
					bean.setHy_name(name);
				}
				list.add(bean);
			}
		} finally {
			cursor.close();
			helper.releaseSession(db);
		}
		return list;
	}
}
