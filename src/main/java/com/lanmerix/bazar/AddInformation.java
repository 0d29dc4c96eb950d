/*
 * Shows four tappable rows built from the "AllInformations" preferences, and each tap edits one
 * value: a toggle for the phone, a city picker, an address dialog, or the device location. Every
 * successful edit writes with apply() and then calls showInformations, which rebuilds the list
 * from the preferences, so the rows show what is stored. The city list comes from the server after
 * the screen opens. Until it arrives, the city row is blank and the picker has no items. Reading
 * the location needs fine-location permission; once granted, onRequestPermissionsResult continues
 * into saveLocation.
 */
package com.lanmerix.bazar;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Adapters.InformationAdapter;
import com.lanmerix.bazar.Module.Information;
import com.lanmerix.bazar.Module.SimpleDividerItemDecoration;
import com.lanmerix.bazar.ui.HomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ad's contact and place: whether to show the user's phone number, the city, the address and
 * the current location. Each choice is saved at once to "AllInformations", where the add and edit
 * screens read it (showPhone "true" or removed, zoneID, Address, selectedLat, selectedLong).
 */
public class AddInformation extends AppCompatActivity implements InformationAdapter.OnItemListener {
    /**
     * The store for all four rows; showInformations reads it on every rebuild.
     */
    SharedPreferences informations;
    ArrayList<Information> informationArrayList = new ArrayList<>();
    InformationAdapter informationAdapter;
    /**
     * zoneTitles and zoneIDs are parallel lists: the same index holds one zone's name and id, so a
     * position found in one list is valid in the other.
     */
    ArrayList<String> zoneTitles = new ArrayList<>();
    ArrayList<String> zoneIDs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.information);
        informations = getSharedPreferences("AllInformations", MODE_PRIVATE);
        RecyclerView recyclerView = findViewById(R.id.infoRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, getColor(R.color.theme_divider), 1));
        informationAdapter = new InformationAdapter(this, informationArrayList, this);
        recyclerView.setAdapter(informationAdapter);
        // The first draw uses the saved values before any zones are loaded, so the city row is
        // empty until the response comes back.
        showInformations();
        // The response is a JSON array of zones; each element's "name" and "zone_id" are appended
        // together, which keeps the two lists aligned.
        HomeFragment.post(this, Map.of("getallZones", "1"), response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    zoneTitles.add(jsonObject.getString("name"));
                    zoneIDs.add(jsonObject.getString("zone_id"));
                }
                // Redraws so that a saved zoneID can now be turned into its title.
                showInformations();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds the four rows from what is saved.
     */
    void showInformations() {
        // indexOf gives -1 when no zone is saved or the zones are not loaded yet. For example, a
        // saved "7" with zoneIDs ["3","7"] gives 1, and the row shows zoneTitles.get(1).
        int zone = zoneIDs.indexOf(informations.getString("zoneID", ""));
        // Clearing and re-adding keeps exactly four rows at positions 0 to 3, the positions
        // OnItemClick switches on.
        informationArrayList.clear();
        informationArrayList.add(new Information(getString(R.string.showMyPhone) + ": "
                + getString(informations.getString("showPhone", "").equals("true") ? R.string.yes : R.string.no)));
        informationArrayList.add(new Information(getString(R.string.city) + ": " + (zone >= 0 ? zoneTitles.get(zone) : "")));
        informationArrayList.add(new Information(getString(R.string.address) + ": " + informations.getString("Address", "")));
        // Latitude and longitude are joined by a space; both are empty before a location is saved.
        informationArrayList.add(new Information(getString(R.string.myLocation) + ": "
                + informations.getString("selectedLat", "") + " " + informations.getString("selectedLong", "")));
        informationAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnItemClick(int position) {
        // Positions follow the row order in showInformations: 0 phone, 1 city, 2 address, 3
        // location.
        if (position == 0) {
            if (informations.getString("showPhone", "").equals("true")) {
                // Turning the option off removes the key rather than storing "false", so readers
                // see it as absent.
                informations.edit().remove("showPhone").apply();
            } else {
                informations.edit().putString("showPhone", "true").apply();
            }
            showInformations();
        } else if (position == 1) {
            new AlertDialog.Builder(this).setTitle(R.string.pick_city)
                    .setItems(zoneTitles.toArray(new String[0]), (dialog, which) -> {
                        // which indexes the array built from zoneTitles, so the id at the same
                        // index in zoneIDs is the chosen zone.
                        informations.edit().putString("zoneID", zoneIDs.get(which)).apply();
                        showInformations();
                    }).show();
        } else if (position == 2) {
            EditText address = new EditText(this);
            // The field starts with the saved address. Only the okay button saves, so dismissing
            // the dialog keeps the old value.
            address.setText(informations.getString("Address", ""));
            new AlertDialog.Builder(this).setTitle(R.string.address).setView(address)
                    .setPositiveButton(R.string.okay, (dialog, which) -> {
                        informations.edit().putString("Address", address.getText().toString()).apply();
                        showInformations();
                    }).show();
        } else if (position == 3) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                saveLocation();
            } else {
                // Nothing is saved here; if the user grants the permission,
                // onRequestPermissionsResult calls saveLocation.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * Saves the device's last known location.
     */
    void saveLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getLastKnownLocation returns a cached fix and may be null; GPS is tried first, then the
        // network provider.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Toast.makeText(this, R.string.noLocation, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both coordinates are stored as decimal strings from String.valueOf, under the keys the
        // row reads back.
        informations.edit().putString("selectedLat", String.valueOf(location.getLatitude()))
                .putString("selectedLong", String.valueOf(location.getLongitude())).apply();
        showInformations();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested. A denial does
        // nothing, and the row stays as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Every choice is already saved when it is made, so closing here loses nothing.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
