/*
 * Stand-in for the native invoice OCR library's result class (com.rennolio.ocr.detect). The native
 * OCR library and its model can't be had, so NativeDetect here reads the invoice's QR code instead.
 */
package com.rennolio.ocr.detect;

/**
 * The code (发票代码) and number (发票号码) read from an invoice picture; empty when nothing was read.
 */
public class Receipt {

	private String receiptCode;
	private String receiptNum;

	public Receipt(String receiptCode, String receiptNum) {
		this.receiptCode = receiptCode;
		this.receiptNum = receiptNum;
	}

	public String getReceiptCode() {
		return receiptCode;
	}

	public String getReceiptNum() {
		return receiptNum;
	}
}
