/*
 * Binds each row from the activity's dataItems, which is read afresh on every count and bind. The
 * adapter keeps no copy and shows whatever list the activity holds at that moment. Sizes go
 * through the activity's sizeFormat and string resources. The list must be non-null before the
 * RecyclerView asks for a count.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnolix.tjspeedo.R;
import com.selnolix.tjspeedo.activity.MainActivity;

import model.DataUsageItem;

/**
 * Shows the activity's dataItems, a row each: label, mobile and Wi-Fi usage.
 */
public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.RowHolder> {
    private final MainActivity activity;

    public UsageAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        final DataUsageItem item = activity.dataItems.get(position);
        holder.label.setText(item.label);
        holder.mobile.setText(size(item.mobileMb));
        holder.wifi.setText(size(item.wifiMb));
    }

    @Override
    public int getItemCount() {
        return activity.dataItems.size();
    }

    /** Below 1024 MB in MB, otherwise in GB, as the month totals show. */
    private String size(double mb) {
        // The cut is at 1024 MB exactly: 1023 MB shows in MB, while 1536 MB divides to 1.5 and
        // shows in GB.
        return mb < 1024
                ? activity.getString(R.string.megabyte_text, activity.sizeFormat.format(mb))
                : activity.getString(R.string.gigabyte_text, activity.sizeFormat.format(mb / 1024));
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView mobile;
        final TextView wifi;

        /**
         * Looks up the three views once per row view, so binding only sets text.
         */
        RowHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
            mobile = view.findViewById(R.id.mobile);
            wifi = view.findViewById(R.id.wifi);
        }
    }
}
