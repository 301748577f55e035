/*
 * Shows a fragment's detail images as thumbnail grids, split by asset type into organizer images
 * and user images. onCreate sorts the assets from getDetailImages into the two lists.
 * onViewCreated then builds a FullScreenImageLoader and fills one grid per list, hiding the user
 * section when that list is empty. Each thumbnail is registered with the loader, and tapping it
 * asks the loader to show that asset. The loader must exist before initializeGrid runs, because
 * every thumbnail calls it.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridFragment extends BaseGalleryFragment {

    private final static String TAG = GalleryGridFragment.class.getSimpleName();
    private final static boolean DEBUG = DebugConstants.DEBUG_DETAIL;

    /**
     * Created in onViewCreated and filled by initializeGrid. Click handlers read it, so it must be
     * assigned before any grid is built.
     */
    private FullScreenImageLoader loader;
    private BitmapHandlerFactory bitmapHandlerFactory;
    /**
     * Both lists are filled once in onCreate and read in onViewCreated.
     */
    private final ArrayList<Asset> userImages = new ArrayList<>();
    private final ArrayList<Asset> organizerImages = new ArrayList<>();

    /**
     * The factory is created on the first call and reused afterward, so all thumbnails share the
     * handler it returns.
     */
    public ILoadableHandler getBitmapHandler() {
        if ( bitmapHandlerFactory == null ) {
            bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
        }
        return bitmapHandlerFactory.getBitmapHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so the two lists are ready when the grids are built.
        splitUserImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_gallery_full, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before initializeGrid, which calls loader.addAsset for every thumbnail.
        loader = new FullScreenImageLoader(getActivity(), getTableName(), getOid());

        ViewGroup gallery = (ViewGroup) view.findViewById(R.id.cc_event_guide_detail_photos);

        initializeGrid( (GridLayout) gallery, organizerImages );
        // With no user images, the user header and grid are hidden instead of showing an empty
        // section.
        if (userImages.isEmpty()) {
            getView().findViewById(R.id.cc_event_guide_detail_photos_section_header_event).setVisibility(View.GONE);
            getView().findViewById(R.id.cc_event_guide_detail_photos_user).setVisibility(View.GONE);
        } else {
            ViewGroup userGallery = (ViewGroup) view.findViewById(R.id.cc_event_guide_detail_photos_user);
            initializeGrid((GridLayout) userGallery, userImages);
        }
    }

    private void splitUserImages() {
        List<Asset> images = getDetailImages();
        for(Asset asset: images) {
            // Only the exact type "IMAGE_USER" counts as a user image. Any other type, including
            // null, goes to the organizer list.
            if ("IMAGE_USER".equals(asset.getAssetType())) {
                userImages.add(asset);
            } else {
                organizerImages.add(asset);
            }
        }
    }

    /**
     * Inspect the screen width and set how many columns we can fit. This also forces the gallery to
     * grow with the number of images, instead of scrolling horizontally.
     * Render the activity, look at the screen width, based on physical thumbnail size compute how many can fit across
     */
    private void sizeThumbnailsToScreenWidth(GridLayout gallery) {

        if (gallery != null) {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            Resources res = getActivity().getResources();
            int thumbSize = res.getDimensionPixelSize(R.dimen.icon_size_standard_with_whitespace);
            thumbSize += res.getDimensionPixelSize(R.dimen.padding_standard) * 2;
            // Integer division drops the partial slot. For example, a 1080 px wide screen with a
            // 120 px thumbnail and 16 px padding gives a slot of 152 px, and 1080 / 152 = 7.
            int columns = width / thumbSize;
            if (DEBUG) {
                CCLogger.log(TAG, String.format("sizeThumbnailsToScreenWidth: found %s columns", columns));
            }
            // The grid gets one column fewer than fit, so the 7 from the example above becomes 6.
            gallery.setColumnCount(columns - 1);
        }
    }

    private void initializeGrid(GridLayout grid, ArrayList<Asset> images) {

        // The same pixel size is used for width and height, so thumbnails are requested square.
        int thumbSize = getResources().getDimensionPixelSize(R.dimen.icon_size_standard_with_whitespace);
        for (Asset asset : images) {
            ILoadable thumbLoadable = asset.getThumbnailLoadable(thumbSize, thumbSize);
            LoadableImageView thumbView = (LoadableImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_gallery_thumb, grid, false);
            thumbView.setBitmapHandler(getBitmapHandler());
            thumbView.setLoadable(thumbLoadable);
            // The asset is stored as the view's tag so the shared click handler can recover which
            // asset was tapped.
            thumbView.setTag(asset);
            grid.addView(thumbView);
            loader.addAsset( asset );
            thumbView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Asset asset = (Asset) view.getTag();
                    loader.show(asset);
                }
            });
        }
        // Column count is set after all thumbnails are added, so the grid wraps into rows rather
        // than extending sideways.
        sizeThumbnailsToScreenWidth(grid);
    }
}
