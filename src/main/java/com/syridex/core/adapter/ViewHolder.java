/*
 * Gives ListView rows the same cached lookups as BaseViewHolder. get either inflates a new row,
 * whose holder stores itself in the row's tag, or reads the holder back from a recycled row's tag.
 * All lookups and text setting go through the wrapped BaseViewHolder.
 */
package com.syridex.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListView row that remembers the views it has looked up; it is kept in the row's tag.
 */
public class ViewHolder {
    private final BaseViewHolder views;

    private ViewHolder(View convertView) {
        views = new BaseViewHolder(convertView);
        // get reads this tag back, so every recycled row it receives must have been made here.
        convertView.setTag(this);
    }

    /**
     * The holder of convertView, or of a new row inflated from layoutId when there is none.
     */
    public static ViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the ListView adds the row itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return views.getView();
    }

    public <T extends View> T findView(int id) {
        return views.getView(id);
    }

    public void setText(int id, CharSequence text) {
        views.setText(id, text);
    }

    /**
     * Shows the view as checked through its selected state.
     */
    public void setChecked(int id, boolean checked) {
        // Uses the selected state, so the change shows only if the view's drawables react to
        // state_selected.
        findView(id).setSelected(checked);
    }
}
