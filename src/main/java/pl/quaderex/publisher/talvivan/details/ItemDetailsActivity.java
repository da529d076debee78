/*
 * Hosts the item details fragment and reacts to events and background callbacks aimed at it. The
 * last created instance is kept in a static field so that static methods can reach the current
 * screen. Through it they refresh the fragment when the finished item is the one shown, or update
 * the drawer's user label on the UI thread. Event-bus handlers open the zooming reader for the
 * item this screen was started for and offer a booklet update.
 */
package pl.quaderex.publisher.talvivan.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.talvivan.bridge.CCHolder;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.talvivan.download.booklet.check.BookletNeedsUpdateEvent;
import pl.quaderex.publisher.talvivan.download.booklet.check.UpdateBookletAsyncTask;
import pl.quaderex.publisher.talvivan.drower.DrawerMenuView;
import pl.quaderex.publisher.talvivan.events.OpenZoomingActivityEvent;
import pl.quaderex.publisher.talvivan.model.DownloadItem;
import pl.quaderex.publisher.zooming.ZoomingActivity;

public class ItemDetailsActivity extends BaseActivity {

  /**
   * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an older
   * activity being destroyed does not drop a newer activity's reference.
   */
  private static ItemDetailsActivity mInstance;
  private static final int CONTENT_VIEW_ID = R.id.login_activity_content;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.czas_czytania_base_activity_view);
    mInstance = this;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // On recreation the fragment manager restores the fragment, so it is added only on first
    // creation.
    if (savedInstanceState == null) {
      replaceFragment(R.id.login_activity_content, new ItemDetailsFragment(), ItemDetailsFragment.TAG, false);

      // Runs the transaction immediately so the static update methods can find the fragment by tag
      // at once.
      getFragmentManager().executePendingTransactions();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    switch (item.getItemId()) {
      // The action-bar home button acts like the back key.
      case android.R.id.home: {
        onBackPressed();
        break;
      }
      default: {
        handled = super.onOptionsItemSelected(item);
        break;
      }
    }

    return handled;
  }

  protected static void updateViewAfterError(final int id, final long itemId) {
    // The download row for the item is removed whether or not the screen is still open.
    DownloadItem.deleteAll(DownloadItem.class, "itemid = ?", itemId + "");
    Log.e("queue", "Update");
    if (mInstance == null || mInstance.isFinishing() || mInstance.getWindow() == null) {
      return;
    }

    final ItemDetailsFragment fragment =
        (ItemDetailsFragment) mInstance.getFragmentManager().findFragmentByTag(ItemDetailsFragment.TAG);
    // Refreshes only when the fragment shown is for this same item; the refresh is posted to the
    // UI thread, so callers need not be on it.
    if (fragment != null && fragment.isAdded() && fragment.getItemId() == itemId) {
      fragment.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          fragment.refreshView();

        }
      });

    }

  }

  protected static void updateViewAfterDownload(final int id, final long itemId) {
    DownloadItem.deleteAll(DownloadItem.class, "itemid = ?", itemId + "");
    Log.e("queue", "Update");
    if (mInstance == null || mInstance.isFinishing() || mInstance.getWindow() == null) {
      return;
    }

    final ItemDetailsFragment fragment =
        (ItemDetailsFragment) mInstance.getFragmentManager().findFragmentByTag(ItemDetailsFragment.TAG);
    if (fragment != null && fragment.isAdded() && fragment.getItemId() == itemId) {
      Log.e("queue", "Added");
      fragment.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          fragment.refreshView();

        }
      });

    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Starts analytics tracking for this screen; onStop ends it, so the two calls must stay
    // paired.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }

  @Override
  protected void onDestroy() {
    if (mInstance == this) {
      mInstance = null;
    }
    super.onDestroy();
  }

  public void onEventMainThread(OpenZoomingActivityEvent pEvent) {
    if (!isFinishing() && getIntent() != null && getIntent().getExtras() != null) {
      // The id is -1 when the extra is missing; the reader opens only for an event whose api id
      // equals this value.
      int id = getIntent().getExtras().getInt("real_db_id", -1);
      if (id == pEvent.getApiId()) {
        Intent specialReader = new Intent(this, ZoomingActivity.class);

        specialReader.putExtra("transported_id", pEvent.getTransportedId());
        CCHolder.init(id, pEvent.isFree());
        startActivity(specialReader);
      }
    }
  }

  public void onEventMainThread(final BookletNeedsUpdateEvent pEvent) {
    if (!isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.update_dialog_info)
          .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

              // Confirming runs the update on the shared booklet executor; cancelling only closes
              // the dialog.
              new UpdateBookletAsyncTask(pEvent.getItemApiId(), pEvent.getBooklet())
                  .executeOnExecutor(BookletUtils.BOOKLET_EXECUTOR);

            }
          });
      builder.create().show();
    }
  }

  public static void updateUserLabel() {
    // Does nothing when no live instance exists; otherwise the label update is posted to the UI
    // thread, and it is skipped if the drawer has no instance.
    if (mInstance == null || mInstance.isFinishing() || mInstance.getWindow() == null) {
      return;
    }

    mInstance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (DrawerMenuView.getInstanceForUserLabel() != null) {
          DrawerMenuView.getInstanceForUserLabel().setUserLabel();
        }
      }
    });
  }
}
