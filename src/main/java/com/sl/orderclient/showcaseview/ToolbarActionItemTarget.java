package com.sl.orderclient.showcaseview;

import android.graphics.Point;

import androidx.appcompat.widget.Toolbar;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

@Deprecated
public class ToolbarActionItemTarget implements Target {

    private final Toolbar toolbar;
    private final int menuItemId;

    /**
     * A {@link Target} for a menu item view inside an Android Toolbar
     *
     * @param toolbar    The Android Toolbar containing the menu item
     * @param menuItemId The ID of the menu item view
     */
    public ToolbarActionItemTarget(Toolbar toolbar, int menuItemId) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
    }

    /**
     * Looks the item up on every call, so the point follows its current position. If the id is not
     * in the toolbar, findViewById returns null.
     */
    @Override
    public Point getPoint() {
        return new ViewTarget(toolbar.findViewById(menuItemId)).getPoint();
    }
}
