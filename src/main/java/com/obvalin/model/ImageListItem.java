/*
 * An image in a list: local URL, uploaded URL, caption, and an action event that starts at NONE.
 */
package com.obvalin.model;

import com.obvalin.appdata.Constants;

public class ImageListItem extends GsonParcel {
    public static final Creator<ImageListItem> CREATOR = creator(ImageListItem.class);

    public String imageUrl;
    public String serverUrl;
    public String caption;
    public Constants.ActionEvent event = Constants.ActionEvent.NONE;

    /**
     * Gson does not call this constructor when it reads a parcel back; the fields come from the
     * written JSON.
     */
    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
