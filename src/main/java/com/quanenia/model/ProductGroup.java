/*
 * Groups lecture schedule items under a name, alongside a count, an attended count and a position
 * that are only stored.
 */
package com.quanenia.model;

import java.util.ArrayList;

public class ProductGroup {
    private String groupname;
    int count;
    int position;
    /**
     * Starts as an empty list, so getItems returns a non-null list until setItems replaces it,
     * possibly with null.
     */
    ArrayList<LectureSchedule> items = new ArrayList<LectureSchedule>();
    public String getGroupName()
    {
        return groupname;
    }
    public void setPosition(int pos)
    {
        this.position=pos;
    }
    public void setGroupName(String groupname)
    {
        this.groupname=groupname;
    }

    public void setItems(ArrayList<LectureSchedule> items)
    {
        this.items=items;
    }

    public ArrayList<LectureSchedule> getItems()
    {
        return items;
    }

    public void setCount(int count)
    {
        this.count=count;
    }

    int attendedCount;
    public void setAttendedCount(int attendedCount)
    {
        this.attendedCount=attendedCount;
    }

}
