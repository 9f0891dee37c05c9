/*
 * Carries two lists of plan ids for a plan registration request, one to subscribe and one to
 * unsubscribe. Either list may stay null, and the setters keep the lists exactly as given.
 */
package com.melnotro.sdk.android.model.data;

import java.util.List;

public class RegisterPlan {
	private List<String> subscribePlans;

	private List<String> unsubscribePlans;

	public List<String> getSubscribePlans() {
		return subscribePlans;
	}

	public void setSubscribePlans(List<String> subscribePlans) {
		this.subscribePlans = subscribePlans;
	}

	public List<String> getUnsubscribePlans() {
		return unsubscribePlans;
	}

	public void setUnsubscribePlans(List<String> unsubscribePlans) {
		this.unsubscribePlans = unsubscribePlans;
	}

	@Override
	public String toString() {
		return "RegisterPlan [subscribePlans=" + subscribePlans + ", unsubscribePlans=" + unsubscribePlans + "]";
	}
	
}
