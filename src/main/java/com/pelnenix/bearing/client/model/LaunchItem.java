/*
 * Represents one row of the launch_items table: a launch button's name, display name, URL,
 * ordering number, icon name and auth-required flag. These are stored through the inherited put
 * and getAs accessors under the column names in Fields. Static queries return the rows the user
 * may view, in sequence order, or test for an event compass URL. getLoadable turns the icon name
 * into a themed, sized image, backed by a fallback path found through a string resource named ic_
 * plus the icon name. The class is Parcelable through its superclass's parcel constructor.
 */
package com.pelnenix.bearing.client.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.LoadableDisplayMetrics;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.util.CCLogger;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

@DatabaseTable(tableName = "launch_items")
public class LaunchItem extends SyncObject implements Parcelable, INavigable {
		
	private static final String TAG = LaunchItem.class.getSimpleName();

    /**
     * Rebuilds items through the Parcel constructor, which leaves reading the values to
     * SyncObject.
     */
    public static final Parcelable.Creator<LaunchItem> CREATOR = new Parcelable.Creator<LaunchItem>() {
        public LaunchItem createFromParcel(Parcel in) {
            return new LaunchItem(in);
        }

        public LaunchItem[] newArray(int size) {
            return new LaunchItem[size];
        }
    };

    public LaunchItem() {
        super();
    }

    public LaunchItem(Parcel in) {
        super(in);
    }
	
	public static boolean isActivityFeedInEventGuide() {
		return getCount(LaunchItem.class, "url LIKE 'nx://eventCompass%'") > 0;
	}

	public static List<LaunchItem> getAllViewableItems() {
        List<LaunchItem> launchItems = findByCriteria(LaunchItem.class, null, String.format("%s ASC", Fields.sequence_number));
        // Walks backwards so that removing index i does not shift items still to be checked. The
        // survivors keep ascending sequence_number order.
        for (int i = launchItems.size() - 1; i >= 0; i--) {
            if (!GroupRestriction
                    .isUserAllowedToViewEntity("launch_items", launchItems.get(i).getOid())) {
                launchItems.remove(i);
            }
        }
        return launchItems;
    }

	@Override
	@SuppressWarnings("synthetic-access")
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
		// Starts from the superclass map and appends this table's columns in insertion order. The
		// raw cast only changes the generic type.
		LinkedHashMap<String, Class<? extends Object>> toReturn = (LinkedHashMap<String, Class<? extends Object>>) (LinkedHashMap) super.propertyNamesAndTypes();
		toReturn.put(Fields.name, String.class);
        toReturn.put(Fields.display_name, String.class);
		toReturn.put(Fields.url, String.class);
		toReturn.put(Fields.sequence_number, Integer.class);
		toReturn.put(Fields.icon_name, String.class);
		toReturn.put(Fields.auth_required, Boolean.class);
		toReturn.put(Fields.app_url, String.class);
		return toReturn;
	}

	@Override
	public Set<String> propertyNames() {
		// Both lookups rebuild the whole map on each call.
		return this.propertyNamesAndTypes().keySet();
	}

	@Override
	public Class<?> propertyType(String columnName) {
		return this.propertyNamesAndTypes().get(columnName);
	}

    public String getName() {
        return this.getAsString(Fields.name);
    }

    public void setName(String name) {
        this.put(Fields.name, name);
    }

    public String getDisplayName() {
        return this.getAsString(Fields.display_name);
    }

    public void setDisplayName(String displayName) {
        this.put(Fields.display_name, displayName);
    }

	@Override
    public String getUrl() {
        return this.getAsString(Fields.url);
    }

    public void setUrl(String url) {
        this.put(Fields.url, url);
    }

    public int getSequenceNumber() {
        return this.getAsIntPrimitive(Fields.sequence_number);
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.put(Fields.sequence_number, sequenceNumber);
    }

    public void setIconName(String iconName) {
        this.put(Fields.icon_name, iconName);
    }

    public String getIconName() {
        return this.getAsString(Fields.icon_name);
    }

	public boolean isLocked() {
		return getAuthRequired();
	}

	public Boolean getAuthRequired() {
		return this.getAsBoolean(Fields.auth_required);
	}

	public void setAuthRequired(Boolean authRequired) {
		this.put(Fields.auth_required, authRequired);
	}
	
	public String getAppUrl() {
        return this.getAsString(Fields.app_url);
    }

    public void setAppUrl(String url) {
        this.put(Fields.app_url, url);
    }
	
	public boolean isBadgeable() {
        return TextUtils.isEmpty(getUrl()) ? false : getUrl().contains("nx://eventCompass");
    }

	@Override
	public String toString() {
		return this
				.getFormattedValues(Fields.oid, Fields.name, Fields.display_name, Fields.icon_name, Fields.sequence_number, Fields.url, Fields.auth_required);
	}

    private static final class Fields {
        private Fields() {}

        public static final String oid = "oid";
        public static final String name = "name";
        public static final String display_name = "display_name";
        public static final String url = "url";
        public static final String sequence_number = "sequence_number";
        public static final String icon_name = "icon_name";
        public static final String auth_required = "auth_required";
        public static final String app_url = "app_url";
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public ILoadable getLoadable(Resources resources) {
        return getLoadable(getIconName(), getThemedIconName(), resources);
    }

    /**
     * iconName selects the themed image, and fallbackName must name a field of R.string. Sizing
     * and the fallback path use the application context's resources. The resources argument is
     * used only for the tint color, and a null value skips tinting.
     */
    public static ILoadable getLoadable(String iconName, String fallbackName, Resources resources) {
        JSONObject item = ResourceProxy.getThemedImageJsonForKey(iconName);
        ILoadable fallback = null;
        Resources res =  ApplicationDelegate.getContext().getResources();
        int thumbSize = LoadableDisplayMetrics.iconDimension(
                ApplicationDelegate.isTablet(),
                BucketUtil.DisplayBucket.valueOf(res.getDisplayMetrics().densityDpi).value()
        );

        int resId;
        try {
            Field field = R.string.class.getDeclaredField(fallbackName);
            // The field is static, so the argument to getInt is ignored. The value read is the
            // resource id.
            resId = field.getInt(fallbackName);
        }
        catch (ReflectiveOperationException e) {
            // No string resource for the ic_ name; fall back to the compass icon
            CCLogger.log(TAG, "getLoadable:", "failed to generate default for " + fallbackName);
            resId = com.pelnenix.bearing.R.string.ic_compass;
        }

        try {
            // The string resource is a format string. Its argument is the lowercased display
            // density bucket name, which gives one path per density.
            String path = res.getString(resId, BucketUtil.DisplayBucket.valueOf(res.getDisplayMetrics().densityDpi).toString().toLowerCase(Locale.ENGLISH));
            fallback = new ThemedLoadable(path);
            fallback = new SizedLoadable(fallback, null, thumbSize, thumbSize);
        }
        catch (Resources.NotFoundException e) {
            CCLogger.error(TAG, "getLoadable:", "failed to generate fallback for " + resId, e);
        }

        ILoadable loadable;
        // With a themed image, the fallback goes inside the SizedLoadable. Without one, the
        // fallback alone is returned, and it is null if building it failed.
        if(item != null) {
            loadable = new ThemedLoadable(item);
            loadable = new SizedLoadable(loadable, fallback, thumbSize, thumbSize);
            if(resources != null && loadable.isTintable()) {
                loadable.setThemedTintColor(resources.getColor(com.pelnenix.appvCT0xJrfV3.R.color.event_icons_tint));
            }
        }
        else {
            loadable = fallback;
        }
        return loadable;
    }

    public String getAssetPath() {
        JSONObject icon = ResourceProxy.getThemedImageJsonForKey(getIconName());
        String path = null;
        if (icon != null) {
            // optString yields an empty string, not null, when the key is absent. Null is returned
            // only when no themed image exists for the icon name.
            path = icon.optString("path");
        }
        return path;
    }

    public String getAssetUrl() {
        JSONObject icon = ResourceProxy.getThemedImageJsonForKey(getIconName());
        String url = null;
        if(icon != null) {
            url = icon.optString("uri");
        }
        return url;
    }

    public String getThemedIconName() {
        // For example, icon name compass gives ic_compass, the R.string field name that
        // getLoadable looks up.
        return "ic_"+getIconName();
    }
}
