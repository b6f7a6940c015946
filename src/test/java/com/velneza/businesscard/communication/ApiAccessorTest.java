/*
 * These tests send requests through ApiAccessor.execute to a local CardServer and check three
 * results. A posted parameter reaches the server and the JSON reply is parsed into the requested
 * class. A Code 1 reply is returned as it is, and its Message is shown as a toast. An unreachable
 * server makes execute return null and shows the network error toast, unless setToastError(false)
 * turns toasts off. Each test starts its own server, and the main looper is idled before any toast
 * is read.
 */
package com.velneza.businesscard.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velneza.businesscard.data.AddCardParam;
import com.velneza.businesscard.data.AddCardResult;
import com.velneza.businesscard.data.DeteleFriendCardParam;
import com.velneza.businesscard.data.Result;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiAccessorTest {
	private CardServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// start() points the JVM's http.proxyHost and http.proxyPort at the server's loopback
		// port, so the cardserver.example URLs below reach it unchanged.
		server = CardServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void postsTheParamAndParsesTheReply() {
		AddCardParam param = new AddCardParam();
		param.setMingPianId("c1");
		param.setName("张三");
		// The server takes the last path segment, "addC", as the call. It copies the parameter
		// into its cards map under MingPianId and answers Code 0.
		AddCardResult result = new ApiAccessor(context).execute("http://cardserver.example/addC", param,
				AddCardResult.class);
		assertEquals(0, result.getCode());
		// The stored card holds the parameter's fields, so setName arrived under the field name
		// "Name".
		assertEquals("张三", server.cards.get("c1").get("Name").getAsString());
		ShadowLooper.idleMainLooper();
		// A Code 0 reply shows no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aRefusedReplyShowsTheServerMessage() {
		DeteleFriendCardParam param = new DeteleFriendCardParam();
		param.setUserId("u1");
		param.setCardId("nobody");
		// A fresh server holds no friends for u1, so deleteRelativeC refuses with Code 1 and a
		// message.
		Result result = new ApiAccessor(context).execute("http://cardserver.example/deleteRelativeC", param,
				Result.class);
		assertEquals(1, result.getCode());
		ShadowLooper.idleMainLooper();
		assertEquals(result.getMessage(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerShowsTheNetworkError() {
		// The proxy properties still name the stopped server's port, so the connection fails.
		server.stop();
		ApiAccessor accessor = new ApiAccessor(context);
		assertNull(accessor.execute("http://cardserver.example/addC", new AddCardParam(), Result.class));
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(com.velneza.businesscard.R.string.err_network),
				ShadowToast.getTextOfLatestToast());

		// Clearing the shadow's record here makes the count below reflect only the second call.
		ShadowToast.reset();
		accessor.setToastError(false);
		accessor.execute("http://cardserver.example/addC", new AddCardParam(), Result.class);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.shownToastCount() == 0);
	}
}
