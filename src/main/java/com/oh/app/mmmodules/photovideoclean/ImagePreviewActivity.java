/*
 * Shows a chosen set of photos in a three-column grid split into four age sections, lets the user
 * select photos, and deletes the selected ones after a confirmation dialog. onCreate reads the
 * toolbar title from the launching intent and uses it to pick the photo list from PhotoRepository
 * and to decide whether an express ad is loaded. The same list is shared by the grid entries, the
 * click callback that opens the full-screen viewer and the delete routine, which prunes it.
 * Selecting or deselecting an entry runs a callback that recomputes the selected size and
 * refreshes the bottom delete button. The delete button opens a dialog whose OK button removes the
 * selected entries from the sections and hands the files to PhotoDeleter.
 */
package com.oh.app.mmmodules.photovideoclean;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.cleaner.landroids.acts.cn.AppAlertDialog;
import com.cleaner.landroids.acts.cn.AppExecutors;
import com.cleaner.landroids.acts.cn.BaseActivity;
import com.cleaner.landroids.acts.cn.BaseLambda;
import com.cleaner.landroids.acts.cn.Callback0;
import com.cleaner.landroids.acts.cn.Callback1;
import com.cleaner.landroids.acts.cn.EventLogger;
import com.cleaner.landroids.acts.cn.FileSizeFormatter;
import com.cleaner.landroids.acts.cn.MediaItem;
import com.cleaner.landroids.acts.cn.MenuItems;
import com.cleaner.landroids.acts.cn.NullChecks;
import com.cleaner.landroids.acts.cn.PermissionUtils;
import com.cleaner.landroids.acts.cn.PhotoDeleter;
import com.cleaner.landroids.acts.cn.PhotoEntry;
import com.cleaner.landroids.acts.cn.PhotoItem;
import com.cleaner.landroids.acts.cn.PhotoRepository;
import com.cleaner.landroids.acts.cn.PhotoSection;
import com.cleaner.landroids.acts.cn.PhotoSectionView;
import com.cleaner.landroids.acts.cn.PhotoViewerLauncher;
import com.cleaner.landroids.acts.cn.PreviewAdListener;
import com.cleaner.landroids.acts.cn.ScreenUtils;
import com.cleaner.landroids.acts.cn.SectionAdapter;
import com.cleaner.landroids.acts.cn.SectionItemAnimator;
import com.cleaner.landroids.acts.cn.SectionSpanSizeLookup;
import com.cleaner.landroids.acts.cn.SelectableEntry;
import com.cleaner.landroids.acts.cn.StatusBarHelper;
import com.cleaner.landroids.acts.cn.StringDecoder;
import com.cleaner.landroids.acts.cn.UiUtils;
import com.cleaner.landroids.acts.cn.UnitResult;
import com.google.android.material.appbar.AppBarLayout;
import com.oh.ad.core.expressad.OhExpressAdView;
import com.oh.app.R;
import com.oh.app.ads.AdAnalytics;
import com.oh.app.view.BottomButtonLayout;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImagePreviewActivity extends BaseActivity {
    /**
     * Photos shown on this screen, set once in onCreate; the viewer is opened with an index into
     * this list, so deleteSelectedPhotos removes deleted items from it to keep those indexes in
     * step with the grid.
     */
    public ArrayList<PhotoItem> photoList;
    public ViewGroup adAreaBackground;
    /**
     * Stays null unless onCreate takes the ad branch; onDestroy destroys it only when it was
     * created.
     */
    public OhExpressAdView expressAdView;
    public ViewGroup adContainer;
    /**
     * The sectioned grid view itself, which owns both the section list and the SectionAdapter that
     * deleteSelectedPhotos edits and refreshes.
     */
    public PhotoSectionView<PhotoItem> photoAdapter;

    /**
     * Found in onCreate after the grid is set up; its flash button opens the delete dialog and
     * shows the selected size.
     */
    public BottomButtonLayout bottomButtonLayout;

    /**
     * Enables the positive (delete) state only for a size above zero, so 0 after a deletion or a
     * full deselection turns it off, and shows the size formatted by FileSizeFormatter in the
     * button title. It needs bottomButtonLayout, so calling it before onCreate has found the
     * button reaches throwUninitialized.
     */
    public final void updateDeleteButton(long selectedSize) {
        BottomButtonLayout bottomButtonLayout2 = this.bottomButtonLayout;
        if (bottomButtonLayout2 != null) {
            bottomButtonLayout2.setPositive(selectedSize > 0);
            BottomButtonLayout bottomButtonLayout3 = this.bottomButtonLayout;
            if (bottomButtonLayout3 != null) {
                bottomButtonLayout3.getFlashButton().setText(getString(R.string.wx_clean_detail_delete_size_button_title, new Object[]{FileSizeFormatter.INSTANCE.format(selectedSize, true)}));
            } else {
                NullChecks.throwUninitialized(StringDecoder.decode(""));
                throw null;
            }
        } else {
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_preview);
        View findViewById = findViewById(R.id.ad_area_bg_view);
        NullChecks.checkExpression(findViewById, StringDecoder.decode(""));
        this.adAreaBackground = (ViewGroup) findViewById;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title comes from an intent extra, and the title string, not a separate flag,
        // selects the photo source below.
        toolbar.setTitle(getIntent().getStringExtra(StringDecoder.decode("")));
        setSupportActionBar(toolbar);
        CharSequence title = toolbar.getTitle();
        boolean showAd;
        // Screenshot and too-large-photo titles load their lists and turn the ad on; the two album
        // titles that follow load photos with no ad.
        if (NullChecks.areEqual(title, getString(R.string.image_preview_activity_title_screenshot))) {
            this.photoList = PhotoRepository.INSTANCE.getScreenshots();
            showAd = true;
        } else if (NullChecks.areEqual(title, getString(R.string.image_preview_activity_title_too_large_photo))) {
            if (PhotoRepository.INSTANCE != null) {
                // Copies the repository's large-photo collection, so pruning photoList on delete
                // does not change the repository's collection.
                this.photoList = new ArrayList<>(PhotoRepository.largePhotos);
                showAd = true;
            } else {
                throw null;
            }
        } else if (NullChecks.areEqual(title, getString(R.string.album_item_all_photo))) {
            this.photoList = PhotoRepository.INSTANCE.getAllPhotos();
            showAd = false;
        } else if (NullChecks.areEqual(title, getString(R.string.album_item_screenshot))) {
            this.photoList = PhotoRepository.INSTANCE.getScreenshots();
            showAd = false;
        } else {
            // Any other title is treated as an album: a second intent extra is the key into the
            // album map, a missing key gives an empty list, and the result is copied into a new
            // ArrayList.
            Map<String, List<PhotoItem>> albums = PhotoRepository.INSTANCE.getAlbums();
            String stringExtra = getIntent().getStringExtra(StringDecoder.decode(""));
            List<PhotoItem> list = ((LinkedHashMap<String, List<PhotoItem>>) albums).get(stringExtra);
            if (list == null) {
                list = new ArrayList<>();
            }
            this.photoList = new ArrayList<>(list);
            showAd = false;
        }
        StatusBarHelper statusBarHelper = StatusBarHelper.INSTANCE;
        // The status bar is made transparent, so the root view is padded by the status bar height
        // to keep content from drawing under it.
        StatusBarHelper helper = StatusBarHelper.with(this);
        helper.transparentStatusBar();
        helper.apply();
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root_view);
        StatusBarHelper statusBarHelper2 = StatusBarHelper.INSTANCE;
        viewGroup.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0);
        // The grid view is created in code and added to the coordinator layout rather than
        // inflated from the layout.
        this.photoAdapter = new PhotoSectionView<>(this, null, 0, 6);
        ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
        PhotoSectionView<PhotoItem> addedView = this.photoAdapter;
        if (addedView == null) {
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }
        // Adding the view first gives it layout params from the coordinator layout; the cast and
        // setBehavior further down depend on those params existing.
        coordinatorLayout.addView(addedView);
        PhotoSectionView<PhotoItem> sectionView = this.photoAdapter;
        if (sectionView == null) {
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }
        ArrayList<PhotoItem> photos = this.photoList;
        if (photos == null) {
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }

        // Runs whenever an entry or section changes selection; it asks the grid for the total
        // selected size and passes it to updateDeleteButton.
        final class SelectionChangeCallback extends BaseLambda implements Callback0<UnitResult> {
            @Override
            public UnitResult invoke() {
                ImagePreviewActivity activity = ImagePreviewActivity.this;
                PhotoSectionView<PhotoItem> view = activity.photoAdapter;
                if (view == null) {
                    NullChecks.throwUninitialized(StringDecoder.decode(""));
                    throw null;
                }
                activity.updateDeleteButton(view.getSelectedSize());
                return UnitResult.INSTANCE;
            }

            public SelectionChangeCallback() {
                super(0);
            }
        }
        SelectionChangeCallback selectionChangeCallback = new SelectionChangeCallback();

        // Opens the full-screen viewer on photoList at the tapped item's position; indexOf returns
        // -1 if the item is no longer in the list.
        final class PhotoClickCallback extends BaseLambda implements Callback1<MediaItem, UnitResult> {
            @Override
            public UnitResult invoke(MediaItem item) {
                NullChecks.checkParameter(item, StringDecoder.decode(""));
                PhotoViewerLauncher launcher = PhotoViewerLauncher.INSTANCE;
                ImagePreviewActivity activity = ImagePreviewActivity.this;
                ArrayList<PhotoItem> list = activity.photoList;
                if (list == null) {
                    NullChecks.throwUninitialized(StringDecoder.decode(""));
                    throw null;
                }
                NullChecks.checkParameter(list, StringDecoder.decode(""));
                PhotoViewerLauncher.open(activity, list, list.indexOf(item));
                return UnitResult.INSTANCE;
            }

            public PhotoClickCallback() {
                super(1);
            }
        }
        PhotoClickCallback photoClickCallback = new PhotoClickCallback();

        NullChecks.checkParameter(photos, StringDecoder.decode(""));
        NullChecks.checkParameter(selectionChangeCallback, StringDecoder.decode(""));
        NullChecks.checkParameter(photoClickCallback, StringDecoder.decode(""));
        // With an empty list no sections or adapter are built, so the grid stays without an
        // adapter and only the layout behaviour, button and ad below are set up.
        if (!photos.isEmpty()) {
            String string = sectionView.getContext().getString(R.string.within_a_week);
            NullChecks.checkExpression(string, StringDecoder.decode(""));
            PhotoSection weekSection = new PhotoSection<>(string, selectionChangeCallback);
            String string2 = sectionView.getContext().getString(R.string.within_a_month);
            NullChecks.checkExpression(string2, StringDecoder.decode(""));
            PhotoSection monthSection = new PhotoSection<>(string2, selectionChangeCallback);
            String string3 = sectionView.getContext().getString(R.string.within_half_a_year);
            NullChecks.checkExpression(string3, StringDecoder.decode(""));
            PhotoSection halfYearSection = new PhotoSection<>(string3, selectionChangeCallback);
            String string4 = sectionView.getContext().getString(R.string.half_a_year_ago);
            NullChecks.checkExpression(string4, StringDecoder.decode(""));
            PhotoSection olderSection = new PhotoSection<>(string4, selectionChangeCallback);
            // Sections are added newest first, which is the order they are passed to the adapter.
            sectionView.sections.add(weekSection);
            sectionView.sections.add(monthSection);
            sectionView.sections.add(halfYearSection);
            sectionView.sections.add(olderSection);
            int mode = SectionAdapter.MODE;
            ArrayList<PhotoSection<PhotoEntry<PhotoItem>>> sections = sectionView.sections;
            sectionView.adapter = new SectionAdapter<>(sections, null);
            Context context = sectionView.getContext();
            // A three-column grid whose span sizes come from SectionSpanSizeLookup built on this
            // grid view.
            GridLayoutManager smoothScrollGridLayoutManager = new SmoothScrollGridLayoutManager(context, 3);
            smoothScrollGridLayoutManager.setSpanSizeLookup(new SectionSpanSizeLookup(sectionView));
            // Sort photos by age in seconds: a week, a month, half a year, or older.
            for (MediaItem item : photos) {
                // Age in seconds is now minus the item's time. For example, a photo taken ten days
                // ago has age 864000, above 604800 and at most 2592000, so it goes to the month
                // section; a time in the future gives a negative age and lands in the week
                // section.
                long age = System.currentTimeMillis() / 1000 - item.getTimeSeconds();
                if (age <= 604800L) {
                    weekSection.addItem(new PhotoEntry<>(item, selectionChangeCallback, photoClickCallback));
                } else if (age <= 2592000L) {
                    monthSection.addItem(new PhotoEntry<>(item, selectionChangeCallback, photoClickCallback));
                } else {
                    PhotoEntry entry = new PhotoEntry<>(item, selectionChangeCallback, photoClickCallback);
                    if (age <= 15724800L) {
                        halfYearSection.addItem(entry);
                    } else {
                        olderSection.addItem(entry);
                    }
                }
            }
            // Only the oldest non-empty section is marked last, checked from oldest to newest;
            // with no photo older than half a year but some within it, halfYearSection gets the
            // flag.
            if (!olderSection.items.isEmpty()) {
                olderSection.isLast = true;
            } else if (!halfYearSection.items.isEmpty()) {
                halfYearSection.isLast = true;
            } else if (!monthSection.items.isEmpty()) {
                monthSection.isLast = true;
            } else if (!weekSection.items.isEmpty()) {
                weekSection.isLast = true;
            }
            sectionView.setLayoutManager(smoothScrollGridLayoutManager);
            sectionView.setItemAnimator(new SectionItemAnimator());
            SectionAdapter<PhotoSection<PhotoEntry<PhotoItem>>> sectionAdapter = sectionView.adapter;
            if (sectionAdapter != null) {
                sectionView.setAdapter(sectionAdapter);
                // Mode 2 is View.OVER_SCROLL_NEVER, which turns off the overscroll glow.
                sectionView.setOverScrollMode(2);
                SectionAdapter<PhotoSection<PhotoEntry<PhotoItem>>> sectionAdapter2 = sectionView.adapter;
                if (sectionAdapter2 != null) {
                    // Loads the four filled sections into the adapter in one step after the
                    // adapter is attached.
                    sectionAdapter2.updateDataSet(sectionView.sections, false);
                } else {
                    NullChecks.throwUninitialized(StringDecoder.decode(""));
                    throw null;
                }
            } else {
                NullChecks.throwUninitialized(StringDecoder.decode(""));
                throw null;
            }
        }
        PhotoSectionView<PhotoItem> photoSectionView2 = this.photoAdapter;
        if (photoSectionView2 != null) {
            ViewGroup.LayoutParams layoutParams = photoSectionView2.getLayoutParams();
            if (layoutParams != null) {
                ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new AppBarLayout.ScrollingViewBehavior());
                PhotoSectionView<PhotoItem> photoSectionView3 = this.photoAdapter;
                if (photoSectionView3 != null) {
                    // Height -1 is MATCH_PARENT.
                    photoSectionView3.getLayoutParams().height = -1;
                    View findViewById2 = findViewById(R.id.bottom_button_layout);
                    NullChecks.checkExpression(findViewById2, StringDecoder.decode(""));
                    this.bottomButtonLayout = (BottomButtonLayout) findViewById2;
                    BottomButtonLayout bottomButtonLayout2 = this.bottomButtonLayout;
                    if (bottomButtonLayout2 != null) {
                        // The delete button does not delete directly; it opens the confirmation
                        // dialog.
                        bottomButtonLayout2.getFlashButton().setOnClickListener(view -> showDeleteDialog(this, view));
                    } else {
                        NullChecks.throwUninitialized(StringDecoder.decode(""));
                        throw null;
                    }
                } else {
                    NullChecks.throwUninitialized(StringDecoder.decode(""));
                    throw null;
                }
            } else {
                throw new NullPointerException(StringDecoder.decode(""));
            }
        } else {
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }
        // Only the screenshot and too-large-photo titles set showAd, so album screens never create
        // an ad view and expressAdView stays null for onDestroy.
        if (showAd) {
            AdAnalytics adAnalytics = new AdAnalytics(StringDecoder.decode(""), StringDecoder.decode(""));
            // The request is tracked before the ad view is built, and the same analytics object
            // goes to the listener so later events are recorded on it.
            adAnalytics.trackRequest();
            View findViewById3 = findViewById(R.id.ad_container);
            NullChecks.checkExpression(findViewById3, StringDecoder.decode(""));
            this.adContainer = (ViewGroup) findViewById3;
            // Visibility 0 is View.VISIBLE.
            this.adContainer.setVisibility(0);
            Object tag = OhExpressAdView.TAG;
            ViewGroup viewGroup3 = this.adContainer;
            if (viewGroup3 != null) {
                Context context2 = viewGroup3.getContext();
                NullChecks.checkExpression(context2, StringDecoder.decode(""));
                OhExpressAdView ohExpressAdView = new OhExpressAdView(context2, StringDecoder.decode(""), false, 4, null);
                this.expressAdView = ohExpressAdView;
                ohExpressAdView.setExtraPlacement(StringDecoder.decode(""));
                OhExpressAdView ohExpressAdView2 = this.expressAdView;
                if (ohExpressAdView2 != null) {
                    ohExpressAdView2.setExpressAdViewListener(new PreviewAdListener(adAnalytics, this));
                }
                ViewGroup viewGroup4 = this.adContainer;
                if (viewGroup4 != null) {
                    // Clearing the container first leaves the new ad view as its only child.
                    viewGroup4.removeAllViews();
                    ViewGroup viewGroup5 = this.adContainer;
                    if (viewGroup5 != null) {
                        viewGroup5.addView(this.expressAdView);
                        EventLogger.logEvent(StringDecoder.decode(""), null);
                        return;
                    }
                }
            }
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }
    }

    /**
     * Destroys the ad view after the base activity's teardown, only when one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OhExpressAdView ohExpressAdView = this.expressAdView;
        if (ohExpressAdView != null) {
            ohExpressAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home (up) button closes the screen; the event is still passed on to the base
        // class.
        if (MenuItems.getItemId("CAYOLQ==", menuItem) == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Cancel only closes the dialog shown through showAppDialog; the selection is left unchanged.
     */
    public static final void onCancelButtonClick(ImagePreviewActivity imagePreviewActivity, View view) {
        NullChecks.checkParameter(imagePreviewActivity, StringDecoder.decode(""));
        imagePreviewActivity.dismissAppDialog();
    }

    /**
     * Runs from the dialog's OK button. It closes the dialog, then either requests the permission
     * or removes every selected entry from the sections, prunes photoList, deletes the files on an
     * executor and resets the button.
     */
    public static final void deleteSelectedPhotos(ImagePreviewActivity imagePreviewActivity, View view) {
        NullChecks.checkParameter(imagePreviewActivity, StringDecoder.decode(""));
        imagePreviewActivity.dismissAppDialog();
        // On API 23 and later a nonzero check result leads to a runtime permission request and an
        // early return, so nothing is deleted on that tap and the selection stays as it was.
        if (PermissionUtils.checkSelfPermission(imagePreviewActivity, StringDecoder.decode("")) != 0 && Build.VERSION.SDK_INT >= 23) {
            imagePreviewActivity.requestPermissions(new String[]{StringDecoder.decode("")}, 0);
            return;
        }
        PhotoSectionView<PhotoItem> sectionView = imagePreviewActivity.photoAdapter;
        if (sectionView != null) {
            ArrayList selectedItems = new ArrayList();
            // For each section the selected entries are gathered first and removed afterwards, so
            // the section's item list is not changed while it is being iterated.
            for (PhotoSection section : sectionView.sections) {
                Iterable iterable = section.items;
                ArrayList selectedEntries = new ArrayList();
                for (Object entry : iterable) {
                    if (((PhotoEntry) entry).selected) {
                        selectedEntries.add(entry);
                    }
                }
                Iterator it = selectedEntries.iterator();
                while (it.hasNext()) {
                    selectedItems.add(((PhotoEntry) it.next()).item);
                }
                NullChecks.checkParameter(selectedEntries, StringDecoder.decode(""));
                long removedSize = 0;
                Iterator it2 = selectedEntries.iterator();
                while (it2.hasNext()) {
                    // The sizes of the removed entries are summed so the section total can be
                    // lowered by the same amount.
                    removedSize += ((SelectableEntry) it2.next()).size;
                }
                // For example, a section totalling 10 MB with selected entries of 2 MB and 3 MB
                // drops to 5 MB.
                section.totalSize -= removedSize;
                section.items.removeAll(selectedEntries);
            }
            Iterable iterable2 = sectionView.sections;
            ArrayList emptySections = new ArrayList();
            // A section emptied by the deletion loses its last-section flag.
            for (Object section : iterable2) {
                if (((PhotoSection) section).items.isEmpty()) {
                    emptySections.add(section);
                }
            }
            Iterator it3 = emptySections.iterator();
            while (it3.hasNext()) {
                ((PhotoSection) it3.next()).isLast = false;
            }
            SectionAdapter<PhotoSection<PhotoEntry<PhotoItem>>> sectionAdapter = sectionView.adapter;
            if (sectionAdapter != null) {
                // The adapter is refreshed with the edited sections before the files are deleted,
                // so the grid updates at once.
                sectionAdapter.updateDataSet(sectionView.sections, false);
                NullChecks.checkParameter(selectedItems, StringDecoder.decode(""));
                // Deleted photos leave photoList too, so later viewer indexes match what the grid
                // still shows.
                imagePreviewActivity.photoList.removeAll(selectedItems);
                AppExecutors appExecutors = AppExecutors.INSTANCE;
                // File deletion is handed to AppExecutors.executor, so this handler returns
                // without waiting for it.
                AppExecutors.executor.execute(() -> PhotoDeleter.delete(selectedItems, null));
                // Nothing is selected after the deletion, so the button drops back to its off
                // state.
                imagePreviewActivity.updateDeleteButton(0);
                return;
            }
            NullChecks.throwUninitialized(StringDecoder.decode(""));
            throw null;
        }
        NullChecks.throwUninitialized(StringDecoder.decode(""));
        throw null;
    }

    /**
     * Builds a confirmation dialog from a custom layout whose cancel and OK buttons call
     * onCancelButtonClick and deleteSelectedPhotos, then shows it through showAppDialog.
     */
    public static final void showDeleteDialog(ImagePreviewActivity imagePreviewActivity, View view) {
        NullChecks.checkParameter(imagePreviewActivity, StringDecoder.decode(""));
        View inflate = LayoutInflater.from(imagePreviewActivity).inflate(R.layout.dialog_delete_photos, null);
        inflate.findViewById(R.id.cancel_button).setOnClickListener(clicked -> onCancelButtonClick(imagePreviewActivity, clicked));
        inflate.findViewById(R.id.ok_button).setOnClickListener(clicked -> deleteSelectedPhotos(imagePreviewActivity, clicked));
        // The builder uses the custom_dialog style and the inflated layout as its whole view, with
        // no layout resource and no explicit spacing.
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(imagePreviewActivity, R.style.custom_dialog);
        AlertController.AlertParams params = builder.params;
        params.mView = inflate;
        params.mViewLayoutResId = 0;
        params.mViewSpacingSpecified = false;
        params.䇩 = true;
        Dialog dialog = builder.create();
        NullChecks.checkExpression(dialog, StringDecoder.decode(""));
        imagePreviewActivity.showAppDialog(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is sized after showing to the screen width minus 48dp and a fixed 216dp
            // height; this is skipped when the dialog has no window.
            window.setLayout(ScreenUtils.getScreenWidth() - UiUtils.Dimens.dpToPx(48), UiUtils.Dimens.dpToPx(216));
        }
    }
}
