/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): analytics
 * hits as plain maps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		private final Map<String, String> mHit = new HashMap<String, String>();

		public AppViewBuilder setNewSession() {
			mHit.put("session", "start");
			return this;
		}

		public Map<String, String> build() {
			return mHit;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("label", label);
			return this;
		}

		/**
		 * Keys here are plain, such as "cd2" for index 2; the real builders use Measurement
		 * Protocol keys, such as "&cd2".
		 */
		public EventBuilder setCustomDimension(int index, String dimension) {
			mHit.put("cd" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			return mHit;
		}
	}
}
