// Stand-in for the Dorvenia app's bound service (IRemoteInterface), with the app's package installed in Robolectric.
package com.dorvenia.app.mgmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.remote.IRemoteInterface;
import com.melnotro.sdk.android.remote.IRemoteInterfaceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user's products: units left per subscribed product (a free plan never runs out).
 * Billing is unpaid: every procure is refused.
 */
public class DorveniaAppService extends IRemoteInterface.Stub {
	public static final String PACKAGE = "com.dorvenia.app.mgmt";

	public final Map<String, Integer> units = new HashMap<String, Integer>();
	public final Set<String> freePlans = new HashSet<String>();
	public final List<String> statsShown = new ArrayList<String>();
	public boolean signedIn = true;

	/** Installs the Dorvenia app and hands a new service to the SDK's bindService. */
	public static DorveniaAppService install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		DorveniaAppService service = new DorveniaAppService();
		Intent intent = new Intent(IRemoteInterface.class.getName()).setPackage(PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(PACKAGE, PACKAGE + ".RemoteService"), service);
		return service;
	}

	@Override
	public void appAuth(String appId, String appSecret, AppContext context, IRemoteInterfaceCallback cb) throws RemoteException {
		cb.onComplete(signedIn ? ResultCodes.SUCCESS : ResultCodes.Session.INVALID, signedIn ? "ok" : "Not signed in", null);
	}

	@Override
	public boolean isPlanSubscribed(String appId, String productId) {
		return units.containsKey(productId) || freePlans.contains(productId);
	}

	@Override
	public boolean isFreePlanSubscribed(String appId, String productId) {
		return freePlans.contains(productId);
	}

	private int check(String productId, int quantity) {
		if (freePlans.contains(productId)) {
			return ResultCodes.SUCCESS;
		}
		if (!units.containsKey(productId)) {
			return ResultCodes.Product.PRODUCT_NOT_SUBSCRIBED;
		}
		return units.get(productId) < quantity ? ResultCodes.Consumption.INSUFFICIENT_BALANCE : ResultCodes.SUCCESS;
	}

	@Override
	public void canConsume(String appId, String productId, int quantity, IRemoteInterfaceCallback cb) throws RemoteException {
		cb.onComplete(check(productId, quantity), null, null);
	}

	@Override
	public void consume(String appId, String productId, int quantity, IRemoteInterfaceCallback cb) throws RemoteException {
		int code = check(productId, quantity);
		if (code == ResultCodes.SUCCESS && units.containsKey(productId)) {
			units.put(productId, units.get(productId) - quantity);
		}
		cb.onComplete(code, code == ResultCodes.SUCCESS ? "Consumed" : "Refused", null);
	}

	@Override
	public void procure(String appId, String productId, int quantity, IRemoteInterfaceCallback cb) throws RemoteException {
		cb.onComplete(ResultCodes.Consumption.INSUFFICIENT_BALANCE, "Payment refused", null);
	}

	@Override
	public void showStats(String appId, String productId) {
		statsShown.add(productId);
	}
}
