/*
 * Bottom sheet that lists cities and hands the tapped one to its host activity. onCreateView reads
 * the preselected city and the shared SessionPrefs. onActivityCreated then binds the host as
 * ModelCallback, shows any city list cached in SessionPrefs and requests a fresh list, showing the
 * progress dialog only when nothing was cached. A successful reply is written back to SessionPrefs
 * and replaces the shown list. Tapping a city calls the listener, if there is one, and dismisses
 * the sheet.
 */
package com.belsavio.fragments;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapters.SignupCityAdapter;
import app.api.callback.ModelCallback;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.SelectableItem;
import app.api.model.SelectableListResponse;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CityPickerSheet extends BottomSheetDialogFragment implements PairCallback {

    private static final Object CITY_TAG = "city";
    private  String selectedCity;
    public Dialog progressDialog;
    private Context context;

    private ModelCallback listener;

    private SessionPrefs sessionManager;

    RecyclerView recyclerView;

    SelectableListResponse cachedCities=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cities_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist but lack the key, "-1" goes to the adapter as the selection;
            // with no arguments, selectedCity stays null.
            selectedCity = bundle.getString("selected_city", "-1");
        }

        // Must be set here because onActivityCreated, which runs later, reads the cache through
        // it.
        sessionManager = SessionPrefs.getInstance();
        recyclerView = view.findViewById(R.id.recyclerViewCity);

        return view;

    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {


try {
    AppUtils.dismissSafely(progressDialog);
      if (tag.equals(CITY_TAG)) {
         // The fresh list; the cachedCities field keeps the copy read from the cache.
         SelectableListResponse cities = (SelectableListResponse) response;
        // Saved before display, so the next time the sheet opens it starts from this list and
        // skips the loader.
        sessionManager.setCities(cities);
        if (cities.getData() != null) {


            showCities(cities.getData());

        }

    }
}
catch (Exception e)
{
    e.printStackTrace();
}
    }

    public void showCities(ArrayList<SelectableItem> data){

       // Each call installs a new adapter, so a fresh reply replaces the cached rows instead of
       // adding to them.
       recyclerView.setAdapter(new SignupCityAdapter(data, selectedCity, (ValueCallback<SelectableItem>) item -> {

            if (listener != null) {
                listener.onModel(item);
            }

            // The sheet is dismissed after a pick even with no listener, so the choice is dropped
            // when the host is not a ModelCallback.
            dismiss();

    }));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        try {
            // A host that is not a ModelCallback throws ClassCastException here; it is caught and
            // logged, and listener stays null.
            listener = (ModelCallback) getActivity();
        } catch (Exception e) {
            AppUtils.logError("log","City listener is not found ( IonCity)");
        }
        // Created before fetchCities runs, which reads it to decide whether to show the loader.
        progressDialog = new Dialog(context);
        cachedCities = sessionManager.getCities();

        // Passes true only when the cache is empty, so an existing cached list is refreshed
        // without the progress dialog.
        fetchCities(cachedCities == null);

        //show cached data first ( if any )
        if (cachedCities != null && cachedCities.getData() != null) {

            showCities(cachedCities.getData());
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
       AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());

    }

    void fetchCities(boolean showLoader) {

        if (showLoader && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap map = new HashMap<>();
        // The device id travels as a query parameter and the body map stays empty; the reply comes
        // back tagged CITY_TAG.
        networkClient.sendRequest(ApiUrls.cities+ "?deviceId=" + sessionManager.getDeviceId(context), map, CITY_TAG, null, SelectableListResponse.class);
    }
}
