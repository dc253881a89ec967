/*
 * Collects feedback and sends it by email. The user types text, picks tags and attaches up to 12
 * gallery images; submit builds a send intent, opens a chooser and closes the screen. imagePaths
 * backs the image grid and keeps an add tile last while fewer than 12 images are attached; deletes
 * and gallery results edit it and then refresh ImageGridAdapter. Permission requests may wait
 * behind a ConfirmDialog, and adPending stops a second dialog until requestPermissionsWithAd
 * clears it.
 */
package com.torsavia.slideshow;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.log.AppLogger;
import app.ui.decoration.GridSpacingDecoration;
import app.ui2.ConfirmDialog;
import app.util.DimensionUtils;
import app.util.DisplayUtils;
import app.ui4.FragmentChecks;
import app.ui4.FragmentUtils;
import app.image.GlLog;
import notch.NotchPadding;
import notch.NotchSupport;
import permissions.OnPermissionsGranted;
import permissions.PermissionUtils;
import app.export.AppPrefs;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util2.AppDiagnostics;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util3.GalleryIntents;
import app.util2.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FeedbackActivity extends BaseActivity {

  /**
   * Marks the add tile, compared by equals. It is skipped when attachments are built and is
   * removed or re-added as the image count crosses 12.
   */
  private static final String PLACEHOLDER_ITEM = StringDecoder.decode("", "");

  private static String[] PERMISSIONS;

  static {
    // Picks the permission set by platform level: two entries on API 33, three on API 34 and
    // above, and one below API 33.
    int sdk = Build.VERSION.SDK_INT;
    if (sdk == Build.VERSION_CODES.TIRAMISU) {
      PERMISSIONS = new String[]{StringDecoder.decode("", ""),StringDecoder.decode("", "")};
    } else if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      PERMISSIONS = new String[]{StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", "")};
    } else {
      PERMISSIONS = new String[]{StringDecoder.decode("", "")};
    }
  }

  private Toolbar toolbar;
  private View rootView;
  private TextView submitButton;
  private RecyclerView imageList;
  private EditText feedbackInput;
  private TagFlowLayout tagLayout;

  private List<String> imagePaths;
  private ImageGridAdapter imageAdapter;
  private List<String> tagList;

  /**
   * Set by getAdPresenter when it shows a dialog, and cleared only at the start of
   * requestPermissionsWithAd.
   */
  private boolean adPending;

  ViewTreeObserver.OnGlobalLayoutListener layoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          Rect r = new Rect();
          //r will be populated with the coordinates of your view that area still visible.
          rootView.getWindowVisibleDisplayFrame(r);

          // The gap between the root's bottom and the bottom of the visible frame. For example,
          // root bottom 2000 with a keyboard leaving frame bottom 1200 gives 800; a closed
          // keyboard gives 0, which drops focus from the input.
          int heightDiff = rootView.getBottom() - r.bottom;
          if (heightDiff <= 0) {//说明键盘没有弹出或者已经收回
            feedbackInput.clearFocus();
          }
        }
      };

  /**
   * maxScroll is the text layout height minus the inner height (view height less top and bottom
   * compound padding). With layout 900, view 400 and padding 20 and 20, it is 540, so this returns
   * true at any scroll position. With layout 200 it is -160, scrollY 0 meets both bounds, and this
   * returns false.
   */
  private boolean isInputScrollable() {
    int scrollY = feedbackInput.getScrollY();
    int maxScroll =
        feedbackInput.getLayout().getHeight()
            - (feedbackInput.getHeight() - feedbackInput.getCompoundPaddingTop() -
            feedbackInput.getCompoundPaddingBottom());
    if (maxScroll == 0 || (scrollY <= 0 && scrollY >= maxScroll - 1)) {
      return false;
    }
    return true;
  }

  /**
   * On API 34 and above, one permission alone is enough; otherwise every entry of PERMISSIONS must
   * be held.
   */
  private boolean hasStoragePermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      if (PermissionUtils.hasPermissions(this,
              StringDecoder.decode("", ""))) {
        return true;
      }
      return PermissionUtils.hasPermissions(this, PERMISSIONS);
    } else {
      return PermissionUtils.hasPermissions(this, PERMISSIONS);
    }
  }

  /**
   * Acts only on delete-button taps. The adapter position is used directly as the imagePaths
   * index, and the whole grid is refreshed afterwards.
   */
  private void onDeleteImageClick(BaseQuickAdapter adapter, View view, int position) {
    if (view.getId() == R.id.kz) {
      imagePaths.remove(position);
      // Re-adds the tile when a delete leaves 11 images with no tile, for example 12 images minus
      // one. A tile that is already there is not duplicated.
      if (imagePaths.size() == 11 && !imagePaths.contains(PLACEHOLDER_ITEM)) {
        imagePaths.add(PLACEHOLDER_ITEM);
      }

      adapter.notifyDataSetChanged();
    }
  }

  private void onSubmitClick(View view) {
    sendFeedbackEmail();
  }

  private void pickImage() {
    GalleryIntents.startGallery(this, StringDecoder.decode("", ""), 5);

  }

  /**
   * Opens the gallery at once when hasStoragePermissions passes. Otherwise it asks for PERMISSIONS
   * under code 10086, the code onPermissionsGranted checks before calling back here.
   */
  @OnPermissionsGranted(10086)
  public void requestImagePermission() {
    if (hasStoragePermissions()) {
      pickImage();
    } else {
      requestPermissionsWithAd(10086, PERMISSIONS);
    }
  }

  /**
   * Clears adPending first so getAdPresenter may show a new dialog. With the loop preference on,
   * the request waits for the dialog's confirm, and cancelling does nothing; if no dialog can be
   * shown, nothing is requested. With the preference off, the request goes out directly.
   */
  private void requestPermissionsWithAd(int requestCode,
                                        String[] permissions) {
    adPending = false;
    if (AppPrefs.isLoopEnabled(this)) {
      ConfirmDialog presenter = getAdPresenter();
      if (presenter != null) {
        presenter.setListener(new ConfirmDialog.ConfirmListener() {
          @Override
          public void onConfirmed() {
            PermissionUtils.requestPermissions(FeedbackActivity.this, requestCode,
                permissions);
          }

          @Override
          public void onCancelled() {
          }
        });
      }
    } else {
      PermissionUtils.requestPermissions(this, requestCode, permissions);
    }
  }

  /**
   * Only code 5, the gallery pick from pickImage, changes state; any other code is just logged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    GlLog.logMessageWithTag(StringDecoder.decode("", ""),
        StringDecoder.decode("", "") + resultCode);

    switch (requestCode) {
      case 5: {
        if (resultCode != RESULT_OK) {
          GlLog.logMessageWithTag(StringDecoder.decode("", ""),
              StringDecoder.decode("", ""));
          return;
        }
        if (data == null || data.getData() == null) {
          AppToast.showTextSafeDuration(this,
              getResources().getString(R.string.nu),
              Toast.LENGTH_SHORT);
          GlLog.logMessageWithTag(StringDecoder.decode("", ""),
              StringDecoder.decode("", ""));
          return;
        }

        Uri uri = data.getData();
        try {
          final String packageName = getPackageName();
          // If granting read access throws, the Uri goes through normalizeUri instead; a null
          // result skips the rest of the handling.
          grantUriPermission(packageName, uri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
          e.printStackTrace();

          uri = AppUtils.normalizeUri(uri);
        }

        if (uri != null) {
          String newPath = app.util3.AppUtils.getRealPathFromUri(this, uri);
          // When no file path resolves, the image is decoded and inserted into MediaStore as a new
          // entry, and that entry's path is used. Any failure here ends the handling and leaves
          // the list unchanged.
          if (TextUtils.isEmpty(newPath)) {
            try {
              ContentResolver resolver = getContentResolver();
              Bitmap bitmap =
                  MediaStore.Images.Media.getBitmap(resolver, uri);
              uri = Uri.parse(
                  MediaStore.Images.Media.insertImage(resolver, bitmap, null,
                      null));
              newPath = app.util3.AppUtils.getRealPathFromUri(this, uri);
              if (TextUtils.isEmpty(newPath)) {
                return;
              }
            } catch (Throwable e) {
              e.printStackTrace();
              return;
            }
          }
          // Inserting at size minus one keeps the tile last: [a, b, tile] becomes [a, b, new,
          // tile].
          int position = imagePaths.size();
          imagePaths.add(position - 1, newPath);
          // Size minus one reaches 12 when the twelfth image has just joined the tile. The tile is
          // then removed, so the grid offers no further picks.
          if (imagePaths.size() - 1 == 12) {
            imagePaths.remove(PLACEHOLDER_ITEM);
          }

          imageAdapter.notifyDataSetChanged();
        }

        break;
      }
      default:
        GlLog.logMessageWithTag(StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + requestCode);
    }
  }

  /**
   * Sets the compress preference only when one specific permission is among those denied.
   */
  private void handlePermissionResult(List<String> deniedPermissions) {
    for (int index = 0; index < deniedPermissions.size(); index++) {
      String permission = deniedPermissions.get(index);
      if (StringDecoder.decode("", "").equals(permission)) {
        AppPrefs.setCompressEnabled(FeedbackActivity.this, true);
      }
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
    super.onPermissionsDenied(requestCode, deniedPermissions);
    // On API 34 and above, denials that leave out one particular permission are ignored, including
    // the preference update below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
        !deniedPermissions.contains(StringDecoder.decode("", ""))) {
      return;
    }
    // Permanently denied permissions get FragmentUtils' permission dialog. Otherwise only the
    // denied ones are asked for again, after a ConfirmDialog confirm. Nothing happens if
    // getAdPresenter returns null, which it does while adPending is still set.
    if (PermissionUtils.hasPermanentlyDenied(this, deniedPermissions)) {
      FragmentUtils.showPermissionDialog(this);
    } else {
      ConfirmDialog presenter = getAdPresenter();
      if (presenter != null) {
        presenter.setListener(new ConfirmDialog.ConfirmListener() {
          @Override
          public void onConfirmed() {
            PermissionUtils.requestPermissions(FeedbackActivity.this, requestCode,
                deniedPermissions.toArray(new String[]{}));
          }

          @Override
          public void onCancelled() {
          }
        });
      }
    }
    handlePermissionResult(deniedPermissions);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
    super.onPermissionsGranted(requestCode, grantedPermissions);
    // On API 34 and above, a code 10086 request that granted exactly one particular permission
    // goes back through requestImagePermission. That method checks again and either opens the
    // gallery or asks again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
        grantedPermissions.contains(StringDecoder.decode("", "")) &&
        grantedPermissions.size() == 1 &&
        requestCode == 10086) {
      requestImagePermission();
    }
    grantedPermissions.contains(StringDecoder.decode("", ""));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a2);

    rootView = getWindow().getDecorView().findViewById(android.R.id.content);
    // Removed in onDestroy. The listener uses feedbackInput, which is assigned below before any
    // layout pass runs.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    toolbar = findViewById(R.id.af_);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.c4);
    }

    submitButton = findViewById(R.id.ab4);
    imageList = findViewById(R.id.a7p);
    feedbackInput = findViewById(R.id.p_);
    tagLayout = findViewById(R.id.qj);

    feedbackInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Keep the touch in the input while it can still scroll
        if (v.getId() == R.id.p_) {
          if (isInputScrollable()) {
            // Holds the touch in the input while its text can scroll. The listener returns false,
            // so the input still handles the event itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Releasing on ACTION_UP lets the parent intercept later gestures; ACTION_CANCEL does
            // not release here.
            if (event.getAction() == MotionEvent.ACTION_UP) {
              v.getParent().requestDisallowInterceptTouchEvent(false);
            }
          }
        }
        return false;
      }
    });
    feedbackInput.clearFocus();

    // Selected tag positions in sendFeedbackEmail are indexes into this list.
    tagList = Arrays.asList(getResources().getStringArray(R.array.d));
    tagLayout.setAdapter(new TagAdapter<String>(tagList) {
      @Override
      public View getView(FlowLayout holder, int position,
                                  String item) {
        TextView textView = (TextView)View.inflate(FeedbackActivity.this,
            R.layout.g_, null);
        textView.setText(item);
        return textView;
      }
    });

    imagePaths = new ArrayList<>();
    imagePaths.add(PLACEHOLDER_ITEM);

    imageAdapter = new ImageGridAdapter(this);
    imageAdapter.bindToRecyclerView(imageList);
    // Four columns, matching ImageGridAdapter's four-way itemSize split and the 8dp spacing
    // decoration.
    imageList.setLayoutManager(new GridLayoutManager(this, 4));
    imageList.addItemDecoration(new GridSpacingDecoration(4,
        ViewUtils.dpToPx(this, 8.0F), false, this));
    imageList.setAdapter(imageAdapter);
    imageAdapter.setNewData(imagePaths);

    imageAdapter.setOnItemChildClickListener(
        (adapter, view, position) -> onDeleteImageClick(adapter, view, position));
    imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only a cell whose text matches this decoded value starts the permission and gallery
        // flow.
        if (((String)imageAdapter.getData().get(position)).equals(StringDecoder.decode("", ""))) {
          requestImagePermission();
        }
      }
    });

    submitButton.setOnClickListener(view -> onSubmitClick(view));
    // Starts disabled; the watcher below recomputes the state on every text change.
    updateSubmitState("");

    feedbackInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        updateSubmitState(text);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
  }

  private void updateSubmitState(String content) {
    // Only the typed text decides the state, so tags and images alone never enable submit.
    submitButton.setEnabled(content.length() > 0);
    submitButton.setBackgroundResource(
        content.length() > 0 ? R.drawable.e3 : R.drawable.e4);
    submitButton.setTextColor(
        getColor(content.length() > 0 ? R.color.np : R.color.t7));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns null without showing anything when a ConfirmDialog is visible or adPending is set.
   * Otherwise it sets adPending and returns the dialog from FragmentUtils.showDialog.
   */
  private ConfirmDialog getAdPresenter() {
    if (FragmentChecks.hasVisibleFragment(this, ConfirmDialog.class)) {
      return null;
    }
    if (adPending) {
      return null;
    }
    adPending = true;
    return FragmentUtils.showDialog(this);
  }

  private void sendFeedbackEmail() {
    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

    String tags = getString(R.string.h7);
    // The body is built in this order: each selected tag's text with a separator, one more fixed
    // string, then the typed text. buildFeedbackBody and appendDeviceInfo then wrap it in turn,
    // and the subject formats the title string with the version name.
    StringBuilder selectedTags = new StringBuilder();
    Set<Integer> tagSelectedList =
        tagLayout.getSelectedList();
    if (!tagSelectedList.isEmpty()) {
      for (Integer integer : tagSelectedList) {
        selectedTags.append(tagList.get(integer)).append(StringDecoder.decode("", ""));
      }
    }
    String message = selectedTags.append(StringDecoder.decode("", "")) +
        feedbackInput.getText().toString();

    message = AppUtils.buildFeedbackBody(this, message).toString();
    message = AppDiagnostics.appendDeviceInfo(this, message);
    String subject = String.format(Locale.ENGLISH,
        StringDecoder.decode("", ""), tags, AppUtils.getVersionNameOrEmpty(this));

    final Intent emailIntent = new Intent(StringDecoder.decode("", ""));
    emailIntent.setType(StringDecoder.decode("", ""));
    emailIntent.putExtra(StringDecoder.decode("", ""),
        new String[] { StringDecoder.decode("", "") });
    emailIntent.putExtra(StringDecoder.decode("", ""), subject);
    emailIntent.putExtra(StringDecoder.decode("", ""), message);

    ArrayList<Uri> uriList = new ArrayList<>();
    // With at most one entry nothing is attached. Otherwise each non-tile path becomes a
    // FileProvider Uri, and the extra is added only if at least one exists.
    if (imagePaths.size() > 1) {
      for (String imagePath : imagePaths) {
        if (imagePath.equals(PLACEHOLDER_ITEM)) {
          continue;
        }

        Uri uri = FileProvider.getUriForFile(this, new File(imagePath));
        uriList.add(uri);
      }
    }
    if (!uriList.isEmpty()) {
      emailIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uriList);
    }

    // When isTargetAppEnabled holds, the intent is limited to one package and started in a new
    // task.
    if (AppUtils.isTargetAppEnabled(this)) {
      emailIntent.setPackage(StringDecoder.decode("", ""));
      emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    startActivity(Intent.createChooser(emailIntent, subject));
    // The screen closes as soon as the chooser opens, whether or not a message is sent.
    finish();
  }

  @Override
  public void onNotchInfo(NotchSupport.NotchInfo info) {
    super.onNotchInfo(info);

    // toolbar stays null until onCreate assigns it.
    if (toolbar != null) {
      NotchPadding.addTopMargin(toolbar, info);
    }
  }

  static class ImageGridAdapter extends XBaseAdapter<String> {
    private int itemSize;

    public ImageGridAdapter(Context context) {
      super(context);

      // The cell side is computed once per adapter: screen width less 600dp, divided over four
      // columns.
      itemSize = (int)((DisplayUtils.getScreenWidth(context) -
          DimensionUtils.dpToPx(context, 600.0F)) / 4.0F);
    }

    @Override
    protected int getLayoutRes(int position) {
      return R.layout.g9;
    }

    @Override
    protected void convert(XBaseViewHolder holder,
                           String item) {
      View layout = holder.getView(com.hjq.toast.R.id.layout);
      layout.getLayoutParams().width = itemSize;
      layout.getLayoutParams().height = itemSize;

      // The delete click is wired on every cell, but its button is hidden on the tile, so only
      // image cells reach onDeleteImageClick.
      holder.addOnClickListener(R.id.kz);

      // Tile cells show only R.id.bm. Image cells hide it, show the delete button and load the
      // path into the image view with Glide.
      if (item.equals(StringDecoder.decode("", ""))) {
        holder.setVisible(R.id.bm, true)
            .setVisible(R.id.kz, false)
            .setVisible(R.id.aej, false);
      } else {
        holder.setVisible(R.id.bm, false)
            .setVisible(R.id.kz, true)
            .setVisible(R.id.aej, true);

        ImageView imageView = holder.getView(R.id.aej);
        com.bumptech.glide.Glide.with(mContext).load(item).into(imageView);
      }
    }
  }
}
