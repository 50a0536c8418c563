/*
 * Presents a fixed list of question and answer pairs, read from Constants.FAQ_DATA, as an
 * expandable list in which each question group holds exactly one answer child. Group rows show the
 * pair's first element in bold and child rows its second element, both cast to String. Each view
 * inflates a layout only when the list supplies no reusable view. Expanding a group also sends a
 * custom analytics event whose label is that question's text.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsExternalHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;

public class FAQExpandableListAdapter extends BaseExpandableListAdapter {

    public static final String TAG = "FAQExpandableListAdapter";

    private Context context;

    public FAQExpandableListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions (see getGroupId and getChildId), so they would move if FAQ_DATA
        // changed order; the adapter therefore reports them as unstable.
        return false;
    }

    @Override
    public int getGroupCount() {
        return Constants.FAQ_DATA.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has a single answer, so the childPosition later passed to getChild and
        // getChildId is always 0, and getChild ignores it.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Constants.FAQ_DATA.get(groupPosition).first;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Constants.FAQ_DATA.get(groupPosition).second;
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String answer = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_answers_item, null);
        }
        TextView txtQuestion = (TextView) convertView.findViewById(R.id.faq_answer_item);
        txtQuestion.setText(answer);
        return convertView;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String question = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_question_item, null);
        }
        TextView textViewQuestion = (TextView) convertView.findViewById(R.id.faq_question_item);
        // Bold is reapplied on every bind rather than only after inflation, so it also holds for
        // views handed back for reuse.
        textViewQuestion.setTypeface(null, Typeface.BOLD);
        textViewQuestion.setText(question);
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        // The logged label is the question text of the expanded group, looked up by the same
        // position the list passes in.
        AnalyticsExternalHandler.logCustomEvent(TAG,
                AnalyticsType.FAQ,
                "FAQ",
                "Expanded",
                Constants.FAQ_DATA.get(groupPosition).first,
                null);

    }


}
