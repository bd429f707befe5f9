/*
 * Shows the notes of the selected account as a swipeable list, with a navigation drawer of
 * categories, search filtering and a sync button. Notes and categories come from the content
 * provider through two loaders. Those loaders are restarted whenever the account, category or
 * search text changes, and onLoadFinished turns their cursors into adapter items. A swipe marks a
 * note deleted, animates the other rows into place and shows an undo view that can restore it. A
 * sync broadcast drives the sync animation, stores profile data and can launch an authorization
 * screen. An account must be set before loadNotes or onCreateLoader run, because both build URIs
 * from mAccount.name.
 */
package com.veltelix.menote;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelix.menote.account.GenericAccountService;
import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.ExceptionHandler;

public class NotesList extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, Const {
	/**
	 * Account types offered by the account picker that onResume opens.
	 */
	public static final String[] ACCOUNT_TYPE = { "com.google" };

	/**
	 * Request code for the authorization screen launched from the sync broadcast; a RESULT_OK
	 * answer makes onActivityResult retry the sync.
	 */
	public static final int COMPLETE_AUTHORIZATION_REQUEST_CODE = 2;

	/**
	 * Preference key under which GLRenderer stores the maximum texture size; onCreate builds the
	 * GL view only while this value is still 0.
	 */
	public static final String SHARED_MAX_TEXTURE_SIZE = "maxImageSize";

	private static final int CHOOSE_ACCOUNT_REQUEST = 0;
	/**
	 * These indices follow the order of PROJECTION, so the two must change together; for example
	 * index 5 reads "title" and index 10 reads "note_title".
	 */
	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_NOTE = 1;
	private static final int COLUMN_INDEX_MODIFIED = 2;
	private static final int COLUMN_INDEX_ACCOUNT = 3;
	private static final int COLUMN_INDEX_CREATED = 4;
	private static final int COLUMN_INDEX_CATEGORY_NAME = 5;
	private static final int COLUMN_INDEX_COLOR = 6;
	private static final int COLUMN_INDEX_CATEGORY_ID = 7;
	private static final int COLUMN_INDEX_IMAGE_FILE = 8;
	private static final int COLUMN_INDEX_IS_ARCHIVED = 9;
	private static final int COLUMN_INDEX_NOTE_TITLE = 10;

	/**
	 * Loader ids. Calling destroyLoader and then initLoader with the same id forces a fresh query
	 * that uses the current filters.
	 */
	private static final int LOADER_NOTE = 0;
	private static final int LOADER_CATEGORIES = 2;

	private static final String[] PROJECTION = new String[] { "notes._id", "note", "notes.modified", "notes.account",
			"created", "title", "color", "category", "image_file", "notes.deleted", "note_title" };
	/**
	 * Account selection states used by onResume. INITIAL opens the picker, CHOOSING keeps it from
	 * opening a second time, and setAccount sets DONE once it has stored an account.
	 */
	private static final int STATE_INITIAL = 0;
	private static final int STATE_CHOOSING_ACCOUNT = 1;
	private static final int STATE_DONE = 2;

	private int mState;

	private ListView mListView;

	private static final String TAG = "NotesList";
	private Account mAccount;
	private int mRemovedItemPosition;
	private ImageButton mSyncButton;
	private ExpandableHeightGridView mGridView;
	private RelativeLayout mAllCategories;

	private static final int MOVE_DURATION = 250;
	private static final int PRESSED_DURATION = 250;
	private static final int SWIPE_DURATION = 250;

	/**
	 * Shared between the touch listener and the animation callbacks. mSwiping stays true until the
	 * row animation finishes, and mItemPressed stops a second finger from starting another
	 * gesture.
	 */
	boolean mSwiping = false;
	boolean mItemPressed = false;

	/**
	 * Maps an adapter item id to its row top in pixels before a removal or undo; the next pre-draw
	 * pass reads it and then clears it.
	 */
	HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
	private TextView mAccountMailTextView;
	private TextView mAccountNameTextView;
	private ImageView mAccountImageView;
	private ProgressDialog mProgressBar = null;

	private GoogleAccountManager mAccountManager;
	private NotesArrayAdapter mAdapter;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;

	protected boolean updateAfterClose;
	private View mDrawerLeftView;

	private CategoriesArrayAdapter mCategoryAdapter;

	/**
	 * Category id used by the notes query; 0 means all categories.
	 */
	private int mCategoryFilter = 0;

	/**
	 * Search text for the notes query; when it is empty, no text condition is added.
	 */
	private String mFilter = "";
	private BroadcastReceiver mBroadcastReceiver;
	private View mSyncLoaderView;

	private AnimatorSet mSyncBgAnimationSet = new AnimatorSet();
	private View mDismissView;
	/**
	 * The last swiped-away note, kept with its list position so animateDismiss can put it back;
	 * only the latest removal can be undone.
	 */
	private NoteItem mRemovedItem;
	private GLSurfaceView mGlSurfaceView;
	private int mRemovedItemId;
	private View mRemovedView;
	/**
	 * Set when a touch scroll starts and cleared by a new removal, so a pending hide of the undo
	 * view is skipped if another note was removed in the meantime.
	 */
	private boolean needHideDismiss;
	/**
	 * Internal files directory with a trailing slash, used to build thumbnail file URIs.
	 */
	private String mImageFileDir;

	/**
	 * Handles taps and horizontal swipes on each note row. A tap opens the note, a swipe past a
	 * quarter of the row width removes it, and a shorter swipe springs back.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		float mDownX;
		Handler handler = new Handler();
		private int mSwipeSlop = -1;

		public boolean onTouch(final View v, MotionEvent event) {
			// The touch slop is read on the first touch because this listener is created in a
			// field initializer.
			if (mSwipeSlop < 0) {
				mSwipeSlop = ViewConfiguration.get(NotesList.this).getScaledTouchSlop();
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mItemPressed) {
						// Multi-item swipes not handled
						return false;
					}
					mItemPressed = true;
					mDownX = event.getX();
					// The pressed highlight appears only after PRESSED_DURATION, so a touch that
					// turns into a swipe never flashes as pressed.
					handler.postDelayed(new Runnable() {

						public void run() {
							if (mItemPressed && !mSwiping) {
								v.setPressed(true);
							}

						}
					}, PRESSED_DURATION);

					break;
				}
				// A cancelled gesture puts the row back at once, without animation.
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1);
					v.setTranslationX(0);
					mItemPressed = false;
					mSwiping = false;
					break;
				case MotionEvent.ACTION_UP: {
					// No swipe began, so this is a tap: the row shows its pressed state briefly,
					// plays a click and opens the note whose id the adapter stored under
					// R.id.same_id.
					if (!mSwiping) {
						v.setPressed(false);
						if (mItemPressed) {
							v.setPressed(true);

							handler.postDelayed(new Runnable() {

								public void run() {
									v.setPressed(false);
								}
							}, PRESSED_DURATION);
							v.playSoundEffect(SoundEffectConstants.CLICK);
							openNote((Integer) v.getTag(R.id.same_id));
						}
						mItemPressed = false;
						return false;
					}

					// The event x is relative to the moved row, so adding the translation turns it
					// back into a position that can be compared with mDownX.
					float x = event.getX() + v.getTranslationX();
					float deltaX = x - mDownX;
					float deltaXAbs = Math.abs(deltaX);
					float fractionCovered;
					float endX;
					float endAlpha;
					// The width is divided as an integer, so a 400 px row has a threshold of 100
					// px.
					if (deltaXAbs > v.getWidth() / 4) {
						// Greater than a quarter of the width - animate it out
						fractionCovered = deltaXAbs / v.getWidth();
						endX = deltaX < 0 ? -v.getWidth() : v.getWidth();
						endAlpha = 0;
						removeAfterSwipe = true;
					} else {
						// Not far enough - animate it back
						fractionCovered = 1 - deltaXAbs / v.getWidth();
						endX = 0;
						endAlpha = 1;
						removeAfterSwipe = false;
					}
					// Animate position and alpha of swiped item
					long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);
					// The list stays disabled until the removal or return animation ends, so no
					// other row can be swiped in the meantime.
					mListView.setEnabled(false);
					v.animate().setDuration(duration).alpha(endAlpha).translationX(endX).setListener(new Animator.AnimatorListener() {

						public void onAnimationStart(Animator animation) {
						}

						public void onAnimationRepeat(Animator animation) {
						}

						public void onAnimationEnd(Animator animation) {
							//
							// Restore animated values
							//
							v.setAlpha(1);
							v.setTranslationX(0);
							// Recycled row views must be reset before removal. animateRemoval then
							// deletes the note and re-enables the list when its own animation
							// ends.
							if (removeAfterSwipe) {
								animateRemoval(mListView, v);
								removeAfterSwipe = false;
							} else {
								mSwiping = false;
								mListView.setEnabled(true);
							}
						}

						public void onAnimationCancel(Animator animation) {
						}
					});
					mItemPressed = false;
					v.setPressed(false);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					float x = event.getX() + v.getTranslationX();
					float deltaX = x - mDownX;
					float deltaXAbs = Math.abs(deltaX);
					// Once the horizontal move passes the slop, the parent list is told not to
					// intercept, so it cannot start a vertical scroll in the middle of a swipe.
					if (!mSwiping && deltaXAbs > mSwipeSlop) {
						v.setPressed(false);
						mSwiping = true;
						mListView.requestDisallowInterceptTouchEvent(true);
					}
					if (mSwiping) {
						// The row follows the finger and fades with distance; 200 px on a 400 px
						// row gives alpha 0.5.
						v.setTranslationX((x - mDownX));
						v.setAlpha(1 - deltaXAbs / v.getWidth());
					}
				}

					break;
				default:
					// Other actions are left unconsumed.
					return false;
			}
			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		FontFactory.init(this);

		mImageFileDir = getApplicationContext().getFilesDir() + "/";
		mAccountManager = new GoogleAccountManager(this);

		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		// When no account name is stored, the account picker activity is started and this activity
		// is finished.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("selected_account_preference", "").equals("")) {
			startActivity(new Intent(getApplicationContext(), PickAccountActivity.class));
			finish();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mGridView = (ExpandableHeightGridView) findViewById(R.id.gridCategories);
		mAccountMailTextView = (TextView) findViewById(R.id.accountMail);
		mAccountNameTextView = (TextView) findViewById(R.id.accountName);
		mAccountImageView = (ImageView) findViewById(R.id.imageAccount);
		mAllCategories = (RelativeLayout) findViewById(R.id.categoriesAll);
		// "All categories" starts selected, to match mCategoryFilter being 0.
		mAllCategories.setSelected(true);
		mDismissView = findViewById(R.id.dismiss);
		mSyncButton = (ImageButton) findViewById(R.id.sync);
		mListView = (ListView) findViewById(R.id.list);
		mSyncLoaderView = findViewById(R.id.syncLoader);
		mCategoryAdapter = new CategoriesArrayAdapter(this);

		mGridView.setAdapter(mCategoryAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click in the category grid filters the notes by that category's id.
				setCategory(((Category) parent.getItemAtPosition(position)).getId());
			}
		});

		// The GL view is added only while no texture size is stored; GLRenderer saves the size
		// when its surface is created.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(SHARED_MAX_TEXTURE_SIZE, 0) == 0) {
			// Open GL view needed to get the Maximum Texture size
			mGlSurfaceView = new GLSurfaceView(this);
			mGlSurfaceView.setRenderer(new GLRenderer());
			mGlSurfaceView.setVisibility(View.GONE);
			mAllCategories.addView(mGlSurfaceView);
		}
		// Receives sync broadcasts. The "state" extra picks the step: 1 means the sync started, 2
		// means it finished with profile data, and 3 means authorization is needed.
		mBroadcastReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				int state = intent.getExtras().getInt("state", 0);
				switch (state) {
					case 1:
						startAnimateSync();
						break;
					case 2:
						// The avatar URL and display name are stored per account. Committing them
						// also fires sharedPreferenceChangeListener, which refreshes the drawer
						// header through setUserInfo.
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						String imageUrl = intent.getExtras().getString("avatar", "");
						if (!imageUrl.equals("")) {
							editor.putString("image_" + mAccount.name, imageUrl);
						}

						editor.putString("name_" + mAccount.name, intent.getExtras().getString("name", mAccount.name));
						editor.commit();
						stopAnimateSync();
						break;
					case 3:
						try {
							// The authorization intent carried by the broadcast is launched only
							// if it resolves to an activity in another package. Its URI grant
							// flags are removed first, so that activity gets no read or write
							// access to URIs through this intent.
							Intent authIntent = (Intent) intent.getExtras().get("intent");
							ComponentName target = authIntent.resolveActivity(getPackageManager());
							if (target != null && !getPackageName().equals(target.getPackageName())) {
								authIntent.setFlags(authIntent.getFlags()
										& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
								startActivityForResult(authIntent, COMPLETE_AUTHORIZATION_REQUEST_CODE);
							}
						} catch (Exception e) {
							// A failure here is recorded instead of being thrown out of onReceive.
							ExceptionHandler.saveException(e, null);
						}
						break;
				}
			}
		};

		IntentFilter intFilt = new IntentFilter("com.veltelix.sync.broadcast");
		// Registered here and unregistered in onDestroy, so broadcasts also arrive while the
		// activity is paused.
		registerReceiver(mBroadcastReceiver, intFilt);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// The undo view is hidden 1.5 s after a touch scroll starts, unless a new
					// removal cleared needHideDismiss in the meantime.
					needHideDismiss = true;
					(new Handler()).postDelayed(new Runnable() {

						public void run() {
							if (needHideDismiss) {
								mDismissView.setVisibility(View.GONE);
							}
						}

					}, 1500);
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerLeftView = findViewById(R.id.left_drawer);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description for accessibility */
		R.string.button_ok /* "close drawer" description for accessibility */
		) {

			public void onDrawerClosed(View view) {
				// A category chosen while the drawer was open is loaded only now, so the list does
				// not reload behind the closing drawer.
				if (updateAfterClose) {
					loadNotes();
					updateAfterClose = false;
				}
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setIcon(R.drawable.ic_ab_notes_with_paddings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		// The adapter gets mTouchListener so it can attach it to each row.
		mAdapter = new NotesArrayAdapter(this, mTouchListener);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	private boolean removeAfterSwipe;

	/**
	 * Removes the swiped row's note and animates the other rows into their new places. It records
	 * the visible row tops, removes the item from the adapter and marks it deleted in the
	 * provider. In the next pre-draw pass it offsets each row by its old top minus its new top and
	 * animates that offset to 0.
	 */
	private void animateRemoval(final ListView listview, View viewToRemove) {
		// remember the tops of the remaining views
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		for (int i = 0; i < listview.getChildCount(); ++i) {
			View child = listview.getChildAt(i);
			// The removed view is skipped because its item will no longer be in the list.
			if (child != viewToRemove) {
				int position = firstVisiblePosition + i;
				long itemId = mAdapter.getItemId(position);
				if (itemId != -1) {
					mItemIdTopMap.put(itemId, child.getTop());
				}
			}
		}
		int position = mListView.getPositionForView(viewToRemove);
		// Shows the undo view; setting needHideDismiss to false cancels any pending hide.
		mDismissView.setVisibility(View.VISIBLE);
		needHideDismiss = false;
		mRemovedItem = mAdapter.getItem(position);
		mRemovedItemPosition = position;
		mAdapter.remove(mRemovedItem);

		// The note is marked with deleted=1 and a fresh modified time instead of being deleted.
		// The notes query excludes deleted = 1, so the note disappears, and animateDismiss can
		// later clear the flag.
		ContentValues cv = new ContentValues();
		cv.put("deleted", 1);
		cv.put("modified", System.currentTimeMillis());
		getContentResolver().update(getNoteUri(mRemovedItem.id), cv, null, null);

		final ViewTreeObserver observer = listview.getViewTreeObserver();
		// This pre-draw pass runs after the list has laid out without the removed item but before
		// it is drawn, so rows can be moved back to their old places unseen. The listener removes
		// itself first so that it runs only once.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {
				observer.removeOnPreDrawListener(this);
				boolean firstAnimation = true;
				int firstVisiblePosition = listview.getFirstVisiblePosition();
				for (int i = 0; i < listview.getChildCount(); ++i) {
					final View child = listview.getChildAt(i);
					int position = firstVisiblePosition + i;

					long itemId = mAdapter.getItemId(position);
					Integer startTop = mItemIdTopMap.get(itemId);
					int top = child.getTop();
					if (startTop != null) {
						if (startTop != top) {
							// For example, a row that was at top 300 and now sits at 198 gets
							// translationY 102 and slides up to 0.
							int delta = startTop - top;
							child.setTranslationY(delta);
							child.animate().setDuration(MOVE_DURATION).translationY(0);
							// Only the first animated row gets the end listener, so the swipe ends
							// once for the whole move.
							if (firstAnimation) {
								child.animate().setListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										mSwiping = false;
										mAdapter.refreshIdMap();
										mListView.setEnabled(true);
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}
								});
								firstAnimation = false;
							}
						}
					} else {
						// Animate new views along with the others. The catch is that they did not
						// exist in the start state, so we must calculate their starting position
						// based on neighboring views.
						int childHeight = child.getHeight() + listview.getDividerHeight();
						childHeight = (i > 0) ? childHeight : -childHeight;
						int delta = (top + childHeight) - top;
						child.setTranslationY(delta);
						child.animate().setDuration(MOVE_DURATION).translationY(0);
						if (firstAnimation) {
							child.animate().setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									mSwiping = false;
									mAdapter.refreshIdMap();
									mListView.setEnabled(true);
								}

								@Override
								public void onAnimationCancel(Animator animation) {

								}
							});
							firstAnimation = false;
						}
					}

				}
				// With no row left to move, no animation ends the swipe, so it ends here.
				if (firstAnimation) {
					mSwiping = false;
					mAdapter.refreshIdMap();
					mListView.setEnabled(true);
				}

				mItemIdTopMap.clear();
				// Returning true lets this frame draw.
				return true;
			}
		});
	}

	/**
	 * Undoes the last removal. It clears the note's deleted flag, reinserts the note at its old
	 * position and animates the rows much as animateRemoval does; when there is nothing to restore
	 * it shows a toast.
	 */
	private void animateDismiss() {
		mDismissView.setVisibility(View.GONE);
		if (mRemovedItem != null) {
			// remember the tops of the visible views
			final ListView listview = mListView;
			int firstVisiblePosition = listview.getFirstVisiblePosition();
			for (int i = 0; i < listview.getChildCount(); ++i) {
				final View child = listview.getChildAt(i);
				int position = firstVisiblePosition + i;
				long itemId = mAdapter.getItemId(position);
				if (itemId != -1) {
					mItemIdTopMap.put(itemId, child.getTop());
				}

			}

			ContentValues cv = new ContentValues();
			// Only the deleted flag is reset; the modified time written at removal stays.
			cv.put("deleted", 0);
			getContentResolver().update(getNoteUri(mRemovedItem.id), cv, null, null);
			mAdapter.insert(mRemovedItem, mRemovedItemPosition);
			// Cleared so that a second undo finds nothing and shows the toast.
			mRemovedItem = null;
			final ViewTreeObserver observer = listview.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				public boolean onPreDraw() {
					observer.removeOnPreDrawListener(this);
					boolean firstAnimation = true;
					int firstVisiblePosition = listview.getFirstVisiblePosition();
					for (int i = 0; i < listview.getChildCount(); ++i) {
						final View child = listview.getChildAt(i);
						int position = firstVisiblePosition + i;
						long itemId = mAdapter.getItemId(position);
						if (itemId == mRemovedItemPosition) {
							// The restored row starts shifted one row width to the right, and its
							// end listener slides it back to 0.
							child.setTranslationX(child.getWidth());
							mRemovedView = child;
							child.animate().setDuration(MOVE_DURATION).translationX(child.getWidth());
							child.animate().setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									// The listener is cleared first, or the end of this animation starts it again.
									mRemovedView.animate().setListener(null).setDuration(MOVE_DURATION).translationX(0);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}
							});
							break;
						}

					}
					// update notes positions
					for (int i = 0; i < listview.getChildCount(); ++i) {
						final View child = listview.getChildAt(i);
						int position = firstVisiblePosition + i;

						long itemId = mAdapter.getItemId(position);
						Integer startTop = mItemIdTopMap.get(itemId);
						if (itemId != mRemovedItemPosition) {
							int top = child.getTop();
							if (startTop != null) {
								if (startTop != top) {
									int delta = startTop - top;
									child.setTranslationY(delta);
									child.animate().setDuration(MOVE_DURATION).translationY(0);
									if (firstAnimation) {
										child.animate().setListener(new Animator.AnimatorListener() {

											@Override
											public void onAnimationStart(Animator animation) {
											}

											@Override
											public void onAnimationRepeat(Animator animation) {
											}

											@Override
											public void onAnimationEnd(Animator animation) {
												mSwiping = false;
												mListView.setEnabled(true);
											}

											@Override
											public void onAnimationCancel(Animator animation) {
											}
										});
										firstAnimation = false;
									}
								}
							} else {
								// Animate new views along with the others. The catch is that they did not
								// exist in the start state, so we must calculate their starting position
								// based on neighboring views.
								int childHeight = child.getHeight() + listview.getDividerHeight();
								childHeight = (i > 0) ? childHeight : -childHeight;
								int delta = (top + childHeight) - top;
								child.setTranslationY(delta);
								child.animate().setDuration(MOVE_DURATION).translationY(0);
								if (firstAnimation) {
									child.animate().setListener(new Animator.AnimatorListener() {

										@Override
										public void onAnimationStart(Animator animation) {
										}

										@Override
										public void onAnimationRepeat(Animator animation) {
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											mSwiping = false;
											mListView.setEnabled(true);
										}

										@Override
										public void onAnimationCancel(Animator animation) {
										}
									});
									firstAnimation = false;
								}
							}
						}

					}
					mItemIdTopMap.clear();
					return true;
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "No item", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the note in the editor with ACTION_EDIT on the notes URI plus the note id. That URI is
	 * the intent data set by loadNotes, so loadNotes must have run first.
	 */
	private void openNote(int id) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
		Intent intent = new Intent(Intent.ACTION_EDIT, uri);
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the change on so the drawer indicator matches the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void checkForCrashes() {
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Crash reporting is registered on every resume.
		checkForCrashes();
		checkForUpdates();
		// The listener is registered here and removed in onPause, so profile changes refresh the
		// header only while the activity is in front.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The light font is used when the preference is unset.
		mAdapter.setUseLightFont(sp.getBoolean("light_font", true));
		mAccount = getAccount();
		if (mAccount == null) {
			// The picker opens once per round. mState moves to CHOOSING, so later resumes wait for
			// onActivityResult.
			if (mState == STATE_INITIAL) {
				mState = STATE_CHOOSING_ACCOUNT;
				Intent intent = AccountPicker.newChooseAccountIntent(mAccount, null, ACCOUNT_TYPE, true, null, null, null,
						null);
				startActivityForResult(intent, CHOOSE_ACCOUNT_REQUEST);
			}
		} else {
			setUserInfo();
			// Destroying and then initializing the loader reruns the query even when a loader with
			// this id exists, so categories and notes are refreshed on every resume.
			getLoaderManager().destroyLoader(LOADER_CATEGORIES);
			getLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
			loadNotes();

		}
	}

	/**
	 * Fills the drawer header. The mail field shows the account name, the avatar is loaded from
	 * the stored URL, and the display name comes from preferences or, failing that, from the part
	 * of the account name before the first "@".
	 */
	private void setUserInfo() {
		mAccountMailTextView.setText(String.valueOf(mAccount.name));

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (sp.contains("image_" + mAccount.name)) {
			Picasso.with(this).load(sp.getString("image_" + mAccount.name, "")).into(mAccountImageView);
		}
		if (sp.contains("name_" + mAccount.name)) {
			mAccountNameTextView.setText(String.valueOf(sp.getString("name_" + mAccount.name, " ")));
		} else {
			mAccountNameTextView.setText(String.valueOf(mAccount.name.split("@")[0]));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
	}

	/**
	 * Any preference change refreshes the header, whichever key changed.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			setUserInfo();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start here and stop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Each change of the query text restarts the notes loader through setFilterText.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				setFilterText(query);
				// Returning false leaves the SearchView its default handling of the query.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				setFilterText(newText);
				return false;
			}
		});
		// The search plate and button belong to the framework, so they are found by resource name
		// at runtime in order to restyle them.
		int searchPlateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		searchView.findViewById(searchPlateId).setBackgroundResource(R.drawable.edittext_search_bg);
		int searchBtnId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) searchView.findViewById(searchBtnId);
		v.setImageResource(R.drawable.ic_search);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Restarts the notes loader only when the text differs. Typing "a" and then "ab" gives two
	 * reloads, while submitting "ab" after that gives none.
	 */
	protected void setFilterText(String newText) {
		if (!mFilter.equals(newText)) { // do nothing if we same filter
			mFilter = newText;
			getLoaderManager().destroyLoader(LOADER_NOTE);
			getLoaderManager().initLoader(LOADER_NOTE, null, this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The drawer toggle consumes home only while its indicator is enabled. Inside a category
		// the indicator is off, so home reaches android.R.id.home and returns to all notes.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			case R.id.menu_preferences:
				startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
				break;
			case R.id.menu_add:
				startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
				break;
			case android.R.id.home:
				setCategory(0);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Dispatches clicks by view id: add a note, undo, manage the current account's categories,
	 * show all notes, or sync.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.newNote:
				startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
				break;
			case R.id.dismissBtn:
				animateDismiss();
				break;
			case R.id.manage:
				Intent intent = new Intent(getApplicationContext(), CategoryManageActivity.class);
				intent.putExtra("account_name", mAccount.name);
				startActivity(intent);
				break;
			case R.id.categoriesAll:
				setCategory(0);
				break;
			case R.id.sync:
				requestSync();
				break;
		}
	}

	/**
	 * Selects category i, where 0 means all notes, and updates the grid and the "all" highlight.
	 * For a single category it turns the drawer indicator off, so home and back lead to 0. Notes
	 * are reloaded only when the id changed.
	 */
	private void setCategory(int i) {
		mGridView.setSelection(i);
		mAllCategories.setSelected(false);
		mCategoryAdapter.setSelectedId(i);
		switch (i) {
			case 0:
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				mAllCategories.setSelected(true);
				break;
			default:
				mDrawerToggle.setDrawerIndicatorEnabled(false);
				break;
		}
		if (mCategoryFilter != i) {
			mCategoryFilter = i;
			// While the drawer is open, the reload waits for onDrawerClosed.
			if (mDrawerLayout.isDrawerOpen(mDrawerLeftView)) {
				updateAfterClose = true;
				mDrawerLayout.closeDrawers();
			} else {
				loadNotes();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// inside a category, back returns to all notes
		if (!mDrawerToggle.isDrawerIndicatorEnabled()) {
			setCategory(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Asks for an immediate sync of the provider for the sync account that matches the current
	 * account name. It returns quietly when the name is empty or there is no such account, and it
	 * records any exception.
	 */
	private void requestSync() {
		try {
			if (null == mAccount.name || !(mAccount.name.length() > 0)) {
				return;
			}

			Account syncAccount = GenericAccountService.GetAccount(mAccount.name);
			if (null == syncAccount) {
				return;
			}
			Bundle b = new Bundle();
			// The manual and expedited extras ask the sync manager to run this sync now, ahead of
			// queued syncs and regardless of the automatic sync setting.
			b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			ContentResolver.requestSync(syncAccount, "com.veltelix.provider.NotePad", b);

			List<PeriodicSync> lP = ContentResolver.getPeriodicSyncs(mAccount, "com.veltelix.provider.NotePad");
			for (PeriodicSync p : lP) {

			}
		} catch (Exception e) {
			ExceptionHandler.saveException(e, null);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menu info of any other type makes this return false without further handling.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return ret;
		}

		Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		}

		ret = super.onContextItemSelected(item);

		return ret;
	}

	private void loadNotes() {

		// point the intent at the notes of the current account
		Intent intent = getIntent();
		// The notes URI is built from the account name; openNote and the add actions also use this
		// intent data.
		intent.setData(Uri.parse("content://com.veltelix.provider.NotePad/" + mAccount.name + "/notes/"));

		getLoaderManager().destroyLoader(LOADER_NOTE);
		getLoaderManager().initLoader(LOADER_NOTE, null, this);

	}

	/**
	 * Builds the query for each loader id from the current account, category and search text.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		switch (id) {
			case LOADER_CATEGORIES:
				Uri uriCount = Uri.parse("content://com.veltelix.provider.NotePad/" + mAccount.name + "/categories/");
				cursorLoader = new CursorLoader(getApplicationContext(), uriCount, null, null, null,
						"categories._id ASC");
				break;
			case LOADER_NOTE:
				// Each optional part ends with ") AND (" so the parts can be chained. Category 3
				// with search "abc" gives note LIKE '%abc%') AND (category=3) AND (deleted <> 1,
				// and with neither filter the selection is just deleted <> 1.
				String categoryWhere = "category=" + mCategoryFilter + ") AND (";
				// sqlEscapeString quotes the search text as an SQL string literal, so % and _
				// typed by the user still act as LIKE wildcards.
				String filterWhere = "note LIKE " + DatabaseUtils.sqlEscapeString("%" + mFilter + "%")
						+ ") AND (";
				if (mFilter.equals("")) {
					filterWhere = "";
				}
				if (mCategoryFilter == 0) {
					categoryWhere = "";
				}
				// Newest notes come first.
				cursorLoader = new CursorLoader(this, getIntent().getData(), PROJECTION, filterWhere + categoryWhere
						+ "deleted" + " <> 1", null, "created DESC");
				break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER_CATEGORIES:
				// A missing or empty categories result leaves the grid as it was.
				if (null == cursor || cursor.getCount() < 1) {
					break;
				}
				cursor.moveToFirst();
				mCategoryAdapter.clear();
				int columnId = cursor.getColumnIndex("_id");
				int columnTitle = cursor.getColumnIndex("title");
				int columnColor = cursor.getColumnIndex("color");
				int columnCount = cursor.getColumnIndex("_count");
				while (!cursor.isAfterLast()) {
					Category c = new Category(cursor.getInt(columnId), cursor.getString(columnTitle), cursor.getInt(columnColor));
					c.setCount(cursor.getInt(columnCount));
					// The row with id 0 is left out of the grid, because "all categories" has its
					// own view.
					if (cursor.getInt(columnId) != 0) {
						mCategoryAdapter.add(c);
					}
					cursor.moveToNext();
				}

				break;
			case LOADER_NOTE:
				// The list is cleared before the empty check, so an empty result shows an empty
				// list.
				mAdapter.clear();
				if (null == cursor || cursor.getCount() < 1) {
					break;
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String note = cursor.getString(COLUMN_INDEX_NOTE);
					String title = cursor.getString(COLUMN_INDEX_NOTE_TITLE);
					String imgFile = cursor.getString(COLUMN_INDEX_IMAGE_FILE);

					// Rows with no note text, no title and no image are skipped.
					if ((null == note || note.equals("")) && (null == title || title.equals(""))
							&& (null == imgFile || imgFile.equals(""))) {
						cursor.moveToNext();
						continue;
					}
					Category category;
					Uri image = null;
					// A null category name means no category was joined, so UNCATEGORIZED is used.
					if (null != cursor.getString(COLUMN_INDEX_CATEGORY_NAME)) {
						category = new Category(cursor.getInt(COLUMN_INDEX_CATEGORY_ID),
								cursor.getString(COLUMN_INDEX_CATEGORY_NAME), cursor.getInt(COLUMN_INDEX_COLOR));
					} else {
						category = Category.UNCATEGORIZED;
					}
					if (null != imgFile) {
						// The thumbnail is read from the files directory, under the stored image
						// file name with a "thumb_" prefix.
						image = new Uri.Builder().scheme("file")
								.path("/" + mImageFileDir + "thumb_" + cursor.getString(COLUMN_INDEX_IMAGE_FILE)).build();
					}
					mAdapter.add(new NoteItem(cursor.getInt(COLUMN_INDEX_ID), title, note, image, category,
							cursor.getString(COLUMN_INDEX_ACCOUNT), cursor.getLong(COLUMN_INDEX_CREATED), cursor
									.getLong(COLUMN_INDEX_MODIFIED)));
					cursor.moveToNext();
				}

				// The progress dialog, if any, is dismissed once the notes are loaded.
				if (null != mProgressBar) {
					mProgressBar.dismiss();
					mProgressBar = null;
				}

				break;
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// Only a reset of the notes loader clears the list.
		if (loader.getId() != LOADER_CATEGORIES) {
			mAdapter.clear();

			if (null != mProgressBar) {
				mProgressBar.dismiss();
				mProgressBar = null;

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CHOOSE_ACCOUNT_REQUEST:
				// The account picker returned; use the selected account if any,
				// otherwise allow the picker to be shown again.
				if (data != null) {
					String name = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					// get the account
					if (null != name && name.length() > 0) {
						// The name is resolved to a device account. setAccount ignores a null
						// result, which leaves mState at CHOOSING.
						Account account = mAccountManager.getAccountByName(name);
						setAccount(account);
					}
				} else {
					mState = STATE_INITIAL;
				}
				break;
			case COMPLETE_AUTHORIZATION_REQUEST_CODE:
				// The user has acted on an authorization request; retry the
				// sync if it was granted.
				if (resultCode == RESULT_OK) {
					requestSync();
				}
				break;
		}
	}

	/**
	 * Makes the given account the selected one: stops automatic sync of the
	 * previous account, inserts the default categories, stores the account
	 * name and creates the sync account.
	 *
	 * @param account the selected account; nothing is done if null
	 */
	private void setAccount(Account account) {
		if (account != null) {
			Account oldAccount = getAccount();

			// stop any sync
			if (oldAccount != null) {
				ContentResolver.setSyncAutomatically(oldAccount, "com.veltelix.provider.NotePad", false);
			}

			// default categories
			Uri uri = Uri.parse("content://com.veltelix.provider.NotePad/" + account.name + "/categories/");
			// The default categories are inserted every time an account is set.
			getContentResolver().bulkInsert(uri, Category.defaultValues(account.name, this));

			// save account settings to shared preferences
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(NotesList.this).edit();
			// getAccount reads this name back, so from now on onResume finds the account.
			edit.putString("selected_account_preference", account.name);
			edit.commit();

			// create the sync account
			SyncUtils.CreateSyncAccount(NotesList.this, account.name);

			mState = STATE_DONE;
		}

	}

	/**
	 * Looks up the stored account name among the device accounts; onResume treats a null result as
	 * no account chosen.
	 */
	private Account getAccount() {
		String name = PreferenceManager.getDefaultSharedPreferences(this).getString("selected_account_preference", "");
		return mAccountManager.getAccountByName(name);
	}

	/**
	 * This renderer only reads GL_MAX_TEXTURE_SIZE and draws nothing.
	 */
	private class GLRenderer implements GLSurfaceView.Renderer {

		public void onDrawFrame(GL10 gl) {
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		/**
		 * Runs on the GL thread when the surface is created; commit writes the preference before
		 * returning, so the next onCreate skips the GL view.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			int[] maxSize = new int[1];
			// query the maximum texture size and store it
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			sp.edit().putInt(SHARED_MAX_TEXTURE_SIZE, maxSize[0]).commit();
		}
	}

	private Uri getNoteUri(int id) {
		return Uri.parse("content://com.veltelix.provider.NotePad/" + mAccount.name + "/notes/" + id);
	}

	/**
	 * Spins the sync button counterclockwise once per second until stopAnimateSync. When the list
	 * is empty, it also shows the full loader view, with its own spinner and background animator,
	 * in place of the list.
	 */
	private void startAnimateSync() {
		RotateAnimation animation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		mSyncButton.setAnimation(animation);

		mSyncButton.setPressed(true);
		mSyncButton.startAnimation(animation);
		if (mAdapter.getCount() == 0) {
			RotateAnimation animation2 = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation2.setDuration(1000);
			animation2.setRepeatCount(RotateAnimation.INFINITE);
			View bgView = mSyncLoaderView.findViewById(R.id.imageViewBg);
			View syncView = mSyncLoaderView.findViewById(R.id.imageViewSync);

			syncView.setAnimation(animation2);
			mSyncBgAnimationSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.sync_bg);
			mSyncBgAnimationSet.setTarget(bgView);
			mSyncBgAnimationSet.start();
			mSyncLoaderView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the categories, since a sync may change their counts, then restores the button and
	 * the list.
	 */
	private void stopAnimateSync() {
		getLoaderManager().destroyLoader(LOADER_CATEGORIES);
		getLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
		mSyncButton.setPressed(false);
		mSyncButton.setAnimation(null);
		mSyncLoaderView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		mSyncBgAnimationSet.cancel();
	}
}
