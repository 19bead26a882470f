/*
 * Backs an ExpandableListView of settings. Group rows show the names from setGroupNames, and child
 * counts come from setGpItemList. Each child row, however, reads its item and current value from
 * RPToolUtil by group and child position. A row shows a value text, a switch or neither, depending
 * on the item's ui_type. A switch click reports its "gid:cid" tag and checked state to the toggle
 * listener. Until the lists are set, both counts are zero and nothing is shown.
 */
package com.mimevex.hi.magneto.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.view.SettingFragment;
import com.rp.rpsettingutil.RPSetItem;
import com.rp.rptool.util.RPToolUtil;

import java.util.List;

/**
 * The settings list: a row per group of settings.xml, and under it a row per setting with its
 * current value. A switch setting shows a switch, which reports "gid:cid" and its new state to the
 * toggle listener.
 */
public class XFSettingExpendableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<String> groupNames;
    /**
     * One list per group; getChildrenCount and getChild read it, while child views take their
     * contents from RPToolUtil.
     */
    private List<List<String>> gpItemList;
    private SettingFragment.ToggleButtonListener toggleListener;

    public XFSettingExpendableListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setToggleListener(SettingFragment.ToggleButtonListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void setGroupNames(List<String> groupNames) {
        this.groupNames = groupNames;
    }

    public void setGpItemList(List<List<String>> gpItemList) {
        this.gpItemList = gpItemList;
    }

    @Override
    public int getGroupCount() {
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Indexes gpItemList by group position, so it needs one entry per group name.
        return gpItemList == null ? 0 : gpItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return gpItemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.setting_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_setting_group)).setText(groupNames.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.setting_child_item, parent, false);
        }
        // The row's content comes from RPToolUtil by position, not from gpItemList, so both must
        // list groups and items in the same order for names and rows to agree.
        RPSetItem item = RPToolUtil.getInstance().getItem(context, groupPosition, childPosition);
        String value = RPToolUtil.getInstance().getIdNameValue(item.getId_name());
        boolean isSwitch = "switch".equals(item.getUi_type());
        ((TextView) convertView.findViewById(R.id.tv_setting_name)).setText(item.getName());
        TextView valueView = (TextView) convertView.findViewById(R.id.tv_setting_value);
        valueView.setText(value);
        // The value text is hidden for "switch" and "action" items and shown for every other
        // ui_type.
        valueView.setVisibility(isSwitch || "action".equals(item.getUi_type()) ? View.GONE : View.VISIBLE);
        Switch switchView = (Switch) convertView.findViewById(R.id.sw_setting);
        switchView.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
        // The switch is on only when the stored value is exactly "1"; any other value, including
        // null, shows it off.
        switchView.setChecked("1".equals(value));
        // Rebuilt on every bind because convertView is reused; group 1, child 3 gives "1:3".
        switchView.setTag(groupPosition + ":" + childPosition);
        // Each bind replaces the listener from the row's earlier use. The listener reads the tag
        // and isChecked at click time, after the Switch has already toggled.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleListener != null) {
                    toggleListener.toggleButtonClickRtn((String) v.getTag(), ((Switch) v).isChecked());
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
