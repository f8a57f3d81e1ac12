/*
 * News item used as a list dynamic, a Parcelable and an xUtils row keyed by newsId. Its getters
 * derive display data: getSrcName picks the author or organization name by srcType, getResList and
 * getVideoRes filter resList by recType, and getPubTime formats the stored time text. The nested
 * Tag, ResInfo, OrgInfo and AuthorInfo objects travel inside the same parcel, so writeToParcel and
 * the Parcel constructor must keep one shared field order. Only newsId, view and praiseStatus are
 * declared as columns.
 */
package com.valdeza.ehealth.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.doctor.Dynamic;
import com.valdeza.ehealth.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 资讯实体类
 */
@Table(name = "News")
public class News implements Parcelable, Dynamic, Cloneable {
    @Column(name = "newsId", isId = true, autoGen = false)
    public long newsId;//资讯id
    public int newsStyle;//类型
    public long status;//资讯状态
    public String title;
    public String titleSub;
    public String htmlContent;
    public long numComment;//评论数
    public OrgInfo orgObj;//机构发布者
    public AuthorInfo authorObj;//作者发布者
    @Column(name = "view")
    public boolean view;
    @Column(name = "praiseStatus")
    public long praiseStatus;//点赞状态
    public List<Tag> tagList;//标签
    /**
     * Private; it is reached only through getResList and getVideoRes, and neither returns this
     * list itself.
     */
    private List<ResInfo> resList;
    public List<String> thumbList;
    private String pubTime;
    private long srcType;
    private String srcName;

    /**
     * srcType 1015101 with a non-null authorObj returns the author's name, and 1015102 with a
     * non-null orgObj returns orgNames through getPublishName. Any other type, or a matching type
     * whose object is null, falls back to srcName.
     */
    public String getSrcName() {
        if (srcType == 1015101L) {
            if (authorObj != null) {
                return authorObj.authorName;
            }
        } else if (srcType == 1015102L) {
            if (orgObj != null) {
                return orgObj.getPublishName();
            }
        }
        return srcName;
    }

    public long getSrcType() {
        return srcType;
    }

    /**
     * Always returns a new list, which is empty when resList is null, empty or has no match.
     * Matching is exact equality on recType, so items with recType 5, 7, 5 and an argument of 5
     * give the two items of type 5, in order.
     */
    public List<ResInfo> getResList(long recType) {
        List<ResInfo> result = new ArrayList<>();
        if (resList != null && resList.size() > 0) {
            for (ResInfo resInfo : resList) {
                if (resInfo.recType == recType) {
                    result.add(resInfo);
                }
            }
        }
        return result;
    }

    /**
     * Parses pubTime with the pattern yyyy-MM-dd HH:mm:ss; clip is passed straight through to
     * DateUtil.formatTime.
     */
    public String getPubTime(boolean clip) {
        return DateUtil.formatTime(pubTime, clip, "yyyy-MM-dd HH:mm:ss");
    }

    public ResInfo getVideoRes() {
        if (resList != null && resList.size() > 0) {
            for (ResInfo resInfo : resList) {
                // Matches on the prefix of the decimal text, not on equality, so recType 1004101
                // and 10041015 both match. The first match in list order is returned, and null
                // when none matches.
                String format = String.valueOf(resInfo.recType);
                if (format.startsWith("1004101") || format.startsWith("1004102")) {
                    return resInfo;
                }
            }
        }
        return null;
    }

    /**
     * Always 0 for news.
     */
    @Override
    public long getDoctorId() {
        return 0;
    }

    public News() {
    }

    /**
     * Shallow copy through Object.clone: the lists and nested publisher objects are shared with
     * the original.
     */
    @Override
    public News clone() {
        News o = null;
        try {
            o = (News) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.newsId);
        dest.writeInt(this.newsStyle);
        dest.writeString(this.title);
        dest.writeString(this.titleSub);
        dest.writeString(this.htmlContent);
        dest.writeString(this.pubTime);
        dest.writeLong(this.srcType);
        dest.writeString(this.srcName);
        dest.writeLong(this.numComment);
        // Typed lists are written with their size, so a null list and an empty list stay distinct
        // when read back.
        dest.writeTypedList(this.tagList);
        dest.writeTypedList(this.resList);
        dest.writeStringList(this.thumbList);
        // Nested publishers are written with their class name; the constructor reads them with
        // each class's own loader.
        dest.writeParcelable(this.orgObj, flags);
        dest.writeParcelable(this.authorObj, flags);
        dest.writeByte(this.view ? (byte) 1 : (byte) 0);
        dest.writeLong(this.praiseStatus);
        dest.writeLong(this.status);
    }

    /**
     * Reads in exactly the write order; a mismatch shifts every field after it.
     */
    protected News(Parcel in) {
        this.newsId = in.readLong();
        this.newsStyle = in.readInt();
        this.title = in.readString();
        this.titleSub = in.readString();
        this.htmlContent = in.readString();
        this.pubTime = in.readString();
        this.srcType = in.readLong();
        this.srcName = in.readString();
        this.numComment = in.readLong();
        this.tagList = in.createTypedArrayList(Tag.CREATOR);
        this.resList = in.createTypedArrayList(ResInfo.CREATOR);
        this.thumbList = in.createStringArrayList();
        this.orgObj = in.readParcelable(OrgInfo.class.getClassLoader());
        this.authorObj = in.readParcelable(AuthorInfo.class.getClassLoader());
        this.view = in.readByte() != 0;
        this.praiseStatus = in.readLong();
        this.status = in.readLong();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
