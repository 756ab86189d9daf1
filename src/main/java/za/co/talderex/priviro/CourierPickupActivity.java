/*
 * Shows courier pickup points from a JSON reply, both in a list and as map markers, and returns
 * the one the user picked. Taps in the list reach the static moveMap, which records the pick and
 * animates the map. The map arrives asynchronously, so moveMap only moves the camera once it
 * exists. The Select button reads the recorded pick and finishes with it, and the activity
 * forwards its lifecycle calls to the MapView.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.torbeto.phoenix.common.global.courier.pargo.dto.PargoGetPickupPointResponse;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;

/**
 * Lets the user pick a courier pickup point near the searched location. The caller passes the raw
 * PargoGetPickupPointResponse JSON ("response") and the searched "latitude"/"longitude"; tapping a
 * point in the list selects it and moves the map there, and Select returns it as "location".
 */
public class CourierPickupActivity extends AppCompatActivity {
    /**
     * Static so the static moveMap can reach it; the field outlives the activity, hence the reset
     * in onCreate.
     */
    private static GoogleMap googleMap;
    private static PargoPickupLocation selected;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_courier_pickup);
        // Clears what a previous instance left in the static fields, so Select stays inert until a
        // point is tapped on this screen.
        selected = null;
        googleMap = null;

        PargoGetPickupPointResponse response = GsonHelper.customGson.fromJson(
                getIntent().getStringExtra("response"), PargoGetPickupPointResponse.class);
        // Gson yields null for a missing or empty extra, which leaves an empty list and a map with
        // no markers.
        List<PargoPickupLocation> points = response != null && response.getData() != null
                ? Arrays.asList(response.getData()) : new ArrayList<>();

        RecyclerView list = findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CourierPickupPointsAdapter(this, points));

        // Missing coordinates default to 0, centring the map on 0,0.
        LatLng searched = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> {
            googleMap = map;
            map.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(this));
            for (PargoPickupLocation point : points) {
                // Points without coordinates stay in the list but get no marker.
                if (point.getLatitude() == null || point.getLongitude() == null) {
                    continue;
                }
                map.addMarker(new MarkerOptions().position(latLng(point)).title(point.getStoreName()).snippet(point.getAddress1()));
            }
            // Zoom 13 frames the searched area; a selected point later zooms in to 16.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(searched, 13f));
        });

        Button select = findViewById(R.id.submit_btn);
        select.setOnClickListener(v -> {
            // Until a point is tapped, Select does nothing.
            if (selected != null) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("location", selected));
                finish();
            }
        });
    }

    private static LatLng latLng(PargoPickupLocation point) {
        return new LatLng(point.getLatitude().doubleValue(), point.getLongitude().doubleValue());
    }

    /**
     * Selects the point and centres the map on it.
     */
    public static void moveMap(PargoPickupLocation location) {
        selected = location;
        // The pick is kept even when the map isn't ready yet or the point has no coordinates; only
        // the camera move is skipped.
        if (googleMap != null && location.getLatitude() != null && location.getLongitude() != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng(location), 16f));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
