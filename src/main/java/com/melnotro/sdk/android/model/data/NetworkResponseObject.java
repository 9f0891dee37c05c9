/*
 * Holds a decoded server reply: a numeric status, a message, an error code, a request id and a
 * Response body whose sections are each optional. Response hands most sections back exactly as
 * stored. Product and plan lists differ: the first call to either getter links each plan back to
 * the products that reference it and marks products enabled from their plans, once per Response.
 * AppPlans keeps both lists and finds plans by id, while TransactionSummary wraps the usage
 * transactions.
 */
package com.melnotro.sdk.android.model.data;

import com.melnotro.sdk.android.controller.MelnotroController;

import java.util.List;

public class NetworkResponseObject {
	private int status;

	private String message;

	/**
	 * Defaults to -1 when no error code is set; other values come only through setErrorCode.
	 */
	private int errorCode = -1;
	
	private Response response;
	
	private String requestId;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
	
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public String toString() {
		return "NetworkResponseObject [status=" + status + ", message=" + message + ", errorCode=" + errorCode
				+ ", requestId=" + requestId + ", response=" + response + "]";
	}


	/**
	 * Response body; every object section starts null, and getters hand back the stored lists
	 * rather than copies.
	 */
	public class Response {
		private long lastUpdate;

		private String status;

		private boolean secure;

		private Session session;

		private List<App> userApps;

		private List<App> newApps;

		private List<App> trendingApps;

		private List<App> recommendedApps;

		private AppPlans appPlans;

		private List<Balance> balances;

		private List<AvailableUnit> availableUnits;

		private List<UsageSummary> analyticsSummary;

		private TransactionSummary transactionSummary;

		private AppAuthResponse appAuth;

		private UserProfile userProfile;
		
		private List<PayinSku> payinSkus;
		
		/**
		 * Guards the one-time linking done by checkProcessData; it stays false until the first
		 * product or plan list request.
		 */
		private boolean isProcessedData = false;


		public long getLastUpdate() {
			return lastUpdate;
		}

		public void setLastUpdate(long lastUpdate) {
			this.lastUpdate = lastUpdate;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public boolean isSecure() {
			return secure;
		}

		public void setSecure(boolean secure) {
			this.secure = secure;
		}

		public Session getSession() {
			return session;
		}

		public void setSession(Session session) {
			this.session = session;
		}

		public List<App> getAppList() {
			return userApps;
		}

		/**
		 * Picks the list that matches the given type; any other value, including null, gives null.
		 */
		public List<App> getTopPickApps(MelnotroController.TopPickType type) {
			List<App> list = null;
			if (MelnotroController.TopPickType.NEW == type) {
				list = newApps;
			} else if (MelnotroController.TopPickType.TRENDING == type) {
				list = trendingApps;
			} else if (MelnotroController.TopPickType.RECOMMENDED == type) {
				list = recommendedApps;
			}

			return list;
		}

		public List<Balance> getBalances() {
			return balances;
		}

		/**
		 * Runs the one-time link processing first, so products already carry their enabled flag
		 * from linked plans.
		 */
		public List<Product> getProductList() {

			checkProcessData();
			return appPlans.product;
		}

		/**
		 * Also triggers processing, so each plan already holds links to the products that
		 * reference it.
		 */
		public List<Plan> getPlanList() {

			checkProcessData();
			return appPlans.planInfo;
		}

		public UserProfile getUserProfile() {
			return userProfile;
		}
		
		public List<AvailableUnit> getAvailableUnits()
		{
			return availableUnits;
		}

		public List<UsageSummary> getAnalyticsSummary() {
			return analyticsSummary;
		}

		/**
		 * Returns null when no summary was received, as well as when the summary holds no
		 * transaction list.
		 */
		public List<UsageTransaction> getAnalyticTransactions() {
			return transactionSummary == null ? null : transactionSummary.transactions;
		}

		public AppAuthResponse getAppAuth() {
			return appAuth;
		}

		/**
		 * @return the payinSkus
		 */
		public List<PayinSku> getPayinSkus() {
			return payinSkus;
		}

		/**
		 * @param payinSkus the payinSkus to set
		 */
		public void setPayinSkus(List<PayinSku> payinSkus) {
			this.payinSkus = payinSkus;
		}
		
		/**
		 * The flag is set only after processResponseData returns, so a call that throws leaves it
		 * false, and the next list request runs processing again.
		 */
		private void checkProcessData() {
			
			if (isProcessedData != true) {
				
				processResponseData();
				isProcessedData = true;
			}
		}

		/**
		 * Builds reverse links: for each plan, every product link whose id matches the plan id,
		 * ignoring case, adds a new link to that plan holding the product id. For example, a
		 * product P1 that lists plans A and B gives plan A and plan B each a link with id P1.
		 */
		private void processResponseData() {

			if (appPlans != null) {
				if (appPlans.planInfo != null) {
					for (Plan plan : appPlans.planInfo) {
						for (Product product : appPlans.product) {
							for (ProductPlanLink productPlanLink : product.getPlans()) {
								if (plan.getId().equalsIgnoreCase(productPlanLink.getId())) {
									ProductPlanLink newLink = new ProductPlanLink();
									newLink.setId(product.getId());
									plan.addProductLink(newLink);
								}
							}
						}
					}
				}
			} else {
				// Without plan data there is nothing to link or enable, so processing stops here.
				return;
			}

			if (appPlans.product != null) {

				// A product is enabled once any of its linked plans is enabled for the user
				for (Product product : appPlans.product) {
					// The loop stops at the first enabled linked plan; a product with no enabled
					// linked plan keeps its current flag. Lookup goes through getPlan, which
					// matches ids exactly, unlike the case-insensitive match above.
					for (ProductPlanLink ppLink : product.getPlans()) {
						Plan plan = appPlans.getPlan(ppLink.getId());
						
						if (plan != null && plan.isEnabledForUser()) {
							product.setEnabled(plan.isEnabledForUser());
							break;
						}
					}
				}
			}
		}

		@Override
		public String toString() {
			return "Response [lastUpdate=" + lastUpdate + ", status=" + status + ", secure=" + secure + ", session="
					+ session + ", userApps=" + userApps + ", newApps=" + newApps + ", trendingApps=" + trendingApps
					+ ", recommendedApps=" + recommendedApps + ", appPlans=" + appPlans + ", balances=" + balances
					+ ", availableUnits=" + availableUnits + ", analyticsSummary=" + analyticsSummary
					+ ", transactionSummary=" + transactionSummary + ", appAuth=" + appAuth + ", userProfile="
					+ userProfile + ", payinSkus=" + payinSkus + ", isProcessedData=" + isProcessedData + "]";
		}
		
		
	}

	/**
	 * Wrapper holding the usage transaction list read by getAnalyticTransactions.
	 */
	public class TransactionSummary {
		List<UsageTransaction> transactions;
	}

	public class AppPlans {
		List<Plan> planInfo;
		List<Product> product;

		/**
		 * Returns the first plan whose id exactly equals the given one, or null when there is no
		 * plan list or no match.
		 */
		public Plan getPlan(String id) {

			if (planInfo != null) {
				for (Plan plan : planInfo) {
					if (plan.getId().equals(id)) {
						return plan;
					}
				}
			}

			return null;
		}

		@Override
		public String toString() {
			return "AppPlans [planInfo=" + planInfo + ", product=" + product + "]";
		}
		
		
	}
}
