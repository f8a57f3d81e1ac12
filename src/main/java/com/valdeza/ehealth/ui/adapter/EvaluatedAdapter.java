/*
 * Lists evaluations, optionally after a summary header. When listOnly is false, position 0 is the
 * header, with score text and stars, comment count, and a tag cloud of draw names and counts, and
 * the evaluations move down by one. When listOnly is true, every row is an evaluation.
 * getItemViewType returns the position itself, so getItemLayoutRes sees type 0 only for the first
 * row and gives it the header layout. setData stores the list, score, draws and count together and
 * rebuilds the tag text before refreshing.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.Evaluated;
import com.valdeza.ehealth.model.entity.EvaluatedInfo;
import com.valdeza.ehealth.model.entity.order.Draw;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class EvaluatedAdapter extends BaseRecyclerAdapter {

    private List<Evaluated> evaluateds;

    public void setEvaluateds(List<Evaluated> evaluateds) {
        // Replaces only the evaluations; the header values stay as last set.
        this.evaluateds = evaluateds;
        notifyDataSetChanged();
    }


    /**
     * The header is shown unless the two-argument constructor passes true.
     */
    private boolean listOnly = false;
    /**
     * When true, the header shows the score, stars and the bracketed count; when false, it shows
     * the HTML comment-count text instead.
     */
    private boolean showStats;

    public EvaluatedAdapter(boolean showStats) {
        this.showStats = showStats;
    }

    public EvaluatedAdapter(boolean showStats, boolean listOnly) {
        this.showStats = showStats;
        this.listOnly = listOnly;
    }

    public void setData(List<Evaluated> evaluateds, String score, List<Draw> drawList, int commentNum) {
        this.evaluateds = evaluateds;
        this.score = score;
        this.drawList = drawList;
        this.commentNum = commentNum;
        buildTagsText();
        notifyDataSetChanged();
    }

    /**
     * Builds "name  num," per draw. For example, two draws give "A  3,B  1,", and the later split
     * on "," yields one tag each. With no draws, the text is cleared.
     */
    private void buildTagsText() {
        if (drawList != null && drawList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < drawList.size(); i++) {
                Draw draw = drawList.get(i);
                stringBuilder.append(draw.drawTypeName + "  " + draw.num + ",");
            }
            tagsText = stringBuilder.toString();
        } else {
            tagsText = null;
        }
    }

    @Override
    public int getItemLayoutRes(int type) {
        // In listOnly mode every row uses the evaluation layout, whatever its type.
        if (listOnly) {
            return R.layout.list_item_evaluated;
        }

        if (type == 0) {
            return R.layout.layout_eva_detail;
        } else {
            return R.layout.list_item_evaluated;
        }
    }

    /**
     * These header fields are read only when position 0 is bound, so they must be set before the
     * refresh that binds it.
     */
    List<Draw> drawList;
    String score;
    int commentNum;
    String tagsText;

    public void setDraws(List<Draw> draws) {
        drawList = draws;
        buildTagsText();
        // Rebinding the cached header updates it at once without a full notify. Before the header
        // has been bound there is nothing to update, and the new tags appear at the next bind.
        if (headHolder != null)
            bindItem(headHolder, 0);
    }

    CommonViewHolder headHolder;

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        if (listOnly) {
            bindEvaluated(getEvaluated(position), holder);
        } else {
            if (position == 0) {
                // The header holder is kept so setDraws can rebind it later.
                headHolder = holder;
                TextView tvScore = (TextView) holder.getView(R.id.tv_score);
                holder.setText(R.id.tv_score, score);
                float fScore = 0f;
                // A null or unparsable score throws inside the try and leaves the stars at 0;
                // "4.5" gives 4.5 stars.
                try {
                    fScore = Float.valueOf(score);
                } catch (Exception e) {
                }
                holder.setRating(R.id.rb_avg_score, fScore);
                String comment = ISATApplication.getInstance().getString(R.string.comment_number, commentNum);
                // tv_ask_number takes a literal count string, and tv_comment_num takes the
                // comment_number resource rendered as HTML; showStats decides which one is
                // visible.
                holder.setText(R.id.tv_ask_number, "(" + commentNum + "人评价)");
                holder.setText(R.id.tv_comment_num, Html.fromHtml(comment));

                TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.getView(R.id.flowLayout_tag_comment);
                if (!TextUtils.isEmpty(tagsText)) {
                    // Splitting "A  3,B  1," on "," gives "A  3" and "B  1", because Java's split
                    // drops the trailing empty string, so no blank tag appears.
                    String[] tags = tagsText.split(",");
                    tagFlowLayout.setAdapter(new TagAdapter(tags) {
                        @Override
                        public View getView(FlowLayout parent, int position, Object o) {
                            return getTagView(parent, position, (String) o);
                        }

                        public View getTagView(FlowLayout parent, int position, String text) {
                            TextView tagView = (TextView) LayoutInflater.from(ISATApplication.getInstance()).inflate(R.layout.list_item_tag_view, parent, false);
                            // Newline characters are removed from each tag so it stays on one
                            // line.
                            tagView.setText(text.replaceAll("\\n", ""));
                            tagView.setTextColor(holder.getItemView().getResources().getColor(R.color.black));
                            tagView.setBackgroundResource(R.drawable.bg_comment_radius);
                            return tagView;
                        }
                    });
                    tagFlowLayout.setVisibility(View.VISIBLE);
                } else {
                    tagFlowLayout.setVisibility(View.GONE);
                }
                holder.setVisible(R.id.tv_ask_number, showStats);
                holder.setVisible(R.id.tv_comment_num, !showStats);
                holder.setVisible(R.id.tv_score, showStats);
                holder.setVisible(R.id.rb_avg_score, showStats);
                if (showStats) {
                    ((LinearLayout.LayoutParams)tvScore.getLayoutParams()).topMargin = 0;
                }
            } else {
                // The header takes position 0, so row n shows evaluation n-1.
                bindEvaluated(getEvaluated(position - 1), holder);
            }
        }
    }

    private void bindEvaluated(Evaluated evaluated, CommonViewHolder holder) {
        ImageView ivAva = (ImageView) holder.getView(R.id.iv_user_ava);
        UserInfo userInfo = evaluated.userSendObj;
        holder.setText(R.id.tv_comment_content, evaluated.comment);
        holder.setRating(R.id.rb_avg_score, evaluated.getSingleScore());
        int avatar = AvatarRes.getDocAvatar(userInfo.gender, false);
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), ivAva, Uri.parse(userInfo.getPhotoUrl()), true, true, avatar, avatar);
        holder.setText(R.id.tv_nickName, userInfo.getName());
        // The creation time is formatted by DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
        holder.setText(R.id.tv_time, DateUtil.formatTime(evaluated.timeCreate, true, "yyyy-MM-dd HH:mm:ss"));
        TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.getView(R.id.flowLayout_tag_comment);
        // Each bind sets a new tag adapter, so a recycled row does not keep the previous entry's
        // tags; a null or empty detail list hides the layout.
        if (evaluated.evaDetList != null && evaluated.evaDetList.size() > 0) {
            tagFlowLayout.setAdapter(new TagAdapter(evaluated.evaDetList) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    return getTagView(parent, position, (EvaluatedInfo) o);
                }

                public View getTagView(FlowLayout parent, int position, EvaluatedInfo eva) {
                    TextView tagView = (TextView) LayoutInflater.from(ISATApplication.getInstance()).inflate(R.layout.list_item_tag_view, parent, false);
                    tagView.setText(eva.evaTypeName);
                    tagView.setTextColor(holder.getItemView().getResources().getColor(R.color.shallow_black));
                    tagView.setBackgroundResource(R.drawable.bg_comment_radius);
                    return tagView;
                }
            });
            tagFlowLayout.setVisibility(View.VISIBLE);
        } else {
            tagFlowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so views are reused only between rows at the same
        // position.
        return position;
    }

    public Evaluated getEvaluated(int position) {
        return evaluateds.get(position);
    }

    @Override
    public int getItemCount() {
        // The count is the evaluations plus one header unless listOnly. For example, 3 evaluations
        // give 4 rows, or 3 in listOnly mode; a null list with the header gives 1.
        int count = 0;
        if (!listOnly) {
            ++count;
        }
        if (evaluateds != null) {
            count += evaluateds.size();
        }
        return count;
    }

}
