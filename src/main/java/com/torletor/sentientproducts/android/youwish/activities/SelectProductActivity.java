/*
 * Lets the user type search terms in the action bar, sends them to a product search service, and
 * pages the matching products into an animated load-more list. Tapping a product opens an info
 * dialog, from which the product can be saved into the wish list whose id came in the launching
 * intent. A search runs in two stages: performSearch obtains a search key, then
 * fetchProductsFromSearchKey pulls pages of six products at the current offset, calling itself
 * until the list's minimum is met. The fetch callbacks share mFetchTerms, gaeNames and
 * loadedProductCount with the UI handler, and they drop pages whose terms no longer match the
 * latest search. Home and back set abortSearch and abort both in-flight tasks.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.apis.tasks.GaeAsyncTask;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.GaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.ProductGaeModelFabrik;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.adapters.ProductListAdapter;
import com.torletor.sentientproducts.android.youwish.apis.ProductApi;
import com.torletor.sentientproducts.android.youwish.dialogs.ItemInfoDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.OkDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.YesNoDialog;
import com.torletor.sentientproducts.android.youwish.system.AppConfig;
import com.torletor.sentientproducts.android.youwish.widgets.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's click listener and as the listener for the info dialog's buttons.
 */
public class SelectProductActivity extends GaeActivity implements AdapterView.OnItemClickListener, ItemInfoDialog.Listener {

	private ActionBar mActionBar;
	
	protected FragmentManager fm; 
	protected ProductListAdapter mProductAdapter = null;
	protected ItemInfoDialog mInfoDialog = null;
	protected YesNoDialog confirmDialog = null;
	protected LoadMoreListView mResultsList = null;
	protected ImageLoader imageLoader;	
	protected AppConfig config;
	protected Context context;
	protected View cover;
	protected EditText searchTerm;
	protected boolean executeInitialCall = true;
	protected boolean searchWasSuccessful = false;	
	/**
	 * Blocks further taps from opening a second info dialog; onDetachCall clears it.
	 */
	protected boolean tempDisableInfoPress = false;
	/**
	 * Once true, stops fetchProductsFromSearchKey from requesting more pages on its own.
	 */
	protected boolean abortSearch = false;
	
	Animation animExpand;
	Animation animFadeIn;
	Animation animAscend;
	Animation animFadeOut;
	Animation coverFadeOut;
	protected Intent intent;
	protected String selectedListName;
	protected long mListId;
	
	/**
	 * Counts the products actually added to the adapter for the current search. It is the offset
	 * sent with each page request, and it is compared against the minimum and maximum load counts.
	 */
	protected long loadedProductCount;
	/**
	 * The server's id for the current search, taken from "gae_id"; every page fetch uses it.
	 */
	protected String mSearchKey = "";
	/**
	 * The terms of the latest search; any response whose "search_terms" differ, ignoring case, is
	 * discarded.
	 */
	protected String mFetchTerms;
	/**
	 * The upper bound for automatic fetching, reset to 50 for each search and replaced by
	 * "total_search_results" once the server marks the search complete.
	 */
	protected int mMaximumLoadCount;
	protected boolean mSearchCompleted;
	
	protected long searchStart;
	
	protected GaeAsyncTask fetchTask;
	protected GaeAsyncTask searchTask;
	
	/**
	 * Names of products already shown for the current search, so a product returned twice is added
	 * once; it is cleared before each new search.
	 */
	protected HashSet<String> gaeNames;
	protected ProductGaeModelFabrik productGaeModelFabrik;
	
	Handler uiHandler = new Handler();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		productGaeModelFabrik = new ProductGaeModelFabrik();
		context = this; 
		config = new AppConfig(context);
		gaeNames = new HashSet<String>();
			
		overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
		setContentView(R.layout.activity_select_product);
				
		// Keeps the keyboard hidden when the window opens; it is shown explicitly after focus is
		// requested at the end of onCreate.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);				
		
		imageLoader = ImageLoader.getInstance();													

		mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setIcon(R.drawable.action_top);                
        mActionBar.setDisplayShowCustomEnabled(true);    
        mActionBar.setDisplayHomeAsUpEnabled(true);        
                
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customActionView = inflater.inflate(R.layout.actionbar_search, null);
        mActionBar.setCustomView(customActionView);
        
        TextView title = (TextView) customActionView.findViewById(R.id.title);           
        searchTerm = (EditText) customActionView.findViewById(R.id.search_edittext);
                        
        searchTerm.setOnEditorActionListener(
        		new TextView.OnEditorActionListener() {
		            
        			@Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                // Only the keyboard's search action starts a search, but true is returned
		                // for every action, so all of them are consumed.
		                if (actionId == EditorInfo.IME_ACTION_SEARCH) {		                	
		                	executeInitialCall = true;
		                	searchWasSuccessful = false;
		                	loadedProductCount = 0;
		    				// Detaching the old adapter and building a fresh one clears the
		    				// previous results from the list.
		    				mResultsList.setAdapter(null);		    					
		    				initAdapter();
		    				mResultsList.setNoResultsText(false, "");

			                // Puts the loading footer back if a failed search removed it.
			                if(mResultsList.getFooterViewsCount() == 0) {
			                	mResultsList.initiateFooterView();
			                }
		    				
		    				// Aborts the previous search and page fetch before the new search
		    				// replaces them.
		    				if(searchTask != null) {
		    					searchTask.abortCall();
		    				}		    				
		    				if(fetchTask != null) {
		    					fetchTask.abortCall();
		    				}
		    				
		    				// Cleared here so the previous search's names cannot block the same
		    				// products in the new results.
		    				gaeNames.clear();
		                	performSearch();
		                }
		                return true;
		            }
		        });
        
        searchTerm.setTypeface(mApp.getSansFont());
        title.setTypeface(mOpenSansFont);
        title.setIncludeFontPadding(false);
		title.setText("Search");
		                                                                                                                                                                                            										                     
		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_search);
    	animExpand = AnimationUtils.loadAnimation(this, R.anim.expand_vertical);
    	animAscend = AnimationUtils.loadAnimation(this, R.anim.text_raise);        
    	animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_search);
    	coverFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_search);
		    		
    	coverFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				cover.setVisibility(View.GONE);			
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}    		
        });
		        			                    
        initAdapter();        
                        
        fm = getSupportFragmentManager();
        confirmDialog = new YesNoDialog();
        
        intent = getIntent();
        // The list name is used only in the "item added" toast; mListId is -1 when the extra is
        // missing.
        selectedListName = intent.getStringExtra("listname");
        mListId = intent.getLongExtra("list_id", -1);
                                
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	ImageView back = (ImageView) findViewById(android.R.id.home);
        	back.setImageResource(R.drawable.action_top);
        }
        
        searchTerm.requestFocus();
        // Shows the keyboard 100 ms after focus is requested, because the window's soft input mode
        // keeps it hidden at start.
        searchTerm.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(searchTerm, 0);
			}
        }, 100);                              
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();		
		searchTerm.requestFocus();
		if(!intent.hasExtra("item_id")) {
		}		
	}
				
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Stops the automatic page loop and any calls in flight before the superclass
	        	// handles the home press.
	        	abortSearch = true;
	        	
	        	if(searchTask != null) {
					searchTask.abortCall();
				}
	        	
	        	if(fetchTask != null) {
					fetchTask.abortCall();
				}
	        	
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchTerm.getWindowToken(), 0);					
	        	break;
	        default:
	        	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
		
	protected void performSearch() {
    	searchStart = new Date().getTime();					    			    	    	
    			    	
		mFetchTerms = searchTerm.getEditableText().toString();
		// Each search starts with a cap of 50 until the server reports its true total.
		mMaximumLoadCount = 50;
		mSearchCompleted = false;
    			    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTerm.getWindowToken(), 0);
		
		long t = new Date().getTime();
		searchStart = t;
		loadedProductCount = 0;
		
		// On success the returned search key leads to the first page fetch. On failure a dialog is
		// shown and the loading footer is removed.
		searchTask = ProductApi.getInstance().searchByTerms(
			mApp.getActiveUser().getAccountName(),
			mFetchTerms, 
			config.getProductServer(),
			config.getYouWishServer(),
			new ApiCallListener() {
				
				@Override
				public void onCallSucceeded(final JSONObject json) {
					try {												
						// If "gae_id" is missing the exception is only logged, so no pages are
						// fetched.
						mSearchKey = json.getString("gae_id");
						fetchProductsFromSearchKey();

					} catch (JSONException e) {
						Log.e("SelectProductActivity", "Caught an exception while processing search result.", e);
					}									
				}
				
				@Override
				public void onCallFailed(final int responseCode, final String message) {
					OkDialog okDialog = new OkDialog();
					okDialog.setTitleText("Unable to connect");
					okDialog.setMessageText("Your device could not connect to the internet at this time. Please try searching again when you have connectivity.");
					okDialog.show(getSupportFragmentManager(), null);
					
					// The footer is removed through the UI handler so that the list is changed on
					// the main thread.
					mUiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mResultsList.removeFooter();								
						}
					});
				}
			}
		);										
	}
			
	@Override
    public void onBackPressed() {
		// Aborting here stops pending callbacks from adding results to a list that is closing.
		abortSearch = true;
    	if(searchTask != null) {
			searchTask.abortCall();
		}	        	
    	    	
    	if(fetchTask != null) {
			fetchTask.abortCall();
		}
    	
    	super.onBackPressed();
    	finish();

    	// Applied after finish so the exit uses the slide-out transition.
    	overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
    }
    
	@Override
	public void onDoneClicked() {
		if(mInfoDialog != null) {
			final Product product = mInfoDialog.getProduct();
			// Loads the target list by the id from the launching intent, then saves the dialog's
			// product into it with the current time as its added date.
			YouWishList youWishList = YouWishList.load(YouWishList.class, mListId);
			WishListItem item = new WishListItem(youWishList, product, null);
			item.setDateAdded(new Date().getTime());
			item.setGaeModelSyncStatus(3);			
			item.save();									
			// Notifies observers of the list's content URI so that views showing the list reload
			// it.
			getContentResolver().notifyChange(youWishList.getContentUri(), null);
					        	
			// Fills the toast format with the product title and the list name from the intent.
			String toastString = String.format( 
				getResources().getString(R.string.toast_item_added), 
				product.getTitle(), 
				selectedListName
			);    				   
			Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();							
		}		      	
	}
	
	@Override
	public void onDeleteClicked() {
	}
	
	@Override
	public void onDetailsClicked() {
		// Opens the product's URL with whichever app handles ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW);
		Product product = mInfoDialog.getProduct();
		i.setData(Uri.parse(product.getUrl()));
		context.startActivity(i);
	}   
	
	@Override
	public void onDetachCall() {
		tempDisableInfoPress = false;
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The flag stays set until the dialog reports detaching through onDetachCall.
		if(!tempDisableInfoPress) {
			tempDisableInfoPress = true;
			
			Product product = mProductAdapter.getItem(position);
			if(product != null) {
				FragmentManager fm = getSupportFragmentManager();				
				mInfoDialog = new ItemInfoDialog();
				mInfoDialog.setProduct(product);
				mInfoDialog.setContext(context);
				mInfoDialog.setListener(this);
				mInfoDialog.show(fm, null);
			}
		}
	}
	
	protected void fetchProductsFromSearchKey() {		
		// Requests six products starting at loadedProductCount. For example, after 12 products
		// have been added, the next page starts at offset 12.
		fetchTask = ProductApi.getInstance().fetchProductsForSearch(
			mApp.getActiveUser().getAccountName(), 
			mSearchKey, 
			loadedProductCount,
			6L,
			new ApiCallListener() {
				
				@Override
				public void onCallInitiated(final Call call) {
				}
				
				@Override
				public void onCallSucceeded(final JSONObject json) {
					
					boolean succeeded = false;
					JSONObject data = null;
					
					String searchTerms = "";
					
					try {
						
						// succeeded defaults to false, so a response without a true "succeeded"
						// leaves data null and searchTerms empty.
						if(json.has("succeeded")) {
							succeeded = json.getBoolean("succeeded");
						}
						
						if(succeeded && json.has("data")) {
							// The "data" value is a JSON string that is parsed a second time.
							data = new JSONObject(json.getString("data"));							
						}
																			
						if(data != null && data.has("search_terms")) {
							searchTerms = data.getString("search_terms");					
						}		
						
						if(data != null) {
							if(data.has("search_complete")) {
								mSearchCompleted = data.getBoolean("search_complete");
							}
							
							// The total replaces the cap only once the search is complete; before
							// that the cap stays at its current value.
							if(mSearchCompleted && data.has("total_search_results")) {
								mMaximumLoadCount = data.getInt("total_search_results");
							}
						}						
						
											
					} catch (JSONException e) {			
						Log.e("SelectProductActivity", "JSONException:" + e.getMessage(), e);						
					}
							
					// make sure that we don't attempt to process results that are no longer needed
					if(searchTerms.equalsIgnoreCase(mFetchTerms)) {
						
						final String finalSearchTerms = searchTerms;
												
						productGaeModelFabrik.createGaeModelListFromRootJsonWithCallback(
							null, data, 
							new GaeModelFabrik.CreateGaeModelListCallback() {
							
								@Override
								public void onGaeModelCreated(final GaeModel gaeModel) {								
									
									final Product product = (Product) gaeModel;									
									
									mUiHandler.post(new Runnable() {										
										@Override
										public void run() {
											// re-check to verify user hasn't searched since this was called and avoid 
											// potential duplicate entry
											if(finalSearchTerms.equalsIgnoreCase(mFetchTerms) && !gaeNames.contains(product.getGaeName())) {
												gaeNames.add(product.getGaeName());
												mProductAdapter.addProduct(product);												
												product.setListener(null);
												loadedProductCount++;
											}
										}
									});	
								}
								
								@Override
								public void onGaeModelListCreationCompleted(final List<GaeModel> productList) {
									
									// The loop continues while fewer products are shown than the
									// list's minimum. For example, with a minimum of 10, a cap of
									// 50 and loadedProductCount at 6, another page is requested at
									// offset 6.
									int minimumLoadCount = mResultsList.getMinimumLoadCount();									
									
									if(loadedProductCount < minimumLoadCount && minimumLoadCount <= mMaximumLoadCount && !abortSearch) {
										
										// keep fetching until the list has at least the minimum number of results
										fetchProductsFromSearchKey();
									} else {
										
										mUiHandler.post(new Runnable() {
											
											@Override
											public void run() {
												// Shows the end marker only when the server says the
												// search is complete and every reported result is
												// loaded, for example 14 of 14.
												if(mSearchCompleted && loadedProductCount >= mMaximumLoadCount) {
													fetchTask = null;
													mResultsList.setNoResultsText(true, "End Results");
												}																																									
												
												// Ends the list's loading state so that scrolling
												// can request the next page.
												mResultsList.onLoadMoreComplete();
											}
										});										
									}
								}
							}
						);						
					} 						
				}
				
				@Override
				public void onCallFailed(final int responseCode, final String message) {
					// Clears the task and ends the loading state so a later scroll can try again.
					fetchTask = null;
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							mResultsList.onLoadMoreComplete();
						}
					});
				}
				
				@Override
				public void onCallAborted() {
				}
			}
		);					
	}
    
    protected void initAdapter() {
    	// The list displays the swing-in wrapper, while item lookups in onItemClick use
    	// mProductAdapter directly.
    	mProductAdapter = new ProductListAdapter(this);    
        mResultsList = (LoadMoreListView) findViewById(R.id.list_search_results);
        mResultsList.setAdapter(mProductAdapter);
    
        mResultsList.setOnItemClickListener(this);
            
        mResultsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {				
				// Each load-more request fetches the next page at the current offset.
				fetchProductsFromSearchKey();				
			}
		});
                
		SwingLeftInAnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(mProductAdapter);
		animationAdapter.setAbsListView(mResultsList);
		mResultsList.setAdapter(animationAdapter);                
	}
}
