package com.ixvalio.antecipadosdk.Model;

import android.content.Intent;
import android.support.annotation.DrawableRes;

/**
 * One row of the help list: icon, title, optional description and the screen it opens.
 */
public class HelpModel {

    private String title;
    private String description;
    @DrawableRes
    private int icon;
    /**
     * Started when the row is tapped. A null intent makes the row do nothing.
     */
    private Intent intent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
