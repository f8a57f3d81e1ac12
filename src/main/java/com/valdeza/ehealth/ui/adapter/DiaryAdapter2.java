/*
 * Shows diary entries as text, with a grid of up to four image thumbnails when the entry has
 * images. The number of images chooses which of the four image views are shown and how big they
 * are. Entries without images get no image area, a different background and fewer text lines. Each
 * row's view is tagged with its HealthDiary so click handlers can read the entry.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DiaryAdapter2 extends BaseRecyclerAdapter{

    List<HealthDiary> diaries = new ArrayList<>();
    /**
     * Large and small thumbnail sizes, 82dp and 40dp, converted to pixels once when the adapter is
     * created.
     */
    int thumbSize = DensityUtil.dpToPx(ISATApplication.getInstance(),82);
    int smallThumbSize = DensityUtil.dpToPx(ISATApplication.getInstance(),40);

    public void setDiaries(List<HealthDiary> diaries) {
        this.diaries = diaries;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        HealthDiary d = diaries.get(position);
        // Stores the entry on the row view, so code that gets only the view can find the diary.
        holder.getItemView().setTag(d);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        holder.setText(R.id.tv_content,d.content);
        RelativeLayout llImg = (RelativeLayout) holder.getView(R.id.lin_img);


        if(d.recList!=null&&d.recList.size()>0){
            ImageView mImgPic = (ImageView) holder.getView(R.id.img_pic);
            ImageView mImgPic1 = (ImageView) holder.getView(R.id.img_pic1);
            ImageView mImgPic2 = (ImageView) holder.getView(R.id.img_pic2);
            ImageView mImgPic3 = (ImageView) holder.getView(R.id.img_pic3);

            String url=null;
            String urlTwo=null;
            String urlThree=null;
            String urlFour=null;

            int size = d.recList.size();
            // Only the first four images are shown; any extra images are ignored.
            if (size > 4) {
                size =4;
            }
            switch (size){
                case 1:
                    url = d.recList.get(0);
                    break;
                case 2:
                    urlTwo = d.recList.get(1);
                    url = d.recList.get(0);
                    break;
                // Case 4 falls through to case 3 on purpose, so that with four images all four
                // URLs are filled in.
                case 4:
                    urlFour = d.recList.get(3);
                case 3:
                    urlThree = d.recList.get(2);
                    urlTwo = d.recList.get(1);
                    url = d.recList.get(0);
                    break;
            }

            // The first view is large only for one image. It is tall up to three images and
            // shrinks to small at four. For example, with 2 images the first view is small in
            // width and large in height, and the second view is also large in height, giving two
            // tall tiles side by side.
            mImgPic.getLayoutParams().width = size ==1?thumbSize:smallThumbSize;
            mImgPic.getLayoutParams().height = size<=3?thumbSize:smallThumbSize;
            mImgPic1.getLayoutParams().height = size ==2?thumbSize:smallThumbSize;

            mImgPic1.setVisibility(size>1?View.VISIBLE:View.GONE);
            // The second and third slots are shown in a crossed order. With three images, pic2
            // stays hidden and pic3 shows the third URL. With four, both are shown and pic3 gets
            // the fourth URL.
            mImgPic2.setVisibility(size>3?View.VISIBLE:View.GONE);
            mImgPic3.setVisibility(size>2?View.VISIBLE:View.GONE);

            loadImage(mImgPic,url);
            loadImage(mImgPic1,urlTwo);
            loadImage(mImgPic2,urlThree);

            // pic2 is always loaded with the third URL even when it is hidden, so the visible
            // third tile needs urlThree loaded here as well.
            if(size == 3){
                loadImage(mImgPic3,urlThree);
            }else{
                loadImage(mImgPic3,urlFour);
            }

            holder.getItemView().setBackgroundResource(R.color.white);
            tvContent.setMaxLines(3);
            llImg.setVisibility(View.VISIBLE);
        }else{
            llImg.setVisibility(View.GONE);
            holder.getItemView().setBackgroundResource(R.color.common_bg);
            tvContent.setMaxLines(2);
        }
    }


    @Override
    public int getItemCount() {
        return diaries!=null?diaries.size():0;
    }

    public void loadImage(ImageView imageView, String url){
        // A null URL is replaced with an empty string before it is parsed. Unused slots are still
        // loaded this way, with the background color as their placeholder.
        if (TextUtils.isEmpty(url)){
            url = "";
        }
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(),imageView, Uri.parse(url),true,true,R.color.common_bg,R.color.common_bg);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_dialy;
    }

}
