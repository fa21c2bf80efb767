package com.pelvotix.eddmapspro.imageproject;

import com.pelvotix.eddmapspro.data.model.Site;

/**
 * Row actions of the expandable site list (ExpandableAdapter), each passed the Site of the row.
 */
@Deprecated
public interface ClickEvents {
    void onItemClicked(Site site);

    void onDeleteClicked(Site site);

    void onPhotoClicked(Site site);
}
