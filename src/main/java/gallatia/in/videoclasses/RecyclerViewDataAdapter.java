/*
 * Binds a list of FreeVideoSection objects to a RecyclerView, one row per section. Each row shows
 * the section title and one text item per video, rebuilt on every bind. An open video gets a tap
 * that starts an ACTION_VIEW intent for its link. A locked video shows its unlock day instead.
 */
package gallatia.in.videoclasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fragments.FreeVideoSection;
import gallatia.in.cafoundationapp.R;
import models.FreeVideo;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.SectionHolder> {

    private ArrayList<FreeVideoSection> sections;
    private Context context;

    public RecyclerViewDataAdapter(ArrayList<FreeVideoSection> sections, Context context) {
        this.sections = sections;
        this.context = context;
    }

    /**
     * Holds the title and item container found once per inflated row, so binding does not look
     * them up again.
     */
    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout items;

        SectionHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_title);
            items = view.findViewById(R.id.section_items);
        }
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.free_video_section, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        FreeVideoSection section = sections.get(position);
        holder.title.setText(section.getSection_title());
        // Rows are recycled, so the previous section's items are removed first; without this,
        // items would pile up across binds.
        holder.items.removeAllViews();
        // final so the click listener below can capture the video.
        for (final FreeVideo video : section.getVideos()) {
            TextView item = new TextView(context);
            if (video.getState() == 1) {
                // An entry with only a link, such as an image of the day, shows the link itself as
                // its text.
                item.setText(video.getTitle() != null ? video.getTitle() : video.getVideo_link());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = video.getVideo_link();
                        // A video link "/ID" is a YouTube video id
                        if (link.startsWith("/")) link = "https://www.youtube.com/watch?v=" + link.substring(1);
                        // Uri.parse does not validate; whichever app handles ACTION_VIEW for the
                        // link opens it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                });
            } else {
                // Any state other than 1 counts as locked and gets no click listener.
                item.setText("Unlocks on day " + video.getUnlock_day());
            }
            holder.items.addView(item);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
