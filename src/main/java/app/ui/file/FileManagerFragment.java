/*
 * Shows media files in a grid with sticky headers and switches between normal browsing and an edit
 * mode for picking files to share, delete or save. reloadFiles asks FileLoader for the files and
 * hands the resulting list to the StickyGridAdapter. In normal mode a tap opens ImagePagerActivity
 * on the whole list, while a long press or the edit icon calls setMode to enter edit mode. In edit
 * mode the adapter reports selections through onSelectionCountChanged, which stores the paths that
 * the share, delete and save handlers read. Files are reloaded on resume while nothing is
 * selected, after a deletion, and when the pager returns result 200 with data.
 */
package app.ui.file;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.MediaItem;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.utils.CacheKeyUtil;
import com.taltalia.bell.utils.FileLoader;
import com.taltalia.bell.utils.OnSelectionListener;
import com.taltalia.bell.utils.ToastUtil;
import com.taltalia.bell.widget.stickygridheaders.StickyGridAdapter;
import com.taltalia.bell.widget.stickygridheaders.StickyGridHeadersGridView;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvMediaStoreUtil;
import com.tantos.easyvdp.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFragment implements View.OnClickListener, OnSelectionListener, MainTabActivity.OnContentShowCompletedListener {

    /**
     * Current mode, read by the grid's click handlers to decide whether a tap opens the pager or a
     * long press starts editing; setMode keeps it in step with the adapter.
     */
    public EditMode mode;
    private View rootView;
    private MainTabActivity mainTabActivity;
    private LinearLayout tabMenu;
    private LinearLayout editInfoLayout;
    ImageView saveButton;
    View cutLineView;

    private StickyGridHeadersGridView fileGrid;

    private FileLoader fileLoader;

    private StickyGridAdapter gridAdapter;

    /**
     * Backing list shared with the adapter and passed whole to the pager; reloadFiles replaces
     * this reference with the loader's list, so the adapter is given the new list through
     * setItems.
     */
    private List<MediaItem> items = new ArrayList<>();

    private ImageView selectAllButton;
    private ImageView shareButton;
    private ImageView deleteButton;

    /**
     * Paths last reported by the adapter's selection callback; stays null until edit mode reports
     * a selection, so every reader checks for null first.
     */
    private List<String> selectedPaths;

    /**
     * Passed to toggleSelectAll before being flipped, so the first press passes false; cancel and
     * a finished save reset it to false.
     */
    private boolean allSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_filemanager, null);
        mainTabActivity = (MainTabActivity) getActivity();
        // Must be set before initViews, because the adapter is built with this mode.
        mode = EditMode.Normal;
        applyEditMode(rootView, getString(R.string.TB_File), 6);
        initViews();
        mainTabActivity.setOnContentShowCompletedListener(this);
        return rootView;

    }

    private void initViews() {
        cutLineView = rootView.findViewById(R.id.v_cut_line);
        saveButton = rootView.findViewById(R.id.iv_file_save);
        tabMenu = getActivity().findViewById(R.id.tab_menu);
        editIcon.setOnClickListener(this);
        cancelIcon = rootView.findViewById(R.id.iv_file_eidt_cancel);
        fileGrid = rootView.findViewById(R.id.file_grid);
        editInfoLayout = rootView.findViewById(R.id.ll_edit_info);
        shareButton = rootView.findViewById(R.id.iv_file_share);
        deleteButton = rootView.findViewById(R.id.iv_file_delete);
        selectAllButton = rootView.findViewById(R.id.iv_all_select_file);
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        fileLoader = new FileLoader(getActivity());

        // The adapter gets the same items list and the grid, plus the starting mode.
        gridAdapter = new StickyGridAdapter(getActivity(), items, fileGrid, mode);
        fileGrid.setAdapter(gridAdapter);

        fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only normal mode opens the pager; in edit mode a tap does nothing here.
                if (FileManagerFragment.this.mode == EditMode.Normal) {
                    Intent i2 = new Intent(getActivity(), ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole list and the tapped position go to the pager so it can page
                    // through every item starting at the tapped one; onActivityResult checks only
                    // the result code, not request code 100.
                    bundle.putSerializable("image_urls", (Serializable) items);
                    i2.putExtra("image_index", i);
                    i2.putExtras(bundle);
                    startActivityForResult(i2, 100);
                }
            }
        });

        fileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In edit mode the long press is left unconsumed; in normal mode it switches to
                // edit mode, preselects the pressed cell and consumes the event.
                if (FileManagerFragment.this.mode == EditMode.Edit) {
                    return false;
                } else if (FileManagerFragment.this.mode == EditMode.Normal) {
                    setMode(EditMode.Edit);
                    gridAdapter.selectPosition(arg2);
                }
                return true;
            }
        });
        // The save button and its divider line appear only when CacheKeyUtil reports that saving
        // is supported.
        saveButton.setVisibility(CacheKeyUtil.isSaveSupported() ? View.VISIBLE : View.GONE);
        cutLineView.setVisibility(CacheKeyUtil.isSaveSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectionCountChanged(int count, Object selected) {
        // The title carries the count, e.g. 3 selected items give the file title followed by (3).
        applyEditMode(rootView, getString(R.string.TB_File) + "(" + count + ")", 7);
        // The selection object is cast to a list of path strings, which the share, delete and save
        // handlers read later.
        selectedPaths = (List<String>) selected;
        // Share and delete are enabled only while at least one item is selected; a negative count
        // leaves them unchanged.
        if (count > 0) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else if (count == 0) {
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    //删除多个选中的媒体文件
    protected void deleteSelectedFiles() {
        // Each file is deleted by path and the result is ignored; the grid reloads even when
        // nothing was selected, so it shows what is actually left on disk.
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            for (String selectedPath : selectedPaths) {
                File deleteFile = new File(selectedPath);
                deleteFile.delete();
            }
        }
        reloadFiles();
    }

    public void reloadFiles() {
        // The callback swaps in the new list, drops any selection and sets needLoadData so the
        // adapter reloads item data before redrawing.
        fileLoader.loadFiles(new FileLoader.FileLoadCallback() {

            @Override
            public void onFilesLoaded(List<MediaItem> item_list) {
                items.clear();
                items = item_list;
                gridAdapter.clearSelection();
                gridAdapter.setItems(items);
                gridAdapter.needLoadData = true;// 重置为true，表示需要加载元素数据
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps going after a failed save so every path is tried; returns true only if every save
     * succeeded, and also returns true for an empty list.
     */
    public boolean saveSelectedFiles(List<String> mediaPathList) {
        File file;
        boolean saveSuccess = true;
        for (int i = 0; i < mediaPathList.size(); i++) {
            file = new File(mediaPathList.get(i));
            if (!QvMediaStoreUtil.SaveFile(QvBaseApp.getInstance(), file)) {
                saveSuccess = false;
            }
        }
        return saveSuccess;
    }

    /**
     * Entering edit mode hides the tab menu, subscribes to selection callbacks, puts (0) in the
     * title and shows the action bar with share and delete disabled; returning to normal
     * unsubscribes and clears the selection.
     */
    public void setMode(EditMode mode) {
        this.mode = mode;
        gridAdapter.setMode(mode);
        if (mode == EditMode.Edit) {
            tabMenu.setVisibility(View.GONE);
            gridAdapter.setOnItemSelectorListener(this);
            applyEditMode(rootView, getString(R.string.TB_File) + "(0)", 7);
            cancelIcon.setOnClickListener(this);
            editInfoLayout.setVisibility(View.VISIBLE);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            int width = display.getWidth();
            ViewGroup.LayoutParams layoutParams = editInfoLayout.getLayoutParams();
            // The action bar height is a fixed fraction of the display height, e.g. 1920 pixels
            // gives 1920 * 23 / 264 = 167 after integer division.
            layoutParams.height = height * 23 / 264;
            editInfoLayout.setLayoutParams(layoutParams);
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);

        } else if (mode == EditMode.Normal) {
            tabMenu.setVisibility(View.VISIBLE);
            gridAdapter.setOnItemSelectorListener(null);
            applyEditMode(rootView, getString(R.string.TB_File), 6);
            editInfoLayout.setVisibility(View.GONE);
            gridAdapter.clearSelection();
        }
    }

    public void onSaveFinished(boolean success) {
        // Shows a success or failure message, then empties the stored paths and forces the grid to
        // reload its item data.
        ToastUtil.show(saveButton, getString(success ? R.string.DM_Device_Save : R.string.DM_Operation_Fail));
        selectedPaths.clear();
        gridAdapter.needLoadData = true;// 重置为true，表示需要加载元素数据
        gridAdapter.notifyDataSetChanged();
        allSelected = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code is 200 and data is present, whatever the request code
        // was.
        if (resultCode == 200 && data != null) {
            reloadFiles();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on iconMain fall into an empty branch and do nothing.
        if (v == iconMain) {

        } else if (v == editIcon) {
            setMode(EditMode.Edit);
        } else if (v == cancelIcon) {
            setMode(EditMode.Normal);
            allSelected = false;
        } else if (v == shareButton) {
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                boolean isOnlyImage = true;
                String type = null;
                // Builds one URI per file and records whether every file has an image MIME type;
                // type ends up holding the last file's type, which only the single-file case uses.
                for (int i = 0; i < selectedPaths.size(); i++) {
                    File file = new File(selectedPaths.get(i));
                    type = BitmapFileUtil.getMimeType(file.getAbsolutePath());
                    if (!type.startsWith("image/")) {
                        isOnlyImage = false;
                    }
                    Uri uri = null;
                    // From API 24 on, files are shared as FileProvider content URIs and read
                    // permission is granted to the receiver below; older versions use plain file
                    // URIs.
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(QvBaseApp.getInstance(), "com.tantos.easyvdp.file_provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    imageUris.add(uri);
                }

                // More than one URI selects ACTION_SEND_MULTIPLE with a list extra; a single file
                // uses ACTION_SEND with its own MIME type.
                boolean isMulti = imageUris.size() > 1;
                Intent intent = new Intent(isMulti ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (isMulti) {
                    // 多个分享
                    if (isOnlyImage) {
                        // The images may be of different formats, so any image type is named.
                        intent.setType("image/*");
                    } else {
                        //都是文件类型 无法过滤特定类型的多个文件
                        intent.setType("file/*");
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                } else {
                    intent.setType(type);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                }

                // The intent starts only when some activity can handle it; otherwise the press
                // does nothing.
                if (BitmapFileUtil.canResolveIntent(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        } else if (v == deleteButton) {
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                // Files are deleted only after the user confirms; the negative button just closes
                // the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.DM_Confirm_to_delete)).setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        deleteSelectedFiles();
                    }
                }).setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                }).create().show();
            }
        } else if (v == selectAllButton) {
            // toggleSelectAll receives the state from before the press, then the flag is flipped
            // for the next press.
            gridAdapter.toggleSelectAll(allSelected);
            if (allSelected) {
                allSelected = false;
            } else {
                allSelected = true;
            }

        } else if (v == saveButton) {
            if (selectedPaths != null && selectedPaths.size() >= 1) {
                // Saving runs inside the click handler, and the combined result of all files
                // decides which message appears.
                onSaveFinished(saveSelectedFiles(selectedPaths));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i("onDestroyView()");
        // When the view is torn down, the list is emptied and the adapter's selection is cleared
        // before the adapter is released.
        items.clear();
        gridAdapter.clearSelection();
        gridAdapter.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing are routed to onPause and onResume, so showing the fragment again
        // reloads the files when nothing is selected.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips reloading while a selection exists, because reloadFiles clears the adapter's
        // selection.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            reloadFiles();
        }
    }
}
