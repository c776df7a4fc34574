/*
 * Binds a list of notification models to list rows and reuses inflated rows through a holder
 * stored in each view's tag. The list comes from the constructor or from setModels. getView fills
 * each row with the message rendered as HTML, the registration date, and a background and new-icon
 * state chosen from the model's new flag.
 */
package kr.alvalix.touch.omn.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.model.NotifyModel;

public class NotifyAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so getCount returns 0 when the adapter is built with only a context and
     * setModels has not been called yet.
     */
    private List<NotifyModel> mModels = new ArrayList<>();

    public NotifyAdapter(Context context) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public NotifyAdapter(Context context, List<NotifyModel> models) {
        this.context = context;
        this.mModels = models;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference, so the caller still has to call notifyDataSetChanged for a
     * list already on screen to redraw.
     */
    public void setModels(List<NotifyModel> mModels) {
        this.mModels = mModels;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A null view means there is no recycled row, so the cell is inflated and its child views
        // are cached in the tag. Otherwise the cached holder is read back and no lookups run
        // again.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.cell_notify, null);
            holder.titleLabel = view.findViewById(R.id.cellTitleLabel);
            holder.dateLabel = view.findViewById(R.id.dateLabel);
            holder.newIcon = view.findViewById(R.id.newIconView);
            holder.cellLayout = view.findViewById(R.id.cellLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NotifyModel model = (NotifyModel) getItem(position);
        holder.titleLabel.setText(Html.fromHtml(model.getMessage()));
        holder.dateLabel.setText(model.getRegDt());
        // A flag of "T" gives a gray background with the new icon and "F" gives gray without it.
        // Any other value gives the white background without the icon.
        if (model.isNew().equals("T")) {
            holder.cellLayout.setBackgroundResource(R.drawable.raised_selector_gray_button);
            holder.newIcon.setVisibility(View.VISIBLE);
        } else if (model.isNew().equals("F")) {
            holder.cellLayout.setBackgroundResource(R.drawable.raised_selector_gray_button);
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.cellLayout.setBackgroundResource(R.drawable.raised_selector_white_button);
            holder.newIcon.setVisibility(View.GONE);
        }
        return view;
    }

    public class ViewHolder {
        public View cellLayout;
        public ImageView newIcon;
        public TextView titleLabel;
        public TextView dateLabel;
    }
}
