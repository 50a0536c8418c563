/*
 * Shows the logged-in user's offered listings in a vertical RecyclerView, with a text message when
 * there are none. onCreateView binds the list to an adapter over the cached listingsDisplayItems
 * and sets the empty message from that cache. It then asks ListingHandler for the listings. On
 * success the cache is rebuilt as ListingItem objects with title, id, owner, front image and
 * US-formatted price and depreciation, and a new adapter is installed; on failure the list is
 * emptied and a toast is shown. Because the cache is a field, a re-created view shows the previous
 * result until the new one arrives.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.pojo.ListingField;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class DashboardWatchlistFragment extends DrivenFragment {
  
  public static final String TAG = "DashboardWatchlistFragment";

  private RecyclerView listingsRV;
  private TextView noItemLayout;
  private ListingsRVAdapter rvAdapter;
  /**
   * Created only when null and replaced by a fresh list on each response, so it outlives view
   * re-creation.
   */
  private ArrayList<ListingItem> listingsDisplayItems;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dashboard_watchlist, container, false);


    listingsRV = (RecyclerView)v.findViewById(R.id.fragment_dashboard_watchlist_rv);
    noItemLayout = (TextView)v.findViewById(R.id.fragment_dashboard_watchlist_no_item_tv);

    // Needs a parent fragment: its activity supplies the context for both the layout manager and
    // the adapter.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getParentFragment().getActivity());
    listingsRV.setLayoutManager(layoutManager);

    if(listingsDisplayItems == null)
      listingsDisplayItems = new ArrayList<>();

    rvAdapter = new ListingsRVAdapter(getParentFragment().getActivity(),
            listingsDisplayItems, getFragmentManager());
    listingsRV.setAdapter(rvAdapter);
    // This check uses only the cached items, before the request below has answered.
    if(listingsDisplayItems.size() == 0)
      noItemLayout.setVisibility(View.VISIBLE);
    else
      noItemLayout.setVisibility(View.GONE);

    // The request is sent again every time the view is created.
    ListingHandler.getInstance().getUserOfferedListings(MApplication.getLoginUserJWT(), TAG,
            1, 9999, new CallbackHandler<ListingsResponse>() {
      @Override
      public void onSuccess(ListingsResponse resp, ErrorResponse err) {
        Log.d(TAG, resp.toString());
        try{
          // Only status 1 changes anything; any other status leaves the cache and the views as
          // they were.
          if(resp.getStatus() == 1){
            listingsDisplayItems = new ArrayList<>();
            for(int i = 0; i < resp.getListings().length; ++i){

              ListingItem item = new ListingItem();
              Listing currentListing = resp.getListings()[i];
              item.setListingTitle(currentListing.getTitle());
              item.setListingId(currentListing.getId());
              item.setListingOwner(currentListing.getOwnerId());
              // Takes the first image whose descriptor is "front1", ignoring case. A listing
              // without one gets no image URL and no placeholder.
              for(int j = 0; j < currentListing.getImageRefs().length; ++j){
                ImageRef currentImageRef = currentListing.getImageRefs()[j];
                if(currentImageRef.getImageDescriptor().equalsIgnoreCase("front1")){
                  Log.e(TAG, "found image " + currentImageRef.getImageURL());
                  item.setImageURL(currentImageRef.getImageURL());
                  item.setImagePlaceHolderRes(R.drawable.image_placeholder);
                  break;
                }
              }
              for(int k = 0; k < currentListing.getFields().length; ++k){
                ListingField currentField = currentListing.getFields()[k];
                // Field names are matched exactly and case-sensitively, unlike the image
                // descriptor.
                if(currentField.getFName().equals("sellingPrice")){
                  String sellingPrice = currentField.getFValue();
                  // Example: "85000" becomes "85,000". If parsing fails, for instance on "N/A",
                  // the raw value set just above is kept.
                  try{
                    NumberFormat myformatter = NumberFormat.getNumberInstance(Locale.US);
                    sellingPrice = myformatter.format(Double.parseDouble(currentField.getFValue()));
                  }catch(Exception ex){ ex.printStackTrace(); }

                  item.setListingPrice(sellingPrice);
                }
                if(currentField.getFName().equals("depreciation")){
                  String monthDepreciation = currentField.getFValue();
                  try{
                    NumberFormat myformatter = NumberFormat.getNumberInstance(Locale.US);
                    monthDepreciation = myformatter.format(Double.parseDouble(currentField.getFValue()));
                  }catch(Exception ex){ ex.printStackTrace(); }

                  item.setListingDepre(monthDepreciation);
                }
                if(currentField.getFName().equals("registrationDate")){
                  currentField.getFValue();
                }
                if(currentField.getFName().equals("carType")){
                  currentField.getFValue();
                }
                if(currentField.getFName().equals("mileage")){
                  currentField.getFValue();
                }
              }
              Log.e(TAG, "listing item " + item.toString());
              listingsDisplayItems.add(item);
            }

            // The empty message is toggled from the new list's size before the new adapter
            // replaces the old one.
            if(listingsRV != null){

              if(listingsDisplayItems.size() > 0)
                noItemLayout.setVisibility(View.GONE);
              else
                noItemLayout.setVisibility(View.VISIBLE);

              rvAdapter = new ListingsRVAdapter(getParentFragment().getActivity(),
                      listingsDisplayItems, getFragmentManager());
              listingsRV.setAdapter(rvAdapter);

              rvAdapter.notifyDataSetChanged();
            }
          }
        }catch(Exception e){ e.printStackTrace(); }
      }

      @Override
      public void onFailure(ErrorResponse err) {
        // This path updates the existing adapter in place instead of creating a new one.
        listingsDisplayItems = new ArrayList<>();
        rvAdapter.refreshAdapter(false, listingsDisplayItems);
        noItemLayout.setVisibility(View.VISIBLE);
        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
      }
    });
		return v;
	}
}
