/*
 * Shows the resultFactors of a PIResultModel as an expandable list. Each factor is a group row
 * whose color and icon come from its type string. When expandable is true, a factor with a
 * non-empty groupDesc gets exactly one child row holding that text. With expandable false, every
 * group has zero children and the stripe stays hidden, which gives a flat table; DialogBuy uses it
 * this way. getGroupColor and getGroupIcon share the same type keys, and both group and child rows
 * are tinted by getGroupColor.
 */
package com.evnetor.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnetor.mobile.R;
import com.evnetor.mobile.network.PIResultModel;

public class ReportTableAdapter extends BaseExpandableListAdapter {

    private PIResultModel piResultModel;
    private Context mContext;
    private boolean expandable;

    public ReportTableAdapter(PIResultModel piResultModel, Context mContext, boolean expandable) {
        this.piResultModel = piResultModel;
        this.mContext = mContext;
        this.expandable = expandable;
    }

    @Override
    public int getGroupCount() {
        return piResultModel.resultFactors.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with expandable true, a groupDesc of "" or null gives 0 children and "abc"
        // gives 1. With expandable false the result is always 0, whatever groupDesc holds.
        return expandable && !TextUtils.isEmpty(piResultModel.resultFactors.get(groupPosition).groupDesc)? 1 : 0;
    }

    @Override
    public PIResultModel.PIResultFactor getGroup(int groupPosition) {
        return piResultModel.resultFactors.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because a group has at most one child, its groupDesc.
        return piResultModel.resultFactors.get(groupPosition).groupDesc;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they cannot be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.parent_view, null);
        }
        PIResultModel.PIResultFactor group = getGroup(groupPosition);
        // Used for both the stripe and the header background.
        int color = getGroupColor(group.type);

        // The stripe shows only when expandable is true and the group is expanded. If the parent
        // is not an ExpandableListView, its expanded state cannot be asked, so the stripe is
        // shown. The else branch is needed because convertView may be recycled from an expanded
        // row. INVISIBLE keeps the stripe's space, so rows stay aligned.
        if(expandable && (!(parent instanceof ExpandableListView) || ((ExpandableListView)parent).isGroupExpanded(groupPosition))){
            convertView.findViewById(R.id.exp_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.exp_view).setBackgroundColor(color);
        }else {
            convertView.findViewById(R.id.exp_view).setVisibility(View.INVISIBLE);
        }

        // This cast requires the rl_1 background to be a GradientDrawable; any other drawable type
        // throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) convertView.findViewById(R.id.rl_1).getBackground();
        drawable.setColor(color);

        TextView nameView = ((TextView) convertView.findViewById(R.id.tv_name));
        TextView indexView = ((TextView) convertView.findViewById(R.id.tv_index));

        indexView.setText(group.groupIndex);
        nameView.setCompoundDrawablesWithIntrinsicBounds(getGroupIcon(group.type), null, null, null);
        nameView.setText(group.groupName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.child_veiw, null);
        }

        TextView desc = (TextView) convertView.findViewById(R.id.tv_desc);
        desc.setText(getChild(groupPosition, childPosition));

        // The same GradientDrawable requirement applies to the tv_desc background. The child is
        // tinted with its group's color, so the description matches its header.
        GradientDrawable drawable = (GradientDrawable) desc.getBackground();
        int color = getGroupColor(getGroup(groupPosition).type);

        drawable.setColor(color);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Description rows cannot be selected, so tapping them does nothing.
        return false;
    }


    /**
     * Maps a type to a color resource. equals is called on the literal, so a null type is safe
     * and, like any unknown type, keeps group_bg6. Example: "health" gives group_bg4.
     */
    private int getGroupColor(String type){
        int colorId = R.color.group_bg6;

        if ("education".equals(type)){
            colorId = R.color.group_bg2;
        }else if ("health".equals(type)){
            colorId = R.color.group_bg4;
        }else if ("medical".equals(type)){
            colorId = R.color.group_bg1;
        }else if ("nature".equals(type)){
            colorId = R.color.group_bg7;
        }else if ("negative".equals(type)){
            colorId = R.color.group_bg5;
        }else if ("religion".equals(type)){
            colorId = R.color.group_bg8;
        }else if ("rest".equals(type)){
            colorId = R.color.group_bg3;
        }else if ("shop".equals(type)){
            colorId = R.color.group_bg9;
        }
        return mContext.getResources().getColor(colorId);
    }

    /**
     * Uses the same type keys as getGroupColor, so a new type needs a branch in both. A null or
     * unknown type gets group_icon8.
     */
    private Drawable getGroupIcon(String type){

        // This default stays unless one of the type branches below matches.
        int imgId = R.drawable.group_icon8;

        if ("education".equals(type)){
            imgId = R.drawable.group_icon4;
        }else if ("health".equals(type)){
            imgId = R.drawable.group_icon3;
        }else if ("medical".equals(type)){
            imgId = R.drawable.group_icon7;
        }else if ("nature".equals(type)){
            imgId = R.drawable.group_icon6;
        }else if ("negative".equals(type)){
            imgId = R.drawable.group_icon2_1;
        }else if ("religion".equals(type)){
            imgId = R.drawable.group_icon1;
        }else if ("rest".equals(type)){
            imgId = R.drawable.group_icon5;
        }else if ("shop".equals(type)){
            imgId = R.drawable.group_icon9;
        }
        return mContext.getResources().getDrawable(imgId);
    }
}
