package com.umeng.socialize.media;

// Stand-in for UMeng share's UMWeb: a web page to share, with its title, thumbnail and
// description.
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The thumbnail's drawable resource, 0 when there is none.
     */
    public int getThumbResource() {
        return thumb == null ? 0 : thumb.resId;
    }
}
