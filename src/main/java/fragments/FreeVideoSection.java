/*
 * Data holder for one titled row of the free-videos list; RecyclerViewDataAdapter reads the title
 * and videos to build that row.
 */
package fragments;

import java.util.ArrayList;

import models.FreeVideo;

public class FreeVideoSection {

    private String section_title;
    private String section_type;
    private int selected_index;
    /**
     * Starts as an empty list, so a section whose videos were never set binds with no items
     * instead of failing.
     */
    private ArrayList<FreeVideo> videos = new ArrayList<>();

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public void setSection_type(String section_type) {
        this.section_type = section_type;
    }

    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }

    public ArrayList<FreeVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<FreeVideo> videos) {
        this.videos = videos;
    }
}
