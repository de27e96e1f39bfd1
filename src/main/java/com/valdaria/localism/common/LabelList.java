/*
 * Turns an ordered list of NewLocalism items into a flat list of header rows and entry rows. It
 * also keeps a map from each label to its header position and a sorted label array with "#" last.
 */
package com.valdaria.localism.common;

import com.valdaria.localism.bean.LocalismItem;
import com.valdaria.localism.bean.NewLocalism;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LabelList {
    public class LabelComparator implements Comparator<String> {
        public int compare(String s1, String s2) {
            // "#" compares greater than any other label so that it sorts last, and all other
            // labels use plain String order.
            return "#".equals(s1) ? 1 : "#".equals(s2) ? -1 : s1.compareTo(s2);
        }
    }

    private List<LocalismItem> mList = new ArrayList<LocalismItem>();
    private HashMap<String, Integer> mLabelMap = new HashMap<String, Integer>();
    private String[] mLabels;

    public List<LocalismItem> getList() {
        return mList;
    }

    public HashMap<String, Integer> getLabelMap() {
        return mLabelMap;
    }

    public String[] getLabels() {
        return mLabels;
    }

    public void updateList(List<NewLocalism> list, int index) {
        String tmpLabel = "&&&";
        List<LocalismItem> sharpList = new ArrayList<LocalismItem>();
        mList.clear();
        mLabelMap.clear();
        NewLocalism tmpItem = new NewLocalism();
        for (NewLocalism item : list) {
            if ("#".equals(item.getMand_label()))
                continue;
            if (item.getMand_label() == null) {
                sharpList.add(new LocalismItem("" + item.getId(), 0));
                continue;
            }
            // A header is added each time the label changes, so the input should be grouped by
            // label; a label that comes back later gets a second header, and the map keeps the
            // later position.
            if (!tmpLabel.equals(item.getMand_label())) {
                tmpLabel = item.getMand_label();
                mLabelMap.put(tmpLabel, mList.size());
                mList.add(new LocalismItem(tmpLabel));
            }
            mList.add(new LocalismItem("" + item.getId(), 0));
        }
        // Example: labels A, A, null, B give an A header at 0, two entries, a B header at 3, its
        // entry, a # header at 5 and the null-label entry, so the map is A:0, B:3, #:5.
        if (!sharpList.isEmpty()) {
            mLabelMap.put("#", mList.size());
            mList.add(new LocalismItem("#"));
            mList.addAll(sharpList);
        }

        ArrayList<String> labelSet = new ArrayList<String>(mLabelMap.keySet());
        Collections.sort(labelSet, new LabelComparator());
        mLabels = labelSet.toArray(new String[labelSet.size()]);
    }
}
