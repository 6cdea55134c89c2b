/*
 * Supplies an ExpandableListView with service-history records. Each group is a ServiceHistory, and
 * the list at the same index in children holds that group's ServiceHistoryDetail rows.
 * getGroupView fills a parent row with labelled HTML fields and an LED chosen from the colour
 * sign. getChildView fills a child row with the parent's status and notes, one table row per
 * operation and per material, and the total. Both methods reuse convertView when the list offers
 * one and rewrite every field they use, so a recycled row keeps no old data.
 */
package id.co.ai.awo.dev1.service;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.ServiceHistory;
import id.co.ai.awo.dev1.service.bean.ServiceHistoryDetail;

import java.util.ArrayList;

public class SHExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ServiceHistory> groups;
    /**
     * Index i of children holds the details of groups.get(i). getChild and getChildrenCount depend
     * on the two lists keeping the same length and order.
     */
    private ArrayList<ArrayList<ServiceHistoryDetail>> children;

    public SHExpandableListAdapter(Context context,
                                   ArrayList<ServiceHistory> groups,
                                   ArrayList<ArrayList<ServiceHistoryDetail>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    // Appends a new ServiceHistory group and inserts the detail for each group with the same PKB id
    public void addItem(ServiceHistory sh, ServiceHistoryDetail shd) {

        groups.add(sh);
        ArrayList<ServiceHistoryDetail> _temp = new ArrayList<ServiceHistoryDetail>();
        // The new empty list goes in at the new group's index, which keeps children lined up with
        // groups. With groups [A] and children [[d1]], adding B gives groups [A, B] and children
        // [[d1], []].
        children.add(groups.size() - 1, _temp);
        // The detail is added to every group whose PKB id matches it, ignoring case, and not only
        // to the new group. If A and B both have PKB id "X", a detail for "X" is appended to both
        // lists. A group with a null PKB id throws NullPointerException here.
        for(int i=0;i<groups.size();i++){
            if (groups.get(i).getPkbId().equalsIgnoreCase(shd.getPkbId())){
                children.get(i).add(shd);
            }
        }

        // The list is notified only after both lists and the detail are updated, so it never
        // redraws while they are out of line.
        notifyDataSetChanged();
    }

    public void clearAdapter(){
        // Only groups is emptied, and no change is notified. children keeps its lists, and the
        // next addItem inserts its new list at index groups.size() - 1, which is 0, ahead of those
        // old lists.
        groups.removeAll(groups);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false: after the data changes,
     * the same id can refer to a different item.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ServiceHistory group = (ServiceHistory) getGroup(groupPosition);

        // A new row is inflated only when the list has no recycled one to offer. A recycled row
        // already contains every view looked up below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.elv_parent_row, null);
        }

        TextView tv_parent_service_date = (TextView) convertView.findViewById(R.id.tv_parent_service_date);
        // Html.fromHtml turns <br> into a line break and <b> into bold, so each field shows its
        // label on one line and its value in bold underneath.
        tv_parent_service_date.setText(Html.fromHtml("Date<br><b>"+group.getServiceDate()));

        TextView tv_parent_service_delivery_date = (TextView) convertView.findViewById(R.id.tv_parent_service_delivery_date);
        tv_parent_service_delivery_date.setText(Html.fromHtml("Delivery Date<br><b>"+group.getServiceDeliveryTime()));

        TextView tv_parent_service_no = (TextView) convertView.findViewById(R.id.tv_parent_service_no);
        tv_parent_service_no.setText(Html.fromHtml("Service No<br><b>"+group.getServiceNo()));

        TextView tv_parent_branch = (TextView) convertView.findViewById(R.id.tv_parent_branch);
        tv_parent_branch.setText(Html.fromHtml("Branch<br><b>"+group.getBranchName()));

        TextView tv_parent_kilometer = (TextView) convertView.findViewById(R.id.tv_parent_kilometer);
        tv_parent_kilometer.setText(Html.fromHtml("Km<br><b>"+group.getKilometer()));

        TextView tv_parent_service_advisor = (TextView) convertView.findViewById(R.id.tv_parent_service_advisor);
        tv_parent_service_advisor.setText(Html.fromHtml("Sales Advisor<br><b>"+group.getServiceAdvisorName()));

        TextView tv_parent_service_status = (TextView) convertView.findViewById(R.id.tv_parent_service_status);
        tv_parent_service_status.setText(Html.fromHtml("Status<br><b>"+group.getColorSign()));

        ImageView imLed = (ImageView) convertView.findViewById(R.id.imLed);
        // Recognised signs are red, green and yellow, compared case-insensitively. Any other
        // value, or null, leaves imLed showing no image.
        imLed.setImageDrawable(null);
        if(group.getColorSign()!= null) {
            if (group.getColorSign().equalsIgnoreCase("red")) {
                imLed.setImageResource(R.drawable.led_red);
            } else if (group.getColorSign().equalsIgnoreCase("green")) {
                imLed.setImageResource(R.drawable.led_green);
            } else if (group.getColorSign().equalsIgnoreCase("yellow")) {
                imLed.setImageResource(R.drawable.led_yellow);
            }
        }

        return convertView;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // This local name children hides the field of the same name. In this method it means the
        // single detail shown in this row.
        ServiceHistoryDetail children = (ServiceHistoryDetail) getChild(groupPosition, childPosition);
        ServiceHistory parent_notes = (ServiceHistory) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.elv_child_row, null, true);
        }

        TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
        // Status, LED and notes all come from the parent group, so every child of the same group
        // shows the same values for them.
        tvStatus.setText(parent_notes.getServiceStatus());
        // This uses the same colour mapping as the group row. An unrecognised sign shows no
        // drawable.
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if(parent_notes.getColorSign() != null) {
            if (parent_notes.getColorSign().equalsIgnoreCase("red")) {
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.led_red, 0);
            } else if (parent_notes.getColorSign().equalsIgnoreCase("yellow")) {
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.led_yellow, 0);
            } else if (parent_notes.getColorSign().equalsIgnoreCase("green")) {
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.led_green, 0);
            }
        }


        TableLayout elv_tl_notes = (TableLayout) convertView.findViewById(R.id.elv_tl_notes);
        // Each table is emptied before rows are added, because a recycled row still holds the rows
        // of the item it showed last.
        elv_tl_notes.removeAllViews();
        TableRow tr_notes = new TableRow(convertView.getContext());
        tr_notes.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv_notes = new TextView(convertView.getContext());
        tv_notes.setText(parent_notes.getNotes());
        tv_notes.setTextSize(11f);
        tv_notes.setTextColor(context.getResources().getColor(R.color.cape_cod));
        tr_notes.addView(tv_notes);
        elv_tl_notes.addView(tr_notes, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        TableLayout elv_tl_serv_op = (TableLayout) convertView.findViewById(R.id.elv_tl_serv_op);
        elv_tl_serv_op.removeAllViews();
        // The row count comes from the amount array, and the same index is used for the
        // description array. A shorter description array throws ArrayIndexOutOfBoundsException.
        for(int i=0;i<children.getOperationAmount().length;i++) {
            TableRow tr = new TableRow(convertView.getContext());
            tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvLeft = new TextView(convertView.getContext());
            tvLeft.setText(children.getOperationDesc()[i]);
            tvLeft.setTextSize(11f);
            tvLeft.setTextColor(context.getResources().getColor(R.color.cape_cod));

            TextView tvRight = new TextView(convertView.getContext());
            tvRight.setText(children.getOperationAmount()[i]);
            TableRow.LayoutParams lr = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            // Only the amount cell is right-aligned and bold. The description cell keeps the
            // default layout.
            lr.gravity = Gravity.RIGHT;
            tvRight.setTypeface(null, Typeface.BOLD);
            tvRight.setTextSize(11f);
            tvRight.setTextColor(context.getResources().getColor(R.color.cape_cod));
            tr.addView(tvLeft);
            tr.addView(tvRight, lr);
            elv_tl_serv_op.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        TableLayout elv_tl_serv_mat = (TableLayout) convertView.findViewById(R.id.elv_tl_serv_mat);
        elv_tl_serv_mat.removeAllViews();
        // Material rows use the same layout as operation rows and the same length rule, here for
        // the material amount and description arrays.
        for (int i=0; i< children.getMaterialAmount().length; i++){
            TableRow tr = new TableRow(convertView.getContext());
            tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvLeft = new TextView(convertView.getContext());
            tvLeft.setText(children.getMaterialDesc()[i]);
            tvLeft.setTextSize(11f);
            tvLeft.setTextColor(context.getResources().getColor(R.color.cape_cod));

            TextView tvRight = new TextView(convertView.getContext());
            tvRight.setText(children.getMaterialAmount()[i]);
            TableRow.LayoutParams lr = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            lr.gravity = Gravity.RIGHT;
            tvRight.setTypeface(null, Typeface.BOLD);
            tvRight.setTextSize(11f);
            tvRight.setTextColor(context.getResources().getColor(R.color.cape_cod));
            tr.addView(tvLeft);
            tr.addView(tvRight, lr);
            elv_tl_serv_mat.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView elv_child_total_amount = (TextView) convertView.findViewById(R.id.elv_child_total_amount);
        // Fixed spaces separate the label from the amount. They are not aligned to any column.
        elv_child_total_amount.setText("TOTAL:            "+children.getTotalAmount());

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        display.getHeight();
        // Each child row is the display width minus 50 pixels wide. On a 720-pixel-wide display
        // the row is 670 pixels wide. Its height follows its content.
        convertView.setLayoutParams(new AbsListView.LayoutParams(width-50, AbsListView.LayoutParams.WRAP_CONTENT));

        return convertView;
    }
}
