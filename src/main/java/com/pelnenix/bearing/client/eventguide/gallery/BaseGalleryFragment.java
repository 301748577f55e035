package com.pelnenix.bearing.client.eventguide.gallery;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery of an entity (arguments tableName and oid): the images given in the arguments
 * ("assets"), else the entity's images in the event DB followed by the photos users posted to
 * the feed about it (IMAGE_USER).
 */
public class BaseGalleryFragment extends Fragment {

    public String getTableName() {
        return getArguments().getString("tableName");
    }

    public String getOid() {
        return getArguments().getString("oid");
    }

    public List<Asset> getDetailImages() {
        // Images given in the arguments win. The database is not queried, and the list is returned
        // as given.
        List<Asset> images = getArguments().getParcelableArrayList("assets");
        if (images != null) {
            return images;
        }
        // The entity's own images of any IMAGE type come first, ordered by sort_order_key.
        images = SyncObject.findByCriteria(Asset.class, "entity_table_name = ? AND entity_record_oid = ? AND asset_type LIKE 'IMAGE%'",
                new String[] {getTableName(), getOid()}, "sort_order_key");
        // Feed photos follow in published order, after the entity's images.
        for (FeedItem item : SyncObject.findByCriteria(FeedItem.class, "target IS NOT NULL", "published")) {
            FeedItem.Target target = item.getTarget();
            CompassItem.TableNameProvider provider = CompassItem.TableNameProvider.providerFor(target.getObjectType());
            // A post counts when its target type maps to this table, its target oid matches, and
            // it has a remote image.
            if (provider != null && provider.getPluralForm().equals(getTableName()) && getOid().equals(target.getOid())
                    && !TextUtils.isEmpty(item.getObject().getRemoteImage())) {
                Asset photo = new Asset();
                photo.setAssetType("IMAGE_USER");
                photo.setAssetUrl(item.getObject().getRemoteImage());
                images.add(photo);
            }
        }
        return images;
    }
}
