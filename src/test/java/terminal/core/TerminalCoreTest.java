/*
 * Exercises the terminal printing library under Robolectric with native graphics. A two-line
 * invoice is built, printed through several printer drivers to in-memory streams and then to a
 * shadow bluetooth socket, and rendered to a PNG bitmap. TTInvPrinter.getInstance returns one
 * shared printer, so print() sets fresh output and input streams before each print, and the start
 * of each output is compared as a hex string. Further tests cover a failing output stream, the
 * amount in the two-dimensional barcode, amounts in Chinese capitals, field checks read from an
 * XML file, and the list adapter with no rows.
 */
package terminal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import terminal.core.adapter.TTListBaseAdapter;
import terminal.core.barcode.TTInvTwoBarcode;
import terminal.core.bluetooth.TTBlueTooth;
import terminal.core.db.TTTable;
import terminal.core.interf.ITTListView;
import terminal.core.interf.ITTPrinterDriver;
import terminal.core.interf.ITTTableRow;
import terminal.core.invoicetemplate.TTInvData;
import terminal.core.invoicetemplate.TTInvGoodsData;
import terminal.core.invoicetemplate.TTInvImg;
import terminal.core.invoicetemplate.TTInvPrinter;
import terminal.core.invoicetemplate.TTPrintConstants;
import terminal.core.printerdriver.TTPrinterFactory;
import terminal.core.utils.TTMoneyUtil;

/** The README's example: an invoice printed through each printer driver to a stream, and rendered to a PNG; then the
 * library's form checks and list adapter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalCoreTest {

	/**
	 * The goods are 2 x 12.50 = 25.00 and 1 x 8.3 = 8.30, added once through AddOneGoods and once
	 * through AddGoods. The total is then taken from GetTotalMoney, which the first test expects
	 * to be 33.30.
	 */
	static TTInvData invoice() {
		TTInvData inv = new TTInvData();
		inv.setInvtype(TTInvData.NORMAL_INV);
		inv.setPrnt_type(TTInvData.NORMAL_PRINT);
		inv.setInvcode("144001700111");
		inv.setInvno(1234);
		inv.setMakedate(20240115);
		inv.setTaxpayerName("示例商店");
		inv.setTax_no("914400000000000001");
		inv.setPayer("张三");
		TTInvGoodsData g1 = inv.AddOneGoods();
		g1.setName("办公用品");
		g1.setNum(2);
		g1.setPrice("12.50");
		g1.setSum("25.00");
		TTInvGoodsData g2 = new TTInvGoodsData();
		g2.setName("打印纸");
		g2.setNum(1);
		g2.setPrice("8.3");
		g2.setSum("8.30");
		inv.AddGoods(g2);
		inv.setTotal_money(inv.GetTotalMoney());
		return inv;
	}

	/**
	 * Sets the 57 template and the given printer style, with an empty input stream and a fresh
	 * output buffer. PrntInv must report success, and the bytes written are returned.
	 */
	static byte[] print(Activity activity, String printerStyle, TTInvData inv) {
		TTInvPrinter printer = TTInvPrinter.getInstance(activity);
		printer.initInvPrinter("", TTPrintConstants.TEMP_HN_57, printerStyle);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		printer.setOutputStream(printed);
		printer.setInputStream(new ByteArrayInputStream(new byte[0]));
		assertTrue(printer.PrntInv(inv));
		return printed.toByteArray();
	}

	@Test
	public void printsAndRendersTheInvoice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TTInvData inv = invoice();
		assertEquals("33.30", inv.getTotal_money());
		byte[] jpm112 = print(activity, TTPrintConstants.PR_JQ_JPM112, inv);
		// The first eight bytes are compared as hex, and the whole output is decoded as GBK to
		// find the printed lines.
		assertEquals("00 00 00 1B 40 1B 33 03", hex(jpm112, 8));
		String text = new String(jpm112, "GBK");
		assertTrue(text.contains("发票代码:144001700111"));
		// Invoice number 1234 is printed padded with zeros to eight digits.
		assertTrue(text.contains("发票号码:00001234"));
		// In the goods line, quantity 2 is printed as 2.00 next to its price and sum.
		assertTrue(text.contains("办公用品    2.00   12.50 25.00"));
		assertTrue(text.contains("合计(小写):￥33.30"));
		// 33.30 in capitals is three tens, three yuan and three jiao.
		assertTrue(text.contains("合计(大写):叁拾叁元叁角整"));

		// each driver family wakes the printer and resets it, then sets its own line spacing and paper marks
		// (the drivers are singletons, so all of them print in this one test)
		assertEquals("00 00 00 1B 40 1B 33 1D", hex(print(activity, TTPrintConstants.PR_Other, inv), 8));
		// These two drivers are compared over sixteen bytes, and they differ only in one pair of
		// bytes in that stretch.
		assertEquals("00 00 00 1B 40 1D 28 46 04 00 01 00 60 00 1D 0C",
				hex(print(activity, "EPSON_TM_U128P", inv), 16));
		assertEquals("00 00 00 1B 40 1D 28 46 04 00 01 00 00 00 1D 0C",
				hex(print(activity, "SPRT_TM_U128P", inv), 16));

		// on a phone the streams come from the bluetooth printer's socket: Robolectric's shadow bluetooth stands in
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled and the connect permission granted before TTBlueTooth is set up.
		// The device is bonded before ConnectDevice.
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		TTBlueTooth bt = TTBlueTooth.getInstance();
		bt.initBlueTooth(activity, new ListView(activity), android.R.layout.simple_list_item_2,
				android.R.id.text1, android.R.id.text2, android.R.id.text2);
		assertTrue(bt.getBTDevice("00:11:22:AA:BB:CC"));
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		bt.ConnectDevice();
		// The connection finishes asynchronously, so the loop polls for up to ten seconds, idling
		// the main looper each pass, until the output stream exists.
		long end = System.currentTimeMillis() + 10000;
		while (bt.getM_outputStream() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TTInvPrinter printer = TTInvPrinter.getInstance(activity);
		printer.initInvPrinter("", TTPrintConstants.TEMP_HN_57, TTPrintConstants.PR_Other);
		printer.setOutputStream(bt.getM_outputStream());
		printer.setInputStream(bt.getM_inputStream());
		assertTrue(printer.PrntInv(inv));
		// The test relies on the shadow device giving back the socket the connection used, whose
		// sink holds the bytes the printer wrote.
		InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		byte[] sent = new byte[sink.available()];
		sink.read(sent);
		assertTrue(new String(sent, "GBK").contains("发票号码:00001234"));

		// Rendering at zoom 1.0 to a 384-pixel screen width gives a 384-wide bitmap and writes
		// InvImg.png under the files directory.
		TTInvImg img = new TTInvImg(activity.getFilesDir().getPath(), TTPrintConstants.TEMP_HN_57, activity);
		img.setM_zoom(1.0f);
		img.setM_screenWidth(384);
		Bitmap bmp = img.createInvPng(inv);
		assertEquals(384, bmp.getWidth());
		assertTrue(new File(activity.getFilesDir(), "InvImg.png").length() > 0);
	}

	@Test
	public void printsAgainToANewStream() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TTInvData inv = invoice();
		// The first print leaves its stream set on the shared printer. The second call sets a new
		// one, which must get the whole invoice again.
		print(activity, TTPrintConstants.PR_JQ_JPM112, inv);
		// a second print, e.g. after the printer reconnects, goes to the stream set for it
		byte[] again = print(activity, TTPrintConstants.PR_JQ_JPM112, inv);
		assertTrue(new String(again, "GBK").contains("发票号码:00001234"));
	}

	@Test
	public void aLostPrinterLinkIsReportedAndKeepsWhatIsQueued() {
		// A driver taken from the factory and used directly, without TTInvPrinter.
		ITTPrinterDriver driver = TTPrinterFactory.getPrinterDriver(TTPrintConstants.PR_JQ_JPM112);
		driver.setInputStream(null);
		driver.setOutputStream(new ByteArrayOutputStream());
		// With no input stream, InitPrinter fails even though an output stream is set.
		assertFalse(driver.InitPrinter());
		driver.setInputStream(new ByteArrayInputStream(new byte[0]));
		driver.setOutputStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("link lost");
			}
		});
		// When the output throws, GetCurrentState fails. LF then queues a byte that excute cannot
		// send, so excute fails.
		assertFalse(driver.GetCurrentState());
		driver.LF();
		assertFalse(driver.excute());
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		driver.setOutputStream(again);
		// Once a working stream is set, excute sends what stayed queued, the single line-feed byte
		// 0A.
		assertTrue(driver.excute());
		assertEquals("0A", hex(again.toByteArray(), 8));
	}

	@Test
	public void barcodeCarriesTheTotalInCents() {
		TTInvData inv = invoice();
		inv.setMacNo("000000000001");
		// The substring runs over characters 21 to 30. 3330 is D02 in hex, padded with zeros on
		// the left to ten characters.
		String code = TTInvTwoBarcode.generationTwoBarCode(inv);
		// ver, restore, check code, type, date and number take 21 characters; then 33.30 as 3330 cents in hex
		assertEquals("0000000d02", code.substring(21, 31));
	}

	@Test
	public void renderedInvoiceOutlivesANewPixelWidth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TTInvImg img = new TTInvImg(activity.getFilesDir().getPath(), TTPrintConstants.TEMP_HN_57, activity);
		img.setM_screenWidth(384);
		// Changing the pixels per line after rendering must not recycle the bitmap already
		// returned.
		Bitmap bmp = img.createInvPng(invoice());
		img.setPixPerLine(576);
		assertFalse(bmp.isRecycled());
	}

	@Test
	public void amountsInChineseCapitals() {
		// Runs of zeros inside a number come out as one 零, as with 1010 and 100000005. A zero
		// fraction is dropped, as with 1010, and a fraction of .5 gives only 伍角.
		assertEquals("零元", TTMoneyUtil.toChinese("0"));
		assertEquals("壹拾贰元零伍分", TTMoneyUtil.toChinese("12.05"));
		assertEquals("壹仟零壹拾元", TTMoneyUtil.toChinese("1010"));
		assertEquals("壹拾万元伍角", TTMoneyUtil.toChinese("100000.5"));
		assertEquals("壹亿零伍元", TTMoneyUtil.toChinese("100000005"));
	}

	@Test
	public void verifyFileNamesTheAppsOwnIds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText name = new EditText(activity);
		// The field carries the app's generated id for et_realname, and the XML names the field by
		// that id name. So the form has to resolve names through the app's R ids.
		name.setId(com.rennolio.itaxer.changchun.R.id.et_realname);
		activity.setContentView(name);
		File file = new File(activity.getFilesDir(), "verify.xml");
		Files.write(file.toPath(), "<form><field id=\"et_realname\"><verify type=\"TTNotNullVerify\"/></field></form>"
				.getBytes(StandardCharsets.UTF_8));
		// Only the verify file path matters in this form; the other two overrides do nothing or
		// return null.
		TTView form = new TTView(activity) {
			@Override
			public void initMap() {
			}

			@Override
			public ITTTableRow returnTableRow() {
				return null;
			}

			@Override
			public String getVerifyFile() {
				return file.getPath();
			}
		};
		// setActivity reads the verify file and builds one target for the field. The target's
		// not-null check fails on the empty text and sets the error shown below.
		form.setActivity(activity);
		assertEquals(1, form.targets.size());
		assertFalse(form.targets.get(0).runVerifies());
		assertEquals("此处不能为空", name.getError().toString());
	}

	@Test
	public void flushWithNoRowsTellsTheListItIsEmpty() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Dynamic proxies implement both interfaces: every call on the list view returns the
		// activity, and every call on the row returns null.
		ITTListView rows = (ITTListView) Proxy.newProxyInstance(ITTListView.class.getClassLoader(),
				new Class<?>[] { ITTListView.class }, (proxy, method, args) -> activity);
		ITTTableRow row = (ITTTableRow) Proxy.newProxyInstance(ITTTableRow.class.getClassLoader(),
				new Class<?>[] { ITTTableRow.class }, (proxy, method, args) -> null);
		TTListBaseAdapter adapter = new TTListBaseAdapter(rows, new ITTTableRow[] { row }) {
			@Override
			public List<ITTTableRow> getDataList() {
				return null;
			}

			@Override
			public TTTable getTTTable() {
				return null;
			}
		};
		int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// flush with null data leaves zero rows and notifies the registered observer exactly once.
		adapter.flush(null);
		assertEquals(0, adapter.getCount());
		assertEquals(1, changes[0]);
	}

	/**
	 * Formats up to n bytes as two-digit upper-case hex separated by spaces; a shorter array gives
	 * all its bytes, so {0, 10} gives "00 0A".
	 */
	static String hex(byte[] b, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < Math.min(n, b.length); i++) {
			s.append(i == 0 ? "" : " ").append(String.format("%02X", b[i]));
		}
		return s.toString();
	}
}
