package com.torletor.sentientproducts.android.youwish;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): the backend stand-in boots and the app's config points at it;
 * a device with one Google account launches the app from
 * LauncherActivity; each screen reached is printed and the last one is saved as
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class Start {
	@Test
	public void start() {
		BackendServer backend = Host.startBackend();
		System.out.println("backend stand-in: " + backend.url());
		Host.addGoogleAccount(System.getProperty("account", "owner@example.com"));
		Host host = new Host();
		host.launch();
		for (String screen : host.screens) {
			System.out.println("screen: " + screen);
		}
		System.out.println("screenshot: " + host.screenshot("start").getAbsolutePath());
		backend.stop();
	}
}
