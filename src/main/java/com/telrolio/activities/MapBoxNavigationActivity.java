/*
 * Shows a driving route between two coordinates on a Mapbox map, lets the user step through the
 * route's turn instructions, and speaks each instruction aloud. newIntent packs origin and
 * destination, onCreate requests the route with this activity as the Retrofit callback, onResponse
 * pushes the first route into routeSubject, and onMapReady pushes the map into mapReadySubject.
 * Zipping those two starts navigation and draws the route line, while routeSubject alone loads the
 * first leg's steps. Button taps flow through instructionDirectionSubject into directionsSubject,
 * which moves the camera and feeds maneuverSubject, which updates the text and speech. All
 * subscriptions are held in subs and dropped in onDestroy.
 */
package com.telrolio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.Constants;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.navigation.v5.MapboxNavigation;
import com.mapbox.services.android.navigation.v5.milestone.MilestoneEventListener;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.api.directions.v5.models.DirectionsResponse;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.api.directions.v5.models.LegStep;
import com.mapbox.services.api.directions.v5.models.RouteLeg;
import com.mapbox.services.commons.models.Position;
import com.mapbox.services.commons.utils.PolylineUtils;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Acts as the map-ready callback, the map-click listener and the Retrofit callback for the
 * directions request.
 */
public class MapBoxNavigationActivity extends AppCompatActivity implements OnMapReadyCallback, MapboxMap.OnMapClickListener, retrofit2.Callback<DirectionsResponse> {

    /**
     * Holds four doubles in the order origin latitude, origin longitude, destination latitude,
     * destination longitude.
     */
    private static final String EXTRA_ORIGIN_AND_DEST_LAT_LON_PAIRS = "latsAndLons";
    private static final String EXTRA_DISTANCE_MILES = "distMi";
    private static final String TAG = MapBoxNavigationActivity.class.getSimpleName();
    private MapView mapView;
    private TextView nextManeuverButton;
    private MapboxMap mapboxMap;

    /**
     * BehaviorSubject replays its latest value, so the map reaches both of its subscribers (the
     * setup subscriber and the zip) whichever subscribes relative to onMapReady.
     */
    private final BehaviorSubject<MapboxMap> mapReadySubject = BehaviorSubject.create();
    private final BehaviorSubject<DirectionsRoute> routeSubject = BehaviorSubject.create();
    /**
     * PublishSubject does not replay, so any instruction pushed before text-to-speech finishes
     * initialising is never spoken.
     */
    private PublishSubject<String> ttsSubject = PublishSubject.create();
    private Observable<String> ttsObservable = ttsSubject.asObservable();
    private PublishSubject<LegStep> directionsSubject = PublishSubject.create();
    /**
     * Steps of the first route leg; stays null until a route arrives, which the step handler
     * checks.
     */
    private List<LegStep> directions;
    /**
     * Current step, kept within 0 to directions.size() - 1 by the step handler.
     */
    private int directionsIndex;
    private PublishSubject<String> maneuverSubject = PublishSubject.create();
    /**
     * Carries +1 from the next button and -1 from the previous button.
     */
    private PublishSubject<Integer> instructionDirectionSubject = PublishSubject.create();
    private TextToSpeech speechSynth;
    /**
     * Collects subscriptions so onDestroy can release them together.
     */
    private CompositeSubscription subs = new CompositeSubscription();
    private TextView maneuverText;
    private TextView prevManeuverButton;
    private LocationEngine locationEngine;
    MapboxNavigation navigation;

    public static Intent newIntent(Context context, double originLat, double originLon, double destLat, double destLon, double distance) {
        Intent intent = new Intent(context, MapBoxNavigationActivity.class);
        intent.putExtra(EXTRA_ORIGIN_AND_DEST_LAT_LON_PAIRS, new double[] {originLat, originLon, destLat, destLon});
        intent.putExtra(EXTRA_DISTANCE_MILES, distance);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_map_route);
        mapView = (MapView) findViewById(R.id.mapView);

        setupManeuverTextAndButtons();

        // The intent must carry the four-value array from newIntent; indices 1 and 0 (then 3 and
        // 2) are swapped because Position.fromLngLat takes longitude first.
        double[] pairs = getIntent().getDoubleArrayExtra(EXTRA_ORIGIN_AND_DEST_LAT_LON_PAIRS);
        Position origin = Position.fromLngLat(pairs[1], pairs[0]);
        Position destination = Position.fromLngLat(pairs[3], pairs[2]);
        navigation = new MapboxNavigation(this, getString(R.string.com_mapbox_mapboxsdk_accessToken));
        // The request is asynchronous; its result comes back through onResponse or onFailure
        // below.
        navigation.getRoute(origin, destination, this);
        navigation.addMilestoneEventListener(new MilestoneEventListener() {
            @Override
            public void onMilestoneEvent(RouteProgress routeProgress, String instruction, int identifier) {
                Log.v("TRAVIS","instruction = " + instruction);
            }
        });
        locationEngine = LostLocationEngine.getLocationEngine(this);

        // Initialisation is asynchronous, so the speech subscriber is attached only in onInit and
        // only when the status is SUCCESS.
        speechSynth = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    subs.add(ttsObservable.subscribe(new SpeechSubscriber()));
                }
            }
        });

        /* make it possible to move backwards/forwards through directions step-wise */
        subs.add(instructionDirectionSubject.subscribe(directionDelta -> {
            // no route loaded yet
            if (directions == null) {
                return;
            }
            // Example with 5 steps: from index 2, +1 gives 3 and is accepted; from index 4, +1
            // gives 5, which is not below 5, so it is ignored; from index 0, -1 gives -1 and is
            // ignored; a delta of 0 matches neither branch.
            int tempIdx = directionsIndex + directionDelta;
            if (directionDelta > 0 && tempIdx < directions.size() ||
                    directionDelta < 0 && tempIdx > -1) {
                directionsIndex = tempIdx;
                directionsSubject.onNext(directions.get(directionsIndex));
            }
        }));

        /* respond to new LegStep -- i.e., move camera */
        subs.add(directionsSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<LegStep>() {
            @Override
            public void call(final LegStep legStep) {
                // map not ready yet; the map-ready subscriber below assigns mapboxMap
                if (mapboxMap == null) {
                    return;
                }
                final Position position = legStep.getManeuver().asPosition();
                // Centres on the maneuver point at zoom 15, then tilts 60 degrees and faces the
                // bearing before the maneuver so the view looks along the approach; the animation
                // runs 1200 ms.
                CameraPosition cameraPos = CameraUpdateFactory.newLatLngZoom(new LatLng(position.getLatitude(), position.getLongitude()), 15).getCameraPosition(mapboxMap);
                CameraPosition.Builder builder = new CameraPosition.Builder(cameraPos);
                builder.tilt(60.);
                builder.bearing(legStep.getManeuver().getBearingBefore());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
                mapboxMap.animateCamera(cameraUpdate, 1200);
            }
        }));

        /* respond to new LegStep -- i.e., set instruction text */
        subs.add(directionsSubject.subscribe(new Action1<LegStep>() {
            @Override
            public void call(LegStep legStep) {
                String instruction = legStep.getManeuver().getInstruction();
                maneuverSubject.onNext(instruction);
            }
        }));

        subs.add(maneuverSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String instruction) {
                        // Speaks and shows the same instruction.
                        ttsSubject.onNext(instruction);
                        maneuverText.setText(instruction);
                    }
                }));

        // MapView must receive the activity lifecycle calls; onCreate is forwarded here and the
        // rest in the lifecycle overrides below.
        mapView.setStyleUrl("mapbox://styles/mapbox/light-v9");
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        subs.add(mapReadySubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MapboxMap>() {
            @Override
            public void call(MapboxMap mapboxMap) {
                // Sets the field the camera subscriber checks before moving the camera.
                MapBoxNavigationActivity.this.mapboxMap = mapboxMap;
                mapboxMap.setOnMapClickListener(MapBoxNavigationActivity.this);
                mapboxMap.setMyLocationEnabled(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "Error setting up map", e);
            }
        }));

        // zipWith pairs the first route with the first map; a second route would wait for another
        // map emission. On each pair it starts navigation with the LOST location engine and
        // snapping to the route, then passes the route on to be decoded into map points.
        Observable<List<LatLng>> safePointsObservable = routeSubject.zipWith(mapReadySubject, new Func2<DirectionsRoute, MapboxMap, DirectionsRoute>() {
            @Override
            public DirectionsRoute call(DirectionsRoute directionsRoute, MapboxMap mapboxMap) {

                navigation.setLocationEngine(locationEngine);
                navigation.startNavigation(directionsRoute);
                navigation.setSnapToRoute(true);

                return directionsRoute;
            }
        })
        .map(convertRouteToLatLngList())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

        /* respond to new directionsRoute -- i.e., setup initial list of directions */
        subs.add(routeSubject.subscribe(new Subscriber<DirectionsRoute>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "error in routeSubject", e);
            }

            @Override
            public void onNext(DirectionsRoute directionsRoute) {
                setupDirectionsText(directionsRoute.getLegs());
            }
        }));

        // When we receive the route AND the map:
        subs.add(safePointsObservable.subscribe(new Action1<List<LatLng>>() {
            @Override
            public void call(List<LatLng> points) {
                // Draw safe path:
                mapboxMap.addPolyline(new PolylineOptions()
                        .addAll(points)
                        .color(Color.parseColor("#3887be"))
                        .width(7)
                        .alpha(0.74f)
                );

                mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().includes(points).build(), 20));
            }
        }));
    }

    /**
     * Both buttons only emit a delta; the bounds checks happen in the step handler in onCreate.
     */
    private void setupManeuverTextAndButtons() {
        maneuverText = (TextView) findViewById(R.id.directions_text);
        nextManeuverButton = (TextView) findViewById(R.id.next_maneuver);
        nextManeuverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionDirectionSubject.onNext(1);
            }
        });
        prevManeuverButton = (TextView) findViewById(R.id.prev_maneuver);
        prevManeuverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionDirectionSubject.onNext(-1);
            }
        });
    }

    /**
     * Only the first leg's steps are used, and the position restarts at step 0.
     */
    private void setupDirectionsText(List<RouteLeg> legs) {
        directions = legs.get(0).getSteps();
        directionsIndex = 0;

        // push the initial direction:
        Observable.interval(3, TimeUnit.SECONDS).first().subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                directionsSubject.onNext(directions.get(directionsIndex));
            }
        });
    }

    /**
     * Decodes the route's encoded polyline geometry, which uses six-decimal precision, into map
     * LatLng points.
     */
    private Func1<DirectionsRoute,List<LatLng>> convertRouteToLatLngList() {
        return new Func1<DirectionsRoute, List<LatLng>>() {
                @Override
                public List<LatLng> call(DirectionsRoute route) {
                    // Now decode the polyline geometry to a list of mapbox Positions
                    List<Position> positions = PolylineUtils.decode(route.getGeometry(), Constants.PRECISION_6);

                    // Convert to map LatLng objects
                    List<LatLng> points = new ArrayList<>();
                    for (Position p : positions) {
                        points.add(new LatLng(
                                p.getLatitude(),
                                p.getLongitude()));
                    }
                    return points;
                }
            };
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mapReadySubject.onNext(mapboxMap);
    }

    /**
     * Intentionally empty; it is registered as the click listener once the map is ready.
     */
    @Override
    public void onMapClick(@NonNull LatLng point) {

    }

    /**
     * This is where the route query response is handled. The first route is passed on to be
     * added to the map.
     */
    @Override
    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
        // With no body or no routes nothing is emitted, so no line is drawn and directions stays
        // null, making the step buttons do nothing.
        if (response.body() == null
                || response.body().getRoutes().isEmpty()) {
            return;
        }

        // Only the first of the returned routes is used.
        DirectionsRoute route = response.body().getRoutes().get(0);

        // send the route to the subject so the map can do it's zip/subscribe dance and render the route
        routeSubject.onNext(route);
    }

    /**
     * A failed request is only logged; no route or directions appear.
     */
    @Override
    public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
        Timber.e(throwable);
        Log.v("TRAVIS","failure of everything", throwable);
    }

    //
    // Lifecycle stuff...
    //

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops navigation started in the zip step, then drops all subscriptions added to subs and
        // shuts down text-to-speech.
        navigation.endNavigation();
        subs.unsubscribe();
        speechSynth.shutdown();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Sets English once when created; each instruction is spoken with QUEUE_FLUSH, cutting off any
     * instruction still being spoken.
     */
    private class SpeechSubscriber extends Subscriber<String> {
        SpeechSubscriber() {
            speechSynth.setLanguage(Locale.ENGLISH);
        }

        @Override
        public void onCompleted() { }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "error in speechSubscriber", e);
        }

        @Override
        public void onNext(String s) {
            speechSynth.speak(s, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
