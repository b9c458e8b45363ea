/*
 * Screen that shows the pages of SectionsPagerAdapter in a ViewPager under a custom action bar
 * titled with the menu_about string. All setup happens in onCreate after BaseActivity's own
 * initialisation, which leaves initViews empty. Both the up button and back close the screen with
 * the same fade-in and slide-out-left transition.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.adapters.SectionsPagerAdapter;

public class AboutActivity extends BaseActivity{

	ActionBar actionBar;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager ;
	TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// Create the adapter that will return a fragment for each section.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.action_top);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview, null);
		title = (TextView)v.findViewById(R.id.title);
		actionBar.setCustomView(v);
		ImageView back =(ImageView) findViewById(android.R.id.home);
		back.setImageResource(R.drawable.action_top);

		title.setText(getResources().getString(R.string.menu_about));
		// mOpenSansFont was already loaded by BaseActivity.initSingletons during super.onCreate,
		// so it is set by this point.
		title.setTypeface(mOpenSansFont);
		title.setIncludeFontPadding(false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()){
			// The up button closes this screen like back does, and returning true marks the tap as
			// handled.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed so that it replaces the default exit animation of the
		// finishing activity.
		overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
	}
}
