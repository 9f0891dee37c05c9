/*
 * Seeds the fake server with a balance of 10 for one payin id and one sku. It then signs a fresh
 * controller in and checks that a top-up of 5 is refused with 1903, leaving the balance unchanged,
 * until the server is told to take the next payment, after which the balance is 15.
 */
package com.melnotro.sdk.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.PayinSku;
import com.melnotro.sdk.android.model.data.Transaction;
import com.melnotro.server.MelnotroServer;
import com.melnotro.server.MelnotroTestEnv;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Balances, payin skus and a credit top-up, which billing refuses until paid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private static final String PAYIN = "payin.wallet.test";

	/**
	 * Reads the balance back through the controller on every call, so each assertion sees the
	 * state after the top-up attempt.
	 */
	private static double balance(MelnotroController controller) throws MelnotroException {
		for (Balance balance : controller.getBalances()) {
			if (PAYIN.equals(balance.getPayinId())) {
				return balance.getBalance();
			}
		}
		// Fails the test outright when the payin id is missing, instead of returning a value that
		// could pass a comparison.
		throw new AssertionError("no balance for " + PAYIN);
	}

	@Test
	public void topUpIsRefusedUnlessPaid() throws Exception {
		Balance start = new Balance();
		start.setPayinId(PAYIN);
		start.setBalance(10.0);
		PayinSku sku = new PayinSku();
		sku.setPayinId(PAYIN);
		sku.setSku("denom_1");
		MelnotroServer server = MelnotroTestEnv.server().addBalance(start).addPayinSku(sku);
		MelnotroController controller = MelnotroTestEnv.newController();
		MelnotroTestEnv.signIn(controller);

		List<PayinSku> skus = controller.getPayinSkus(PAYIN);
		assertEquals(1, skus.size());
		assertEquals("denom_1", skus.get(0).getSku());
		Transaction topUp = new Transaction();
		topUp.setPayinId(PAYIN);
		topUp.setSku("denom_1");
		topUp.setAmount(5.0);
		try {
			controller.creditTopup(topUp);
			fail();
		} catch (MelnotroException e) {
			assertEquals(1903, e.getCode());
		}
		// The refused top-up must leave the seeded 10 untouched.
		assertEquals(10.0, balance(controller), 0);

		server.payNext();
		controller.creditTopup(topUp);
		// 10 + 5 = 15; both are exact in a double, so the delta of 0 is safe.
		assertEquals(15.0, balance(controller), 0);
	}
}
