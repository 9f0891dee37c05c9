/*
 * Assembles one outgoing request from an authentication block, a context and an inner request
 * section. That section may carry a user profile, credit transaction, plan registration, consume
 * events, transaction query and app authentication. Each setter that touches the section creates
 * it on first use, so setters can be called in any order, and parts never set stay null. Consume
 * events live in an Events wrapper that is also created on first use.
 */
package com.melnotro.sdk.android.model.data;

import java.util.ArrayList;
import java.util.List;

public class NetworkRequestObject {

	/**
	 * Inner request section; each field stays null unless its setter on the outer object was
	 * called.
	 */
	class Request {
		UserProfile userProfile;
		Transaction creditTransaction;
		RegisterPlan registerPlan;
		Events events;
		TransactionQuery transactionQuery;
		AppAuthRequest appAuth;

		public void addConsumeEvent(ConsumeEvent event) {

			if (events == null) {
				events = new Events();
			}

			events.event.add(event);
		}

		public void setConsumeEvent(List<ConsumeEvent> eventList) {

			if (events == null) {
				events = new Events();
			}

			// Replaces the whole event list with the given one, dropping any events added before.
			events.event = eventList;
		}

		@Override
		public String toString() {
			return "Request [userProfile=" + userProfile + ", creditTransaction=" + creditTransaction
					+ ", registerPlan=" + registerPlan + ", events=" + events + ", transactionQuery="
					+ transactionQuery + ", appAuth=" + appAuth + "]";
		}
	}

	private AuthInfo authentication;
	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	private Context context;
	private Request request;

	public void setAuthInfo(AuthInfo authInfo) {
		this.authentication = authInfo;
	}

	public void setUserProfile(UserProfile userProfile) {
		if (request == null) {
			request = new Request();
		}

		request.userProfile = userProfile;
	}

	public void setTransaction(Transaction transaction) {
		if (request == null) {
			request = new Request();
		}

		request.creditTransaction = transaction;
	}

	public void setRegisterPlan(RegisterPlan registerPlan) {

		if (request == null) {
			request = new Request();
		}

		request.registerPlan = registerPlan;
	}

	public void setTransactionQuery(TransactionQuery transactionQuery) {
		if (request == null) {
			request = new Request();
		}

		request.transactionQuery = transactionQuery;
	}

	public void addConsumeEvent(ConsumeEvent event) {
		if (request == null) {
			request = new Request();
		}

		request.addConsumeEvent(event);
	}
	
	public void setConsumeEvents(List<ConsumeEvent>	events) {
		if (request == null) {
			request = new Request();
		}

		request.setConsumeEvent(events);
	}
	
	public void setAppAuth(AppAuthRequest appAuth)
	{
		if(request == null)
		{
			request = new Request();
		}
		
		request.appAuth = appAuth;
	}

	
	@Override
	public String toString() {
		return "NetworkRequestObject [authentication=" + authentication + ", request=" + request + "]";
	}
	/**
	 * Wrapper whose list starts empty, so addConsumeEvent can append without checking for null
	 * first.
	 */
	public class Events {
		List<ConsumeEvent> event = new ArrayList<ConsumeEvent>();
	}
}
