/*
 * Sends the known invoice's request XML through the three-layer Communicate client over a
 * transport lambda and checks both directions. The lambda sees the raw packet bytes. One test
 * captures them and unpacks them with EncryptionToolFactory to confirm the outer request type, the
 * version in the backup data and that the XML arrives unchanged. The other damages a genuine
 * reply, or asks for an unknown request type, and expects an exception with the service's message
 * instead of an answer.
 */
package com.rennolio.itaxer.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenletro.app.zxing.jilin.FpcyHttpPost;
import com.fenletro.app.zxing.jilin.Shanghai;
import com.meltavan.threelayoutprocore.Communicate;
import com.meltavan.threelayoutprocore.IhttpPost;
import com.meltavan.threelayoutprocore.ProtocolBean;
import com.meltavan.threelayoutprocore.core.EncryptionToolFactory;
import com.meltavan.threelayoutprocore.core.FirstLayerData;
import com.meltavan.threelayoutprocore.core.SecondLayerData;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The three-layer packets between the app's check and the check service, and faults in them. */
public class ProtocolTest extends CheckTestSupport {

	/**
	 * The request asks about FPDM and FPHM with amount 128.5; the date and the other fields are
	 * left empty.
	 */
	private static final String REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<REQUEST><CXFS></CXFS><FPDM>" + FPDM
			+ "</FPDM><FPHM>" + FPHM + "</FPHM><KPJE>128.5</KPJE><KPRQ></KPRQ><FWM></FWM><EWM></EWM></REQUEST>";

	/**
	 * Wraps the request type and XML in a ProtocolBean; SendRequestData posts it through the given
	 * transport and returns the reply text.
	 */
	private static String send(String reqType, IhttpPost transport) throws Exception {
		ProtocolBean bean = new ProtocolBean();
		bean.setReqType(reqType);
		bean.setTransData(REQUEST);
		return new Communicate(bean, transport).SendRequestData();
	}

	@Test
	public void requestAndReplyPassThroughTheLayers() throws Exception {
		// A one-slot array lets the lambda pass the bytes it was given out to the test.
		final byte[][] sent = new byte[1][];
		String reply = send(Shanghai.REQ_TYPE, data -> {
			sent[0] = data;
			return new FpcyHttpPost().PostData(data); // the settings' default address, via the proxy
		});
		FirstLayerData first = EncryptionToolFactory.getEncryptionToolInstance().parseTransmissionToEncryption(sent[0]);
		// On the outer layer, Shanghai.REQ_TYPE is expected to read 01311100.
		assertEquals("01311100", first.getReqType());
		assertEquals("2.0.1", new String(first.getBackupData(), StandardCharsets.US_ASCII));
		SecondLayerData second = EncryptionToolFactory.getEncryptionToolInstance()
				.parseEncryptionToBusinessXml(first.getTransData());
		assertArrayEquals(REQUEST.getBytes(StandardCharsets.UTF_8), second.getOriginalData());
		assertTrue(reply, reply.contains("<CX_RESULT_DM>0000</CX_RESULT_DM>"));
		assertTrue(reply, reply.contains("<KPFMC>" + SELLER + "</KPFMC>"));
	}

	@Test
	public void faultsInTransitAreReportedNotTakenAsAnswers() throws Exception {
		try {
			send(Shanghai.REQ_TYPE, data -> {
				byte[] reply = new FpcyHttpPost().PostData(data);
				// Flips bit 0x20 in the middle byte of a genuine reply, which the reply's CRC
				// check is expected to catch.
				reply[reply.length / 2] ^= 0x20;
				return reply;
			});
			fail("a damaged reply was accepted");
		} catch (Exception e) {
			assertEquals("返回数据CRC校验错误", e.getMessage());
		}
		try {
			// 01311199 differs from Shanghai.REQ_TYPE only in its last two digits, and the service
			// refuses it.
			send("01311199", data -> new FpcyHttpPost().PostData(data));
			fail("an unknown request type was answered");
		} catch (Exception e) {
			assertEquals("不支持的请求方法", e.getMessage());
		}
	}
}
