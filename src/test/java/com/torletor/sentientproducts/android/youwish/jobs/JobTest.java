package com.torletor.sentientproducts.android.youwish.jobs;

import android.widget.ListView;

import backend.BackendServer;

import com.torletor.sentientproducts.android.youwish.Host;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;

import org.junit.After;

/** A job runs on a device whose app talks to the backend stand-in. */
public abstract class JobTest {
	protected final BackendServer backend = Host.startBackend();
	protected final Host host = new Host();

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** A new user of the device's account makes a first list and comes to the organizer. */
	protected ListOrganizerActivity firstList(String occasion) {
		Host.addGoogleAccount("ann@example.com");
		host.launch();
		Ui.tapRow((ListView) host.front().findViewById(R.id.holiday_listview), R.id.txtTitle, occasion);
		host.settle();
		return host.front(ListOrganizerActivity.class);
	}

	/** Opens the scanner from the add button and holds the barcode before it. */
	protected ListOrganizerActivity scan(ListOrganizerActivity organizer, String code) {
		Ui.openAddDialog(organizer);
		host.settle();
		Ui.dialogView(R.id.dialog_button_scan_wrapper).performClick();
		host.settle();
		Ui.showBarcode(organizer, code);
		host.settle();
		return organizer;
	}
}
