// Stand-in for Google Play services ads' PublisherAdRequest (ad service not rebuilt): a request with nothing set.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	private PublisherAdRequest() {
	}

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
