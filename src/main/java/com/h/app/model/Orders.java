/*
 * Paged collection of Order items, using the same refresh-or-append logic as OrderTraces over the
 * BaseEntities counters. addList clears on a page index of 1 or less, then appends through
 * addListByPage, which sets the page index, page count and list state.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 订单的集合
 */
public class Orders extends BaseEntities {

    private int typeInt;
    private String type;
    protected ArrayList<Order> entityList = new ArrayList<Order>(12);

    /**
     * @return the typeInt
     */
    public int getTypeInt() {
        return typeInt;
    }

    /**
     * @param typeInt the typeInt to set
     */
    public void setTypeInt(int typeInt) {
        this.typeInt = typeInt;
    }

    public void addList(ArrayList<Order> collection, int pageCount, int currentPageIndex) {
        // 第一页先清空已有数据
        switch (currentPageIndex <= 1 ? ADDED_BY_REFRESH : ADDED_BY_LOADMORE) {
            case ADDED_BY_REFRESH:
                clearAllData();
            case ADDED_BY_LOADMORE:
            default:
                addListByPage(collection, pageCount, currentPageIndex);
                break;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 按页追加数据
     * 
     * @param collection 要添加的数据
     * @param pageCount 总页数
     * @param currentPageIndex 当前页数
     */
    protected void addListByPage(ArrayList<Order> collection, int pageCount, int currentPageIndex) {
        entityList.addAll(collection);
        if (currentPageIndex == -1) {
            this.currentPageIndex++;
        } else {
            this.currentPageIndex = currentPageIndex;
        }
        this.pageCount = pageCount;
        // An equal page count and index gives FULL and a larger count gives MORE, while a count of
        // 0 overrides both with EMPTY; for example, pageCount 4 with index 2 gives MORE.
        if (pageCount == currentPageIndex) {
            currentStat = CURRENT_STAT_FULL;
        } else if (pageCount > currentPageIndex) {
            currentStat = CURRENT_STAT_MORE;
        }
        if (pageCount == 0) {
            currentStat = CURRENT_STAT_EMPTY;
        }
    }

    public ArrayList<Order> getEntity() {
        return entityList;
    }

    public void setEntity(ArrayList<Order> entityList) {
        this.entityList = entityList;
    }

    /**
     * 清空所有的当前数据
     */
    public void clearAllData() {
        entityList.clear();
        pageCount = 0;
        currentPageIndex = 0;
        currentStat = CURRENT_STAT_EMPTY;
    }

    public int getDataCounts() {
        return entityList.size();
    }

    public static ArrayList<Order> parseJson(JSONArray array) {
        // Delegates to Order.parseJson, so array elements that are not JSON objects are skipped.
        return Order.parseJson(array);
    }
}
