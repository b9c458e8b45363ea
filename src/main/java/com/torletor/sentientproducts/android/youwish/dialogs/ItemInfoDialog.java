package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.Price;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.widgets.BorderedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.Locale;

/**
 * Used to display a dialog with information about a product. Depending on
 * its mode, its button either closes the dialog or removes the product from
 * a list.
 */
public class ItemInfoDialog extends DialogFragment {
	protected TextView title;
	protected TextView price;
	protected TextView description;
	protected TextView descriptionHeader;
	protected Button button;
	protected Button cButton;
	protected Button aButton;
	protected WebView webView;
	protected ImageView spinner;
	protected Animation animFadeIn;
	protected Animation fadeInAdding;
	protected Animation animFadeOut;

	protected RelativeLayout loadingCover;
	protected TextView loadingText;
	protected BorderedImageView image;
	protected ImageLoader imageLoader;
	protected String titleData;
	protected String priceData;
	protected String descriptionData;
	protected String imageData;
	protected String imageUri;
	protected String urlData;
	protected Boolean delete = false;
	protected Context context;
	protected TextView textViewStoreName;
	protected LinearLayout linearLayout;

	private static final String TAG = ItemInfoDialog.class.getSimpleName();
	Listener mListener;

	private Product product;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (product == null) {
			dismiss();
		}
	}

	/**
	 * Creates listeners for buttons and sets the images and text on the dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setProduct, setContext and setListener must all have been called before show(). The
		// product, the context used in scaleImage and the listener are read here without null
		// checks. A dialog the system recreates has none of them; it closes in onCreate.
		if (product == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.dialog_item_info, container);
        // Set the dialog's animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
		// Set this dialog's borders to a transparent canvas
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		logVariables();

		title = (TextView) view.findViewById(R.id.product_info_title);
		descriptionHeader = (TextView) view
				.findViewById(R.id.product_info_description_header);
		description = (TextView) view
				.findViewById(R.id.product_info_description_content);
		button = (Button) view.findViewById(R.id.product_info_done_button);
		price = (TextView) view.findViewById(R.id.info_price);
		image = (BorderedImageView) view.findViewById(R.id.product_info_image);
		spinner = (ImageView) view.findViewById(R.id.image_spinner);
		cButton = (Button) view.findViewById(R.id.product_info_done_button2);
		aButton = (Button) view.findViewById(R.id.product_info_amazon_button);
		webView = (WebView) view.findViewById(R.id.dialog_webview);
		loadingCover = (RelativeLayout) view.findViewById(R.id.adding_container);
		loadingText = (TextView) view.findViewById(R.id.adding_text);
		textViewStoreName = (TextView) view.findViewById(R.id.product_info_store_name);
		linearLayout = (LinearLayout) view.findViewById(R.id.info_dialog_linear);

		// If there is no valid URL for the product, disable the link to Amazon
		if(product.getUrl() == null || product.getUrl().equalsIgnoreCase("null")) {
			aButton.setEnabled(false);
		} else if(product.getUrl().equalsIgnoreCase("")) {
			aButton.setEnabled(false);
		}

		// Configure the webview
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		// Have the image spinning
		animFadeIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in_search);
		fadeInAdding = AnimationUtils.loadAnimation(getActivity(),
				R.anim.init_fade_in);
		animFadeOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out_search);
		// The spinner's background in the layout must be an AnimationDrawable, or this cast fails.
		AnimationDrawable frameAnimation = (AnimationDrawable) spinner
				.getBackground();
		frameAnimation.start();



		// Use the image URL taken from the product
		imageUri = imageData;

		// Setup the image loader
		DisplayImageOptions options = new DisplayImageOptions.Builder().build();
		imageLoader = ImageLoader.getInstance();

		// Create the open sans typeface for every component in
		// the dialog
		Typeface openSans = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/opensans.ttf");

		// Set typefaces on each of the components
		title.setTypeface(openSans);
		descriptionHeader.setTypeface(openSans);
		description.setTypeface(openSans);
		button.setTypeface(openSans);
		price.setTypeface(openSans);
		cButton.setTypeface(openSans);
		aButton.setTypeface(openSans);
		loadingText.setTypeface(openSans);
		textViewStoreName.setTypeface(openSans);

		// This duration is used by the image fade-in after loading. It is set here, before either
		// loader callback can run.
		animFadeIn.setDuration(700);

		// Add the product details to the info-dialog before it is visible
		// Repurpose this dialog for deleting items from the wishlist
		if (delete) {
			if (imageUri != null) {
				ImageLoader.getInstance().loadImage(imageUri, null, null,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Wait for the image to load
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								spinner.setVisibility(View.GONE);
								image.setImageResource(R.drawable.image_avail);
							}

							@Override
							public void onLoadingComplete(final String imageUri,
									View view, final Bitmap loadedImage) {
								// Check if the image was not cached and loaded
								if (MemoryCacheUtil.findCachedBitmapsForImageUri(
										imageUri, ImageLoader.getInstance()
										.getMemoryCache()).size() == 0) {
									// Stop spinning gif, fade in image and make
									// it visible
									animFadeOut
											.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(
														Animation animation) {
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													// The image is scaled only after the spinner has
													// faded, so its size is fixed just before it becomes
													// visible.
													spinner.setVisibility(View.GONE);
													scaleImage(loadedImage);
													image.requestLayout();
													image.startAnimation(animFadeIn);
													image.setVisibility(View.VISIBLE);
												}
											});
									spinner.startAnimation(animFadeOut);
								} else {
									spinner.setVisibility(View.GONE);
									scaleImage(loadedImage);
									image.requestLayout();
									image.setVisibility(View.VISIBLE);
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// Without an image URL, the placeholder is shown straight away and the spinner is
				// hidden.
				spinner.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.image_avail);
			}
		} else {
			// Load image, decode it to a Bitmap and set it to the ImageView
			if (imageUri != null) {
				imageLoader.loadImage(imageUri, null, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
								// Wait for the image to load
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								spinner.setVisibility(View.GONE);
								image.setImageResource(R.drawable.image_avail);
							}

							@Override
							public void onLoadingComplete(String s, View view,
									final Bitmap bitmap) {
								// Check if the image was not cached and loaded
								if (MemoryCacheUtil
										.findCachedBitmapsForImageUri(
												imageUri,
												ImageLoader.getInstance()
														.getMemoryCache()).size() == 0) {
									// Stop spinning gif, fade in image and make
									// it visible
									animFadeOut
											.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(
														Animation animation) {
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													spinner.setVisibility(View.GONE);
													scaleImage(bitmap);
													image.requestLayout();
													image.startAnimation(animFadeIn);
													image.setVisibility(View.VISIBLE);
												}
											});
									spinner.startAnimation(animFadeOut);
								} else {
									spinner.setVisibility(View.GONE);
									scaleImage(bitmap);
									image.requestLayout();
									image.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
			} else {
				spinner.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.image_avail);
			}
		}
		// Configure the listeners for the close and details buttons
		cButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		aButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mListener.onDetailsClicked();
			}
		});

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Setting the ItemInfo dialogs components
		if (titleData.length() > 46) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		}
		title.setText(titleData);
		price.setText("Lowest price new: " + priceData);
		description.setText(descriptionData);

        // The store line appears only for manually added products with a non-empty store name.
        // getStoreName must not return null for such products.
        if(product.isManuallyAdded() && !product.getStoreName().equalsIgnoreCase(""))
            textViewStoreName.setText("Found at: " + product.getStoreName());

		// Delete mode relabels the main button. It reports onDeleteClicked before dismissing.
		if (delete) {
			button.setText(getResources().getString(R.string.button_remove_info));

			// Set the OnClick listener for the "Remove from List" button
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mListener.onDeleteClicked();
					getDialog().dismiss();
				}
			});
		} else {
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onDoneClicked();
					// The dialog may already be gone when this runs, hence the null check. The
					// listener is told first either way.
					if (getDialog() != null)
						getDialog().dismiss();
				}
			});
		}

		return view;
	}

	public void setTitle(String title) {
		titleData = title;
	}

	/**
	 * Scales the image bitmap to the correct image dimension.
	 */
	private void scaleImage(Bitmap bitmap) {
		// Resize the image
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Determine how much to scale: the dimension requiring less scaling is
		// closer to its side. This way the image always stays inside
		// the bounding box AND either x/y axis touches it.
		float density = context.getResources().getDisplayMetrics().density;
		int imageSize = Math.round(250 * density);
		float xScale = ((float) imageSize) / width;
		float yScale = ((float) imageSize) / height;
		float scale = (xScale <= yScale) ? xScale : yScale;

		// Create a matrix for the scaling and add the scaling data
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// Create a new bitmap and convert it to a format understood by the
		// ImageView
		Bitmap scaledBitmap = Bitmap
				.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// The size is re-read from the scaled bitmap, which can differ from the raw product by
		// rounding. The layout params get these exact pixels, and the callers request a layout
		// afterwards.
		width = scaledBitmap.getWidth(); // re-use
		height = scaledBitmap.getHeight(); // re-use

		// Set the image to be the scaled Bitmap
		image.setBitmap(scaledBitmap);

		// Ensure the layout doesn't break
		image.getLayoutParams().width = width;
		image.getLayoutParams().height = height;
	}

	/**
	 * Sets the data for the description field in the dialog.
	 */
	public void setDescription(String description) {
		descriptionData = description;
	}

	/**
	 * Sets the data for the price of the product in the dialog.
	 */
	public void setPrice(String price) {
		priceData = price;
	}

	/**
	 * Sets this dialog's Context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Changes this dialog's button to delete the item from a list.
	 *
	 * @param isDelete
	 *            - Whether the button will delete the item or not.
	 */
	public void setDelete(Boolean isDelete) {
		delete = isDelete;
	}

	/**
	 * Sets the listener notified of this dialog's button clicks and of its
	 * detaching.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Returns the URL of the product in the dialog.
	 */
	public String getURL() {
		return urlData;
	}

	/**
	 * This fills the title, image, price, description and URL fields. A missing lowest valid price
	 * shows as "n/a"; a found one is formatted with Locale.US.
	 */
	public void setProduct(Product p) {
		product = p;

		titleData = product.getTitle();
		imageData = product.getInfoImage(250, 5000);
		Price lowestPrice = product.getLowestValidPrice();
		if(lowestPrice != null) {
			priceData = lowestPrice.getFormattedPrice(Locale.US);
		} else {
			priceData = "n/a";
		}
		descriptionData = product.getDescription();
		urlData = product.getUrl();
	}

    public Product getProduct(){
        return product;
    }

	public interface Listener {
		// When delete button is pressed.
		void onDeleteClicked();

		void onDoneClicked();

		void onDetailsClicked();

		void onDetachCall();
	}

	@Override
	public void onDetach() {
		// onDetachCall fires however the dialog was closed, unless it was recreated without a
		// listener.
		super.onDetach();

		if (mListener != null) mListener.onDetachCall();
	}

	private void logVariables() {
	}
}
