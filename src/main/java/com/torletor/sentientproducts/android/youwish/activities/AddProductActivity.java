/*
 * Collects a product's name, store, price, link and note, plus an optional camera photo, and on
 * save writes the product, its price, an image set for the photo and an item on the chosen list,
 * then asks the app to sync. A photo tap opens the camera and hands a CameraProcessTask the JPEG;
 * when the task reports the picture is loaded, the decoded bitmap is saved to a file and kept in
 * mPhotoPath and mPhoto, which saveProduct reads. The camera is shared state: it is released
 * before each new photo, after each picture and whenever the activity pauses.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torletor.sentientproducts.android.shared.data.Image;
import com.torletor.sentientproducts.android.shared.data.ImageSet;
import com.torletor.sentientproducts.android.shared.data.Price;
import com.torletor.sentientproducts.android.shared.data.UserOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.system.CameraProcessTask;

import java.util.Date;

/**
 * Form for a product the user adds by hand, with an optional photo from the camera. Saving makes a
 * user-owned product and an item on list_id, both left for the sync to create (status 3).
 */
public class AddProductActivity extends BaseActivity {
	private static final String TAG = AddProductActivity.class.getSimpleName();

	/**
	 * Row id of the list the item goes on; 0 when the intent carries no list_id extra.
	 */
	protected long mListId;
	protected String mListName;
	protected EditText mNameField;
	protected EditText mStoreField;
	protected EditText mPriceField;
	protected EditText mUrlField;
	protected EditText mNoteField;
	protected ImageView mPhotoView;
	/**
	 * Set only in the picture callback and only together with mPhoto, so mPhoto is non-null
	 * whenever this path is.
	 */
	protected String mPhotoPath = null;
	protected Bitmap mPhoto = null;
	/**
	 * Held only from takePhoto until the picture callback or onPause releases it.
	 */
	protected Camera mCamera = null;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_product);
		overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);

		mListId = getIntent().getLongExtra("list_id", 0);
		mListName = getIntent().getStringExtra("list_name");

		initTextView(R.id.add_product_instruction, null);
		// The name and link fields may arrive prefilled from the product_name and product_url
		// extras; the others start empty.
		mNameField = (EditText) initTextView(R.id.add_product_name, getIntent().getStringExtra("product_name"));
		mStoreField = (EditText) initTextView(R.id.add_product_store, null);
		mPriceField = (EditText) initTextView(R.id.add_product_price, null);
		mUrlField = (EditText) initTextView(R.id.add_product_url, getIntent().getStringExtra("product_url"));
		mNoteField = (EditText) initTextView(R.id.add_product_note, null);
		mPhotoView = (ImageView) findViewById(R.id.add_product_photo);

		Button photoButton = (Button) initTextView(R.id.add_product_photo_button, null);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		Button saveButton = (Button) initTextView(R.id.add_product_save_button, null);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProduct();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Frees the camera when the activity leaves the front, since no other code can open it
		// while this one holds it.
		releaseCamera();
	}

	/**
	 * The null check and reset let onPause, takePhoto and the picture callback all call this in
	 * any order without releasing twice.
	 */
	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	protected void takePhoto() {
		// A second tap frees any camera still held from an earlier tap, since Camera.open fails
		// while the camera is already held.
		releaseCamera();
		try {
			// Camera.open throws a RuntimeException when the camera is missing or in use; the user
			// then gets a toast and no photo is taken.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera unavailable - " + e.getMessage(), e);
			Toast.makeText(this, "The camera is not available.", Toast.LENGTH_SHORT).show();
			return;
		}
		final CameraProcessTask task = new CameraProcessTask(this);
		task.setListener(new CameraProcessTask.Listener() {
			@Override
			public void onPictureLoad() {
				releaseCamera();
				byte[] data = task.getImageData();
				// decodeByteArray returns null for bytes it cannot decode; in that case, or with
				// no data, any earlier photo stays in place.
				Bitmap photo = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
				if (photo != null) {
					// The current time in milliseconds makes each saved photo's file name
					// distinct.
					mPhotoPath = mApp.savePngFromBitmap("product_" + new Date().getTime() + ".png", photo);
					mPhoto = photo;
					mPhotoView.setImageBitmap(photo);
					mPhotoView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Camera.takePicture only works while a preview is running, so the preview starts first.
		mCamera.startPreview();
		// No shutter or raw callback; the task receives only the JPEG data.
		mCamera.takePicture(null, null, task);
	}

	protected void saveProduct() {
		// Trimming first means a name of only spaces counts as empty and is refused.
		String name = mNameField.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "Please give the product a name.", Toast.LENGTH_SHORT).show();
			return;
		}

		UserOwnedProduct product = new UserOwnedProduct();
		product.setTitle(name);
		product.setStoreName(mStoreField.getText().toString().trim());
		product.setUrl(mUrlField.getText().toString().trim());
		product.setNote(mNoteField.getText().toString().trim());
		product.setManuallyAdded(true);
		product.setOwner(mApp.getActiveUser());
		product.setGaeModelSyncStatus(3);
		// Saved before the price, image set and list item are added, so the product has a row id
		// for them to refer to.
		product.save();

		product.addPrice(Price.fromString(mPriceField.getText().toString().trim()));

		// Only a photo that was decoded and saved gets an image set.
		if (mPhotoPath != null) {
			ImageSet imageSet = new ImageSet();
			imageSet.setType(1);
			imageSet.setProduct(product);
			Image image = new Image(imageSet, "file://" + mPhotoPath, mPhoto.getHeight(), mPhoto.getWidth());
			image.setGaeModelSyncStatus(3);
			imageSet.addImage(image);
		}

		YouWishList list = YouWishList.load(YouWishList.class, mListId);
		WishListItem item = new WishListItem(list, product, null);
		item.setDateAdded(new Date().getTime());
		item.setGaeModelSyncStatus(3);
		item.save();

		// Notifying the list's content URI lets anything observing that list reload and show the
		// new item.
		getContentResolver().notifyChange(list.getContentUri(), null);
		mApp.syncGaeCache();

		// The toast_item_added string takes the product name first, then the list name.
		Toast.makeText(this, String.format(getString(R.string.toast_item_added), name, mListName),
				Toast.LENGTH_SHORT).show();
		finish();
		// Reverses the entry transition: the screen came in sliding from the left and leaves
		// sliding out to the left.
		overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
	}
}
