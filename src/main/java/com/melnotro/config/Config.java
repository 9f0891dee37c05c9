/*
 * Holds the client's settings as a tree of plain mutable beans: a Config owns one DevSDK, one
 * AppSDK with two ConsumePing schedules, and one App with a list of Payin entries and a URLs set.
 * Each constructor that takes no arguments fills in built-in defaults, so a bare new Config() is
 * already a complete configuration. ConfigHandler keeps one such object as its fallback and also
 * builds a Config from server JSON with Gson, which calls a class's no-argument constructor when
 * it has one, so fields missing from the JSON keep these defaults. The toString methods nest into
 * one another, so a single call logs the whole tree.
 */
package com.melnotro.config;

import java.util.ArrayList;
import java.util.List;

public class Config {
	private String title;
	private String version;
	/** The time till which the config by default it is valid */
	private long ttl;
	private DevSDK devSDK;
	private AppSDK appSDK;
	private App app;

	/**
	 * Each nested part gets its own fresh instance, so two Config objects never share nested state
	 * unless a setter makes them.
	 */
	public Config() {
		title = "Melnotro Config";
		version = "1.0";
		// 120 hours in milliseconds is 432,000,000, computed in int before widening to long; it
		// fits, but a longer span such as 25 days (2,160,000,000) would overflow int, so a larger
		// literal needs an L suffix.
		ttl = 120 * 60 * 60 * 1000; // -> 5 Days
		devSDK = new DevSDK();
		appSDK = new AppSDK();
		app = new App();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getTtl() {
		return ttl;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}

	public DevSDK getDevSDK() {
		return devSDK;
	}

	public void setDevSDK(DevSDK devSDK) {
		this.devSDK = devSDK;
	}

	public AppSDK getAppSDK() {
		return appSDK;
	}

	public void setAppSDK(AppSDK appSDK) {
		this.appSDK = appSDK;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	@Override
	public String toString() {
		return "Config [title=" + title + ", version=" + version + ", ttl="
				+ ttl + ", devSDK=" + devSDK + ", appSDK=" + appSDK + ", app="
				+ app + "]";
	}

	/**
	 * Holds the endpoints for the two build flavours, a fast and a slow ConsumePing schedule, and
	 * the text offered for sharing.
	 */
	public static class AppSDK {
		private String devUrl;
		private String prodUrl;
		private ConsumePing fastConsumePingConfig;
		private ConsumePing slowConsumePingConfig;
		private String generalShareMsg;

		public AppSDK() {
			devUrl = "http://consumer.integ.appstore.example";
			prodUrl = "https://consumer.appstore.example";
			// Arguments map in order to timeLimit, eventsLimit, maxEventsForEachBatch, retryCount
			// and retryInterval, giving 180, 50, 100, 3 and 180 here.
			fastConsumePingConfig = new ConsumePing(1 * 3 * 60, 50, 100, 3,
					1 * 3 * 60);
			// Same order, giving 43,200, 100, 100, 3 and 180; this schedule differs from the fast
			// one in a time limit 240 times larger and an events limit twice as large.
			slowConsumePingConfig = new ConsumePing(30 * 24 * 60, 100, 100, 3,
					1 * 3 * 60);

			generalShareMsg = "Wow! @AppStore Premium App Rentals offers amazing kids apps and casual games with unlimited free credits. http://appstore.example/app?r=app";
		}

		public String getDevUrl() {
			return devUrl;
		}

		public void setDevUrl(String devUrl) {
			this.devUrl = devUrl;
		}

		public String getProdUrl() {
			return prodUrl;
		}

		public void setProdUrl(String prodUrl) {
			this.prodUrl = prodUrl;
		}

		public ConsumePing getSlowConsumePingConfig() {
			return slowConsumePingConfig;
		}

		public void setSlowConsumePingConfig(ConsumePing slowConsumePingConfig) {
			this.slowConsumePingConfig = slowConsumePingConfig;
		}

		public ConsumePing getFastConsumePingConfig() {
			return fastConsumePingConfig;
		}

		public void setFastConsumePingConfig(ConsumePing fastConsumePingConfig) {
			this.fastConsumePingConfig = fastConsumePingConfig;
		}

		public String getGeneralShareMsg() {
			return generalShareMsg;
		}

		public void setGeneralShareMsg(String generalShareMsg) {
			this.generalShareMsg = generalShareMsg;
		}

		@Override
		public String toString() {
			return "AppSDK [devUrl=" + devUrl + ", prodUrl=" + prodUrl
					+ ", fastConsumePingConfig=" + fastConsumePingConfig
					+ ", slowConsumePingConfig=" + slowConsumePingConfig
					+ ", generalShareMsg=" + generalShareMsg + "]";
		}

	}

	/**
	 * Has no no-argument constructor, so code that builds one directly must pass all five values
	 * in the order shown.
	 */
	public static class ConsumePing {
		/** The time till which the events should be stored and posted */
		private int timeLimit;
		/** The number of events to be collected */
		private int eventsLimit;
		/** The maximum number of events that has to be sent */
		private int maxEventsForEachBatch;
		private int retryCount;
		private int retryInterval;

		public ConsumePing(int timeLimit, int eventsLimit,
				int maxEventsForEachBatch, int retryCount, int retryInterval) {
			this.timeLimit = timeLimit;
			this.eventsLimit = eventsLimit;
			this.maxEventsForEachBatch = maxEventsForEachBatch;
			this.retryCount = retryCount;
			this.retryInterval = retryInterval;
		}

		public int getTimeLimit() {
			return timeLimit;
		}

		public void setTimeLimit(int timeLimit) {
			this.timeLimit = timeLimit;
		}

		public int getEventsLimit() {
			return eventsLimit;
		}

		public void setEventsLimit(int eventsLimit) {
			this.eventsLimit = eventsLimit;
		}

		public int getMaxEventsForEachBatch() {
			return maxEventsForEachBatch;
		}

		public void setMaxEventsForEachBatch(int maxEventsForEachBatch) {
			this.maxEventsForEachBatch = maxEventsForEachBatch;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}

		public int getRetryInterval() {
			return retryInterval;
		}

		public void setRetryInterval(int retryInterval) {
			this.retryInterval = retryInterval;
		}

		@Override
		public String toString() {
			return "ConsumePing [timeLimit=" + timeLimit + ", eventsLimit="
					+ eventsLimit + ", maxEventsForEachBatch="
					+ maxEventsForEachBatch + ", retryCount=" + retryCount
					+ ", retryInterval=" + retryInterval + "]";
		}

	}

	public static class DevSDK {
		/** Time in Millis */
		private long screenTimoutPings;
		private boolean showWelcomeScreen;

		public DevSDK() {
			// One minute, 60,000 ms.
			screenTimoutPings = 1 * 60 * 1000;
			showWelcomeScreen = false;
		}

		public long getScreenTimoutPings() {
			return screenTimoutPings;
		}

		public void setScreenTimoutPings(long screenTimoutPings) {
			this.screenTimoutPings = screenTimoutPings;
		}

		public boolean isShowWelcomeScreen() {
			return showWelcomeScreen;
		}

		public void setShowWelcomeScreen(boolean showWelcomeScreen) {
			this.showWelcomeScreen = showWelcomeScreen;
		}

		@Override
		public String toString() {
			return "DevSDK [screenTimoutPings=" + screenTimoutPings
					+ ", showWelcomeScreen=" + showWelcomeScreen + "]";
		}

	}

	/**
	 * Groups the payment options with the set of web links shown to the user.
	 */
	public static class App {
		private List<Payin> payins;
		private URLs urls;

		public App() {
			urls = new URLs();
			// The default list holds three entries in the order added; getPayins returns this same
			// list, so a caller's add or remove changes the config itself.
			payins = new ArrayList<Payin>();
			payins.add(new Payin("payin.dorvenia.promotions", "Offers", "TBD",
					"", true, true, "promotion"));
			payins.add(new Payin(
					"payin.google.play",
					"Paid",
					"TBD",
					"com.melnotro.sdk.android.model.iap.google.GoogleInAppPurchase",
					true, true, "consumer"));
			payins.add(new Payin(
					"payin.dorvenia.test",
					"Test",
					"TBD",
					"com.melnotro.sdk.android.model.iap.test.TestInAppPurchase",
					true, true, "test"));
		}

		public List<Payin> getPayins() {
			return payins;
		}

		public void setPayins(List<Payin> payins) {
			this.payins = payins;
		}

		public URLs getUrls() {
			return urls;
		}

		public void setUrls(URLs urls) {
			this.urls = urls;
		}

		@Override
		public String toString() {
			return "App [payins=" + payins + ", urls=" + urls + "]";
		}

	}

	/**
	 * Describes one payment option; for the defaults, className holds a fully qualified Java class
	 * name as text and funder a short category word.
	 */
	public static class Payin {
		private String payinId;
		private String name;
		private String iconUrl;
		private String className;
		private boolean isEnabled;
		private boolean showTopup;
		private String funder;

		/**
		 * Neither constructor sets this flag and toString leaves it out, so it stays false until
		 * setProgress is called.
		 */
		private boolean isProgress;

		/**
		 * Leaves every field at its Java default: null strings and false flags.
		 */
		public Payin() {
			super();
		}

		public Payin(String payinId, String name, String iconUrl,
				String className, boolean isEnabled, boolean showTopup,
				String funder) {
			super();
			this.payinId = payinId;
			this.name = name;
			this.iconUrl = iconUrl;
			this.className = className;
			this.isEnabled = isEnabled;
			this.showTopup = showTopup;
			this.funder = funder;
		}

		public String getPayinId() {
			return payinId;
		}

		public void setPayinId(String payinId) {
			this.payinId = payinId;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public boolean isEnabled() {
			return isEnabled;
		}

		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}

		public boolean isShowTopup() {
			return showTopup;
		}

		public void setShowTopup(boolean showTopup) {
			this.showTopup = showTopup;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFunder() {
			return funder;
		}

		public void setFunder(String funder) {
			this.funder = funder;
		}

		public boolean isProgress() {
			return isProgress;
		}

		public void setProgress(boolean isProgress) {
			this.isProgress = isProgress;
		}

		@Override
		public String toString() {
			return "Payin [payinId=" + payinId + ", name=" + name
					+ ", iconUrl=" + iconUrl + ", className=" + className
					+ ", isEnabled=" + isEnabled + ", showTopup=" + showTopup
					+ ", funder=" + funder + "]";
		}

	}

	/**
	 * Five fixed web addresses, all filled by the constructor and each replaceable through its
	 * setter.
	 */
	public static class URLs {
		private String aboutUrl;
		private String faqUrl;
		private String termsUrl;
		private String privacyUrl;
		private String feedbackUrl;

		public URLs() {
			super();
			aboutUrl = "http://www.appstore.example/consumer/about";
			faqUrl = "http://www.appstore.example/consumer/faq";
			termsUrl = "http://www.appstore.example/consumer/terms";
			privacyUrl = "http://www.appstore.example/consumer/privacy";
			feedbackUrl = "https://docs.google.com/forms/d/FEEDBACK_FORM_ID/viewform";
		}

		public String getAboutUrl() {
			return aboutUrl;
		}

		public void setAboutUrl(String aboutUrl) {
			this.aboutUrl = aboutUrl;
		}

		public String getFaqUrl() {
			return faqUrl;
		}

		public void setFaqUrl(String faqUrl) {
			this.faqUrl = faqUrl;
		}

		public String getTermsUrl() {
			return termsUrl;
		}

		public void setTermsUrl(String termsUrl) {
			this.termsUrl = termsUrl;
		}

		public String getPrivacyUrl() {
			return privacyUrl;
		}

		public void setPrivacyUrl(String privacyUrl) {
			this.privacyUrl = privacyUrl;
		}

		public String getFeedbackUrl() {
			return feedbackUrl;
		}

		public void setFeedbackUrl(String feedbackUrl) {
			this.feedbackUrl = feedbackUrl;
		}

		@Override
		public String toString() {
			return "URLs [aboutUrl=" + aboutUrl + ", faqUrl=" + faqUrl
					+ ", termsUrl=" + termsUrl + ", privacyUrl=" + privacyUrl
					+ ", feedbackUrl=" + feedbackUrl + "]";
		}

	}
}
