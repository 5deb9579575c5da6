/*
 * Route between a from Area and a to Area, with an id plus like and total count integers. The two
 * integers start at 0 and are the only fields with setters, and getTotalCount and setTotalCount
 * use the field total_count.
 */
package app.api.model;

public class TripRoute {

    private String id;

    private Area fromArea;
    private Area toArea;

    private int like = 0;

    private int total_count = 0;

    public Area getFromArea() {
        return fromArea;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getId() {
        return id;
    }

    public void setTotalCount(int total_count) {
        this.total_count = total_count;
    }

    public int getLike() {
        return like;
    }

    public Area getToArea() {
        return toArea;
    }

    public int getTotalCount() {
        return total_count;
    }
}
