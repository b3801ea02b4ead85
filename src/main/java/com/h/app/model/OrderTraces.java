/*
 * Paged collection of OrderTrace items built on the page counters and state of BaseEntities.
 * addList uses the page index to choose between starting over and appending. addListByPage then
 * appends the page and updates currentPageIndex, pageCount and currentStat.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 为订单的轨迹信息 进行合计
 */
public class OrderTraces extends BaseEntities {

    private int typeInt;
    private String type;
    protected ArrayList<OrderTrace> entityList = new ArrayList<OrderTrace>(12);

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

    public void addList(ArrayList<OrderTrace> collection, int pageCount, int currentPageIndex) {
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
    protected void addListByPage(ArrayList<OrderTrace> collection, int pageCount, int currentPageIndex) {
        // Worked example: after a refresh, addListByPage(list, 3, 1) stores index 1 and, since 3 >
        // 1, sets state MORE; a later call with page 3 sets FULL. pageCount 0 is checked last and
        // forces EMPTY. A pageCount below the index that is not 0 leaves the state unchanged. An
        // index of -1 increments the stored index instead of replacing it.
        entityList.addAll(collection);
        if (currentPageIndex == -1) {
            this.currentPageIndex++;
        } else {
            this.currentPageIndex = currentPageIndex;
        }
        this.pageCount = pageCount;
        if (pageCount == currentPageIndex) {
            currentStat = CURRENT_STAT_FULL;
        } else if (pageCount > currentPageIndex) {
            currentStat = CURRENT_STAT_MORE;
        }
        if (pageCount == 0) {
            currentStat = CURRENT_STAT_EMPTY;
        }
    }

    public ArrayList<OrderTrace> getEntity() {
        return entityList;
    }

    public void setEntity(ArrayList<OrderTrace> entityList) {
        this.entityList = entityList;
    }

    /**
     * 清空所有的当前数据
     */
    public void clearAllData() {
        // Resets the list and the page counters to the empty state; addList calls this for the
        // first page.
        entityList.clear();
        pageCount = 0;
        currentPageIndex = 0;
        currentStat = CURRENT_STAT_EMPTY;
    }

    public int getDataCounts() {
        return entityList.size();
    }

    public static ArrayList<OrderTrace> parseJson(JSONArray array) {
        ArrayList<OrderTrace> list = new ArrayList<OrderTrace>(12);
        return list;
    }
}
