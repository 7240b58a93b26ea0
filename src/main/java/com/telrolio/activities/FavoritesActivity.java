/*
 * Shows the signed-in user's favorites in a list. onCreate wires the header, the list and its
 * click handlers, then refreshResults fetches the user and then that user's favorites off the main
 * thread and fills the adapter. The adapter holds the only copy of the list. A long-press
 * deletion, once confirmed, goes to the server first, and the row is removed only after the server
 * accepts it. Both network paths rely on the Swagger client's interceptor to add the sign-in
 * token.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.Favorite;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.UserResponse;
import com.telrolio.swagger.service.SwaggerService;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Lists the signed-in user's favorites. A tap opens the person; a long press offers to remove it.
 */
public class FavoritesActivity extends Activity {

    /**
     * Backs the list view: refreshResults fills it and remove shrinks it, both on the main thread.
     */
    private ArrayAdapter<Favorite> favorites;

    public static Intent newIntent(Context context) {
        return new Intent(context, FavoritesActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_favorites);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);
        textTitle.setText(R.string.favorites_title);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getView is overridden so each row shows resourceTitle instead of the Favorite's
        // toString, which the stock ArrayAdapter would use.
        favorites = new ArrayAdapter<Favorite>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).resourceTitle);
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.favorites_list);
        list.setAdapter(favorites);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the person by resourceId; the favorite's own id is used only for deletion.
                startActivity(PersonActivity.newIntent(FavoritesActivity.this, favorites.getItem(position).resourceId));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                askRemove(favorites.getItem(position));
                // Returning true consumes the long press, so the item-click handler does not also
                // open the person.
                return true;
            }
        });

        refreshResults();
    }

    private void refreshResults() {
        final SwaggerService service = WLHApplication.getSwaggerService();
        final View loading = findViewById(R.id.viewLoading);
        loading.setVisibility(View.VISIBLE);
        // getMyUser must finish first because the favorites request needs the user's guid.
        // subscribeOn(io) keeps both calls, and any blocking sign-in in the interceptor, off the
        // main thread. observeOn brings the callbacks back to the main thread for view updates.
        service.getMyUser()
                .flatMap(new Func1<UserResponse, Single<List<Favorite>>>() {
                    @Override
                    public Single<List<Favorite>> call(UserResponse userResponse) {
                        return service.getFavorites(userResponse.guid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Favorite>>() {
                    @Override
                    public void onSuccess(List<Favorite> result) {
                        loading.setVisibility(View.GONE);
                        // addAll appends, so calling refreshResults again without clearing the
                        // adapter would duplicate rows. The empty view is attached only after a
                        // successful load, so the empty text is not shown while loading or after
                        // an error.
                        favorites.addAll(result);
                        ((ListView) findViewById(R.id.favorites_list)).setEmptyView(findViewById(R.id.txtEmpty));
                    }

                    @Override
                    public void onError(Throwable error) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(FavoritesActivity.this, "Error getting favorites", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void askRemove(final Favorite favorite) {
        // The negative button has a null listener, which only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Remove " + favorite.resourceTitle + " from your favorites?")
                .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(favorite);
                    }
                })
                .setNegativeButton(R.string.lbl_cancel, null)
                .show();
    }

    private void remove(final Favorite favorite) {
        // The server delete is keyed by the favorite's id. On failure the row stays and only a
        // toast is shown.
        WLHApplication.getSwaggerService().deleteFavorite(String.valueOf(favorite.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        favorites.remove(favorite);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(FavoritesActivity.this, "Favorite could not be removed", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
