/*
 * Stores news tabs, news items, comments and search history in the per-user database. The merge
 * methods run on the caller's thread. They copy locally kept state into freshly fetched objects:
 * view count and praise status for news, and fabulous for comments. Tabs are replaced as a whole
 * but keep each tab's stored sort and focus. History is kept per type as a list that is rewritten
 * on each save.
 */
package com.valdeza.ehealth.model.database;

import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.news.History;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.TabInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.functions.Action1;

public class NewsDao {
    /**
     * Stays null if the constructor caught a DbException.
     */
    private DbManager dbManager;

    public NewsDao() {
        try {
            this.dbManager = DbManagerHolder.getInstance(false).getDbManager();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static NewsDao newInstance() {
        return new NewsDao();
    }

    //can not in ui thread
    public void saveTabs(List<TabInfo> newTabList) throws DbException {
        if (newTabList != null && newTabList.size() > 0) {
            for (TabInfo newTabInfo : newTabList) {
                //keep the stored sort and focus state of the tab
                TabInfo oldTabInfo = dbManager.selector(TabInfo.class)
                        .where("tabId", "=", newTabInfo.tabId)
                        .findFirst();
                if (oldTabInfo != null) {
                    newTabInfo.sort = oldTabInfo.sort;
                    newTabInfo.focus = oldTabInfo.focus;
                }
            }
        }
        // The delete runs only after every lookup, because the lookups read the rows it removes,
        // and tabs absent from the new list are dropped. Example: stored tab 3 has sort 2 and
        // focus true, incoming tab 3 has sort 0; it is saved with sort 2 and focus true.
        dbManager.delete(TabInfo.class);
        dbManager.saveOrUpdate(newTabList);
    }

    //can not in ui thread
    public List<TabInfo> loadTabs() throws DbException {
        List<TabInfo> tabList = null;
        tabList = dbManager.findAll(TabInfo.class);
        return tabList;
    }

    //can not in ui thread
    public void replaceTabs(List<TabInfo> tabList) throws DbException {
        // Unlike saveTabs, stored sort and focus are not carried over; the list is written exactly
        // as given.
        dbManager.delete(TabInfo.class);
        dbManager.saveOrUpdate(tabList);
    }

    /**
     * Returns the first row with the given newsId, or null when none matches or the query fails.
     */
    public News findNews(long newsId) {
        News news = null;
        try {
            news = dbManager.selector(News.class).where("newsId", "=", newsId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return news;
    }

    public void mergeNewsState(List<News> newsList) {
        if (newsList != null && newsList.size() > 0) {
            // No scheduler is set, so the loop runs synchronously on the caller's thread with one
            // query per item, and the method returns only after all items are merged. An error
            // ends the loop and is ignored by the empty handler.
            Observable.from(newsList)
                    .subscribe(new Action1<News>() {
                        @Override
                        public void call(News news) {
                            mergeNews(news);
                        }

                        // Changes the passed object in place; nothing is written back to the
                        // database.
                        public void mergeNews(News news) {
                            News oldNews = findNews(news.newsId);
                            if (oldNews != null) {
                                //sync view count ,praiseStatus

                                news.view = oldNews.view;
                                news.praiseStatus = oldNews.praiseStatus;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable o) {
                            onError(o);
                        }

                        public void onError(Throwable throwable) {
                        }

                    });
        }
    }

    //can not in ui thread
    public void saveNews(News news) {
        try {
            dbManager.saveOrUpdate(news);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    //can not in ui thread
    public void saveComment(Comment comment) {
        try {
            dbManager.saveOrUpdate(comment);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns up to 10 entries of the given type in ascending id order, which is the order
     * saveHistory inserted them. A query error yields an empty list, never null.
     */
    public List<String> loadHistory(int type) {
        List<String> historyList = new ArrayList<>();
        try {
            //orderBy id -> field : sql create id , asc
            List<History> historys = dbManager.selector(History.class)
                    .where("type", "=", type)
                    .orderBy("id", false)
                    .findAll();
            if (historys != null && historys.size() > 0) {
                for (History history : historys) {
                    if (historyList.size() < 10) {
                        historyList.add(history.history);
                    } else {
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return historyList;

    }

    /**
     * Replaces all history of this type with dataList in its order, one insert per string. An
     * empty list clears the type, and null changes nothing. The list is not trimmed, so more than
     * 10 rows may be stored, though loadHistory returns only the first 10.
     */
    public void saveHistory(List<String> dataList, int type) {
        if (dataList == null) {
            return;
        }
        try {
            dbManager.delete(History.class, WhereBuilder.b("type", "=", type));
            for (String string : dataList) {
                History history = new History();
                history.history = string;
                history.type = type;
                dbManager.save(history);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isClear set, every entry of the type is removed. Otherwise only rows matching both the
     * string and the type are removed, and a null string does nothing.
     */
    public void deleteHistory(boolean isClear, String history, int type) {
        try {
            if (isClear) {
                dbManager.delete(History.class, WhereBuilder.b("type", "=", type));
            } else {
                if (history == null) {
                    return;
                } else {
                    dbManager.delete(History.class, WhereBuilder.b("history", "=", history).and("type", "=", type));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as mergeNewsState: it runs on the caller's thread with one query per comment,
     * and only fabulous is copied into the passed objects.
     */
    public void mergeCommentState(List<Comment> commentList) {
        if (commentList != null && commentList.size() > 0) {
            Observable.from(commentList)
                    .subscribe(new Action1<Comment>() {
                        @Override
                        public void call(Comment comment) {
                            mergeComment(comment);
                        }

                        public void mergeComment(Comment comment) {
                            Comment oldComment = findComment(comment.commentId);
                            if (oldComment != null) {
                                //sync fabulous
                                comment.fabulous = oldComment.fabulous;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable o) {
                            onError(o);
                        }

                        public void onError(Throwable throwable) {
                        }

                    });

        }
    }

    /**
     * Returns the first row with the given commentId, or null when none matches or the query
     * fails.
     */
    public Comment findComment(long commentId) {
        Comment comment = null;
        try {
            comment = dbManager.selector(Comment.class).where("commentId", "=", commentId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return comment;
    }


}
