/*
 * Lets the user pick a city. onCreate reads the current city id and loads the city list.
 * showCities marks the current city and fills the list, and tapping a row sends the choice to the
 * server. When that update succeeds, the chosen city is returned to the caller as the
 * "selected_city" result and the screen closes.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.api.NetworkClient;
import adapters.CityListAdapter;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.SelectableItem;
import app.api.model.SelectableListResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CitiesActivity extends BaseActivity implements PairCallback {

    private static final Object CITY_TAG = "city";
    private static final Object UPDATE_CITY_TAG = "update_city";
    private RecyclerView citiesView;
    /**
     * Holds the tapped city between the update request and its success reply, which returns it to
     * the caller.
     */
    SelectableItem selectedCity;
    /**
     * Id of the city passed in as "cityId", used only to mark that row as selected.
     */
    String selectedCityId = "";

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        if (tag.equals(CITY_TAG)) {
            SelectableListResponse listResponse = (SelectableListResponse) response;
            if (listResponse.getData() != null)
                showCities(listResponse.getData());
        }

        if (tag.equals(UPDATE_CITY_TAG)) {

            returnSelectedCity(selectedCity);
        }

    }

    /**
     * Marks selected only the first item whose id matches selectedCityId, ignoring case; the loop
     * stops there.
     */
    public void showCities(ArrayList<SelectableItem> data) {

        for (SelectableItem item : data)
            if (item.getId().equalsIgnoreCase(selectedCityId)) {
                item.setSelected(true);
                break;
            }
        CityListAdapter cityListAdapter = new CityListAdapter(data, new ValueCallback<SelectableItem>() {
            @Override
            public void onValue(SelectableItem value) {
                selectedCity = value;
                selectCity(selectedCity);
            }
        });
        citiesView.setAdapter(cityListAdapter);
    }

    @Override
    public void onError(BaseResponse error, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(error.getMessage());
    }

    /**
     * Sends the tapped city's id in a PUT with the auth header. If building the request throws,
     * the exception is printed and the progress dialog dismissed.
     */
    void selectCity(SelectableItem item) {
        try {
            AppUtils.showDialogSafely(progressDialog);

            NetworkClient client = new NetworkClient(context, this);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", sessionManager.getAuthKey());

            HashMap<String, String> params = new HashMap<>();
            params.put("cityId", "" + item.getId());

            client.sendPutRequest(ApiUrls.UPDATE_CITY, params, headers, UPDATE_CITY_TAG, null, BaseResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * The city list is requested with the device id in the query and no auth header; the dialog is
     * shown only when asked for and not already showing.
     */
    void loadCities(boolean showProgress) {
        if (showProgress && progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        client.sendRequest(ApiUrls.CITIES + "?deviceId=" + sessionManager.getDeviceId(context), headers, CITY_TAG, null, SelectableListResponse.class);
    }

    /**
     * Clears the stored promo code before returning the new city with RESULT_OK.
     */
    public void returnSelectedCity(SelectableItem item) {
        Intent intent = new Intent();
        intent.putExtra("selected_city", item);
        sessionManager.setPromoCode("");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities);

        if (getIntent().hasExtra("cityId"))
            selectedCityId = getIntent().getStringExtra("cityId");

        citiesView = findViewById(R.id.recyclerViewCity);

        loadCities(true);

    }
}
