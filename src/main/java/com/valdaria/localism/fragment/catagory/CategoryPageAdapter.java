/*
 * Feeds the category pager one SubCategoryFragment per subcategory, or a single page when the
 * category has none. Pages receive the category id and position, not objects, so each fragment
 * reloads its data. Tab titles come from the subcategory at that position, or from the category in
 * the single-page case.
 */
package com.valdaria.localism.fragment.catagory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valdaria.localism.bean.NewCategory;
import com.valdaria.localism.bean.NewSubCategory;

public class CategoryPageAdapter extends FragmentStatePagerAdapter {
    private NewCategory category;

    private int pageCount;

    public CategoryPageAdapter(FragmentManager fm, NewCategory category) {
        super(fm);
        this.category = category;
        // The page count is fixed here: 3 subcategories give 3 pages, 0 give 1 fallback page.
        if (category.getSubC().size() > 0) {
            pageCount = category.getSubC().size();
        } else {
            pageCount = 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return SubCategoryFragment.instance(category.getId(), position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only the fallback page of a category without subcategories uses the category's own
        // title.
        if (pageCount == 1 && category.getSubC().size() == 0) {
            return category.getTitle();
        }
        NewSubCategory sub = category.getSubC().get(position);
        return sub.getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // return POSITION_NONE whenever you notify FragmentStatePagerAdapter
        return POSITION_NONE;
    }
}
