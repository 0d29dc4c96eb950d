/*
 * Shows the app settings screen: language, city zone, currency, phone number and a link to the
 * profile. When the view is created, it fills the labels from the "Language", "City", "Currency"
 * and "userInfo" preferences and starts a request for the zone list. Each row opens a dialog that
 * writes the new choice back to its preferences file and closes itself through the shared
 * alertDialog field. The zone reply fills two parallel lists that the location dialog reads when
 * it is opened. Changing the language updates the app locale and starts MainActivity again.
 */
package com.lanmerix.bazar.ui;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.lanmerix.bazar.MainActivity;
import com.lanmerix.bazar.R;
import com.lanmerix.bazar.UserProfileActivity;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    /**
     * Clickable rows; profileRelative is shown only for a signed-in user.
     */
    RelativeLayout profileRelative, langRelative, locationRelative, currencyRelative;
    MaterialTextView selectedLang,selectedLocation,selectedCurrency;
    SharedPreferences language, user, location,currencyPreference;
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    /**
     * Holds the language code picked in the language dialog, either "ku" or "en", before it is
     * saved under "lang".
     */
    private String LANG_CURRENT = "en";
    ArrayAdapter<String> adapter;
    AutoCompleteTextView autoCompleteTextView;
    MaterialTextView phoneNumber;
    /**
     * ZoneTitles and ZoneIDs are parallel: the same index in both lists refers to one zone.
     */
    ArrayList<String> ZoneTitles;
    ArrayList<String> ZoneIDs;
    public SettingsFragment() {
        // The lists are created in the constructor, so they outlive view recreation; each
        // loadZones reply empties and refills the same instances.
        ZoneTitles=new ArrayList<>();
        ZoneIDs=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_settings, container, false);
        profileRelative = view.findViewById(R.id.profileRelative);
        langRelative = view.findViewById(R.id.langRelative);
        locationRelative = view.findViewById(R.id.locationRelative);
       currencyRelative= view.findViewById(R.id.priceRelative);
        phoneNumber=view.findViewById(R.id.phoneNumberText);
        selectedLang=view.findViewById(R.id.selectedLang);
        selectedLocation=view.findViewById(R.id.selectedLocation);
        selectedCurrency=view.findViewById(R.id.selectedPrice);
        language = getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);
        location=getActivity().getSharedPreferences("City",Context.MODE_PRIVATE);
        currencyPreference=getActivity().getSharedPreferences("Currency",Context.MODE_PRIVATE);
        // Every preference read here defaults to "", and an empty value leaves the layout's own
        // label text in place.
        String currentCurrency=currencyPreference.getString("currentC","");
        user=getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        String userID=user.getString("firebaseUID","");
        String phone=user.getString("phoneNumber","");
        String selectedZone=location.getString("ZoneTitle","");
        String selectedLanguage=language.getString("lang","");
        if(!selectedZone.isEmpty()){
            selectedLocation.setText(selectedZone);
        }
        if(!selectedLanguage.isEmpty()){
            // "en" is the code the Arabic option saves, so it shows the Arabic label; any other
            // non-empty value shows the Kurdish label.
            if(selectedLanguage.equals("en")){
                selectedLang.setText("العربية");
            }
            else {
                selectedLang.setText("كوردى");
            }
        }
       if(!phone.isEmpty()){
           phoneNumber.setText(phone);
       }
       // The profile row appears only when a user ID has been stored.
       if(!userID.isEmpty()&&userID!=null){
           profileRelative.setVisibility(View.VISIBLE);
       }
       if(!currentCurrency.isEmpty()){
           // Only "dollar" shows the dollar label; any other non-empty value shows the dinar
           // label.
           if(currentCurrency.equals("dollar")){
               selectedCurrency.setText("دولار");
           }
           else {
               selectedCurrency.setText("دینار");
           }
       }
        // Passes "1" as getallZones; the reply arrives later and fills the zone lists used by the
        // location dialog.
        loadZones(HomeFragment.user, HomeFragment.key,"1");
        profileRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileRelative();
            }
        });
        langRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                langRelative();
            }
        });
        locationRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationRelative();
            }
        });
        currencyRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyRelative();
            }
        });
        return view;
    }
    public void profileRelative() {
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        startActivity(intent);
        // The slide transition is applied to the activity that started UserProfileActivity.
        Animatoo.animateSwipeLeft(getActivity());
    }

    public void langRelative() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog supplies the window that hosts it.
        final View dialogView = layoutInflater.inflate(R.layout.change_language, null);
        TextView kurdish = dialogView.findViewById(R.id.kurdish);
        TextView arabic = dialogView.findViewById(R.id.arabic);
        kurdish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kurdish is saved as "ku", the value that onCreateView later reads to choose the
                // Kurdish label.
                LANG_CURRENT="ku";
                Locale locale = new Locale(LANG_CURRENT);
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                // Applies the locale to the activity's resources now. The preference saved next
                // records the choice under "lang".
                getActivity().getResources().updateConfiguration(configuration,
                        getActivity().getResources().getDisplayMetrics());
                language.edit().putString("lang", LANG_CURRENT).apply();
                alertDialog.dismiss();
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
                // the user lands back on it under the new locale.
                Intent refresh = new Intent(getActivity(), MainActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(refresh);
            }
        });

        arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LANG_CURRENT="en";
                Locale locale = new Locale(LANG_CURRENT);
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getActivity().getResources().updateConfiguration(configuration,
                        getActivity().getResources().getDisplayMetrics());
                // Reopens the same "Language" file that the field already refers to, then saves
                // "en".
                language= getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);
                language.edit().putString("lang", LANG_CURRENT).apply();
                alertDialog.dismiss();
                Intent refresh =new Intent(getActivity(), MainActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(refresh);
            }
        });
        dialogBuilder.setView(dialogView);
        // alertDialog is reassigned on every open, and the click listeners dismiss through the
        // field, so they always close the most recently created dialog.
        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
    public void locationRelative() {

        dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.change_city, null);
        autoCompleteTextView=dialogView.findViewById(R.id.zones_list);
        // The adapter is built over ZoneTitles as it is when the dialog opens. If the zone reply
        // has not arrived yet, the suggestions are empty.
        adapter =new ArrayAdapter<String>(getActivity(),R.layout.support_simple_spinner_dropdown_item,ZoneTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoCompleteTextView.setAdapter(adapter);
        // With more than five zones, the dropdown is limited to 600 pixels high so it scrolls
        // instead of growing.
        if(ZoneTitles.size()>5){
            autoCompleteTextView.setDropDownHeight(600);
        }
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is within the filtered suggestions, so map it back to the zone lists
                int zoneIndex = ZoneTitles.indexOf(parent.getItemAtPosition(position));
                // Example: with zones [A, B, C], typing that leaves only C gives position 0, but
                // zoneIndex is 2, so ZoneIDs.get(2) is saved. With duplicate titles, indexOf
                // returns the first match.
                location.edit().putString("ZoneID",ZoneIDs.get(zoneIndex)).putString("ZoneTitle",ZoneTitles.get(zoneIndex)).apply();
                selectedLocation.setText(ZoneTitles.get(zoneIndex));
                autoCompleteTextView.setText(ZoneTitles.get(zoneIndex));
                alertDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    public void currencyRelative() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.change_price, null);
        TextView dinar = dialogView.findViewById(R.id.dinar);
        TextView dollar = dialogView.findViewById(R.id.dollar);
        dinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "dinar" under "currentC" and updates the label at once, so the screen does
                // not need to be reloaded.
                currencyPreference.edit().putString("currentC", "dinar").apply();
                selectedCurrency.setText(getResources().getString(R.string.dinar));
                alertDialog.dismiss();
            }
        });

        dollar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "dollar", the only value that onCreateView maps to the dollar label.
                currencyPreference.edit().putString("currentC", "dollar").apply();
                selectedCurrency.setText(getResources().getString(R.string.dollar));
                alertDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
    /**
     * Fetches all zones and refills the parallel lists with each name and zone_id pair.
     */
    private void loadZones(String user, String key,String allZones) {
        // Form POST to the shared endpoint; the getallZones flag selects the zone listing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                response -> {

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // The lists are cleared only after the reply has parsed as an array, so a
                        // non-array reply leaves the previous zones in place.
                        ZoneTitles.clear();
                        ZoneIDs.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Titles and IDs are added in the same iteration, which keeps both
                            // lists at the same index for each zone.
                            ZoneTitles.add(jsonObject.getString("name"));
                            ZoneIDs.add(jsonObject.getString("zone_id"));

                        }



                    } catch (
                            JSONException e) {
                        // A parse error inside the loop keeps the zones added before the bad
                        // entry.
                        e.printStackTrace();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", user);
                params.put("key", key);
                params.put("getallZones", allZones);
                return params;
            }
        };
        // The request goes through the queue that HomeFragment provides for this activity.
        HomeFragment.queue(getActivity()).add(stringRequest);
    }

}
