/*
 * Grade list in which one row, chosen by position, shows a checked status icon.
 */
package com.syridex.englishnew.adapter;

import android.view.ViewGroup;

import com.syridex.core.adapter.BaseRecyclerAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.zuoyehe.R;

import java.util.List;

public class GradeSelectAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Defaults to 0, so the first grade shows as checked until a position is set.
     */
    private int selectedPosition;

    public GradeSelectAdapter(List<String> grades) {
        super(grades);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the value. Rows already shown change only after the caller refreshes the
        // adapter.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_list_grade_select;
    }

    @Override
    public void convert(ViewHolder holder, String grade, int position, ViewGroup parent) {
        holder.setText(R.id.tv_grade, grade);
        holder.setChecked(R.id.iv_select_status, selectedPosition == position);
    }
}
