/*
 * Grid of picked photos that, in edit mode, ends with an add tile while there are fewer than
 * maxCount photos. Both kinds of tile report clicks through OnAddPicClickListener with a type code
 * and the row position. The setters only change fields and trigger no refresh, so a redraw is
 * needed after changing medias, showDelete or maxCount.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class PhotoGridAdapter extends BaseRecyclerAdapter {

    /**
     * View type for the trailing add tile; every other position is a photo.
     */
    public final int addType = 1;
    public final int photoType = 2;

    private List<LocalMedia> medias = new ArrayList<>();
    /**
     * Default limit of nine photos, after which the add tile disappears.
     */
    private int maxCount = 9;

    private int addIconRes = R.drawable.ic_photo_add;

    private OnAddPicClickListener listener;
    int imageSize;

    /**
     * Edit mode shows delete buttons and the add tile; false gives a read-only grid.
     */
    boolean showDelete = true;

    public PhotoGridAdapter(OnAddPicClickListener listener, int imageSize) {
        this.listener = listener;
        this.imageSize = imageSize;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setAddIconRes(int addIconRes) {
        this.addIconRes = addIconRes;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMedias(List<LocalMedia> medias) {
        this.medias = medias;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isShowAddItem = isAddItem(position);
        // Logged on every call, which includes every bind.
        LogUtil.i("isShowAddItem:" + isShowAddItem);
        return isShowAddItem ? addType : photoType;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.grid_item_image;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
        // Each bind forces the image to a square imageSize pixels wide.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(params);
        if (getItemViewType(position) == addType) {
            holder.setImageResource(R.id.iv_img, addIconRes);
            holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPicClick(0, position);
                }
            });
            holder.setVisible(R.id.iv_delete, false);
        } else {
            holder.setVisible(R.id.iv_delete, showDelete);
            holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPicClick(1, position);
                }
            });

            // Paths that PictureMimeType treats as http are parsed as URIs as they are; anything
            // else is treated as a local file path.
            String path = medias.get(position).getPath();
            boolean isHttp = PictureMimeType.isHttp(path);
            Uri uri = Uri.fromFile(new File(path));
            if (isHttp) {
                uri = Uri.parse(path);
            }
            ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(),
                    imageView, uri, true, true, R.color.common_bg, R.color.common_bg);
        }
    }

    @Override
    public int getItemCount() {
        // With maxCount 9: 3 photos in edit mode give 4 items, the last one the add tile; 9 photos
        // give 9 items and no tile. Read-only mode always gives the photo count.
        if (!showDelete) {
            return medias.size();
        }
        if (medias.size() < maxCount) {
            return medias.size() + 1;
        } else {
            return medias.size();
        }
    }

    private boolean isAddItem(int position) {
        if (showDelete) {
            // The add tile sits right after the last photo, at index medias.size(). With 9 of 9
            // photos that index is never bound, so no tile appears.
            int imagePosition = (medias.size() == 0 ? 0 : medias.size());
            return position == imagePosition;
        }
        return false;
    }

    public boolean hasMedias() {
        return medias.size() > 0;
    }

    public interface OnAddPicClickListener {
        void onAddPicClick(int type, int position);//0新增照片,1删除照片
    }
}
