/*
 * Edits one note row through content-provider URIs whose first path segment is the account name,
 * either opening an existing row (ACTION_EDIT) or inserting a new row first (ACTION_INSERT or
 * ACTION_PASTE). Two loaders feed onLoadFinished: one fills the title, text, dates and image
 * thumbnail from the note row, and the other builds the category strip. Edits are written back by
 * updateNote in onPause and finish, and each write asks for an expedited sync of that account.
 * Images picked from the gallery or taken by the camera return through onActivityResult.
 * makeImageFiles then writes a thumbnail and a full JPEG on a background thread and registers both
 * through updateNote(fileName). If the activity finishes with empty text and title and no image,
 * onPause marks the row deleted instead of updating it.
 */
package com.veltelix.menote;

import android.accounts.AccountManager;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelix.menote.account.GenericAccountService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A generic activity for editing a note in a database. This can be used either
 * to view and edit a note {@link Intent#ACTION_EDIT}, or create a new note
 * ({@link Intent#ACTION_INSERT} or {@link Intent#ACTION_PASTE}).
 */
public class NoteEditor extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, Const {
	private static final String TAG = "NoteEditor";

	/**
	 * Bundle keys written in onSaveInstanceState and read back at the end of onCreate.
	 */
	private static final String ORIGINAL_CONTENT = "origContent";
	private static final String PHOTO_URI = "photoUri";

	/**
	 * The note row from LOADER_NOTE. While it is non-null, onPause saves or discards the note and
	 * deleteNote can flag the row; onLoaderReset and deleteNote set it back to null.
	 */
	private Cursor mCursor;
	/**
	 * mUri is the note row; mImageUri is the images-table row of the full image, and while it is
	 * non-null an otherwise empty note is kept on finish.
	 */
	private Uri mUri, mImageUri;
	/**
	 * The app's private files directory with a trailing slash, because image file names are
	 * appended to it directly.
	 */
	private String mImageFileDir;
	/**
	 * Path-only URI of the full image file; imageDelete removes the file at this path.
	 */
	private Uri mImagePathUri;
	/**
	 * Output file handed to the camera app; it is saved in the instance state so the capture
	 * result can still find it after recreation.
	 */
	private Uri mPhotoUri;
	/**
	 * file-scheme URI of the full image, passed to ImageActivity by showFullImage.
	 */
	private Uri mImagePicassoUri;
	private ProgressDialog mProgressBar = null;
	/**
	 * The selected category; its id is written into the row on every updateNote call.
	 */
	private Category mCategory;

	/**
	 * STATE_INSERT changes to STATE_EDIT after the first save in onPause.
	 */
	private int mState;
	private final static int STATE_EDIT = 0;
	private final static int STATE_INSERT = 1;

	/**
	 * Ensures the placeholder row for mFileId is inserted only once, even if the note loader
	 * reports an empty result again.
	 */
	private boolean mInserted = false;

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult.
	 */
	private final static int CHOOSE_ACCOUNT = 0, RESULT_LOAD_IMAGE = 1,
			RESULT_CAMERA_CAPTURE = 2;

	/**
	 * A projection of Notes fields for the cursor used in the editor.
	 */
	private static final String[] PROJECTION = new String[] {
			"category", "note", "notes.modified",
			"created", "title",
			"color", "image_file",
			"note_title" };
	/**
	 * Columns read for each category in the LOADER_CATEGORIES branch of onLoadFinished.
	 */
	private static final String[] PROJECTION_CATEGORIES = new String[] {
			"_id", "title", "color" };
	/**
	 * mDummyText only serves as a focus target in hideKeyboard, so that the note text loses focus.
	 */
	private EditTextCustomFont mText, mTitleText, mDummyText;
	private AlertDialog mDialogImage;

	/**
	 * mAccountName selects both the sync account and the provider paths. When mFileId is set and
	 * the note query returns no rows, a placeholder row is created for it.
	 */
	private String mAccountName = null, mFileId;

	/**
	 * The content of the note when the editor is first displayed.
	 */
	private String mOriginalContent;

	/**
	 * The loader's unique id. Loader ids are specific to the Activity or
	 * Fragment in which they reside.
	 */
	private static final int LOADER_NOTE = 100, LOADER_CATEGORIES = 102;
	private ImageView mCategoryIconView, mImageView;
	private TextView mCategoryTextView, mModifiedTextView, mCreatedDayTextView,
			mCreatedMonthTextView, mCreatedYearTextView;
	private LinearLayout mCategoriesContainer;
	private ScrollView mScrollView;
	private View mButtonsLayout, mImageLayout;
	private ViewGroup mCategoryLayout;
	/**
	 * Last detected keyboard state, so the scroll view's layout params are replaced only when the
	 * state changes.
	 */
	private boolean isKeyboardOpen = false;
	private Context mContext;

	/**
	 * Chooses the mode from the intent action, then builds the views and listeners. Loading starts
	 * later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setTitle(R.string.app_name);

		mImageFileDir = getApplicationContext().getFilesDir() + "/";

		mCategory = Category.UNCATEGORIZED;

		final Intent intent = getIntent();

		final String action = intent.getAction();

		if (Intent.ACTION_EDIT.equals(action)) {
			mState = STATE_EDIT;
			mUri = intent.getData();
			mAccountName = mUri.getPathSegments().get(0);
			requestSync();
		} else if (Intent.ACTION_INSERT.equals(action)
				|| Intent.ACTION_PASTE.equals(action)) {
			mState = STATE_INSERT;
			// Inserts an empty row; the returned row URI is the one edited from now on.
			mUri = getContentResolver().insert(intent.getData(), null);

			/*
			 * The new entry was created, so assume all will end well and set the
			 * result to be returned.
			 */

			if (mUri == null) {
				// super.finish() bypasses the overridden finish(), whose updateNote would touch
				// views that setContentView has not created yet.
				super.finish();
				return;
			}

			mAccountName = mUri.getPathSegments().get(0);

			// The result's action carries the new row URI, so the caller can tell which row was
			// created.
			setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));

		} else {
			super.finish();
			return;
		}

		setContentView(R.layout.note_full);

		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mText = (EditTextCustomFont) findViewById(R.id.note);
		mTitleText = (EditTextCustomFont) findViewById(R.id.noteTitle);
		mDummyText = (EditTextCustomFont) findViewById(R.id.dummyText);
		mImageView = (ImageView) findViewById(R.id.image);
		mImageLayout = findViewById(R.id.imageLayout);
		mButtonsLayout = findViewById(R.id.buttonsLayout);
		mCategoryLayout = (ViewGroup) findViewById(R.id.categoryLayout);
		mCategoryIconView = (ImageView) findViewById(R.id.imageCategoryIcon);

		mCategoryTextView = (TextView) findViewById(R.id.textCategory);
		mCreatedDayTextView = (TextView) findViewById(R.id.textCreatedDay);
		mCreatedMonthTextView = (TextView) findViewById(R.id.textCreatedMonth);
		mCreatedYearTextView = (TextView) findViewById(R.id.textCreatedYear);
		mModifiedTextView = (TextView) findViewById(R.id.textModified);

		mCategoriesContainer = (LinearLayout) findViewById(R.id.categoryContainer);

		// IME "next" on the title moves focus to the note body and opens the keyboard there.
		mTitleText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					showKeyboard();
					handled = true;
				}
				return handled;
			}
		});

		// Infers whether the keyboard is shown by comparing heights. For example, a root height of
		// 1920 against 1500 (activity root) + 168 (action bar) + 72 (status bar) = 1740 gives a
		// difference of 180, which counts as shown.
		final View activityRootView = findViewById(R.id.noteFull);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Point size = new Point();
						Display display = getWindowManager()
								.getDefaultDisplay();

						display.getSize(size);
						Rect r = new Rect();
						// r will be populated with the area of the window
						// that is still visible.
						Window window = getWindow();
						window.getDecorView()
								.getWindowVisibleDisplayFrame(r);

						int statusBarHeight = r.top;

						int rootViewHeight = activityRootView.getRootView()
								.getHeight();
						int stableScreenHeight = activityRootView.getHeight()
								+ getActionBar().getHeight() + statusBarHeight;
						int heightDiff = rootViewHeight - stableScreenHeight;
						// While the keyboard is up, the buttons and the modified label are hidden
						// and the scroll view fills its parent.
						if (heightDiff > 0) { // keyboard is shown
							mButtonsLayout.setVisibility(View.GONE);
							mModifiedTextView.setVisibility(View.GONE);

							if (!isKeyboardOpen) {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								mScrollView.setLayoutParams(params);

								isKeyboardOpen = true;
							}
						} else {
							mButtonsLayout.setVisibility(View.VISIBLE);

							// The modified label comes back only when its text differs from the
							// recent_modified string.
							if (!mModifiedTextView
									.getText()
									.equals(getResources().getString(
											R.string.recent_modified)))
								mModifiedTextView.setVisibility(View.VISIBLE);

							if (isKeyboardOpen) {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								mScrollView.setLayoutParams(params);
								isKeyboardOpen = false;
							}
						}
					}
				});

		// Doubles each line break typed at the cursor. After "ab", pressing Enter (start 2, count
		// 1) gives "ab\n\n" with the cursor at 2 + 1 + 1 = 4.
		mText.addTextChangedListener(new TextWatcher() {
			boolean haveInsert = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The setText below fires this callback again. The flag skips that one call, so
				// the extra newline is not added again and again.
				if (haveInsert)
					haveInsert = false;
				else if (count > 0
						&& s.toString().substring(start, start + 1)
								.contains("\n")) {
					s = s.toString().substring(0, start + 1)
							+ s.toString().substring(start + 1);
					try {
						haveInsert = true;
						mText.setText(s.toString().substring(0, start + 1)
								+ "\n" + s.toString().substring(start + 1));

						mText.setSelection(start + count + 1);

					} catch (final Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});
		// Restores the first-loaded text and the pending camera file after recreation.
		if (savedInstanceState != null) {
			mOriginalContent = savedInstanceState.getString(ORIGINAL_CONTENT);
			mPhotoUri = savedInstanceState.getParcelable(PHOTO_URI);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the activityStart call in onResume.
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * CHOOSE_ACCOUNT points mUri at the chosen account's files path. Camera and gallery results
	 * replace the current image with newly written files.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHOOSE_ACCOUNT:
			if (resultCode == RESULT_OK) {
				mAccountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			}
			// If the chooser was cancelled, a previously known account name is kept. Only a
			// missing or empty name ends the activity.
			if (mAccountName == null || mAccountName.length() <= 0) {
				setResult(RESULT_CANCELED);
				super.finish();
				return;
			} else {
				mUri = Uri.parse("content://com.veltelix.provider.NotePad/"
						+ mAccountName + "/files/" + mFileId);

				mState = STATE_EDIT;
				break;
			}

		case RESULT_CAMERA_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				// The old image is flagged deleted before the new one is registered.
				imageDelete();
				String fileName = System.currentTimeMillis() + "_.jpg";

				// Makes the captured photo visible to the media scanner, then copies it into
				// private storage as "<millis>_.jpg".
				galleryAddPic(mPhotoUri.getPath());
				makeImageFiles(mPhotoUri, fileName, mImageFileDir);
				break;
			}
			// otherwise falls through

		case RESULT_LOAD_IMAGE:
			// A failed camera result also reaches this case, but resultCode is not OK here either,
			// so nothing happens.
			if (resultCode == Activity.RESULT_OK) {
				imageDelete();

				Uri imageUri = data.getData();

				try {
					// The name combines the current millis and the source URI's hash; the
					// thumbnail gets the same name with a "thumb_" prefix.
					String fileName = System.currentTimeMillis() + "_"
							+ imageUri.hashCode() + ".jpg";

					makeImageFiles(imageUri, fileName, mImageFileDir);
				} catch (final Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.error_load_image, Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	/**
	 * Copies the file at srcFile's path to newDirectory + outputFileFullPath, creating the
	 * directory if needed. It returns the full destination path, or "" on any exception.
	 * newDirectory must end with a separator because the two strings are joined directly.
	 */
	private String copyFile(Uri srcFile, String outputFileFullPath,
			String newDirectory) {
		try {
			File f = new File(newDirectory);
			if (!f.exists()) {
				f.mkdirs();
			}

			InputStream in = new FileInputStream(srcFile.getPath());

			OutputStream out = new FileOutputStream(newDirectory
					+ outputFileFullPath);

			// transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();

			// write the output file
			out.flush();
			out.close();

			return newDirectory + outputFileFullPath;

		} catch (FileNotFoundException fnfe1) {
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The thumbnail is the screen width minus twice margin_main minus 4 px wide and
	 * note_full_image_height tall. For example, 1080 − 2·48 − 4 = 980.
	 */
	private void makeImageFiles(final Uri uri, final String fileName,
			final String outputPath) {

		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();

		display.getSize(size);
		final int wThumb = size.x
				- (2 * getResources().getDimensionPixelSize(R.dimen.margin_main))
				- 4;
		final int hThumb = getResources().getDimensionPixelSize(
				R.dimen.note_full_image_height);
		try {

			File f = new File(outputPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			// Picasso's get() loads synchronously, so decoding and file writes run in
			// doInBackground, off the main thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... nothing) {
					// A center-cropped thumbnail is written first. publishProgress then makes
					// onProgressUpdate register the image before the full file is written.
					try {
						// save thumb file
						Bitmap b = Picasso.with(NoteEditor.this).load(uri)
								.skipMemoryCache().resize(wThumb, hThumb)
								.centerCrop().get();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] data = baos.toByteArray();
						// The thumbnail is written and the note row update handed to the main
						// thread before the full image is decoded. This lets the note point at its
						// image as soon as the smaller file exists. Each file is opened only once
						// its bytes are ready.
						OutputStream outThumb = new FileOutputStream(outputPath
								+ "thumb_" + fileName);
						outThumb.write(data);
						outThumb.flush();
						outThumb.close();
						b.recycle();

						publishProgress();

						// save full image file

						b = Picasso.with(NoteEditor.this).load(uri)
								.skipMemoryCache().get();

						// scale down by powers of two to fit the maximum size
						int w = b.getWidth();
						int h = b.getHeight();
						int scaleFactor = 1;
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						// A missing or zero maxImageSize preference means a limit of 2048 px.
						int maxSize = sp.getInt("maxImageSize", 0);
						if (maxSize == 0)
							maxSize = 2048;
						if (w > maxSize || h > maxSize) {
							// Doubles the divisor until both sides fit. For 5000×3000 with a limit
							// of 2048, the factor goes 1 → 2 (2500 is still too wide) → 4, and the
							// image is reloaded at 1250×750.
							while (w / scaleFactor > maxSize
									|| h / scaleFactor > maxSize)
								scaleFactor *= 2;
							b.recycle();
							b = Picasso.with(NoteEditor.this).load(uri)
									.skipMemoryCache()
									.resize(w / scaleFactor, h / scaleFactor)
									.get();
						}

						baos = new ByteArrayOutputStream();
						b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						data = baos.toByteArray();
						OutputStream out = new FileOutputStream(outputPath
								+ fileName);
						out.write(data);
						out.flush();
						out.close();
						b.recycle();

					} catch (IOException e) {
						// I/O failures are only logged and reported as a "photo_save" analytics
						// event; exceptions while setting up the task are reported as
						// "photo_save2".
						e.printStackTrace();
						EasyTracker
								.getInstance(NoteEditor.this)
								.send(MapBuilder
										.createEvent(
												"ui_error",
												"photo_save",
												e.getMessage() + " ", null)
										.build());
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Void... nothing) {
					// The text views and mImageUri belong to the main thread.
					updateNote(fileName);
				}
			}.execute();
		} catch (Exception e) {
			EasyTracker.getInstance(this).send(
					MapBuilder
							.createEvent(
									"ui_error",
									"photo_save2",
									e.getMessage() + " ", null)
							.build());
		}
	}

	/**
	 * Takes the contents of the EditText and uses it to update the note in the
	 * database.
	 */
	private final void updateNote() {
		// Leaves image_file untouched, so the note's image link survives ordinary text saves. Each
		// save also refreshes modified and requests a sync.
		ContentValues values = new ContentValues();

		values.put("modified", System.currentTimeMillis());
		values.put("category", mCategory.getId());
		values.put("note", mText.getText() + "");
		values.put("note_title", mTitleText.getText() + "");

		getContentResolver().update(mUri, values, null, null);
		requestSync();
	}

	/**
	 * A non-null fileName adds two images-table rows, the full file (its URI kept in mImageUri)
	 * and "thumb_" + fileName. The note row's image_file is then set to fileName; null clears it.
	 */
	private final void updateNote(final String fileName) {
		if (fileName != null) {
			Uri imagesUri = Uri.parse("content://com.veltelix.provider.NotePad/"
					+ mAccountName + "/images/");
			ContentValues valuesImage = new ContentValues();
			valuesImage.put("account", mAccountName);
			valuesImage.put("file_name", fileName);
			valuesImage.put("modified", System.currentTimeMillis());

			mImageUri = getContentResolver().insert(imagesUri, valuesImage);

			valuesImage = new ContentValues();
			valuesImage.put("account", mAccountName);
			valuesImage.put("file_name", "thumb_" + fileName);
			valuesImage.put("modified", System.currentTimeMillis());

			getContentResolver().insert(imagesUri, valuesImage);

		}
		ContentValues values = new ContentValues();

		values.put("modified", System.currentTimeMillis());
		values.put("image_file", fileName);
		values.put("category", mCategory.getId());
		values.put("note", mText.getText() + "");
		values.put("note_title", mTitleText.getText() + "");

		getContentResolver().update(mUri, values, null, null);
		requestSync();
	}

	@Override
	protected void onResume() {
		// The "light_font" preference defaults to true, which selects the light font for the note
		// body.
		super.onResume();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		if (sharedPref.getBoolean("light_font", true))
			mText.setTypeface(FontFactory.Fonts.LIGHT.getFont());
		else
			mText.setTypeface(Typeface.DEFAULT);

		EasyTracker.getInstance(this).activityStart(this);

		// initLoader reuses an existing loader with the same id. Destroying both loaders first,
		// once a cursor has arrived, makes them query again on each resume.
		if (mCursor != null) {
			getLoaderManager().destroyLoader(LOADER_NOTE);
			getLoaderManager().destroyLoader(LOADER_CATEGORIES);
		}
		// When mUri is null, no loader starts and the views stay empty.
		if (mUri != null) {
			getLoaderManager().initLoader(LOADER_NOTE, null, this);
			getLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This keeps the first-loaded note text across recreation, so onLoadFinished does not
		// overwrite the user's unsaved edits with the stored text. The camera's output file is kept
		// for its result.
		outState.putString(ORIGINAL_CONTENT, mOriginalContent);
		outState.putParcelable(PHOTO_URI, mPhotoUri);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Nothing is saved or deleted before the note row has loaded.
		if (mCursor != null) {
			// If there is more text then zero, then the entry shouldnt be
			// deleted

			int len = mText.getText().length() + mTitleText.getText().length();
			// Deletes the note only when the activity is finishing with no text, no title and no
			// image row; every other pause saves.
			if (this.isFinishing() && (len == 0) && (mImageUri == null)) {
				setResult(RESULT_CANCELED);
				deleteNote();
			} else {
				if (mState == STATE_EDIT) {
					updateNote();

				} else if (mState == STATE_INSERT) {
					updateNote();
					mState = STATE_EDIT;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The default back handling calls the overridden finish(), which saves first.
			onBackPressed();
			break;
		case R.id.menu_image:
			showImageDialog();
			break;
		case R.id.menu_delete:
			// Removes the image and flags the row deleted, then finishes through super.finish() so
			// no save follows the deletion.
			imageDelete();
			deleteNote();
			super.finish();
			break;
		case R.id.menu_preferences:
			startActivity(new Intent(getApplicationContext(),
					PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// Saves the current fields before any finish that goes through this override.
		updateNote();
		super.finish();
	}

	private final void deleteNote() {
		// A soft delete: the row gets deleted = 1 and a new modified time. Closing and nulling the
		// cursor stops onPause from saving the row afterwards.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;

			ContentValues values = new ContentValues();

			values.put("deleted", 1);
			values.put("modified", System.currentTimeMillis());
			getContentResolver().update(mUri, values, null, null);
		}

		// The fields are always cleared, so later length checks see an empty note.
		mText.setText("");
		mTitleText.setText("");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cursorLoader = null;

		// LOADER_NOTE reads mUri. LOADER_CATEGORIES reads the account's categories in ascending
		// _id order. Any other id also reads mUri, and no loader is created while mUri is null.
		if (mUri != null) {
			switch (id) {
			case LOADER_NOTE:
				cursorLoader = new CursorLoader(this, mUri, PROJECTION, null,
						null, null);
				break;
			case LOADER_CATEGORIES:
				Uri uriCount = Uri.parse("content://com.veltelix.provider.NotePad/"
						+ mAccountName + "/categories/");

				cursorLoader = new CursorLoader(this, uriCount,
						PROJECTION_CATEGORIES, null, null,
						"categories._id ASC");
				break;
			default:
				cursorLoader = new CursorLoader(this, mUri, PROJECTION, null,
						null, null);
			}
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if (cursor != null) {

			switch (loader.getId()) {
			case LOADER_NOTE: {

				boolean closeProgressBar = true;
				// Keeping the cursor enables saving and deletion in onPause.
				mCursor = cursor;

				if (mCursor != null && mCursor.getCount() > 0) {
					String note;
					String imagePath, noteTitle;

					// Make sure we are at the one and only row in the cursor.
					mCursor.moveToFirst();

					// Find the index of the note and modified date columns
					int colModifiedDateIndex = mCursor
							.getColumnIndex("modified");
					int colNoteIndex = mCursor.getColumnIndex("note");
					int colNoteTitleIndex = mCursor
							.getColumnIndex("note_title");
					int colCategoryId = mCursor
							.getColumnIndex("category");
					int colCategoryName = mCursor
							.getColumnIndex("title");
					int colCategoryColor = mCursor
							.getColumnIndex("color");
					int colCreated = mCursor
							.getColumnIndex("created");
					int colImage = mCursor
							.getColumnIndex("image_file");

					// A modified date of -1 marks a note that is not loaded yet
					if (mCursor.getLong(colModifiedDateIndex) != -1) {
						// Get the note from the cursor
						note = mCursor.getString(colNoteIndex);
						noteTitle = mCursor.getString(colNoteTitleIndex) + "";

						// Update the edit text box with the stored note
						mTitleText.setText(noteTitle);

						imagePath = mCursor.getString(colImage);
						// The image row is addressed by file name under the account's images path.
						if (mCursor.getString(colImage) != null
								&& !mCursor.getString(colImage).equals("")) {
							mImageUri = Uri.parse("content://com.veltelix.provider.NotePad/"
									+ mAccountName + "/images/"
									+ mCursor.getString(colImage));
						}

						Category category = Category.UNCATEGORIZED;
						// A null category title from the row means the note has no category, so
						// UNCATEGORIZED is used.
						if (cursor.getString(colCategoryName) != null)
							category = new Category(cursor.getInt(colCategoryId),
									cursor.getString(colCategoryName),
									cursor.getInt(colCategoryColor));
						setCategory(category);

						// Format dates
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(mCursor.getLong(colCreated));

						SimpleDateFormat monthDayFormat = new SimpleDateFormat(
								"MMMM");
						String monthString = monthDayFormat.format(calendar
								.getTime());
						// Normalizes the month name's case, e.g. "MARCH" or "march" becomes
						// "March".
						if (monthString.length() > 1)
							monthString = monthString.substring(0, 1)
									.toUpperCase()
									+ monthString.substring(1).toLowerCase();

						mCreatedDayTextView
								.setText("" + calendar.get(Calendar.DATE));
						mCreatedMonthTextView.setText(monthString + "");
						mCreatedYearTextView.setText(""
								+ calendar.get(Calendar.YEAR));

						calendar.setTimeInMillis(mCursor
								.getLong(colModifiedDateIndex));

						// A blank stored note with blank fields and no image is treated as new:
						// the keyboard opens for typing.
						if (note.equals("") && (mText.getText() + "").equals("") && (mTitleText.getText() + "").equals("") && mImageUri == null) {
							mText.setTextKeepState("");
							showKeyboard();
						} else if (!note.equals(mOriginalContent)) {
							mText.setTextKeepState(note);

							mTitleText
									.setHint(R.string.hint_no_title);

							hideKeyboard();
						}

						mModifiedTextView
								.setText(getResources().getString(
										R.string.recent_changes_on)
										+ " "
										+ DateFormat.format(
												"kk:mm, dd MMMM, yyyy", calendar));

						// Three URIs are built from one file name: a path for deletion, a file URI
						// for the full view, and a file URI for the thumbnail.
						if (imagePath != null && imagePath.length() > 0) {
							mImagePathUri = new Uri.Builder().path(
									mImageFileDir + imagePath).build();

							mImagePicassoUri = new Uri.Builder().scheme("file")
									.path(mImageFileDir + imagePath).build();

							Uri thumbPicassoUri = new Uri.Builder()
									.scheme("file")
									.path(mImageFileDir + "thumb_" + imagePath)
									.build();

							boolean reload = true;
							try {
								// The thumbnail URI stored in the view's tag prevents reloading
								// the same image; a missing or different tag (a null tag throws)
								// forces a reload.
								if (((Uri) mImageView.getTag())
										.equals(thumbPicassoUri))
									reload = false;
								else
									reload = true;
							} catch (Exception e) {
								reload = true;
							}

							if (reload) {
								mImageView.setTag(thumbPicassoUri);

								Picasso.with(mContext).load(thumbPicassoUri)
										.into(mImageView);
							}
							mImageLayout.setVisibility(View.VISIBLE);
							mImageView.setOnClickListener(this);
						} else {
							mImagePicassoUri = null;
							mImageLayout.setVisibility(View.GONE);
							mImageView.setOnClickListener(null);
						}

						// Only the first successful load sets the original text, so later loads
						// compare against it.
						if (mOriginalContent == null)
							mOriginalContent = note;
					} else
						closeProgressBar = false;
				} else {
					// No row was found. If a file id is known, a placeholder row with modified -1
					// is inserted once and becomes the result; without one, an error text is
					// shown.
					if (mFileId != null && mFileId.length() > 0) {
						if (!mInserted) {
							Uri uriFolders = Uri.parse("content://com.veltelix.provider.NotePad/"
									+ mAccountName + "/notes/");

							ContentValues values = new ContentValues();
							values.put("account", mAccountName);
							values.put("fileId", mFileId);
							values.put("modified", -1);

							mUri = getContentResolver().insert(uriFolders,
									values);
							requestSync();
							setResult(RESULT_OK, (new Intent())
									.setAction(mUri.toString()));
							mInserted = true;
						}
						closeProgressBar = false;
					} else
						mText.setText(getText(R.string.error_message));
				}

				// The progress dialog closes only after a complete note load.
				if (closeProgressBar && mProgressBar != null) {
					mProgressBar.dismiss();
					mProgressBar = null;
					invalidateOptionsMenu();
				}
				break;
			}

			case LOADER_CATEGORIES:
				ArrayList<Category> categories = new ArrayList<Category>();
				int colIndexId = cursor.getColumnIndex("_id");
				int colIndexName = cursor.getColumnIndex("title");
				int colIndexColor = cursor.getColumnIndex("color");

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final int id = cursor.getInt(colIndexId);
						final Category category = new Category(id,
								cursor.getString(colIndexName),
								cursor.getInt(colIndexColor));
						// Only ids above 0 are listed; id 0 is the uncategorized case in
						// setCategory.
						if (id > 0)
							categories.add(category);
						cursor.moveToNext();
					}

					setCategoriesContainerData(categories);
				}
			}

		}

	}

	@SuppressLint("NewApi")
	private void setCategory(Category category) {
		mCategory = category;

		if (category.getId() != 0)
			mCategoryIconView.setImageResource(R.drawable.ic_note_edit);
		else
			mCategoryIconView
					.setImageResource(R.drawable.note_uncategorized_no_image);

		ShapeDrawable shape = new ShapeDrawable(new OvalShape());
		shape.getPaint().setColor(category.getColor());

		// setBackground exists only from Jelly Bean on, so older versions use the deprecated call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mCategoryIconView.setBackgroundDrawable(shape);
		} else {
			mCategoryIconView.setBackground(shape);
		}

		for (int i = 0; i < mCategoriesContainer.getChildCount(); i++) {
			View v = mCategoriesContainer.getChildAt(i);
			v.setSelected(false);
			try {
				Category c = (Category) v.getTag();
				if (category.getId() == c.getId())
					v.setSelected(true);
			} catch (Exception e) {
			}
		}

		mCategoryTextView.setText(getResources()
				.getString(R.string.in) + " "
				+ category.getName() + "");

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mCursor = null;
	}

	private void requestSync() {
		// A manual, expedited sync of the provider for the account named by mAccountName.
		Bundle b = new Bundle();
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(GenericAccountService.GetAccount(mAccountName),
				"com.veltelix.provider.NotePad", b);
	}

	/**
	 * Grows the view from 0 to the note_full_categories_layout_height dimension over 400 ms, for
	 * example 100 px halfway through a 200 px target. The last frame switches to WRAP_CONTENT.
	 */
	public void expand(final View v) {

		v.measure(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setVisibility(View.VISIBLE);
		final int targetHeight = getResources().getDimensionPixelSize(
				R.dimen.note_full_categories_layout_height);
		v.getLayoutParams().height = 0;

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				v.getLayoutParams().height = (interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime));
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(400);
		v.startAnimation(a);
	}

	/**
	 * Shrinks the view from its measured height to 0 over 400 ms, for example 200 → 150 at a
	 * quarter of the way, and hides it on the last frame.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(400);
		v.startAnimation(a);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile inserts generated characters between the prefix and ".jpg", so repeated
		// captures within the same second still get distinct files in the public Pictures
		// directory.
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		return image;
	}

	private void galleryAddPic(String photoPath) {
		// Asks the media scanner to index the file so the photo shows up in other gallery apps.
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		File f = new File(photoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete:
			// Same sequence as the delete menu item: the image and the row are flagged, then the
			// activity finishes without a final save.
			imageDelete();
			deleteNote();
			super.finish();
			break;

		case R.id.edit:
			showKeyboard();
			break;

		case R.id.addImage:
			showImageDialog();
			break;
		case R.id.titleLayout:

			// Toggles the category strip with the height animations.
			if (mCategoryLayout.getVisibility() == View.GONE)
				expand(mCategoryLayout);
			else
				collapse(mCategoryLayout);
			break;
		case R.id.image:
			showFullImage();
			break;
		case R.id.buttonImageDelete:
			imageDelete();
			// Removing only the image also clears image_file on the note row, and an emptied note
			// can then be discarded.
			mImageUri = null;
			updateNote(null);
			break;
		default:
			hideKeyboard();
		}

	}

	private void showFullImage() {
		Intent intent = new Intent(this, ImageActivity.class);
		// ImageActivity receives the full image's file URI as a parcelable extra named
		// "image_path".
		intent.putExtra("image_path", mImagePicassoUri);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The dialog is built once and then reused for later calls.
	 */
	private void showImageDialog() {
		if (mDialogImage != null) {
			mDialogImage.show();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View v = getLayoutInflater().inflate(R.layout.image_dialog, null);

			builder.setView(v);

			v.findViewById(R.id.addFromGallery).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, RESULT_LOAD_IMAGE);

							mDialogImage.dismiss();
						}
					});

			// The camera option appears only when the device reports a camera; otherwise its view
			// is hidden.
			if (getApplicationContext().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				v.findViewById(R.id.addPhoto).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent takePictureIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								try {
									// Ensure that there's a camera activity to
									// handle the intent
									if (takePictureIntent
											.resolveActivity(getPackageManager()) != null) {
										// Create the File where the photo
										// should go

										mPhotoUri = Uri
												.fromFile(createImageFile());

										takePictureIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												mPhotoUri);
										startActivityForResult(
												takePictureIntent,
												RESULT_CAMERA_CAPTURE);

									}
								} catch (IOException e) {
									// If the file cannot be created, no camera starts, but the
									// dialog is still dismissed.
									e.printStackTrace();
								}

								mDialogImage.dismiss();
							}
						});
			} else
				v.findViewById(R.id.addPhoto).setVisibility(View.GONE);

			mDialogImage = builder.create();

			mDialogImage.show();
		}
	}

	/**
	 * Deletes the file at mImagePathUri and flags the mImageUri row is_deleted with a new modified
	 * time. It leaves both fields set; callers reset mImageUri themselves.
	 */
	private void imageDelete() {
		if (mImagePathUri != null) {

			File fileToDelete = new File(
					mImagePathUri.getPath());

			fileToDelete.delete();
		}

		if (mImageUri != null) {
			ContentValues values = new ContentValues();

			values.put("is_deleted", true);
			values.put("modified", System.currentTimeMillis());

			getContentResolver().update(mImageUri, values,
					null, null);
		}
	}

	private void showKeyboard() {
		mText.requestFocus();

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);

		// Keeps the soft keyboard visible for this window, then moves the cursor to the end of the
		// note.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mText.setSelection((mText.getText() + "").length());
	}

	private void hideKeyboard() {

		// Moving focus to the dummy field before hiding keeps the keyboard from reopening for the
		// note text.
		mDummyText.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mText.getWindowToken(), 0);
		mDummyText.requestFocus();
	}

	/**
	 * Rebuilds the strip in this order: a Manage button, one item per category tagged with its
	 * Category, and a Create button with an extra end margin.
	 */
	private void setCategoriesContainerData(ArrayList<Category> categories) {
		mCategoriesContainer.removeAllViews();

		LayoutInflater li = getLayoutInflater();
		View btnManage = li.inflate(R.layout.category_in_edit_full_item, null);

		((TextView) btnManage.findViewById(R.id.title))
				.setText(R.string.manage);
		((ImageView) btnManage.findViewById(R.id.imageViewCategory))
				.setImageResource(R.drawable.ic_manage);
		((ImageView) btnManage.findViewById(R.id.imageViewCategory))
				.setBackgroundResource(android.R.color.transparent);
		btnManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CategoryManageActivity.class);
				intent.putExtra("account_name", mAccountName);
				startActivity(intent);
			}
		});

		mCategoriesContainer.addView(btnManage);

		setCategory(mCategory);

		LinearLayout.LayoutParams lp;
		for (Category category : categories) {
			View v = li.inflate(R.layout.category_in_edit_full_item, null);
			((TextView) v.findViewById(R.id.title)).setText(category.getName());
			((ImageView) v.findViewById(R.id.imageViewCategory))
					.setBackgroundColor(category.getColor());

			v.setTag(category);

			if (mCategory.equals(category))
				v.setSelected(true);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Category category = (Category) v.getTag();
					// Clicking the selected category again clears it
					if (category.equals(mCategory))
						setCategory(Category.UNCATEGORIZED);
					else
						setCategory((Category) v.getTag());

					if (mCategoryLayout.getVisibility() == View.VISIBLE)
						collapse(mCategoryLayout);
				}
			});

			mCategoriesContainer.addView(v);
		}

		View btnCreate = li.inflate(R.layout.category_in_edit_full_item, null);

		((TextView) btnCreate.findViewById(R.id.title)).setText(R.string.create);
		((ImageView) btnCreate.findViewById(R.id.imageViewCategory))
				.setImageResource(R.drawable.ic_create);
		((ImageView) btnCreate.findViewById(R.id.imageViewCategory))
				.setBackgroundResource(android.R.color.transparent);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CategoryManageActivity.class);
				intent.putExtra("account_name", mAccountName);
				intent.putExtra("is_new", true);
				startActivity(intent);
			}
		});

		mCategoriesContainer.addView(btnCreate);
		// The layout params exist only once the view has been added to the LinearLayout, so the
		// margin is set after addView.
		lp = (LinearLayout.LayoutParams) btnCreate.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, getResources()
				.getDimensionPixelSize(
						R.dimen.note_full_categories_edge_margin),
				lp.bottomMargin);
		btnCreate.setLayoutParams(lp);

		// This second call runs once every category view is in place, so its loop can mark the
		// current category.
		setCategory(mCategory);
	}

	long mShortAnimationDuration = 300;
	AnimatorSet mCurrentAnimator = null;

}
