/*
 * Shows one media item full screen with a PhotoViewAttacher on its image and, for items of type 1,
 * a play button that opens PlayVideoActvity. newInstance stores the item in the arguments,
 * onCreate reads it back, onCreateView builds the views, and onActivityCreated asks BitmapLoader
 * for the bitmap. The bitmap is shown through showImage, either from the loader's immediate return
 * value or from its callback.
 */
package app.ui.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltalia.bell.activity.PlayVideoActvity;
import com.taltalia.bell.entity.MediaItem;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.utils.BitmapLoader;
import com.taltalia.bell.widget.photoview.PhotoViewAttacher;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {

    private MediaItem item;
    private ImageView imageView;
    private ImageView playButton;
    private PhotoViewAttacher photoView;
    private int itemType;
    View rootView;

    public static ImageDetailFragment newInstance(MediaItem item) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // The item travels as a Serializable argument, so the fragment gets it back when it is
        // recreated.
        args.putSerializable("item", item);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String photoPath = item.getPath();
        // The bitmap may be returned at once or delivered later through the callback; the callback
        // checks imageView before drawing.
        Bitmap photoBitmap = BitmapLoader.getInstance(getActivity().getApplicationContext()).load(item.getType(), photoPath, null, new BitmapLoader.ResultCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                if (bitmap != null && imageView != null) {
                    showImage(bitmap, imageView);
                }
            }
        });
        if (photoBitmap != null) {
            showImage(photoBitmap, imageView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            LogUtil.i("进入文件播放");
            Intent intent = new Intent(getActivity(), PlayVideoActvity.class);
            TextView indicatorTextView = getActivity().findViewById(R.id.tv_indicator);
            // The player receives the indicator text from the hosting activity and the image
            // view's height, along with the file path.
            String num = indicatorTextView.getText().toString();
            intent.putExtra("path", item.getPath());
            intent.putExtra("num", num);
            intent.putExtra("height", imageView.getHeight());
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        item = args != null ? (MediaItem) args.getSerializable("item") : null;
        // itemType is kept here because showImage uses it to decide whether the play button is
        // shown and whether the attacher is kept.
        itemType = item.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        playButton = rootView.findViewById(R.id.iv_video_bg);
        imageView = rootView.findViewById(com.taltalia.qvlib.R.id.image);
        playButton.setOnClickListener(this);
        // Adds zoom handling to the image view with fit-center scaling before any bitmap arrives.
        photoView = new PhotoViewAttacher(imageView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return rootView;
    }

    public void showImage(Bitmap photoBitmap, ImageView imageView) {
        BitmapFileUtil.showBitmap(imageView, photoBitmap, false);
        // Type 1 shows the play button and type 0 hides it; any other value leaves it as it is.
        if (itemType == 1) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(this);
        } else if (itemType == 0) {
            playButton.setVisibility(View.GONE);
        }
        // A new attacher is built each time a bitmap is shown, and for type 1 it is cleaned up at
        // once.
        photoView = new PhotoViewAttacher(this.imageView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (itemType == 1) {
            photoView.cleanup();
        }
    }
}
