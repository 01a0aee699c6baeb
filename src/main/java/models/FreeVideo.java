/*
 * Plain data holder for one free video, read by RecyclerViewDataAdapter. title and video_link are
 * used for the label and for opening the video. state chooses open or locked, and unlock_day fills
 * the locked label.
 */
package models;

public class FreeVideo {

    private String title;
    private String video_link;
    private String type;
    // 1: open; otherwise locked until unlock_day
    private int state;
    private int unlock_day;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUnlock_day() {
        return unlock_day;
    }

    public void setUnlock_day(int unlock_day) {
        this.unlock_day = unlock_day;
    }
}
