/*
 * Lets the user pick the right product when a wish list item's scan returned several matches. The
 * list shows the scan's result products, and tapping one opens an ItemInfoDialog. That dialog's
 * Done action copies the chosen product onto the item, removes the scan, marks the item and its
 * list for syncing and closes this dialog. init must supply the item before showing, and the item
 * must still have a scan when the view is built. An optional listener is told when the fragment
 * detaches.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.Scan;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.adapters.ProductListAdapter;

import java.util.List;

public class SelectProductDialog extends DialogFragment {

    private static final String TAG = SelectProductDialog.class.getName();


    protected ListView listView;
    protected WishListItem mItem;

    protected TextView instruction;
    protected Context context;

    protected int clickedPosition = 0;

    protected List<Product> products;

    protected Typeface openSans;
    protected YouWishApplication mApp;

    protected Listener listener = null;

    /**
     * Holds the most recently opened info dialog; the details callback reads the URL back from
     * this field.
     */
    protected ItemInfoDialog infoDialog;

    public interface Listener {
        void onDetached ();
    }
    
    public void init (Context context, WishListItem item) {
        this.mItem = item;
        this.context = context;
        this.products = products;
        this.mApp = YouWishApplication.getInstance();
        this.openSans = mApp.getSansFont();
    }


    @Override
    public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_multiple_product_list, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Read fresh each time the view is created; the local is final so the click handler can
        // use it, and it hides the field of the same name.
        final List<Product> products = mItem.getScan().getScanResultProducts();

        listView = (ListView) v.findViewById(R.id.multi_listview);
        instruction = (TextView) v.findViewById(R.id.multi_text);
        instruction.setTypeface(openSans);

        ProductListAdapter mProductAdapter = new ProductListAdapter(getActivity());

        RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();

        // Sizes the list to fit every row at 64 dp each; for 3 products that is 192 dp, which
        // applyDimension turns into 384 px on a screen of density 2.0.
        long listViewHeight = products.size() * 64;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, listViewHeight, getResources().getDisplayMetrics());

        listViewParams.height = (int)px;
        listView.setLayoutParams(listViewParams);
        listView.setAdapter(mProductAdapter);
        mProductAdapter.setProducts(products);
        mProductAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                infoDialog = new ItemInfoDialog();
                infoDialog.setProduct(products.get(position));
                infoDialog.setContext(context);
                infoDialog.setListener(new ItemInfoDialog.Listener() {
                    @Override
                    public void onDeleteClicked() {

                    }

                    @Override
                    public void onDetailsClicked() {
                        // Opens the URL reported by the info dialog in whatever app handles
                        // ACTION_VIEW, started from the stored context.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(infoDialog.getURL()));
                        context.startActivity(i);
                    }

                    @Override
                    public void onDoneClicked() {
                        // Replace scan product with selected item
                        mItem.setProduct(products.get(position));

                        // The scan is captured before it is cleared on the item, so it can be
                        // deleted after the item has been saved without it.
                        Scan scan = mItem.getScan();
                        mItem.setScan(null);
                        // Each sync status is set before its save so the new value is stored; if
                        // the item has no list, only the item changes.
                        mItem.setGaeModelSyncStatus(3);
                        mItem.save();
                        if (scan != null) scan.delete();

                        YouWishList list = mItem.getWishList();
                        if (list != null) {
                            list.setGaeModelSyncStatus(2);
                            list.save();
                        }

                        // Closes the product list once the choice is stored; onDetach then
                        // notifies the listener.
                        dismiss();
                    }

                    @Override
                    public void onDetachCall() {

                    }
                });

                infoDialog.show(getFragmentManager(), null);

            }
        });

        return v;
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach () {
        super.onDetach();
        if (this.listener != null) {
            this.listener.onDetached();
        }
    }

}
